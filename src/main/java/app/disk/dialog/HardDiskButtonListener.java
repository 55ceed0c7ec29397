/*
 * Validates and saves one hard disk entry from the dialog built by HardDiskDialog, and handles
 * that dialog's other buttons. On OK it reads the path, status and format views, checks that an
 * enabled disk names an existing file, and refuses the image the other IDE disk already uses. It
 * then writes the config with diskDialog.geometry, sets configChanged and calls showDiskMenu. The
 * search button hands a file chooser to HardDiskFileListener, the geometry button opens
 * HardDiskGeometryDialog, and the format buttons enable or clear the geometry; all of these share
 * diskDialog's path and geometry map. Only the OK branch returns true, and only after a save;
 * every other path returns false.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.FileChooserDialog;
import app.dialog.OptionDialog;

import java.io.File;
import java.util.LinkedHashMap;

import lb.myapp.lbochs.R;

/**
 * Handles the hard disk dialog buttons. master holds the dialog's flag. When it is true, the
 * master disk is written and checked against the slave's path; otherwise the reverse.
 */
public class HardDiskButtonListener implements OptionDialog.OptionListener {

    public final HardDiskDialog diskDialog;
    public final OptionDialog dialog;
    public final boolean master;

    @Override
    public boolean onOptionSelected(int buttonId) {
        switch (buttonId) {
            // The path is taken from the edit field, not from diskDialog.path, so text the user
            // typed wins over a file picked earlier.
            case R.id.dialogOk:
                String path = ((EditText) this.dialog.findViewById(R.id.hdPath)).getText().toString();
                boolean enabled = this.diskDialog.isEnabled(((RadioGroup) this.dialog.findViewById(R.id.hdStatus)).getCheckedRadioButtonId());
                // A disabled disk skips both path checks, so it can be saved with an empty path or
                // a file that does not exist.
                if (enabled) {
                    // A typed relative path is resolved before the existence check, and the
                    // resolved form is the one compared and saved below.
                    if (path.length() > 0) {
                        String fullPath = this.diskDialog.emulator.resolvePath(path);
                        if (!new File(fullPath).exists()) {
                            this.diskDialog.emulator.getToaster().showMessage("File does not exist:\n" + fullPath);
                            return false;
                        }
                        path = fullPath;
                    }
                    // This check only fires when the field was empty, because a non-empty path
                    // either passed the existence check or already returned.
                    if (path.length() == 0) {
                        this.diskDialog.emulator.getToaster().showMessage("文件名为空");
                        return false;
                    }
                }
                int typeId = ((RadioGroup) this.dialog.findViewById(R.id.hdType)).getCheckedRadioButtonId();
                // -1 is what RadioGroup.getCheckedRadioButtonId returns when no format button is
                // checked.
                if (typeId == -1) {
                    this.diskDialog.emulator.getToaster().showMessage("没有指定磁盘格式");
                    return false;
                }
                // the path of the other disk, to refuse using the same image twice
                StringBuffer otherPath = new StringBuffer();
                // The master disk is compared with the slave's path, and the slave disk with the
                // master's. Only the path buffer is supplied to the read, because only the path is
                // needed here.
                if (this.master && this.diskDialog.emulator.config.hasSlaveDisk()) {
                    this.diskDialog.emulator.config.readSlaveDisk(otherPath, null, null);
                } else if (!this.master && this.diskDialog.emulator.config.hasMasterDisk()) {
                    this.diskDialog.emulator.config.readMasterDisk(otherPath, null, null);
                }
                // The save goes ahead when the other disk has no path or its resolved File is not
                // equal to this one; File.equals compares the abstract pathnames. A disabled disk
                // with an empty path is compared as new File("") and passes.
                if (otherPath.length() <= 0 || !new File(path).equals(new File(this.diskDialog.emulator.resolvePath(otherPath.toString())))) {
                    String type = this.diskDialog.typeForId(typeId);
                    if (this.master) {
                        // The path is stored in relative form. The geometry map is whatever the
                        // geometry dialog or the format buttons left in it, and is empty after a
                        // non-flat format was clicked.
                        this.diskDialog.emulator.config.setHardDiskMaster(this.diskDialog.emulator.relativePath(path), type, this.diskDialog.geometry, enabled);
                    } else {
                        this.diskDialog.emulator.config.setHardDiskSlave(this.diskDialog.emulator.relativePath(path), type, this.diskDialog.geometry, enabled);
                    }
                    // Mark the config changed before showDiskMenu.
                    this.diskDialog.emulator.configChanged = true;
                    this.diskDialog.emulator.showDiskMenu();
                    return true;
                }
                // Reached only when both disks name the same file; the message shows the full path
                // that clashed.
                this.diskDialog.emulator.getToaster().showMessage("磁盘已准备:\n" + path);
                return false;
            case R.id.hdDialogClearPath:
                ((EditText) this.dialog.findViewById(R.id.hdPath)).setText("");
                return false;
            case R.id.hdDialogSearch:
                // The chooser opens at the resolved form of the disk's current path.
                FileChooserDialog fileChooserDialog = new FileChooserDialog(this.diskDialog.emulator, new File(this.diskDialog.emulator.resolvePath(this.diskDialog.path)));
                fileChooserDialog.fileIcon = this.diskDialog.emulator.getResources().getDrawable(R.drawable.disk);
                fileChooserDialog.setExtensions(new String[]{".hd", ".img", ".grw", ".vmdk", ".vdi", ".vhd"});
                // The selection goes to HardDiskFileListener, which updates diskDialog.path, the
                // path field and the format radio.
                fileChooserDialog.selectionListener = new HardDiskFileListener(this);
                fileChooserDialog.showDialog();
                return false;
            case R.id.hdFlat:
                // Flat is the only format button that enables geometry editing; the other format
                // buttons disable it.
                this.dialog.findViewById(R.id.hdGeometry).setEnabled(true);
                return false;
            case R.id.hdGeometry:
                // The values are copied in a fixed order so the editor lists cylinders, heads and
                // spt. A key missing from the geometry map is copied as null.
                LinkedHashMap<String, String> entries = new LinkedHashMap<>();
                entries.put("cylinders", this.diskDialog.geometry.get("cylinders"));
                entries.put("heads", this.diskDialog.geometry.get("heads"));
                entries.put("spt", this.diskDialog.geometry.get("spt"));
                HardDiskGeometryDialog hardDiskGeometryDialog = new HardDiskGeometryDialog(this, this.diskDialog.emulator, entries);
                hardDiskGeometryDialog.setEntries(entries);
                hardDiskGeometryDialog.setTitle("硬盘几何数据");
                hardDiskGeometryDialog.setIcon(R.drawable.disk);
                hardDiskGeometryDialog.show();
                return false;
            // The other formats drop any stored geometry, so a save after clicking one of them
            // writes an empty geometry map.
            case R.id.hdGrowing:
            case R.id.hdVdi:
            case R.id.hdVmdk:
            case R.id.hdVpc:
                this.diskDialog.geometry.clear();
                this.dialog.findViewById(R.id.hdGeometry).setEnabled(false);
                return false;
            default:
                return false;
        }
    }

    public HardDiskButtonListener(HardDiskDialog diskDialog, OptionDialog dialog, boolean master) {
        this.diskDialog = diskDialog;
        this.dialog = dialog;
        this.master = master;
    }
}
