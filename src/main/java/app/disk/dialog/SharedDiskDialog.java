/*
 * Edits the shared-directory disk, which the config reads and writes as the vvfat disk. The
 * constructor reads the directory path and the enabled flag, shows the relative path and the
 * matching status radio, and installs a listener. On OK, an enabled disk must name an existing
 * directory. The path is then stored in relative form with the flag, configChanged is set and
 * showDiskMenu is called. Search opens a file chooser whose pick updates both dirPath and the
 * field, and clear empties the field only.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dialog.FileChooserDialog;
import app.dialog.OptionDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

public class SharedDiskDialog {

    public Lbochs lbochs;
    /**
     * Holds the path as read from the config, or "" when there is none; it is replaced by the
     * absolute path of a pick, and the next search starts there.
     */
    public String dirPath;

    public SharedDiskDialog(Lbochs lbochs) {
        this.lbochs = lbochs;
        StringBuffer pathBuffer = new StringBuffer();
        // The read's result is the enabled flag; the path comes back through the buffer.
        final boolean enabled = this.lbochs.config.readVvfatDisk(pathBuffer);
        this.dirPath = pathBuffer.length() > 0 ? pathBuffer.toString() : "";
        OptionDialog dialog = new OptionDialog(lbochs, R.layout.shared_disk, "共享盘(主机目录)", this.lbochs.getResources().getDrawable(R.drawable.shared_disk), new int[]{R.id.dialogOk, R.id.dirDialogSearch, R.id.dirDialogClearPath}) {
            @Override
            public void initViews() {
                ((EditText) findViewById(R.id.dirPath)).setText(SharedDiskDialog.this.lbochs.relativePath(SharedDiskDialog.this.dirPath));
                ((RadioButton) findViewById(SharedDiskDialog.this.idForEnabled(enabled))).setChecked(true);
            }
        };
        dialog.display(new OptionDialog.OptionListener() {
            @Override
            public boolean onOptionSelected(int buttonId) {
                switch (buttonId) {
                    case R.id.dialogOk:
                        String path = ((EditText) dialog.findViewById(R.id.dirPath)).getText().toString();
                        boolean enable = SharedDiskDialog.this.enabledForId(((RadioGroup) dialog.findViewById(R.id.dirStatus)).getCheckedRadioButtonId());
                        // When disabled, the typed path is saved unchecked, even if it is empty.
                        if (enable) {
                            if (path.length() > 0) {
                                String fullPath = SharedDiskDialog.this.lbochs.resolvePath(path);
                                File file = new File(fullPath);
                                if (!file.exists()) {
                                    SharedDiskDialog.this.lbochs.getToaster().showMessage("Directory does not exist:\n" + fullPath);
                                    return false;
                                } else if (!file.isDirectory()) {
                                    SharedDiskDialog.this.lbochs.getToaster().showMessage("不是一个目录:\n" + fullPath);
                                    return false;
                                } else {
                                    // The resolved form replaces the typed text, and relativePath
                                    // converts it back for storage below.
                                    path = fullPath;
                                }
                            }
                            if (path.length() == 0) {
                                SharedDiskDialog.this.lbochs.getToaster().showMessage("目录名为空");
                                return false;
                            }
                        }
                        SharedDiskDialog.this.lbochs.config.setVvfatPath(SharedDiskDialog.this.lbochs.relativePath(path), enable);
                        // Mark the config changed before showDiskMenu.
                        SharedDiskDialog.this.lbochs.configChanged = true;
                        SharedDiskDialog.this.lbochs.showDiskMenu();
                        // Returns true only here, after the config was written; the clear, search
                        // and default branches return false.
                        return true;
                    case R.id.dirDialogClearPath:
                        ((EditText) dialog.findViewById(R.id.dirPath)).setText("");
                        return false;
                    case R.id.dirDialogSearch:
                        FileChooserDialog fileChooserDialog = new FileChooserDialog(SharedDiskDialog.this.lbochs, new File(SharedDiskDialog.this.lbochs.resolvePath(SharedDiskDialog.this.dirPath)));
                        fileChooserDialog.multiSelect = true;
                        fileChooserDialog.selectionListener = new FileChooserDialog.FileSelectListener() {
                            @Override
                            public void onFileSelected(File file) {
                                // dirPath is updated as well as the field, so the next search
                                // opens at the picked location.
                                SharedDiskDialog.this.dirPath = file.getAbsolutePath();
                                ((EditText) dialog.findViewById(R.id.dirPath)).setText(SharedDiskDialog.this.lbochs.relativePath(SharedDiskDialog.this.dirPath));
                            }
                        };
                        fileChooserDialog.showDialog();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    public int idForEnabled(boolean enabled) {
        return enabled ? R.id.dirEnabled : R.id.dirDisabled;
    }

    /**
     * Any id other than dirEnabled, including -1 when nothing is checked, counts as disabled.
     */
    public boolean enabledForId(int radioId) {
        if (radioId == R.id.dirDisabled) {
            return false;
        }
        return radioId == R.id.dirEnabled;
    }
}
