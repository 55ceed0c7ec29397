/*
 * Holds the modifier, lock and mode flags that the keyboard view reads when it draws keys; a
 * subclass changes them as keys are tapped.
 */
package app.dialog.keyboard;

import android.content.Context;

/* State of the on-screen PC keyboard, as PcKeyboardView draws it */
public class PcKeyboardState {
    /**
     * How the modifier keys act. NORMAL: down and up at once like any key. TRANS: held for the next
     * key only. PERM: held until pressed again.
     */
    public enum Mode { NORMAL, TRANS, PERM }

    /**
     * Set by the subclass so the state can load layouts and reach resources.
     */
    public Context context;
    /**
     * Starts as NORMAL, so modifiers are tapped like any other key until the mode is changed.
     */
    public Mode mode = Mode.NORMAL;
    // Modifiers held down
    public boolean altLeft, altRight, shiftLeft, shiftRight, ctrlLeft, ctrlRight;
    // Lock LEDs
    public boolean capsLock, scrollLock, numLock;
    // false: a one-pixel pointer over the keyboard, true: the system arrow
    public boolean pointerVisible;
}
