package org.libsdl.app;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

/**
 * STAND-IN for SDL's surface class (org.libsdl.app.SDLSurface), which the app extends. Touches and
 * mouse events go to the engine as mouse events; keys are left to subclasses.
 */
public class SDLSurface extends SurfaceView implements View.OnTouchListener, View.OnKeyListener {
    public SDLSurface(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(this);
        setOnTouchListener(this);
    }

    // The surface is paused: pointer handling stops.
    public void handlePause() {
    }

    // The surface is resumed: subclasses set up the pointer.
    public void handleResume() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch becomes a mouse event here, whereas SDL sends finger touches to the engine
        // as touch events.
        SDLActivity.onNativeMouse(event.getButtonState(), event.getActionMasked(),
                event.getX(), event.getY(), SDLActivity.isRelativeMouse());
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
