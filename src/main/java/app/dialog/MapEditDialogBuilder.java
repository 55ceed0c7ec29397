/*
 * Builder for a list dialog that shows a LinkedHashMap as "key = value" rows. Clicking a row
 * passes its key and value to onEntryEdited, and the positive button calls onConfirm. updateEntry
 * applies an edit or removal, rebuilds the rows and shows the dialog again.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

// map编辑对话框构造器
public abstract class MapEditDialogBuilder extends AlertDialog.Builder {

    /**
     * Set by show(); updateEntry dismisses it, so show must run before the first update.
     */
    public AlertDialog dialog;

    public LinkedHashMap<String, String> items;

    public abstract void onEntryEdited(String key, String value);
    public abstract void onConfirm();

    public MapEditDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialog.Builder setEntries(LinkedHashMap<String, String> _items) {
        items = _items;

        List<CharSequence> entries = new ArrayList<CharSequence>();
        for(CharSequence key : items.keySet()) {
            String value = items.get(key);
            // A null value is displayed as an empty string.
            entries.add(key + " = " + (value == null ? "" : value));
        }

        this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface p1, int p2) {
                    onConfirm();
                }
            });

        // 选择了entry
        return this.setItems(entries.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface p1, int p2) {
                    // The click position maps back to a key through the map's iteration order, the
                    // same order used to build the rows.
                    String key = items.keySet().toArray(new CharSequence[0])[p2].toString();
                    String value = items.get(key);
                    onEntryEdited(key, value);
                }
            });
    }

    // 更新某项的值
    public void updateEntry(String key, String value) {
        dialog.dismiss();
        // A null key changes nothing and just reshows the map; a null value removes the key.
        if(key != null) {
            // update或append
            if(value != null) {
                // Putting an existing key keeps its position in the LinkedHashMap, so the row
                // stays in place.
                items.put(key, value);
                setEntries(items);
            }
            // 从map中删除
            else {
                items.remove(key);
                setEntries(items);
            }
        }
        // 显示map
        show();
    }

    @Override public AlertDialog show() {
        dialog = super.show();
        return dialog;
    }
}
