/*
 * Receives the file picked in the hard disk chooser and copies it into the dialog. It stores the
 * absolute path on diskDialog and shows the relative form in the path field. It then checks the
 * format radio from the file extension: .vmdk, .vdi, .img and .vhd map to a format, and any other
 * extension leaves the current format selected.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.FileChooserDialog;

import java.io.File;

import lb.myapp.lbochs.R;

public class HardDiskFileListener implements FileChooserDialog.FileSelectListener {

    public final HardDiskButtonListener buttonListener;

    @Override
    public void onFileSelected(File file) {
        buttonListener.diskDialog.path = file.getAbsolutePath();
        ((EditText) buttonListener.dialog.findViewById(R.id.hdPath)).setText(buttonListener.diskDialog.emulator.relativePath(buttonListener.diskDialog.path));
        // Lowercasing makes the match case-insensitive, so "DISK.VMDK" checks the vmware4 radio.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".vmdk")) {
            ((RadioGroup) buttonListener.dialog.findViewById(R.id.hdType)).check(buttonListener.diskDialog.idForType("vmware4"));
        } else if (name.endsWith(".vdi")) {
            ((RadioGroup) buttonListener.dialog.findViewById(R.id.hdType)).check(buttonListener.diskDialog.idForType("vbox"));
        } else if (name.endsWith(".img")) {
            ((RadioGroup) buttonListener.dialog.findViewById(R.id.hdType)).check(buttonListener.diskDialog.idForType("flat"));
        } else if (name.endsWith(".vhd")) {
            ((RadioGroup) buttonListener.dialog.findViewById(R.id.hdType)).check(buttonListener.diskDialog.idForType("vpc"));
        }
    }

    public HardDiskFileListener(HardDiskButtonListener hardDiskButtonListener) {
        this.buttonListener = hardDiskButtonListener;
    }
}
