package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dialog.FileChooserDialog;
import app.dialog.OptionDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/**
 * Dialog for the vvfat shared disk, which exposes a host directory. The config read gives the
 * stored path.
 */
public class SharedDiskDialog {

    public Lbochs lbochs;
    public String dirPath;

    public SharedDiskDialog(Lbochs lbochs) {
        this.lbochs = lbochs;
        StringBuffer stringBuffer = new StringBuffer();
        // The returned flag selects the Enabled or Disabled radio.
        final boolean enabled = this.lbochs.config.readVvfatDisk(stringBuffer);
        this.dirPath = stringBuffer.length() > 0 ? stringBuffer.toString() : "";
        OptionDialog r1 = new OptionDialog(lbochs, R.layout.shared_disk, "共享盘(主机目录)", this.lbochs.getResources().getDrawable(R.drawable.shared_disk), new int[]{R.id.dialogOk, R.id.dirDialogSearch, R.id.dirDialogClearPath}) {
            @Override
            public void initViews() {
                ((EditText) findViewById(R.id.dirPath)).setText(SharedDiskDialog.this.lbochs.relativePath(SharedDiskDialog.this.dirPath));
                ((RadioButton) findViewById(SharedDiskDialog.this.idForEnabled(enabled))).setChecked(true);
            }
        };
        r1.display(new OptionDialog.OptionListener() {
            @Override
            public boolean onOptionSelected(int i) {
                switch (i) {
                    case R.id.dialogOk:
                        String obj = ((EditText) r1.findViewById(R.id.dirPath)).getText().toString();
                        boolean enabledForId = SharedDiskDialog.this.enabledForId(((RadioGroup) r1.findViewById(R.id.dirStatus)).getCheckedRadioButtonId());
                        // Only an enabled share is checked, and its path must exist and be a
                        // directory. A disabled one is saved as typed, even if empty.
                        if (enabledForId) {
                            if (obj.length() > 0) {
                                String resolvePath = SharedDiskDialog.this.lbochs.resolvePath(obj);
                                File file = new File(resolvePath);
                                if (!file.exists()) {
                                    SharedDiskDialog.this.lbochs.getToaster().showMessage("Directory does not exist:\n" + resolvePath);
                                    return false;
                                } else if (!file.isDirectory()) {
                                    SharedDiskDialog.this.lbochs.getToaster().showMessage("不是一个目录:\n" + resolvePath);
                                    return false;
                                } else {
                                    // From here on the path is absolute. It is made relative again
                                    // when saved.
                                    obj = resolvePath;
                                }
                            }
                            if (obj.length() == 0) {
                                SharedDiskDialog.this.lbochs.getToaster().showMessage("目录名为空");
                                return false;
                            }
                        }
                        Lbochs activity = SharedDiskDialog.this.lbochs;
                        activity.config.setVvfatPath(activity.relativePath(obj), enabledForId);
                        // Mark the config changed before showDiskMenu.
                        SharedDiskDialog.this.lbochs.configChanged = true;
                        SharedDiskDialog.this.lbochs.showDiskMenu();
                        return true;
                    case R.id.dirDialogClearPath:
                        ((EditText) r1.findViewById(R.id.dirPath)).setText("");
                        return false;
                    case R.id.dirDialogSearch:
                        // The chooser opens at the current directory, resolved to an absolute
                        // path.
                        FileChooserDialog fileChooserDialog = new FileChooserDialog(SharedDiskDialog.this.lbochs, new File(SharedDiskDialog.this.lbochs.resolvePath(SharedDiskDialog.this.dirPath)));
                        fileChooserDialog.multiSelect = true;
                        fileChooserDialog.selectionListener = new FileChooserDialog.FileSelectListener() {
                            @Override
                            public void onFileSelected(File file) {
                                // The field keeps the absolute path, and the text box shows it
                                // relative.
                                SharedDiskDialog.this.dirPath = file.getAbsolutePath();
                                ((EditText) r1.findViewById(R.id.dirPath)).setText(SharedDiskDialog.this.lbochs.relativePath(SharedDiskDialog.this.dirPath));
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

    public int idForEnabled(boolean z) {
        return z ? R.id.dirEnabled : R.id.dirDisabled;
    }

    /**
     * Only dirEnabled counts as enabled. No selection (-1) or any other id means disabled.
     */
    public boolean enabledForId(int i) {
        if (i == R.id.dirDisabled) {
            return false;
        }
        return i == R.id.dirEnabled;
    }
}
