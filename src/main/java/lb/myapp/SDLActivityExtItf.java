/*
 * Declares native display and input controls: setters push zoom, screen fitting, mouse-pad,
 * screenshot and window settings into native code, and getters read back zoom factors, screen
 * sizes and the last screenshot. The two Java-implemented methods forward to the GameActivity
 * singleton instead.
 */
package lb.myapp;

import app.dialog.GameActivity;

public class SDLActivityExtItf {

	public static native void setAlphaDisplay(int alpha);
	public static native void setManageTouchMouseButtons(boolean enabled);
	public static native void setMousePadPlugged(boolean plugged, int pluggedScreenW, boolean usePluggedScreenW);
	public static native void setMousePadEnabled(boolean enabled);
	public static native void setMousePadKeyPadEnabled(boolean enabled);
	public static native void setMousePadClickOnScreenEnabled(boolean enabled);
	public static native void setMousePadUseBackgroundColor(boolean enabled);
	public static native void setApiLevel(int aLevel);
	public static native void clearScreen();
	public static native void repaintScreen();
	public static native void takeScreenshot();
	public static native String getLastScreenshot();
	public static native void setScreenshotPath(String aPath, String aFileExtension);
	public static native void setScreenFitZoomIn();
	public static native void setScreenFitZoomOut();
	public static native void setScreenFitZoomOff();
	/**
	 * The vertical factor comes first, then the horizontal one, matching the separate
	 * getZoomFactorV and getZoomFactorH readers.
	 */
	public static native void setZoomFactor( float aFactorV, float aFactorH );
	public static native void setZoomQuality(int aQuality);
	public static native float getZoomFactorV();
	public static native float getZoomFactorH();
	public static native void setScreenAR43( boolean aScreenAR43 );
	public static native void setScreenFitting( int aFitMode );
	public static native void setMultiWindowMode(boolean aIsInMultiWindowMode);

	public static void setPointerIconVisible(boolean aVisible)
	{
		// Relies on GameActivity.getInstance() returning the running activity; a null instance
		// throws here.
		GameActivity.getInstance().setPointerIconVisible(aVisible);
	}

	/**
	 * The flag picks which of two native width values is returned; the height getter below takes
	 * the same flag.
	 */
	public static native int getSdlScreenW(boolean useReal);
	public static native int getSdlScreenH(boolean useReal);

	static public void exit() {
		// Exits through the activity's forceQuit rather than a native call.
		GameActivity.getInstance().forceQuit();
	}

}
