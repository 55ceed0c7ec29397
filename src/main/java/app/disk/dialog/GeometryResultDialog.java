package app.disk.dialog;

import android.content.Context;

import app.dialog.InputDialogBuilder;

/**
 * Prompt for one geometry entry. str is the key, and the submitted text is written back under it.
 */
public class GeometryResultDialog extends InputDialogBuilder {

    public final HardDiskGeometryDialog geometryDialog;
    public final String str;

    @Override
    public void onSubmit(String str2) {
        this.geometryDialog.updateEntry(this.str, str2);
    }

    public GeometryResultDialog(HardDiskGeometryDialog hardDiskGeometryDialog, Context context, String str2, String str3) {
        super(context, str2);
        this.geometryDialog = hardDiskGeometryDialog;
        this.str = str3;
    }
}
