/*
 * Input dialog for one keyboard delay of a KeyboardDelayDialog. On submit it sends the value to
 * the native emulator, stores it in the config and updates the owner's shown entry.
 */
package lb.myapp.lbochs;

import android.content.Context;

import app.dialog.InputDialogBuilder;

public class DelayInputDialog extends InputDialogBuilder {
  private final KeyboardDelayDialog owner;
  private final String key;

  public DelayInputDialog(KeyboardDelayDialog owner, Context context, String val, String key) {
    super(context, val);
    this.owner = owner;
    this.key = key;
  }

  @Override
  public String validate(String entry) {
    // Zero is accepted even though it lies outside the ranges set by KeyboardDelayDialog, because
    // it stands for the default.
    if(entry.equals("0"))
        return null;
    return super.validate(entry);
  }

  @Override
  public void onSubmit(String entry) {
    String s = entry;
    if(key.equals("输入延迟")) {
      // The native side gets 250 while the config keeps the entered text; for example, entering 0
      // sets serial_delay to 250 but stores "0".
      if(s.equals("0")) s = "250";
      JavaInterfaceLbochs.setParamNum("keyboard_mouse.keyboard.serial_delay", Integer.parseInt(s));
      owner.lbochs.config.setKeyboardSerialDelay(entry);
    } else {
      // Same scheme for the paste delay: a zero entry becomes 100000 natively.
      if(s.equals("0")) s = "100000";
      JavaInterfaceLbochs.setParamNum("keyboard_mouse.keyboard.paste_delay", Integer.parseInt(s));
      owner.lbochs.config.setKeyboardPasteDelay(entry);
    }
    owner.updateEntry(key, s);
    owner.lbochs.configChanged = true;
  }
}
