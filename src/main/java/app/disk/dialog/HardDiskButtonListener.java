package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.FileChooserDialog;
import app.dialog.OptionDialog;

import java.io.File;
import java.util.LinkedHashMap;

import lb.myapp.lbochs.R;

/**
 * Handles the hard disk dialog buttons. slave holds the dialog's extra flag. When it is true, the
 * master disk is written and checked against the slave's path; otherwise the reverse.
 */
public class HardDiskButtonListener implements OptionDialog.OptionListener {

    public final HardDiskDialog diskDialog;
    public final OptionDialog dialog;
    public final boolean slave;

    @Override
    public boolean onOptionSelected(int i) {
        switch (i) {
            case R.id.dialogOk:
                String obj = ((EditText) this.dialog.findViewById(R.id.hdPath)).getText().toString();
                boolean z = this.diskDialog.isEnabled(((RadioGroup) this.dialog.findViewById(R.id.hdStatus)).getCheckedRadioButtonId());
                // Only an enabled disk needs an existing image. A disabled one is saved with the
                // path as typed, even if empty.
                if (z) {
                    if (obj.length() > 0) {
                        String resolvePath = this.diskDialog.appCompatActivity.resolvePath(obj);
                        if (!new File(resolvePath).exists()) {
                            this.diskDialog.appCompatActivity.getToaster().showMessage("File does not exist:\n" + resolvePath);
                            return false;
                        }
                        // From here on the path is absolute. It is made relative again when saved.
                        obj = resolvePath;
                    }
                    if (obj.length() == 0) {
                        this.diskDialog.appCompatActivity.getToaster().showMessage("文件名为空");
                        return false;
                    }
                }
                int checkedRadioButtonId = ((RadioGroup) this.dialog.findViewById(R.id.hdType)).getCheckedRadioButtonId();
                // A format is required even when the disk is disabled.
                if (checkedRadioButtonId == -1) {
                    this.diskDialog.appCompatActivity.getToaster().showMessage("没有指定磁盘格式");
                    return false;
                }
                // the path of the other disk, to refuse using the same image twice
                StringBuffer stringBuffer = new StringBuffer();
                // Only the other disk's path is needed, so the type and geometry outputs are null.
                if (this.slave && this.diskDialog.appCompatActivity.config.hasSlaveDisk()) {
                    this.diskDialog.appCompatActivity.config.readSlaveDisk(stringBuffer, null, null);
                } else if (!this.slave && this.diskDialog.appCompatActivity.config.hasMasterDisk()) {
                    this.diskDialog.appCompatActivity.config.readMasterDisk(stringBuffer, null, null);
                }
                // File.equals compares path strings, so the other disk's path is resolved to the
                // same absolute form first. An empty other path never clashes.
                if (stringBuffer.length() <= 0 || !new File(obj).equals(new File(this.diskDialog.appCompatActivity.resolvePath(stringBuffer.toString())))) {
                    String typeForId = this.diskDialog.typeForId(checkedRadioButtonId);
                    if (this.slave) {
                        this.diskDialog.appCompatActivity.config.setHardDiskMaster(this.diskDialog.appCompatActivity.relativePath(obj), typeForId, this.diskDialog.geometry, z);
                    } else {
                        this.diskDialog.appCompatActivity.config.setHardDiskSlave(this.diskDialog.appCompatActivity.relativePath(obj), typeForId, this.diskDialog.geometry, z);
                    }
                    // Mark the config changed before showDiskMenu.
                    this.diskDialog.appCompatActivity.configChanged = true;
                    this.diskDialog.appCompatActivity.showDiskMenu();
                    return true;
                }
                this.diskDialog.appCompatActivity.getToaster().showMessage("磁盘已准备:\n" + obj);
                return false;
            case R.id.hdDialogClearPath:
                ((EditText) this.dialog.findViewById(R.id.hdPath)).setText("");
                return false;
            case R.id.hdDialogSearch:
                FileChooserDialog fileChooserDialog = new FileChooserDialog(this.diskDialog.appCompatActivity, new File(this.diskDialog.appCompatActivity.resolvePath(this.diskDialog.path)));
                fileChooserDialog.fileIcon = this.diskDialog.appCompatActivity.getResources().getDrawable(R.drawable.disk);
                fileChooserDialog.setExtensions(new String[]{".hd", ".img", ".grw", ".vmdk", ".vdi", ".vhd"});
                fileChooserDialog.selectionListener = new HardDiskFileListener(this);
                fileChooserDialog.showDialog();
                return false;
            // Choosing flat allows geometry again. Values entered earlier were cleared if another
            // format was picked in between.
            case R.id.hdFlat:
                this.dialog.findViewById(R.id.hdGeometry).setEnabled(true);
                return false;
            case R.id.hdGeometry:
                // Insertion order fixes the edit list as cylinders, heads, spt. Absent values go
                // in as null.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("cylinders", this.diskDialog.geometry.get("cylinders"));
                linkedHashMap.put("heads", this.diskDialog.geometry.get("heads"));
                linkedHashMap.put("spt", this.diskDialog.geometry.get("spt"));
                HardDiskGeometryDialog hardDiskGeometryDialog = new HardDiskGeometryDialog(this, this.diskDialog.appCompatActivity, linkedHashMap);
                hardDiskGeometryDialog.setEntries(linkedHashMap);
                hardDiskGeometryDialog.setTitle("硬盘几何数据");
                hardDiskGeometryDialog.setIcon(R.drawable.disk);
                hardDiskGeometryDialog.show();
                return false;
            case R.id.hdGrowing:
            case R.id.hdVdi:
            case R.id.hdVmdk:
            case R.id.hdVpc:
                // Non-flat formats carry no geometry, so any entered values are dropped.
                this.diskDialog.geometry.clear();
                this.dialog.findViewById(R.id.hdGeometry).setEnabled(false);
                return false;
            default:
                return false;
        }
    }

    public HardDiskButtonListener(HardDiskDialog diskDialog, OptionDialog dialog, boolean slave) {
        this.diskDialog = diskDialog;
        this.dialog = dialog;
        this.slave = slave;
    }
}
