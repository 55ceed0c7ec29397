/*
 * Holds the state of the shortcut-creation dialog, which SimConfigButtonListener reads and
 * changes: the config path, the chosen image path, the preview bitmap and references to the CPU
 * and x64 views. initViews fills the config file and name fields from the emulator, stores the
 * view references, checks 686 by default and gives each CPU option and the x64 box an outlined
 * background. The view fields stay null until initViews has run, so the listener depends on it
 * having run first.
 */
package app.disk.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.OptionDialog;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

public class SimConfigDialog extends OptionDialog {

    public final Lbochs lbochs;

    /**
     * Starts as the emulator's config path. Both choosers open here, and the config search
     * replaces it with the picked file or the derived copy target.
     */
    public String configPath;
    /**
     * Stays null until an image is picked, and is passed to createShortcut as is.
     */
    public String imagePath;

    public RadioGroup cpuGroup;
    public CheckBox x64Check;

    public ImageButton imageButton;
    /**
     * Null means no custom image; the CPU and x64 handlers use this to decide whether to swap the
     * default icon.
     */
    public Bitmap previewBitmap;

    public RadioButton radio386;
    public RadioButton radio486;
    public RadioButton radio586;
    public RadioButton radio686;

    public SimConfigDialog(Lbochs lbochs, Activity activity, int layoutId, String title, int[] buttonIds) {
        super(activity, layoutId, title, lbochs.getResources().getDrawable(R.drawable.iconsmall), buttonIds);
        this.lbochs = lbochs;
        this.configPath = lbochs.configPath;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.diagScConfigFile)).setText(this.lbochs.configPath);
        ((TextView) findViewById(R.id.diagScName)).setText(this.lbochs.appTitle);
        this.x64Check = findViewById(R.id.diagScX64);
        this.imageButton = findViewById(R.id.diagScImageSearch);
        this.cpuGroup = findViewById(R.id.cpuRadios);
        // 686 is the default CPU. The x64 box starts unchecked, so all radios stay enabled.
        this.cpuGroup.check(R.id.rb686);
        this.radio386 = findViewById(R.id.rb386);
        this.radio486 = findViewById(R.id.rb486);
        this.radio586 = findViewById(R.id.rb586);
        this.radio686 = findViewById(R.id.rb686);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The shape is a rectangle, and the stroke is 4 pixels wide. Each CPU option and the x64 box
        // get a black background with their own outline colour.
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.BLACK);
        gradientDrawable.setStroke(4, Color.YELLOW);
        this.radio386.setBackground(gradientDrawable);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setColor(Color.BLACK);
        gradientDrawable2.setStroke(4, Color.CYAN);
        this.radio486.setBackground(gradientDrawable2);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable3.setColor(Color.BLACK);
        gradientDrawable3.setStroke(4, Color.GREEN);
        this.radio586.setBackground(gradientDrawable3);
        GradientDrawable gradientDrawable4 = new GradientDrawable();
        gradientDrawable4.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable4.setColor(Color.BLACK);
        gradientDrawable4.setStroke(4, Color.BLUE);
        this.radio686.setBackground(gradientDrawable4);
        GradientDrawable gradientDrawable5 = new GradientDrawable();
        gradientDrawable5.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable5.setColor(Color.BLACK);
        gradientDrawable5.setStroke(4, Color.MAGENTA);
        this.x64Check.setBackground(gradientDrawable5);
    }
}
