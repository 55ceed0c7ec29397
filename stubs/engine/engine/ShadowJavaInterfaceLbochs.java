package engine;

import lb.myapp.lbochs.JavaInterfaceLbochs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** STAND-IN: the emulator's runtime interface, answered by the engine stand-in (Engine). */
@Implements(JavaInterfaceLbochs.class)
public class ShadowJavaInterfaceLbochs {
    @Implementation
    protected static void updateRuntimeOptions() {
        Engine.log("update runtime options");
    }

    @Implementation
    protected static void handlePause(boolean alreadyExiting) {
        Engine.paused = true;
        Engine.log("pause" + (alreadyExiting ? " running" : ""));
    }

    @Implementation
    protected static void handleResume() {
        Engine.paused = false;
        Engine.log("resume");
    }

    @Implementation
    protected static void reset(boolean signal) {
        Engine.log(signal ? "hard reset" : "soft reset");
    }

    @Implementation
    protected static void setDefaultKeypad(boolean show) {
        Engine.settings.put("defaultKeypad", show);
    }

    @Implementation
    protected static void sendUserKey() {
        Engine.sendUserKey();
    }

    @Implementation
    protected static boolean mtEnabled() {
        // This engine runs either thread mode.
        return true;
    }

    @Implementation
    protected static void setSdlMixerVolume(int volume) {
        Engine.settings.put("sdlMixerVolume", volume);
    }

    @Implementation
    protected static void saveSimState(String path) {
        Engine.saveState(path);
    }

    @Implementation
    protected static void setParamBool(String param, boolean val) {
        Engine.params.put(param, val);
    }

    @Implementation
    protected static void setParamEnum(String param, int val) {
        Engine.params.put(param, val);
    }

    @Implementation
    protected static void setParamNum(String param, int val) {
        Engine.params.put(param, val);
    }

    @Implementation
    protected static void setParamString(String param, String val) {
        Engine.params.put(param, val);
    }

    @Implementation
    protected static boolean getParamBool(String param) {
        return Boolean.TRUE.equals(Engine.params.get(param));
    }

    @Implementation
    protected static int getParamEnum(String param) {
        return getParamNum(param);
    }

    @Implementation
    protected static int getParamNum(String param) {
        Object value = Engine.params.get(param);
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Implementation
    protected static String getParamString(String param) {
        Object value = Engine.params.get(param);
        return value == null ? null : value.toString();
    }

    @Implementation
    protected static boolean getCapsLock() {
        return Engine.capsLock;
    }

    @Implementation
    protected static boolean getNumLock() {
        return Engine.numLock;
    }

    @Implementation
    protected static boolean getScrollLock() {
        return Engine.scrollLock;
    }

    @Implementation
    protected static void toggleShowIps() {
        Engine.showIps = !Engine.showIps;
    }

    @Implementation
    protected static void toggleShowIpsPerc() {
        Engine.showIpsPerc = !Engine.showIpsPerc;
    }

    @Implementation
    protected static void toggleScreen() {
        Engine.showScreen = !Engine.showScreen;
    }

    @Implementation
    protected static String getFirstCdrom() {
        return Engine.firstCdrom;
    }
}
