/*
 * Builds and shows the IDE hard disk dialog for either the master or the slave disk. The
 * constructor reads that disk from the config into a path buffer, a format buffer and the shared
 * geometry map. It fills the views in initViews and passes button presses to
 * HardDiskButtonListener. idForType and typeForId convert between format strings and radio ids,
 * and both listeners use them to read and set the format radio.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.OptionDialog;

import java.util.HashMap;
import java.util.Map;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/**
 * Dialog for one IDE hard disk. master true edits the master disk and false the slave. The config
 * read fills the path, format and geometry, and its returned flag gives the initial enabled state.
 */
public class HardDiskDialog {

    /**
     * Shared with the listeners, which use it for the config, the toaster and path resolution.
     */
    public Lbochs emulator;
    /**
     * Holds the path as read from the config, or "" when there is none; HardDiskFileListener
     * replaces it with the absolute path of a picked file.
     */
    public String path;
    /**
     * Filled by the config read, rebuilt by the geometry dialog on confirm, cleared by the
     * non-flat format buttons, and passed to the config on save.
     */
    public Map<String, String> geometry = new HashMap<>();

    public HardDiskDialog(Lbochs emulator, boolean master) {
        this.emulator = emulator;
        String type = null;
        StringBuffer path = new StringBuffer();
        StringBuffer typeBuffer = new StringBuffer();
        BochsConfig bochsConfig = this.emulator.config;
        // The read's boolean result is the disk's enabled state, which initViews uses to set the
        // status radio.
        boolean enabled = master ? bochsConfig.readMasterDisk(path, typeBuffer, this.geometry) : bochsConfig.readSlaveDisk(path, typeBuffer, this.geometry);
        // The format is taken only when a path exists. Otherwise type stays null and no format
        // radio is pre-checked.
        if (path.length() > 0) {
            this.path = path.toString();
            type = typeBuffer.toString();
        } else {
            this.path = "";
        }
        // A final copy lets the anonymous dialog class capture the format.
        final String format = type;
        OptionDialog dialog = new OptionDialog(emulator, R.layout.hd, "硬盘", this.emulator.getResources().getDrawable(R.drawable.disk),
                new int[]{R.id.dialogOk, R.id.hdDialogSearch, R.id.hdDialogClearPath, R.id.hdFlat, R.id.hdGrowing, R.id.hdVmdk, R.id.hdVdi, R.id.hdVpc, R.id.hdGeometry}) {
            @Override
            public void initViews() {
                ((EditText) findViewById(R.id.hdPath)).setText(HardDiskDialog.this.emulator.relativePath(HardDiskDialog.this.path));
                // Only the disabled state is set explicitly; an enabled disk keeps the layout's
                // default status selection.
                if (!enabled) {
                    ((RadioGroup) findViewById(R.id.hdStatus)).check(R.id.hdDisabled);
                }
                if (format != null) {
                    ((RadioGroup) findViewById(R.id.hdType)).check(HardDiskDialog.this.idForType(format));
                }
                // The geometry button starts enabled only for flat images, matching what the flat
                // and other format buttons do later.
                if ("flat".equals(format)) {
                    findViewById(R.id.hdGeometry).setEnabled(true);
                } else {
                    findViewById(R.id.hdGeometry).setEnabled(false);
                }
                // When the emulator was launched by an intent, OK is disabled, so this dialog
                // cannot change the config.
                if (HardDiskDialog.this.emulator.launchedByIntent) {
                    findViewById(R.id.dialogOk).setEnabled(false);
                }
            }
        };
        dialog.display(new HardDiskButtonListener(this,
                dialog, master));
    }

    /**
     * The type must not be null. For example, "vmware4" gives hdVmdk, and any unknown string gives
     * -1.
     */
    public int idForType(String type) {
        if (type.equals("flat")) {
            return R.id.hdFlat;
        }
        if (type.equals("growing")) {
            return R.id.hdGrowing;
        }
        if (type.equals("vmware4")) {
            return R.id.hdVmdk;
        }
        if (type.equals("vbox")) {
            return R.id.hdVdi;
        }
        return type.equals("vpc") ? R.id.hdVpc : -1;
    }

    public boolean isEnabled(int radioId) {
        return radioId == R.id.hdEnabled;
    }

    /**
     * The inverse of idForType. For example, hdVdi gives "vbox"; an unknown id, including -1,
     * gives null.
     */
    public String typeForId(int radioId) {
        if (radioId != R.id.hdFlat) {
            if (radioId == R.id.hdGrowing) {
                return "growing";
            }
            switch (radioId) {
                case R.id.hdVdi:
                    return "vbox";
                case R.id.hdVmdk:
                    return "vmware4";
                case R.id.hdVpc:
                    return "vpc";
                default:
                    return null;
            }
        }
        return "flat";
    }
}
