/*
 * Handles the floppy dialog's three buttons. OK checks the path against the inserted state,
 * requires a type, writes path, type, read-only flag and status to the "floppy.0" native
 * parameters, and applies them. It then saves the same values to the config as floppy A and
 * refreshes the drives menu. Search opens a chooser for floppy image extensions, whose
 * FloppySearchListener fills in the path and guesses the type; clear-path empties the field.
 */
package app.disk.dialog;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.FileChooserDialog;
import app.dialog.OptionDialog;

import java.io.File;

import lb.myapp.lbochs.JavaInterfaceLbochs;
import lb.myapp.lbochs.R;

 public class FloppyDialogListener implements OptionDialog.OptionListener {
    public final FloppyDialog floppyDialog;
    /**
     * The open floppy dialog; its views are read here and by FloppySearchListener.
     */
    public final OptionDialog dialog;

    public FloppyDialogListener(FloppyDialog floppyDialog, OptionDialog dialog) {
        this.floppyDialog = floppyDialog;
        this.dialog = dialog;
    }

    @Override
    public boolean onOptionSelected(int btn) {
        switch (btn) {
            case R.id.dialogOk:
                String path = ((EditText) dialog.findViewById(R.id.floppyPath)).getText().toString();

                RadioGroup group;
                // Status radios are decoded with radioIdToType, giving 1 for inserted and 0 for
                // ejected.
                int newStatus = floppyDialog.radioIdToType(((RadioGroup) dialog.findViewById(R.id.floppyStatus))
                        .getCheckedRadioButtonId());
                if (newStatus == 1) {
                    // The existence check runs only when the drive is inserted and the path is
                    // non-empty; an ejected drive accepts any path.
                    if (path.length() > 0) {
                        path = floppyDialog.emulator.resolvePath(path);
                        File file = new File(path);
                        if (!file.exists()) {
                            floppyDialog.emulator.getToaster().showMessage("File does not exist:\n" + path);
                            return false;
                        }
                    }
                    if (path.length() == 0) {
                        floppyDialog.emulator.getToaster().showMessage("文件名为空");
                        return false;
                    }
                }

                group = dialog.findViewById(R.id.floppyType);
                int newType = group.getCheckedRadioButtonId();
                // Returns before any parameter is written, so a missing type leaves the drive
                // unchanged.
                if (newType == -1) {
                    floppyDialog.emulator.getToaster().showMessage("Floppy type not specified");
                    return false;
                }
                int jniType = floppyDialog.radioIdToType(newType);

                JavaInterfaceLbochs.setParamString("floppy.0.path", floppyDialog.emulator.relativePath(path));
                JavaInterfaceLbochs.setParamEnum("floppy.0.type", jniType);
                boolean readonly = ((CheckBox) dialog.findViewById(R.id.floppyReadonly)).isChecked();
                JavaInterfaceLbochs.setParamBool("floppy.0.readonly", readonly);
                JavaInterfaceLbochs.setParamEnum("floppy.0.status", newStatus);
                // Called after all four parameters are set, so they are applied as one update.
                JavaInterfaceLbochs.updateRuntimeOptions();

                // The config name defaults to "1_44" and is replaced only for types 13 and 14; for
                // example, jniType 14 gives "720k".
                String config = "1_44";
                switch (jniType) {
                    case 13:
                        config = "2_88";
                        break;

                    case 14:
                        config = "720k";
                        break;
                }


                floppyDialog.emulator.config.setFloppyA(config, floppyDialog.emulator.relativePath(path),
                        newStatus == 1, readonly);

                floppyDialog.emulator.showDrivesMenu();
                return true;

            case R.id.floppyDialogSearch:
                FileChooserDialog fileDialog = new FileChooserDialog(floppyDialog.emulator, new File(floppyDialog.emulator
                        .resolvePath(floppyDialog.floppyPath)));
                fileDialog.fileIcon = floppyDialog.emulator.getResources().getDrawable(R.drawable.floppy);
                fileDialog.setExtensions(new String[]{".ima", ".vfd", ".img", ".fd",});
                // The listener receives this object so it can reach both floppyDialog and dialog.
                fileDialog.selectionListener = new FloppySearchListener(this);
                fileDialog.showDialog();
                return false;

            case R.id.floppyDialogClearPath:
                ((EditText) dialog.findViewById(R.id.floppyPath)).setText("");
                return false;
        }
        return false;
    }
}
