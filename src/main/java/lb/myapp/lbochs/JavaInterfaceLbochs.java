/*
 * Static bridge from Java to the native emulator, mostly native methods, such as setParamNum,
 * which DelayInputDialog uses to change a keyboard delay by parameter path. getDNS is the only
 * method here with a Java body; it reads the DNS server from the Lbochs singleton.
 */
package lb.myapp.lbochs;

import lb.myapp.JavaInterface;

public class JavaInterfaceLbochs extends JavaInterface {
  public static native void updateRuntimeOptions();
  public static native void handlePause(boolean alreadyexiting);
  public static native void handleResume();
  public static native void reset(boolean signal);
  public static native void setDefaultKeypad(boolean show);
  public static native void sendUserKey();
  public static native boolean mtEnabled();
  public static native void setSdlMixerVolume(int volume);
  public static native void saveSimState(String path);
  /**
   * The setParam and getParam families address emulator parameters by a dotted path such as
   * "keyboard_mouse.keyboard.serial_delay", with one method for each value type.
   */
  public static native void setParamBool(String param, boolean val);
  public static native void setParamEnum(String param, int val);
  public static native void setParamNum(String param, int val);
  public static native void setParamString(String param, String val);
  public static native boolean getParamBool(String param);
  public static native int getParamEnum(String param);
  public static native int getParamNum(String param);
  public static native String getParamString(String param);
  public static native boolean getCapsLock();
  public static native boolean getNumLock();
  public static native boolean getScrollLock();
  public static native void toggleShowIps();
  public static native void toggleShowIpsPerc();
  public static native void toggleScreen();

  public static String getDNS() {
    return Lbochs.getInstance().getDnsServer();
  }

  public native static String getFirstCdrom();
}
