/*
 * Declares static entry points whose work is all in native code; the Java side holds no state.
 * Callers read booleans and strings back from the checks.
 */
package lb.myapp;

/**
 * Expiry and media checks of the native library. As with the other bridges, every call needs the
 * native library loaded first, or Java throws UnsatisfiedLinkError.
 */
public class ValidityItf
{
	// Records the intent's base media file and the checks checkM runs on it.
	public static native void setMI(String aBaseFile, int aStartSize, int aEndSize, String aName);
	// Called after a version change, before checkD.
	public static native void resD();
	// False once the build has expired.
	public static native boolean checkD();
	// Expiry date as yyyy/MM/dd, or "" for none; never null.
	public static native String getD();
	/**
	 * No result is returned; any effect stays on the native side.
	 */
	public static native void checkS();
	// False when the media recorded by setMI fail their checks.
	public static native boolean checkM();
	// Host processor type, such as "ARM-64" or "X86-64".
	public static native String getCurrentABI();
}
