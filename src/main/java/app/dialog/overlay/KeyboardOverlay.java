/*
 * Puts a PC key layout at the bottom of the activity and turns taps into key events for the
 * engine. The overlay is its own view's state and action listener: onKey updates the modifier,
 * lock and mode flags, sends down and up events through SDLActivity, and redraws every key so the
 * view shows the new flags. Held modifiers are tracked per key so each one is released exactly
 * once, on a mode change, after one key in TRANS mode, on a second press, or on reset.
 */
package app.dialog.overlay;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.dialog.keyboard.PcKeyboardState;

import lb.myapp.lbochs.R;
import lb.myapp.pckeyboard.PcKeyboardView;

import org.libsdl.app.SDLActivity;

/**
 * On-screen PC keyboard docked at the bottom, over the SDL view. The overlay is the state that its
 * view draws, and it sends the tapped keys to the engine as the SDL surface does.
 */
public class KeyboardOverlay extends PcKeyboardState implements KeyboardView.OnKeyboardActionListener {
    /* Mode key of the layout: cycles the mode and is never sent */
    public static final int MODE_KEY = 555002;
    /**
     * The six keys that can be held; isModifier and releaseModifiers walk this array, and isHeld
     * and setHeld map each one to its field.
     */
    public static final int[] MODIFIERS = {
        KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT,
        KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT,
        KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT
    };

    /**
     * Reads this overlay as its state when drawing.
     */
    public PcKeyboardView keyboardView;

    public KeyboardOverlay(Activity activity) {
        context = activity;
        keyboardView = new PcKeyboardView(activity, null);
        keyboardView.setPcKeyboard(this);
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.pc_keyboard));
        keyboardView.setOnKeyboardActionListener(this);
        // Starts hidden; one of the show methods makes it visible.
        keyboardView.setVisibility(View.GONE);
        // Matches the parent's width and wraps its height, docked to the bottom of the content
        // frame above what is already there.
        activity.addContentView(keyboardView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
    }

    /* A new keyboard for the current size and orientation, with no modifier held */
    public void reset() {
        // Loading the layout again lets the key sizes follow the current screen.
        keyboardView.setKeyboard(new Keyboard(context, R.xml.pc_keyboard));
        keyboardView.resetTextSize();
        // Sends key-up for any modifier still held, so the engine is not left with one pressed.
        releaseModifiers();
    }

    /* Default and full show the same keyboard, across the whole width */
    public void showDefault() {
        show();
    }

    public void showFull() {
        show();
    }

    /* The lock flags may have just been set, so the keys are drawn again */
    public void show() {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.invalidateAllKeys();
    }

    /**
     * Linear scan over the six modifier codes.
     */
    public boolean isModifier(int code) {
        for (int modifier : MODIFIERS) {
            if (modifier == code) return true;
        }
        return false;
    }

    /**
     * Any code that is not a modifier counts as not held.
     */
    public boolean isHeld(int code) {
        switch (code) {
        case KeyEvent.KEYCODE_ALT_LEFT:     return altLeft;
        case KeyEvent.KEYCODE_ALT_RIGHT:    return altRight;
        case KeyEvent.KEYCODE_SHIFT_LEFT:   return shiftLeft;
        case KeyEvent.KEYCODE_SHIFT_RIGHT:  return shiftRight;
        case KeyEvent.KEYCODE_CTRL_LEFT:    return ctrlLeft;
        case KeyEvent.KEYCODE_CTRL_RIGHT:   return ctrlRight;
        }
        return false;
    }

    /**
     * Codes that are not modifiers change nothing.
     */
    public void setHeld(int code, boolean held) {
        switch (code) {
        case KeyEvent.KEYCODE_ALT_LEFT:     altLeft = held; break;
        case KeyEvent.KEYCODE_ALT_RIGHT:    altRight = held; break;
        case KeyEvent.KEYCODE_SHIFT_LEFT:   shiftLeft = held; break;
        case KeyEvent.KEYCODE_SHIFT_RIGHT:  shiftRight = held; break;
        case KeyEvent.KEYCODE_CTRL_LEFT:    ctrlLeft = held; break;
        case KeyEvent.KEYCODE_CTRL_RIGHT:   ctrlRight = held; break;
        }
    }

    /* Every held modifier goes up */
    public void releaseModifiers() {
        for (int code : MODIFIERS) {
            // Only held keys are sent up, so no stray key-up reaches the engine.
            if (isHeld(code)) {
                setHeld(code, false);
                SDLActivity.onNativeKeyUp(code);
            }
        }
    }

    /* Called once per tap, when the key is let go */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == MODE_KEY) {
            // NORMAL, TRANS, PERM, then NORMAL again
            mode = Mode.values()[(mode.ordinal() + 1) % Mode.values().length];
            // Nothing held carries over from one mode into the next.
            releaseModifiers();
        } else if (mode != Mode.NORMAL && isModifier(primaryCode)) {
            // A press holds the modifier, a second press lets it go
            boolean held = !isHeld(primaryCode);
            // In PERM the key stays down until pressed again; in TRANS a following ordinary key
            // releases it too.
            setHeld(primaryCode, held);
            if (held) {
                SDLActivity.onNativeKeyDown(primaryCode);
            } else {
                SDLActivity.onNativeKeyUp(primaryCode);
            }
        } else {
            // Ordinary keys, and modifiers in NORMAL mode, are sent as an immediate down and up.
            SDLActivity.onNativeKeyDown(primaryCode);
            SDLActivity.onNativeKeyUp(primaryCode);
            // The lock flags flip locally so the view can draw the lights; they only follow taps
            // on this keyboard.
            switch (primaryCode) {
            case KeyEvent.KEYCODE_CAPS_LOCK:    capsLock = !capsLock; break;
            case KeyEvent.KEYCODE_NUM_LOCK:     numLock = !numLock; break;
            case KeyEvent.KEYCODE_SCROLL_LOCK:  scrollLock = !scrollLock; break;
            }
            // TRANS: the modifiers were held for this key only
            if (mode == Mode.TRANS) {
                releaseModifiers();
            }
        }
        // Redraws every key so held modifiers and lock lights reflect the new flags.
        keyboardView.invalidateAllKeys();
    }

    /**
     * Keys are sent only from onKey, so press, release, text and swipe events do nothing.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
