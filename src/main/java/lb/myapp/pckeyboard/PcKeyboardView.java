/*
 * Draws a PC-style keyboard on top of the standard KeyboardView rendering: each key can get a
 * second label, an arrow or page icon, or a coloured circle showing modifier and lock state read
 * from a PcKeyboardState. onDraw reads the orientation, sizes text from the narrowest
 * one-character key and caches that size per orientation. It then decorates and labels every key
 * with one shared Paint. setPcKeyboard must be called before any drawing or pointer resolution,
 * because both read that state object, which can also hide the mouse pointer over the view.
 */
package lb.myapp.pckeyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;

import app.dialog.keyboard.PcKeyboardState;
import app.dialog.overlay.KeyboardOverlay;

import java.util.List;

import lb.myapp.lbochs.R;

public class PcKeyboardView extends KeyboardView {
    /**
     * Shared by text, circles and icons; drawCircleMarker sets its colour back to defaultColor
     * afterwards so later labels and icons are not tinted.
     */
    public Paint paint = new Paint();
    public boolean landscape;
    /**
     * Cached text sizes per orientation, where 0 means not yet measured; resetTextSize clears both
     * so the next draw measures again.
     */
    public float textSizePortrait = 0;
    public float textSizeLandscape = 0;
    public Rect iconBounds = new Rect();
    public int defaultColor = Color.WHITE;
    /**
     * Stays null until setPcKeyboard is called, yet onDraw, drawKeyDecoration and
     * onResolvePointerIcon all read it.
     */
    public PcKeyboardState pcKeyboard;

    public Bitmap arrowUp;
    public Bitmap arrowDown;
    public Bitmap arrowLeft;
    public Bitmap arrowRight;
    public Bitmap pageUp;
    public Bitmap pageDown;

