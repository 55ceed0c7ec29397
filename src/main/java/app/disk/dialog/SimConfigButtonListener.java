/*
 * Handles the buttons of the shortcut-creation dialog, SimConfigDialog, and reads and writes that
 * dialog's shared fields. Create reads the config file, name and copy flag and picks a CPU string
 * from the x64 box or the CPU radios. It makes a relative config path absolute under configDir and
 * returns the result of createShortcut, passing the chosen image path and preview bitmap. Image
 * search decodes a picked image into a 128x128 preview. Config search sets configPath and the copy
 * box. The CPU and x64 buttons swap the default icon, but only while no custom preview exists.
 */
package app.disk.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.FileChooserDialog;
import app.dialog.OptionDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

public class SimConfigButtonListener implements OptionDialog.OptionListener {

    public final Lbochs lbochs;
    public final SimConfigDialog dialog;

    @Override
    public boolean onOptionSelected(int buttonId) {
        // Declared before the switch because the create branch assigns it in nested branches and
        // then tests it for null.
        String cpu;
        switch (buttonId) {
            case R.id.diagScButCreateSC:
                String configFile = ((TextView) this.dialog.findViewById(R.id.diagScConfigFile)).getText().toString();
                String name = ((TextView) this.dialog.findViewById(R.id.diagScName)).getText().toString();
                boolean copyConfig = ((CheckBox) this.dialog.findViewById(R.id.diagScCheckCopy)).isChecked();
                // The x64 box overrides the radios and always gives "686X64".
                if (this.dialog.x64Check.isChecked()) {
                    cpu = "686X64";
                } else {
                    switch (((RadioGroup) this.dialog.findViewById(R.id.cpuRadios)).getCheckedRadioButtonId()) {
                        case R.id.rb386:
                            cpu = "386";
                            break;
                        case R.id.rb486:
                            cpu = "486";
                            break;
                        case R.id.rb586:
                            cpu = "586";
                            break;
                        case R.id.rb686:
                            cpu = "686";
                            break;
                        default:
                            // Reached when no CPU radio is checked (-1), which leads to the "CPU
                            // not defined" message below.
                            cpu = null;
                            break;
                    }
                }
                if (cpu == null) {
                    this.lbochs.getToaster().showMessage("CPU not defined");
                    return false;
                }
                // A relative name is placed under configDir; for example, "win.bxrc" becomes
                // configDir + "/win.bxrc".
                if (!configFile.startsWith("/")) {
                    configFile = this.lbochs.configDir + "/" + configFile;
                }
                // createShortcut's result is returned as is.
                return this.lbochs.createShortcut(name, cpu, configFile, copyConfig, this.dialog.imagePath,
                        this.dialog.previewBitmap);
            case R.id.diagScImageSearch:
                // The chooser opens at dialog.configPath, which the config search below updates.
                FileChooserDialog fileChooserDialog = new FileChooserDialog(Lbochs.getSdlActivityHandle(), new File(this.dialog.configPath));
                fileChooserDialog.setExtensions(new String[]{".png", ".jpg"});
                fileChooserDialog.selectionListener = new FileChooserDialog.FileSelectListener() {
                    @Override
                    public void onFileSelected(File file) {
                        SimConfigButtonListener.this.dialog.imagePath = file.getAbsolutePath();
                        // BitmapFactory.decodeFile returns null when the file cannot be decoded.
                        // In that case imagePath is still set, but previewBitmap stays null, the
                        // button image is unchanged, and the CPU buttons keep swapping the default
                        // icons.
                        SimConfigButtonListener.this.dialog.previewBitmap = BitmapFactory
                                .decodeFile(SimConfigButtonListener.this.dialog.imagePath);
                        Bitmap bitmap = SimConfigButtonListener.this.dialog.previewBitmap;
                        if (bitmap != null) {
                            // scale the chosen image into a 128x128 icon
                            Matrix matrix = new Matrix();
                            // ScaleToFit.CENTER keeps the aspect ratio and centres the result. For
                            // example, a 256x128 image is scaled by 0.5 to 128x64 and drawn from y
                            // 32 to 96.
                            matrix.setRectToRect(
                                    new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()),
                                    new RectF(0.0f, 0.0f, 128.0f, 128.0f), Matrix.ScaleToFit.CENTER);
                            // The scaled bitmap replaces the decoded one as the preview, and it is
                            // what createShortcut later receives.
                            SimConfigButtonListener.this.dialog.previewBitmap = Bitmap.createBitmap(128, 128,
                                    bitmap.getConfig());
                            new Canvas(SimConfigButtonListener.this.dialog.previewBitmap).drawBitmap(bitmap, matrix,
                                    null);
                            ((ImageButton) SimConfigButtonListener.this.dialog.findViewById(R.id.diagScImageSearch))
                                    .setImageBitmap(SimConfigButtonListener.this.dialog.previewBitmap);
                        }
                    }
                };
                fileChooserDialog.icon = this.lbochs.getResources().getDrawable(R.drawable.image);
                fileChooserDialog.fileIcon = this.lbochs.getResources().getDrawable(R.drawable.image);
                fileChooserDialog.showDialog();
                return false;
            case R.id.diagScSearch:
                FileChooserDialog fileChooserDialog2 = new FileChooserDialog(Lbochs.getSdlActivityHandle(),
                        new File(this.dialog.configPath));
                fileChooserDialog2.setExtensions(new String[]{".bxrc"});
                fileChooserDialog2.multiButtonShown = true;
                fileChooserDialog2.selectionListener = new FileChooserDialog.FileSelectListener() {
                    @Override
                    public void onFileSelected(File file) {
                        String path;
                        // Picking a directory means the config is copied there: the current
                        // config's file name is appended and the copy box is checked. For example,
                        // directory /a with current text /b/c.bxrc gives /a/c.bxrc. Picking a file
                        // uses it directly and unchecks the copy box.
                        if (file.isDirectory()) {
                            File current = new File(((TextView) SimConfigButtonListener.this.dialog
                                    .findViewById(R.id.diagScConfigFile)).getText().toString());
                            path = file.getAbsolutePath() + "/" + current.getName();
                            ((CheckBox) SimConfigButtonListener.this.dialog.findViewById(R.id.diagScCheckCopy))
                                    .setChecked(true);
                        } else {
                            path = file.getAbsolutePath();
                            ((CheckBox) SimConfigButtonListener.this.dialog.findViewById(R.id.diagScCheckCopy))
                                    .setChecked(false);
                        }
                        SimConfigButtonListener.this.dialog.configPath = path;
                        ((TextView) SimConfigButtonListener.this.dialog.findViewById(R.id.diagScConfigFile))
                                .setText(SimConfigButtonListener.this.dialog.configPath);
                    }
                };
                fileChooserDialog2.icon = this.lbochs.getResources().getDrawable(R.drawable.document);
                fileChooserDialog2.fileIcon = this.lbochs.getResources().getDrawable(R.drawable.document);
                fileChooserDialog2.showDialog();
                return false;
            case R.id.diagScX64:
                // x64 needs the 686 option, so the other CPU radios are disabled and 686 is
                // checked.
                if (this.dialog.x64Check.isChecked()) {
                    this.dialog.radio386.setEnabled(false);
                    this.dialog.radio486.setEnabled(false);
                    this.dialog.radio586.setEnabled(false);
                    this.dialog.cpuGroup.check(R.id.rb686);
                    // The default icon is only replaced while no custom image preview exists.
                    if (this.dialog.previewBitmap == null) {
                        this.dialog.imageButton.setImageResource(R.drawable.icon686x64);
                    }
                } else {
                    // Unchecking x64 re-enables the radios but leaves 686 selected.
                    this.dialog.radio386.setEnabled(true);
                    this.dialog.radio486.setEnabled(true);
                    this.dialog.radio586.setEnabled(true);
                    if (this.dialog.previewBitmap == null) {
                        this.dialog.imageButton.setImageResource(R.drawable.icon686);
                    }
                }
                return false;
            case R.id.rb386:
                if (this.dialog.previewBitmap == null) {
                    this.dialog.imageButton.setImageResource(R.drawable.icon386);
                }
                return false;
            case R.id.rb486:
                if (this.dialog.previewBitmap == null) {
                    this.dialog.imageButton.setImageResource(R.drawable.icon486);
                }
                return false;
            case R.id.rb586:
                if (this.dialog.previewBitmap == null) {
                    this.dialog.imageButton.setImageResource(R.drawable.icon586);
                }
                return false;
            case R.id.rb686:
                if (this.dialog.previewBitmap == null) {
                    // The 686 icon depends on the x64 box, so toggling either control keeps the
                    // icon consistent.
                    if (this.dialog.x64Check.isChecked()) {
                        this.dialog.imageButton.setImageResource(R.drawable.icon686x64);
                    } else {
                        this.dialog.imageButton.setImageResource(R.drawable.icon686);
                    }
                }
                return false;
            default:
                return false;
        }
    }

    public SimConfigButtonListener(Lbochs lbochs, SimConfigDialog simConfigDialog) {
        this.lbochs = lbochs;
        this.dialog = simConfigDialog;
    }
}
