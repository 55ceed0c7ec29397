/*
 * Edits the flat image geometry as a key-to-value list built from the cylinders, heads and spt
 * map. Tapping an entry opens a GeometryResultDialog for that key, whose submit calls updateEntry
 * with the key and the new text. onConfirm copies the map's non-empty values back into the disk
 * dialog's geometry, which HardDiskButtonListener saves on OK.
 */
package app.disk.dialog;

import android.content.Context;

import app.dialog.MapEditDialogBuilder;

import java.util.LinkedHashMap;

import lb.myapp.lbochs.R;

public class HardDiskGeometryDialog extends MapEditDialogBuilder {

    public final LinkedHashMap<String, String> map;
    public final HardDiskButtonListener buttonListener;

    @Override
    public void onConfirm() {
        // The map is cleared first so a blanked entry is removed rather than kept from before; for
        // example, heads set to "" leaves no heads key.
        this.buttonListener.diskDialog.geometry.clear();
        String cylinders = this.map.get("cylinders");
        if (cylinders != null && cylinders.length() > 0) {
            this.buttonListener.diskDialog.geometry.put("cylinders", cylinders);
        }
        String heads = this.map.get("heads");
        if (heads != null && heads.length() > 0) {
            this.buttonListener.diskDialog.geometry.put("heads", heads);
        }
        String spt = this.map.get("spt");
        if (spt != null && spt.length() > 0) {
            this.buttonListener.diskDialog.geometry.put("spt", spt);
        }
    }

    @Override
    public void onEntryEdited(String key, String value) {
        show();
        // The key is passed so the submitted text is written back to that same entry.
        GeometryResultDialog geometryResultDialog = new GeometryResultDialog(this, this.buttonListener.diskDialog.emulator, value, key);
        geometryResultDialog.setNumeric(false, false);
        geometryResultDialog.setTitle("硬盘几何数据");
        geometryResultDialog.setMessage(key);
        geometryResultDialog.setIcon(R.drawable.disk);
        geometryResultDialog.show();
    }

    public HardDiskGeometryDialog(HardDiskButtonListener hardDiskButtonListener, Context context, LinkedHashMap<String, String> map) {
        super(context);
        this.buttonListener = hardDiskButtonListener;
        this.map = map;
    }
}