    public PcKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors configure the Paint and decode the bitmaps, so the view is ready to
        // draw whichever one the layout uses.
        loadIcons();
    }

    public PcKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadIcons();
    }
    
    public void resetTextSize() {
        textSizeLandscape = textSizePortrait = 0;
    }

    /**
     * Labels longer than one character start a third of the way across the key and two fifths
     * down; for a key at (0,0) of size 90x100 the text origin is (30,40).
     */
    public int getWideTextX(Key key) {
        return key.x + key.width / 3;
    }

    public int getWideTextY(Key key) {
        return key.y + (2 * key.height) / 5;
    }

    /**
     * One-character labels sit further right. For a 90x100 key at (0,0) the origin is (54,40) in
     * portrait and (60,50) in landscape.
     */
    public int getCharTextX(Key key) {
        return key.x + (landscape ? (2 * key.width) / 3 : (3 * key.width) / 5);
    }

    public int getCharTextY(Key key) {
        return key.y + (landscape ? key.height / 2 : (2 * key.height) / 5);
    }
    
    /* Largest text size (in steps of 0.1) whose "@" still fits into a quarter of the key: */
    public float computeTextSize(Key key) {
        // Grows the size in steps of 0.1 until the measured "@" is wider than a quarter of the key
        // width or taller than a quarter of its height. For a 80x100 key the limits are 20 and 25
        // pixels, and the last size still inside them is returned.
        Rect bounds = new Rect();
        float result = 0;
        while (true) {
            float next = result + .1f;
            paint.setTextSize(next);
            paint.getTextBounds("@", 0, 1, bounds);
            // Integer division rounds the limits down; if even 0.1 is too big the result is 0.
            if (bounds.width() > key.width / 4 || bounds.height() > key.height / 4) {
                return result;
            }
            result = next;
        }
    }

    /**
     * Measures only when the cache for the current orientation is 0, so a key is consulted once
     * per orientation; a result of 0 cannot be told apart from "not measured" and is measured
     * again on the next draw.
     */
    public void setTextSize(Key key) {
        if (landscape) {
            if (textSizeLandscape == 0) {
                textSizeLandscape = computeTextSize(key);
            }
            paint.setTextSize(textSizeLandscape);
        }
        else {
            if (textSizePortrait == 0) {
                textSizePortrait = computeTextSize(key);
            }
            paint.setTextSize(textSizePortrait);
        }
    }

    public void drawCircleMarker(Key key, Canvas canvas, int argb) {
        paint.setColor(argb);
        // Radius is a twelfth and the inset a quarter of the smaller key side; a 120x96 key gives
        // radius 8 and a centre 32 pixels in from its top-left corner.
        int border = Math.min(key.height / 12, key.width / 12);
        int corner = Math.min(key.height / 4, key.width / 4);
        canvas.drawCircle(key.x + corner + border, key.y + corner + border, border, paint);
        paint.setColor(defaultColor);
    }
    
    public void drawIcon(Canvas canvas, Bitmap icon, Key key) {
        // The icon is a square a third of the smaller key side, placed 4/7 across and a quarter
        // down; a 70x90 key gives side 23 at (x+40, y+22). drawBitmap with a null source scales
        // the whole bitmap into that square.
        int x = key.x + (4 * key.width) / 7;
        int y = key.y + key.height / 4;
        int l = Math.min(key.width / 3, key.height / 3);
        iconBounds.set(x, y, x + l, y + l);
        canvas.drawBitmap(icon, null, iconBounds, paint);
    }
    
    public void drawActiveKey(Canvas canvas, Key key) {
        drawCircleMarker(key, canvas, Color.GREEN);
    }

    public void drawLabel(Canvas canvas, String label, Key key) {
        // The label length selects both coordinates, so multi-character names like "Del" use the
        // wide position.
        int x = label.length() > 1 ? getWideTextX(key) : getCharTextX(key);
        int y = label.length() > 1 ? getWideTextY(key) : getCharTextY(key);
        canvas.drawText(label, x, y, paint);
    }

    public void drawModeMarker(Canvas canvas, Key key) {
        // The colour comes from the one global mode, so every active modifier shows the same
        // colour; modes other than TRANS and PERM draw nothing.
        PcKeyboardState.Mode mode = pcKeyboard.mode;
        int argb;
        if (mode == PcKeyboardState.Mode.TRANS) {
            argb = Color.YELLOW;
        }
        else if (mode == PcKeyboardState.Mode.PERM) {
            argb = Color.MAGENTA;
        }
        else {
            return;
        }
        drawCircleMarker(key, canvas, argb);
    }

    public void drawKeyDecoration(Canvas canvas, Key key) {
        // Dispatches on the key's primary code. Modifier keys are marked only while their flag is
        // set, the mode key is marked whenever the mode is TRANS or PERM, and lock keys get a
        // green dot while on.
        switch (key.codes[0]) {
        case KeyEvent.KEYCODE_ALT_LEFT:     if (pcKeyboard.altLeft) drawModeMarker(canvas, key); break;
        case KeyEvent.KEYCODE_ALT_RIGHT:    if (pcKeyboard.altRight) drawModeMarker(canvas, key); break;
        case KeyEvent.KEYCODE_SHIFT_LEFT:   if (pcKeyboard.shiftLeft) drawModeMarker(canvas, key); break;
        case KeyEvent.KEYCODE_SHIFT_RIGHT:  if (pcKeyboard.shiftRight) drawModeMarker(canvas, key); break;
        case KeyEvent.KEYCODE_CTRL_LEFT:    if (pcKeyboard.ctrlLeft) drawModeMarker(canvas, key); break;
        case KeyEvent.KEYCODE_CTRL_RIGHT:   if (pcKeyboard.ctrlRight) drawModeMarker(canvas, key); break;
        /* Mode key of the PC keyboard layout: */
        case KeyboardOverlay.MODE_KEY:      drawModeMarker(canvas, key); break;
        case KeyEvent.KEYCODE_CAPS_LOCK:    if (pcKeyboard.capsLock) drawActiveKey(canvas, key); break;
        case KeyEvent.KEYCODE_SCROLL_LOCK:  if (pcKeyboard.scrollLock) drawActiveKey(canvas, key); break;
        case KeyEvent.KEYCODE_NUM_LOCK:     if (pcKeyboard.numLock) drawActiveKey(canvas, key); break;
        }
    }
    
    public void drawIconsAndLabels(Canvas canvas, Key key) {
        String keyLabel = null;
        // Gives shifted symbols and numpad names as a second label; arrow and page keys draw an
        // icon inside the switch and leave keyLabel null, and keys not listed get nothing.
        switch (key.codes[0]) {
        case KeyEvent.KEYCODE_COMMA:        keyLabel = "<"; break;
        case KeyEvent.KEYCODE_GRAVE:        keyLabel = "~"; break;
        case KeyEvent.KEYCODE_1:            keyLabel = "!"; break;
        case KeyEvent.KEYCODE_2:            keyLabel = "@"; break;
        case KeyEvent.KEYCODE_3:            keyLabel = "#"; break;
        case KeyEvent.KEYCODE_4:            keyLabel = "$"; break;
        case KeyEvent.KEYCODE_5:            keyLabel = "%"; break;
        case KeyEvent.KEYCODE_6:            keyLabel = "^"; break;
        case KeyEvent.KEYCODE_7:            keyLabel = "&"; break;
        case KeyEvent.KEYCODE_8:            keyLabel = "*"; break;
        case KeyEvent.KEYCODE_9:            keyLabel = "("; break;
        case KeyEvent.KEYCODE_0:            keyLabel = ")"; break;
        case KeyEvent.KEYCODE_MINUS:        keyLabel = "_"; break;
        case KeyEvent.KEYCODE_EQUALS:       keyLabel = "+"; break;
        case KeyEvent.KEYCODE_LEFT_BRACKET: keyLabel = "{"; break;
        case KeyEvent.KEYCODE_RIGHT_BRACKET:keyLabel = "}"; break;
        case KeyEvent.KEYCODE_BACKSLASH:    keyLabel = "|"; break;
        case KeyEvent.KEYCODE_SEMICOLON:    keyLabel = ":"; break;
        case KeyEvent.KEYCODE_APOSTROPHE:   keyLabel = "\""; break;
        case KeyEvent.KEYCODE_SLASH:        keyLabel = "?"; break;
        case KeyEvent.KEYCODE_PERIOD:       keyLabel = ">"; break;
        case KeyEvent.KEYCODE_NUMPAD_DOT:   keyLabel = "Del"; break;
        case KeyEvent.KEYCODE_SYSRQ:        keyLabel = "P.S"; break;
        case KeyEvent.KEYCODE_BREAK:        keyLabel = "Pau"; break;
        case KeyEvent.KEYCODE_NUMPAD_0:     keyLabel = "Ins"; break;
        case KeyEvent.KEYCODE_NUMPAD_7:     keyLabel = "Hom"; break;
        case KeyEvent.KEYCODE_NUMPAD_1:     keyLabel = "End"; break;
        case KeyEvent.KEYCODE_NUMPAD_8:     drawIcon(canvas, arrowUp, key); break;
        case KeyEvent.KEYCODE_NUMPAD_2:     drawIcon(canvas, arrowDown, key); break;
        case KeyEvent.KEYCODE_NUMPAD_4:     drawIcon(canvas, arrowLeft, key); break;
        case KeyEvent.KEYCODE_NUMPAD_6:     drawIcon(canvas, arrowRight, key); break;
        case KeyEvent.KEYCODE_NUMPAD_9:     drawIcon(canvas, pageUp, key); break;
        case KeyEvent.KEYCODE_NUMPAD_3:     drawIcon(canvas, pageDown, key); break;
        }
        if (keyLabel != null) {
            drawLabel(canvas, keyLabel, key);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The base view draws the key backgrounds and primary labels first, so everything below is
        // painted over them.
        super.onDraw(canvas);
        
        // Read on every frame, since it selects both the cached text size and the single-character
        // label offsets.
        landscape = pcKeyboard.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        List<Key> keys = getKeyboard().getKeys();

        /* Determine smallest key with a one-character label: */
        Key smallest = null;
        // Picks the narrowest key whose own label is one character; ties keep the first found. It
        // only matters when the size for this orientation has not been measured yet.
        for (Key key : keys) {
            if (key.label != null && key.label.length() == 1
                    && (smallest == null || key.width < smallest.width)) {
                smallest = key;
            }
        }

        /* Determine text size for smallest one-character key: */
        setTextSize(smallest);
        
        // Decorations are drawn before labels, so text and icons end up above the circle markers.
        for (Key key : keys) {
            drawKeyDecoration(canvas, key);
            drawIconsAndLabels(canvas, key);
        }
    }
    
    /* Replace the mouse cursor by a single black pixel unless the system pointer is wanted: */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // When the pointer should be hidden, a fresh 1x1 opaque black bitmap with hotspot (0,0) is
        // returned each time; otherwise the system arrow is used.
        if (!pcKeyboard.pointerVisible) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            return PointerIcon.create(bitmap, 0, 0);
        }
        else {
            return PointerIcon.getSystemIcon(pcKeyboard.context,
                PointerIcon.TYPE_ARROW);
        }
    }

    public void setPcKeyboard(PcKeyboardState pcKeyboard) {
        this.pcKeyboard = pcKeyboard;
    }

    /**
     * Final because it runs from the constructors; it sets the Paint to anti-aliased white fill
     * and decodes the six icon bitmaps from resources.
     */
    public final void loadIcons() {
        paint.setColor(defaultColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        arrowLeft = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_arrow_left);
        arrowRight = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_arrow_right);
        arrowUp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_arrow_up);
        arrowDown = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_arrow_down);
        pageUp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_pgup);
        pageDown = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pc_keyboard_pgdown);
    }
}
