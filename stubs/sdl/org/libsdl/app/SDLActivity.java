package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.PointerIcon;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * STAND-IN for SDL's Java activity (org.libsdl.app.SDLActivity), which the app extends. It holds
 * only the members the app uses and works as SDL does, plainly: onCreate sets the singleton, makes
 * the surface with createSurface() and calls createLayout(); once resumed and appReady(), it starts
 * the SDL thread that runs the engine's main with getLibraries() and getArguments() (no native
 * library is loaded); engine commands reach handleCommand(Message) on the main thread with the
 * command number in arg1. The native methods are the engine's, as in SDL.
 */
public class SDLActivity extends Activity {
    public enum NativeState {
        INIT, RESUMED, PAUSED
    }

    public static SDLActivity mSingleton;
    public static SDLSurface mSurface;
    public static ViewGroup mLayout;
    public static Thread mSDLThread;
    public static NativeState mNextNativeState = NativeState.INIT;
    public static NativeState mCurrentNativeState = NativeState.INIT;
    public static boolean mRelativeMouse;
    public static Handler commandHandler;

    // Engine entry points
    public static native int nativeRunMain(String library, String function, Object arguments);
    public static native void nativePause();
    public static native void nativeResume();
    public static native void nativeSetHint(String name, String value);
    public static native void onNativeKeyDown(int keyCode);
    public static native void onNativeKeyUp(int keyCode);
    public static native void onNativeMouse(int button, int action, float x, float y, boolean relative);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        mSDLThread = null;
        mNextNativeState = NativeState.INIT;
        mCurrentNativeState = NativeState.INIT;
        commandHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mSingleton != null) mSingleton.handleCommand(msg);
            }
        };
        mSurface = createSurface();
        createLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNextNativeState = NativeState.RESUMED;
        handleNativeState();
        mSurface.handleResume();
    }

    @Override
    protected void onPause() {
        mSurface.handlePause();
        mNextNativeState = NativeState.PAUSED;
        handleNativeState();
        super.onPause();
    }

    /** Moves the engine to mNextNativeState: the first resume once the app is ready starts it. */
    public static void handleNativeState() {
        if (mNextNativeState == mCurrentNativeState) return;
        if (mNextNativeState == NativeState.PAUSED) {
            if (mSDLThread != null) nativePause();
            mCurrentNativeState = NativeState.PAUSED;
        } else if (mNextNativeState == NativeState.RESUMED && mSingleton.appReady()) {
            if (mSDLThread == null) {
                final String[] libraries = mSingleton.getLibraries();
                final String[] arguments = mSingleton.getArguments();
                mSDLThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        nativeRunMain(libraries[libraries.length - 1], "SDL_main", arguments);
                    }
                }, "SDLThread");
                mSDLThread.start();
            } else {
                nativeResume();
            }
            mCurrentNativeState = NativeState.RESUMED;
        }
    }

    /** Called by the engine from any thread; the command reaches handleCommand on the main thread. */
    public static boolean sendCommand(int command, Object data) {
        Message msg = commandHandler.obtainMessage();
        msg.arg1 = command;
        msg.obj = data;
        return commandHandler.sendMessage(msg);
    }

    public static SDLActivity getSingleton() {
        return mSingleton;
    }

    public static SDLSurface getSurface() {
        return mSurface;
    }

    public static boolean isRelativeMouse() {
        return mRelativeMouse;
    }

    public static void resumeNativeThread() {
        mNextNativeState = NativeState.RESUMED;
        handleNativeState();
    }

    public boolean appReady() {
        return true;
    }

    public SDLSurface createSurface() {
        return new SDLSurface(getApplication());
    }

    public void createLayout() {
        mLayout = new FrameLayout(this);
        mLayout.addView(mSurface);
        setContentView(mLayout);
    }

    /**
     * This handles no command and always answers false, unlike SDL's own handleCommand, which acts
     * on SDL's commands such as a title change.
     */
    public boolean handleCommand(Message msg) {
        return false;
    }

    public PointerIcon getSDLPointerIcon() {
        return null;
    }

    public void onWindowFocus() {
    }

    public boolean supportsBackButton() {
        return false;
    }

    public void setOrientationBis(int w, int h, boolean resizable, String hint) {
    }

    public String[] getArguments() {
        return new String[0];
    }

    public String[] getLibraries() {
        return new String[]{"SDL2", "main"};
    }
}
