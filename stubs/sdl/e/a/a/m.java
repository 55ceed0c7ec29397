package e.a.a;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import org.libsdl.app.SDLActivity;

/**
 * STAND-IN for SDL's surface class, under the name the app extends. Touches and mouse events go
 * to the engine as mouse events; keys are left to subclasses.
 */
public class m extends SurfaceView implements View.OnTouchListener, View.OnKeyListener {
    public m(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(this);
        setOnTouchListener(this);
    }

    // The surface is paused: pointer handling stops.
    public void a() {
    }

    // The surface is resumed: subclasses set up the pointer.
    public void b() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SDLActivity.onNativeMouse(event.getButtonState(), event.getActionMasked(),
                event.getX(), event.getY(), SDLActivity.isRelativeMouse());
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
