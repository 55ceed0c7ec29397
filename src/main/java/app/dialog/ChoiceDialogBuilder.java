/*
 * Single-choice list dialog with per-item styling and disabling. Call setChoices before show,
 * because show builds an ArrayAdapter over items. Each row shows the superclass's values array
 * when it is set, or the items otherwise, and draws a check mark on the item equal to
 * selectedValue. Clicking an enabled row records it as selectedValue, passes its string to
 * onChoiceSelected and dismisses the dialog. Clicking a disabled row leaves the dialog open.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

// 单选对话框构建器
// 注: values为显示的项，items为实际值
public abstract class ChoiceDialogBuilder extends SingleChoiceDialog {

    /**
     * Rebuilt on every show(), so it always reflects the current items and maps.
     */
    public ListAdapter adapter;
    /**
     * Compared with equals against items, so only an entry equal to an item is checked; null
     * checks no row.
     */
    public CharSequence selectedValue;

    // 为items指定文本风格
    public Map<CharSequence, Integer> textStyles = new HashMap<CharSequence, Integer>();
    // 指定文本颜色
    public Map<CharSequence, Integer> textColors = new HashMap<CharSequence, Integer>();
    // 指定项是否可用
    public Map<CharSequence, Boolean> itemEnabled = new HashMap<CharSequence, Boolean>();

    public ChoiceDialogBuilder(Context context) {
        super(context);
    }

    // 覆盖父类的setChoices方法，以提供initial初始选择项
    @Override
    public AlertDialog.Builder setChoices(CharSequence[] items, CharSequence initial) {
        // The array reference itself is kept; show() reads it later.
        this.items = items;
        this.selectedValue = initial;
        return this;
    }

    @Override
    public AlertDialog show() {
        adapter = new ArrayAdapter<CharSequence>( getContext(),
                android.R.layout.select_dialog_singlechoice, android.R.id.text1, this.items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = LayoutInflater.from(getContext()).inflate(
                        android.R.layout.select_dialog_singlechoice, parent, false);
                CheckedTextView text = v.findViewById(android.R.id.text1);

                // Style and color are keyed by this displayed text; enabled and check state by the
                // item, as the click handler below uses them.
                CharSequence cs = (values == null ? items : values)[position];
                text.setText(cs);

                // A missing entry means enabled; only an explicit false disables a row.
                Boolean e = itemEnabled.get(items[position]);
                text.setEnabled(e == null ? true : e);

                // 风格
                Integer style = textStyles.get(cs);
                // Zero counts as "no override", so Typeface.NORMAL (0) can't be forced through
                // this map; Typeface.BOLD (1) is applied.
                if(style != null && style != 0)
                    text.setTypeface(null, style);

                // 颜色
                Integer color = textColors.get(cs);
                // Color 0 (fully transparent) is likewise treated as unset and leaves the theme
                // color.
                if(color != null && color != 0)
                    text.setTextColor(color);

                // 选中
                text.setChecked(items[position].equals(selectedValue));

                return v;
            }
        };

        // The listener is null here because create() builds the list view, and the click handler
        // set below then replaces its default one.
        setAdapter(adapter, null);

        final AlertDialog dialog = create();
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Lookup is by the real item, not the displayed value, matching the enabled check
                // in getView.
                CharSequence ch = items[position];
                Boolean e = itemEnabled.get(ch);
                if(e == null || e) {
                    selectedValue = ch;
                    onChoiceSelected(ch.toString());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
