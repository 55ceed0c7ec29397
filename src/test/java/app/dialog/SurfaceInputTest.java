/*
 * Robolectric tests of input on the SDL surface: which keys and mouse buttons reach the engine,
 * which are left to the system, and the timing of auto key release. Keys are fed straight to the
 * surface's key listener and captured pointer handler, and the engine's received events are read
 * back as strings from the static list in Engine, which each test clears before acting. Timed
 * behaviour is driven by idling the main looper for exact durations.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import engine.Engine;
import engine.Start;

import java.time.Duration;
import java.util.Arrays;

import lb.myapp.lbochs.Lbochs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurfaceInputTest {
    static KeyEvent key(int action, int code, int source) {
        long now = SystemClock.uptimeMillis();
        // Uses the KeyEvent constructor that takes a source, so keyboard and mouse origins can be
        // told apart.
        return new KeyEvent(now, now, action, code, 0, 0, 0, 0, 0, source);
    }

    static boolean send(View surface, int action, int code, int source) {
        // The surface is its own key listener; the result tells whether the key was handled.
        return ((View.OnKeyListener) surface).onKey(surface, code, key(action, code, source));
    }

    // Keys on the SDL surface go to the engine; volume keys and Back (no Escape key here)
    // are left to the system; a mouse's back button and a captured pointer are secondary clicks
    @Test
    public void surfaceSendsKeysAndMouseButtonsToTheEngine() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        View surface = SDLActivity.getSurface();
        // The list is static and shared, so earlier startup events are dropped first.
        Engine.events.clear();
        assertTrue(send(surface, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD));
        assertTrue(send(surface, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD));
        assertFalse(send(surface, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, InputDevice.SOURCE_KEYBOARD));
        assertFalse(send(surface, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD));
        // The same Back code from a mouse source is handled, unlike from a keyboard.
        assertTrue(send(surface, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_MOUSE));
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        // A relative mouse event pressing the back button, as a captured pointer delivers it.
        MotionEvent captured = MotionEvent.obtain(0, 0, MotionEvent.ACTION_BUTTON_PRESS, 1,
                new MotionEvent.PointerProperties[]{pointer}, new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()},
                0, MotionEvent.BUTTON_BACK, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE_RELATIVE, 0);
        assertTrue(surface.onCapturedPointerEvent(captured));
        // 29 is Android's code for A; the mouse entries are the two secondary clicks.
        assertEquals(Arrays.asList("down 29", "up 29", "mouse 2 0", "mouse 2 11 relative"), Engine.events);
        // Menu toggles the option menu on key up only
        send(surface, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, InputDevice.SOURCE_KEYBOARD);
        assertFalse(activity.optionMenu.visible);
        send(surface, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, InputDevice.SOURCE_KEYBOARD);
        assertTrue(activity.optionMenu.visible);
    }

    // Key-repeat tweak: with the PC keyboard off, auto key release sends each key's up by
    // itself after 250 ms and drops the real key up
    @Test
    public void autoKeyReleaseSendsTheKeyUpByItself() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999164, 999104);
        Start.menu(activity, 999907, 999912);
        View surface = SDLActivity.getSurface();
        Engine.events.clear();
        send(surface, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD);
        send(surface, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD);
        // The real key up is dropped, so only the down has reached the engine so far.
        assertEquals(Arrays.asList("down 29"), Engine.events);
        // After 250 ms the delayed key up for A is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(Arrays.asList("down 29", "up 29"), Engine.events);
        // a key 150 ms after another releases it; its own up still comes 250 ms after its press
        Engine.events.clear();
        send(surface, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, InputDevice.SOURCE_KEYBOARD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // B went down at 0 ms; C at 150 ms releases B first, so "up 30" comes before "down 31".
        send(surface, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, InputDevice.SOURCE_KEYBOARD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // At 250 ms nothing more arrives, because B was already released at 150 ms.
        assertEquals(Arrays.asList("down 30", "up 30", "down 31"), Engine.events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // C's own up comes at 400 ms, 250 ms after its press.
        assertEquals(Arrays.asList("down 30", "up 30", "down 31", "up 31"), Engine.events);
    }
}
