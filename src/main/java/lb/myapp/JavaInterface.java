/*
 * Bridges Java and native code: native setters hand directory paths to the native side, and two
 * Java helpers show a dialog or toast through the shared GuiMessages.messages instance.
 */
package lb.myapp;

import app.dialog.GuiMessages;

public class JavaInterface
{
	// Native registration
	public static native void setStoragePath(String aPath);
	public static native void setStoragePathPictures(String aPath);
	public static native void setFilesPath(String aPath) ;
	public static native void setFilesPathSD(String aPath) ; 
	public static native void setAppHomeDir(String aPath);
	public static native void setAppWorkDir(String aPath);

	// Displays a message dialog, with trailing newlines removed.
	public static void dialogMessage(String aMessage)
	{
		// Each pass drops one character, so "ok\n\n" needs two passes to become "ok"; a null
		// message throws here.
		while( aMessage.endsWith( "\n" ) )
			aMessage = aMessage.substring( 0, aMessage.length() - 1);
		GuiMessages.messages.showDialog(aMessage, 0);
	}

	// Displays a toast message, with trailing newlines removed.
	public static void toastMessage(String aMessage, int aDuration)
	{
		// Same trimming as the dialog helper.
		while( aMessage.endsWith( "\n" ) )
			aMessage = aMessage.substring( 0, aMessage.length() - 1);
		GuiMessages.messages.showToast(aMessage, aDuration);
	}
}
