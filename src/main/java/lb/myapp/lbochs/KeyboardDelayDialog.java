/*
 * Map-editing dialog of keyboard delay entries. Editing an entry opens a DelayInputDialog for that
 * key, with a numeric range that depends on the key.
 */
package lb.myapp.lbochs;

import android.content.Context;

import app.dialog.InputDialogBuilder;
import app.dialog.MapEditDialogBuilder;

public class KeyboardDelayDialog extends MapEditDialogBuilder {
  public final Lbochs lbochs;

  public KeyboardDelayDialog(Lbochs lbochs, Context context) {
    super(context);
    this.lbochs = lbochs;
  }

  /**
   * Nothing to do on confirm, because DelayInputDialog.onSubmit applies each edit as soon as it is
   * made.
   */
  @Override
  public void onConfirm() {
  }

  @Override
  public void onEntryEdited(String key, String val) {
    show();
    InputDialogBuilder bld = new DelayInputDialog(this, getContext(), val, key);
    bld.setNumeric(false, false);
    // The serial delay key allows 5 to 1000 and the other key allows 1000 to 500000;
    // DelayInputDialog.validate also accepts 0.
    if(key.equals("输入延迟"))
      bld.setRange(5, 1000);
    else
      bld.setRange(1000, 500000);
    bld.setTitle("键盘 " + key);
    bld.setMessage("微秒 (默认为0)");
    bld.setIcon(R.drawable.keyboard);
    bld.show();
  }
}
