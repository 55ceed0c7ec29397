package app.disk.dialog;

import android.content.Context;

import app.dialog.MapEditDialogBuilder;

import java.util.LinkedHashMap;

import lb.myapp.lbochs.R;

/**
 * Edits cylinders, heads and spt for a flat disk. The map holds the working values until confirm.
 */
public class HardDiskGeometryDialog extends MapEditDialogBuilder {

    public final LinkedHashMap map;
    public final HardDiskButtonListener buttonListener;

    @Override
    public void onConfirm() {
        // Geometry is rebuilt from scratch. Null or empty entries are left out, so clearing a
        // field removes that key.
        this.buttonListener.diskDialog.geometry.clear();
        String str = (String) this.map.get("cylinders");
        if (str != null && str.length() > 0) {
            this.buttonListener.diskDialog.geometry.put("cylinders", str);
        }
        String str2 = (String) this.map.get("heads");
        if (str2 != null && str2.length() > 0) {
            this.buttonListener.diskDialog.geometry.put("heads", str2);
        }
        String str3 = (String) this.map.get("spt");
        if (str3 != null && str3.length() > 0) {
            this.buttonListener.diskDialog.geometry.put("spt", str3);
        }
    }

    @Override
    public void onEntryEdited(String str, String str2) {
        show();
        // The prompt shows the key as its message and starts with the entry's current value.
        GeometryResultDialog geometryResultDialog = new GeometryResultDialog(this, this.buttonListener.diskDialog.appCompatActivity, str2, str);
        geometryResultDialog.setNumeric(false, false);
        geometryResultDialog.setTitle("硬盘几何数据");
        geometryResultDialog.setMessage(str);
        geometryResultDialog.setIcon(R.drawable.disk);
        geometryResultDialog.show();
    }

    public HardDiskGeometryDialog(HardDiskButtonListener hardDiskButtonListener, Context context, LinkedHashMap linkedHashMap) {
        super(context);
        this.buttonListener = hardDiskButtonListener;
        this.map = linkedHashMap;
    }
}
