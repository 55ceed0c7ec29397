package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.OptionDialog;

import java.util.HashMap;
import java.util.Map;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/**
 * Dialog for one IDE hard disk. extra true edits the master disk and false the slave. The config
 * read fills the path, format and geometry, and its returned flag gives the initial enabled state.
 */
public class HardDiskDialog {

    public Lbochs appCompatActivity;
    public String path;
    public Map<String, String> geometry = new HashMap<>();

    public HardDiskDialog(Lbochs appCompatActivity, boolean extra) {
        this.appCompatActivity = appCompatActivity;
        String type = null;
        StringBuffer path = new StringBuffer();
        StringBuffer type2 = new StringBuffer();
        BochsConfig bochsConfig = this.appCompatActivity.config;
        boolean boolValue = extra ? bochsConfig.readMasterDisk(path, type2, this.geometry) : bochsConfig.readSlaveDisk(path, type2, this.geometry);
        // With no stored path the format stays null, so no format radio is preselected.
        if (path.length() > 0) {
            this.path = path.toString();
            type = type2.toString();
        } else {
            this.path = "";
        }
        final String str = type;
        final boolean z = boolValue;
        OptionDialog r1 = new OptionDialog(appCompatActivity, R.layout.hd, "硬盘", this.appCompatActivity.getResources().getDrawable(R.drawable.disk),
                new int[]{R.id.dialogOk, R.id.hdDialogSearch, R.id.hdDialogClearPath, R.id.hdFlat, R.id.hdGrowing, R.id.hdVmdk, R.id.hdVdi, R.id.hdVpc, R.id.hdGeometry}) {
            @Override
            public void initViews() {
                ((EditText) findViewById(R.id.hdPath)).setText(HardDiskDialog.this.appCompatActivity.relativePath(HardDiskDialog.this.path));
                if (!z) {
                    ((RadioGroup) findViewById(R.id.hdStatus)).check(R.id.hdDisabled);
                }
                // An unknown format maps to -1, which clears the RadioGroup selection.
                if (str != null) {
                    ((RadioGroup) findViewById(R.id.hdType)).check(HardDiskDialog.this.idForType(str));
                }
                // Geometry can only be edited for flat images.
                if ("flat".equals(str)) {
                    findViewById(R.id.hdGeometry).setEnabled(true);
                } else {
                    findViewById(R.id.hdGeometry).setEnabled(false);
                }
                // When the app is launched by intent, OK is disabled so the config cannot be
                // changed from here.
                if (HardDiskDialog.this.appCompatActivity.launchedByIntent) {
                    findViewById(R.id.dialogOk).setEnabled(false);
                }
            }
        };
        r1.display(new HardDiskButtonListener(this,
                r1, extra));
    }

    /**
     * Maps a config format name to its radio id and is the inverse of typeForId. Unknown names
     * give -1.
     */
    public int idForType(String str) {
        if (str.equals("flat")) {
            return R.id.hdFlat;
        }
        if (str.equals("growing")) {
            return R.id.hdGrowing;
        }
        if (str.equals("vmware4")) {
            return R.id.hdVmdk;
        }
        if (str.equals("vbox")) {
            return R.id.hdVdi;
        }
        return str.equals("vpc") ? R.id.hdVpc : -1;
    }

    /**
     * Any other id, including -1 for no selection, counts as disabled.
     */
    public boolean isEnabled(int i) {
        return i == R.id.hdEnabled;
    }

    /**
     * Unknown ids give null.
     */
    public String typeForId(int i) {
        if (i != R.id.hdFlat) {
            if (i == R.id.hdGrowing) {
                return "growing";
            }
            switch (i) {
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
