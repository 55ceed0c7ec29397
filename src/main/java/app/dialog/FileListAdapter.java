/*
 * Renders FileChooserDialog entries as list rows. Directories get a trailing "/", italic text and
 * the shared folder icon. Files get normal text and the chooser's file icon, with 10dp of spacing
 * between icon and text.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// 显示文件列表视图项
public class FileListAdapter extends ArrayAdapter<FileChooserDialog.FileEntry> {

    public final FileChooserDialog fileChooser;

    public FileListAdapter(FileChooserDialog fc, Context context,
    int resource, FileChooserDialog.FileEntry[] objects) {
        super(context, resource, objects);
        fileChooser = fc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView may reuse convertView, so both branches reset the typeface and icon,
        // clearing them with nulls when no icon is set.
        View v = super.getView(position, convertView, parent);
        TextView tv = v.findViewById(android.R.id.text1);
        // Reads the chooser's entries, the same array the adapter was built over, so positions
        // match.
        FileChooserDialog.FileEntry file = fileChooser.entries[position];
        tv.setText(file.name);

        if(file.directory) {
            tv.setText(tv.getText() + "/");
            // 斜体
            tv.setTypeface(null, Typeface.ITALIC);
            Drawable folder = FileChooserDialog.folderIcon;
            if(folder == null) tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            else tv.setCompoundDrawablesWithIntrinsicBounds(folder, null, null, null);
        } else {
            // 正常
            tv.setTypeface(null, Typeface.NORMAL);
            Drawable icon = fileChooser.fileIcon;
            if(icon == null) tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            else tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        // Converts 10dp to pixels with rounding, e.g. density 2.75 gives 27.5 + 0.5 = 28px.
        int dp10 = (int)( 10 * fileChooser.activity.getResources().getDisplayMetrics().density + 0.5f);
        tv.setCompoundDrawablePadding(dp10);

        return v;
    }

}
