package engine;

import org.libsdl.app.SDLActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** STAND-IN: SDL's native methods, answered by the engine stand-in (Engine). */
@Implements(SDLActivity.class)
public class ShadowSDLActivity extends ShadowActivity {
    @Implementation
    protected static int nativeRunMain(String library, String function, Object arguments) {
        // The function name is ignored here, unlike SDL, whose native side looks that function up
        // in the library and calls it.
        return Engine.main(library, (String[]) arguments);
    }

    @Implementation
    protected static void nativePause() {
        Engine.paused = true;
        Engine.log("pause");
    }

    @Implementation
    protected static void nativeResume() {
        Engine.paused = false;
        Engine.log("resume");
    }

    @Implementation
    protected static void nativeSetHint(String name, String value) {
        Engine.settings.put(name, value);
    }

    @Implementation
    protected static void onNativeKeyDown(int keyCode) {
        Engine.key(keyCode, true);
    }

    @Implementation
    protected static void onNativeKeyUp(int keyCode) {
        Engine.key(keyCode, false);
    }

    @Implementation
    protected static void onNativeMouse(int button, int action, float x, float y, boolean relative) {
        Engine.log("mouse " + button + " " + action + (relative ? " relative" : ""));
    }
}
