package app.disk.dialog;

import android.content.Context;

import app.dialog.InputDialogBuilder;

/**
 * Prompt for one geometry entry. The submitted text is written back under key.
 */
public class GeometryResultDialog extends InputDialogBuilder {

    public final HardDiskGeometryDialog geometryDialog;
    public final String key;

    @Override
    public void onSubmit(String value) {
        this.geometryDialog.updateEntry(this.key, value);
    }

    public GeometryResultDialog(HardDiskGeometryDialog hardDiskGeometryDialog, Context context, String value, String key) {
        super(context, value);
        this.geometryDialog = hardDiskGeometryDialog;
        this.key = key;
    }
}
