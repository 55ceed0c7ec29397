package app.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lb.myapp.JavaInterface;
import lb.myapp.SDLActivityExtItf;
import lb.myapp.lbochs.R;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

/**
 * SDL activity with option menu, screen fitting and mouse pad support
 */
public class GameActivity extends SDLActivity implements OptionMenu.MenuListener {
    // Screen fitting types
    private static final int SCREEN_FIT_ORIG = 0;
    /**
     * These values go straight to SDLActivityExtItf.setScreenFitting and are stored as the integer
     * "fittingType", so renumbering them would misread settings that are already saved.
     */
    private static final int SCREEN_FIT_SHRINK = 1;
    private static final int SCREEN_FIT_FULL = 2;
    private static final int SCREEN_FIT_SMART = 3;

    // Commands handled in handleCommand
    private static final int CMD_UPDATE_PIP_PARAMS = 9000;
    /**
     * handleCommand matches these against msg.arg1; any other code is left to the caller.
     */
    private static final int CMD_SAVE_SCREENSHOT = 9001;

    // Dimensions of the screen and of the layout
    public int screenHeightPx, screenWidthPx;
    // Also save a converted non-px height
    public float screenDiagonalInches;
    // Variables for screen and layout dimensions and orientation
    public int layoutHeightPx, layoutWidthPx;
    // Also save a converted non-px height
    public float layoutDiagonalInches;

    // Fitting type (set with menu) default is smart fitting
    public int fittingType = SCREEN_FIT_SMART;
    // Zoom quality (0 = default, 1 = high)
    public int zoomQuality = 0;
    // Saved zoom ratios
    public Float zoomFactorV;
    /**
     * A null zoom factor means no saved zoom; onCreate sends factors to native code only when at
     * least one is non-null, and a fitting change, a zoom reset or a mouse pad or key pad toggle
     * sets both back to null.
     */
    public Float zoomFactorH;
    // Rotation (default allowed)
    public boolean rotationEnabled = true;
    // Screen on (default power save)
    public boolean screenOnEnabled = false;
    // Mouse pad (default disabled)
    public boolean mousePadEnabled = false;
    // Key pad (default disabled)
    public boolean keyPadEnabled = false;
    // Click on screen when left mouse button is pressed
    public boolean clickOnScreenEnabled = false;
    // Mouse pad alpha
    public int alphaDisplay = 0;
    // Background color of keyboard zone of the screen
    public boolean mousePadBackColor = true;
    // Run in background
    public boolean runInBackground = false;
    // Save the orientation the application requested on startup
    public int requestedOrientation;
    // Detect window focus loss
    public boolean detectPause = false;
    // Hide mouse pointer if needed
    public boolean pointerIconVisible = true;
    // Support for picture in picture
    public boolean pipEnabled = true;


    // Class to display toast messages
    public GuiMessages toaster;

    /**
     * Casts the SDL singleton, so it throws ClassCastException if the running SDL activity is not
     * this class or a subclass.
     */
    public static GameActivity getInstance() {
        return ((GameActivity) SDLActivity.mSingleton);
    }

    // Convert a number from dp to px
    public static int dpToPx(int dp) {
        // Uses the system display metrics, not the activity's, with 160 dpi as the baseline and
        // truncation toward zero; for example 100 dp at densityDpi 480 gives 100 * 3.0 = 300 px.
        DisplayMetrics displayMetrics = Resources.getSystem()
                .getDisplayMetrics();
        return (int) (dp * (displayMetrics.densityDpi / 160f));
    }

    // Get mouse pad mode
    public int getMousePadMode() {
        // Gives 3 when a mouse pad is reported as plugged and 0 otherwise; since
        // supportsMousePadPlugin returns true unless overridden, the default is 3, and onCreate
        // passes this value to setMousePadPlugged.
        return supportsMousePadPlugin() ? 3 : 0;
    }

    // Callback to override in subclasses
    public void onMousePadChanged() {
    }

    /**
     * Recomputes only the layout metrics; the screen metrics are set once in onCreate.
     * onConfigurationChanged calls this so isPortrait, isFourThreeLayout and the layout diagonal
     * follow rotation and resizing.
     */
    public void refreshLayout() {
        applyDisplayMetrics(false);
    }


    /**
     * initializing is true while the background loadAssets runs; setupDone becomes true once
     * onPermissionsGranted has run. appReady needs both, so the app waits for the data and the
     * permissions.
     */
    public boolean initializing = false;
    public boolean setupDone = false;

    // Return main thread
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * buildMenu tests these flags in the order zoom, fitting, screen options, and draws the main
     * page when none is set.
     */
    public boolean showFittingMenu = false;
    public boolean showZoomMenu = false;
    public boolean showScreenOptions = false;

    /**
     * Works on the activity's optionMenu field rather than a menu argument, so it must not run
     * before onCreate creates that menu.
     */
    public void resetMenuFlags() {
        showFittingMenu = false;
        showZoomMenu = false;
        showScreenOptions = false;
        optionMenu.rebuild = false;
    }

    @Override
    public void onMenuVisibilityChanged(OptionMenu menu, boolean isOpen) {
        // Clearing the flags on close makes the next opening start on the main page, whatever page
        // was last shown.
        if (!isOpen) resetMenuFlags();
    }

    @Override
    public boolean onMenuShow(OptionMenu menu) {
        // Cleared on every show because only the fitting page sets single choice, and it must not
        // carry over to the other pages.
        menu.singleChoice = false;
        buildMenu(menu);
        return true;
    }

    /**
     * Shows Build.CPU_ABI followed by a fixed text, with -1 for both color arguments as the other
     * plain toasts use.
     */
    public void showCpuInfo() {
        toaster.showMessage(android.os.Build.CPU_ABI +
                        " " + "\u76ee\u6807\u5904\u7406\u5668",
                false, -1, -1);
    }

    /**
     * Each page clears every flag and then sets the flag of the page it was opened from (zoom
     * leaves screen options set, fitting leaves zoom set, screen options leaves none), so the next
     * call with no item click in between draws that page. Pages that set menu.rebuild mark the
     * menu for rebuilding; the main page leaves it false through resetMenuFlags.
     */
    public void buildMenu(OptionMenu menu) {
        if (showZoomMenu) {
            resetMenuFlags();
            showScreenOptions = true;
            menu.rebuild = true;
            OptionMenu.OptionItem item;
            // Item 999911 opens the fitting choice page; its icon shows the current fittingType,
            // and a stored value outside the four constants leaves it without an icon.
            item =
                    menu.addItem(999911,
                            "\u5c4f\u5e55(\u9002\u5e94)\u8c03\u6574");
            item.submenu = true;
            switch (fittingType) {
                case SCREEN_FIT_ORIG:
                    item.setIcon(R.drawable.sdl_screen_orig);
                    break;
                case SCREEN_FIT_SHRINK:
                    item.setIcon(R.drawable.sdl_screen_shrink);
                    break;
                case SCREEN_FIT_FULL:
                    item.setIcon(R.drawable.sdl_screen_full);
                    break;
                case SCREEN_FIT_SMART:
                    item.setIcon(R.drawable.sdl_screen_smart);
                    break;
            }
            // If the device supports scaling quality
            if (supportsZoomQuality()) {
                item = menu.addItem(999921, "\u8d28\u91cf\u7f29\u653e");
                item.setIcon(R.drawable.sdl_zoom_quality);
                item.checkable = true;
                item.checked = (zoomQuality == 1);
            }
            // If the mouse pad is enabled, allow to change
            // the alpha mouse pad
            if (supportsMousePad() && mousePadEnabled) {
                item = menu.addItem(999914, "\u63a7\u4ef6\u8986\u76d6"
                );
                item.setIcon(R.drawable.sdl_alpha);
                // Show / hide background of keyboard part
                item = menu.addItem(999922, "\u952e\u76d8\u80cc\u666f"
                );
                item.setIcon(R.drawable.sdl_keypad);
                item.checkable = true;
                item.checked = mousePadBackColor;
            }
            // If fitting type is set to Original
            if (fittingType == SCREEN_FIT_ORIG) return;
            // fitting options...
            item = menu.addItem(999918, "\u653e\u5927");
            item.setIcon(R.drawable.sdl_zoomin);
            item = menu.addItem(999919, "\u7f29\u5c0f");
            item.setIcon(R.drawable.sdl_zoomout);
            item = menu.addItem(999920, "\u8fd8\u539f");
            item.setIcon(R.drawable.sdl_zoomoff);
        } else if (showFittingMenu) {
            // Fitting type choice (triggered from the zoom menu)
            resetMenuFlags();
            showZoomMenu = true;
            menu.rebuild = true;
            // The four fitting items (999906, 999904, 999903, 999902) form a single-choice group;
            // onMenuItemClick handles each with the same sequence of steps.
            menu.singleChoice = true;
            OptionMenu.OptionItem item;
            item = menu.addItem(999906, "\u667a\u80fd");
            item.checkable = true;
            item.checked = (fittingType) == SCREEN_FIT_SMART;
            item.setIcon(R.drawable.sdl_screen_smart);
            item = menu.addItem(999904, "\u4ec5\u6536\u7f29");
            item.checkable = true;
            item.checked = fittingType == SCREEN_FIT_SHRINK;
            item.setIcon(R.drawable.sdl_screen_shrink);
            item = menu.addItem(999903, "\u5168\u5c4f");
            item.checkable = true;
            item.checked = fittingType == SCREEN_FIT_FULL;
            item.setIcon(R.drawable.sdl_screen_full);
            item = menu.addItem(999902, "\u521d\u59cb");
            item.checkable = true;
            item.checked = fittingType == SCREEN_FIT_ORIG;
            item.setIcon(R.drawable.sdl_screen_orig);
        } else if (showScreenOptions) {
            // Screen options (triggered from the settings item)
            resetMenuFlags();
            menu.rebuild = true;
            OptionMenu.OptionItem item;
            item =
                    menu.addItem(999905, "\u5c4f\u5e55 " + "\u9009\u9879");
            item.setIcon(R.drawable.sdl_screen);
            item.submenu = true;
            // Shown only when a subclass enables background running; the item is drawn in red.
            if (supportsBackgroundRun()) {
                item =
                        menu.addItem(999909,
                                "\u5141\u8bb8\u540e\u53f0\u8fd0\u884c");
                item.checkable = true;
                item.checked = runInBackground;
                item.textColor = Color.RED;
                item.setIcon(R.drawable.sdl_run_background);
            }
            item =
                    menu.addItem(999908, "\u4fdd\u6301\u5c4f\u5e55\u5e38\u4eae");
            item.checkable = true;
            item.checked = screenOnEnabled;
            item.setIcon(R.drawable.sdl_lighton);
            item =
                    menu.addItem(999910, "\u5141\u8bb8\u5c4f\u5e55\u65cb\u8f6c");
            item.checkable = true;
            item.checked = rotationEnabled;
            item.setIcon(R.drawable.sdl_rotate);
            // Limited to API 26 and up, the level that onUserLeaveHint also needs before it builds
            // PictureInPictureParams.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                item = menu.addItem(999924, "\u753b\u4e2d\u753b");
                item.checkable = true;
                item.checked = pipEnabled;
                item.setIcon(R.drawable.sdl_pip);
            }
            // Show auto key repeat only if supported
            if (supportsAutoRepeat()) {
                item =
                        menu.addItem(999912,
                                "\u81ea\u52a8\u8f93\u5165");
                item.checkable = true;
                item.checked = isAutoRepeatEnabled();
                item.setIcon(R.drawable.sdl_keyrepeat);
            }
            // Mouse pad option (if device is plugged)
            if (supportsMousePad() && supportsMousePadPlugin()) {
                item = menu.addItem(999913,
                        "\u9f20\u6807\u5ea7");
                item.checkable = true;
                item.checked = mousePadEnabled;
                item.setIcon(R.drawable.sdl_mousepad);
                if (mousePadEnabled) {
                    item =
                            menu.addItem(999917,
                                    "\u5f00\u542f\u89e6\u5c4f");
                    item.checkable = true;
                    item.checked = clickOnScreenEnabled;
                    item.setIcon(R.drawable.sdl_tap);
                }
            }
            // The key pad item appears only while the mouse pad itself is enabled.
            if (supportsMousePad() && supportsKeyPad() && mousePadEnabled) {
                // Keypad is only available with mouse pad
                item =
                        menu.addItem(999916,
                                "\u952e\u5ea7");
                item.checkable = true;
                item.checked = keyPadEnabled;
                item.setIcon(R.drawable.sdl_keypad);
            }
            // Detect pause options
            item =
                    menu.addItem(999923,
                            "\u68c0\u6d4b\u6682\u505c");
            item.checkable = true;
            item.checked = detectPause;
            item.setIcon(R.drawable.sdl_pause);
            // Greyed out while running in background, because both item 999909 and onCreate force
            // detectPause to false in that mode.
            if (runInBackground) item.enabled = false;
        } else {
            // The quit item (999901) is left out whenever screenshotPath is set.
            if (screenshotPath == null) {
                OptionMenu.OptionItem item;
                item = menu.addItem(999901, "\u9000\u51fa");
                item.setIcon(R.drawable.sdl_quit);
            }
            // Subclass hook adding its own items to the main page.
            onBuildMenu(menu);
            if (supportsMiscSettings()) {
                OptionMenu.OptionItem item;
                item = menu.addItem(999907, "\u6742\u9879\u8bbe\u7f6e");
                item.setIcon(R.drawable.sdl_settings);
                item.flags |= 2;
                item.submenu = true;
            }
            if (supportsKeyboardToggle()) {
                OptionMenu.OptionItem item;
                item = menu.addItem(999900, "\u952e\u76d8(\u5f00/\u5173)");
                // Show different keyboard icon depending if
                // autokeyrepeat is enabled or not
                if (supportsAutoRepeat() && keyboardTweakEnabled) {
                    item.setIcon(R.drawable.sdl_keyboardtweak);
                } else {
                    item.setIcon(R.drawable.sdl_keyboard);
                }
            }
        }
    }

    // Called on subclasses to create menus
    public void onBuildMenu(OptionMenu menu) {
    }

    // Handles custom commands
    @Override
    public boolean handleCommand(Message msg) {
        // Returning true marks the command as handled here; false reports it was not.
        switch (msg.arg1) {
            case CMD_UPDATE_PIP_PARAMS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    updatePipParams();
                }
                return true;
            case CMD_SAVE_SCREENSHOT: {
                // Converts the last native screenshot into a PNG beside it by replacing everything
                // after the last '.', for example shot_1.bmp becomes shot_1.png.
                String name = SDLActivityExtItf.getLastScreenshot();
                // Rename to PNG file
                File file = new File(name);
                File dir = file.getParentFile();
                // When the file is missing or cannot be decoded nothing is converted, but the
                // toast below is still shown.
                if (file.exists()) {
                    String newName = file.getName();
                    newName =
                            newName.substring(0, newName.lastIndexOf('.')) + ".png";
                    // decodeFile returns null for a file it cannot read as an image, which skips
                    // the conversion.
                    Bitmap bmp = BitmapFactory.decodeFile(name);
                    if (bmp != null) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(new File(dir, newName));
                            // PNG is lossless, so the quality argument of 0 has no effect.
                            // Delete old file to save storage, once the PNG is written
                            if (bmp.compress(Bitmap.CompressFormat.PNG, 0, out))
                                file.delete();
                        } catch (Exception e) {
                        } finally {
                            try {
                                if (out != null) out.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Shown in every case, whether or not the PNG conversion happened.
                toaster.showMessage(
                        "\u622a\u5c4f\u5df2\u4fdd\u5b58", false, -1, -1);
            }
            return true;
        }
        return false;
    }

    // Returns true if the option menu is not showing
    public boolean isMenuClosed() {
        // onUserLeaveHint uses this to keep picture-in-picture from starting while the menu is
        // open.
        return !optionMenu.visible;
    }

    /**
     * Returning true makes onCreate run loadAssets on a background thread behind a progress dialog
     * before the permission step.
     */
    public boolean needsDataInit() {
        return false;
    }

    // return true if you want to throw away previous settings
    // and revert to default ones
    public boolean shouldResetSettings() {
        return false;
    }

    /**
     * Runs off the main thread; if it throws, the message is shown as an error, the permission
     * step never runs and appReady stays false.
     */
    public void loadAssets() throws IOException {
    }

    @Override
    public void createLayout() {
        // Replaces the SDL default layout with R.layout.main and places the surface in its sdlview
        // container; exitApp looks up the same id for the window token.
        setContentView(R.layout.main);

        mLayout = findViewById(R.id.sdlview);
        mLayout.addView(getSurface());
    }

    // Swallow the back key coming from a relative mouse
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On API 26 and up a back key coming from a relative (captured) mouse is consumed here, so
        // it never reaches onBackPressed, which would toggle the option menu.
        int keyCode = event.getKeyCode();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if ((event.getSource() & InputDevice.SOURCE_MOUSE_RELATIVE) != 0) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public String settingsPath, settingsFileName;
    public SettingsStore settings;

    // Method that builds a path for settings
    // Override in subclass
    public String getSettingsFileName() {
        // onCreate uses the returned value as settingsPath while settingsFileName stays fixed, so
        // by default both names are the same.
        return "settings.dat";
    }

    // Utility function to clear all per game
    // settings that have been previously saved
    public void clearOldSettings() {

        // Delete the newer file
        settings.deleteFile();

        // And the older ones
        File filesDir = getFilesDir();

        // Besides the current store's file, deletes every file in the internal files directory
        // whose name starts with "settings_" and ends with ".dat".
        for (File file : filesDir.listFiles()) {
            String fileName = file.getName();
            if (fileName.startsWith("settings_") &&
                    fileName.endsWith(".dat"))
                file.delete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The toaster and settings store exist before super.onCreate, and a requested reset wipes
        // the stored settings before any property below is read.
        toaster = new GuiMessages(this);


        // Default setting file name
        settingsFileName = "settings.dat";
        settingsPath = getSettingsFileName();

        // Create settings store
        settings = new SettingsStore(this,
                settingsPath,
                settingsFileName);

        // Clear settings if flag is on
        if (shouldResetSettings()) clearOldSettings();


        super.onCreate(savedInstanceState);

        // Tells the native side the running API level before any other setting is sent.
        SDLActivityExtItf.setApiLevel(android.os.Build.VERSION.SDK_INT);

        // Remember initial orientation
        requestedOrientation = getRequestedOrientation();


        // properties is loaded lazily, so every block that reads it first reloads when it is null.
        if (supportsZoomQuality()) {
            if (settings.properties==null) settings.reload();
            String zoomQualityProp =
                    settings.properties.getProperty("zoomQuality");
            if (zoomQualityProp != null)
                zoomQuality =
                        Integer.parseInt(zoomQualityProp);
        }

        {
            // A stored key overrides a field only when present; a missing key keeps the default,
            // so with no "fittingType" saved the fitting stays SMART.
            if (settings.properties==null) settings.reload();
            String val = settings.properties.getProperty("fittingType");
            if (val != null)
                fittingType = Integer.parseInt(val);
            val = settings.properties.getProperty("mousePadEnabled");
            if (val != null)
                mousePadEnabled = Boolean.parseBoolean(val);
            val = settings.properties.getProperty("keyPadEnabled");
            if (val != null)
                keyPadEnabled = Boolean.parseBoolean(val);
            // Try loading zoom ratios
            val = settings.properties.getProperty("zoomFactorV");
            if (val != null)
                zoomFactorV = Float.parseFloat(val);
            val = settings.properties.getProperty("zoomFactorH");
            if (val != null)
                zoomFactorH = Float.parseFloat(val);
            // Remaining  settings
            val = settings.properties.getProperty("alphaDisplay");
            if (val != null) alphaDisplay = Integer.parseInt(val);
            val = settings.properties.getProperty("mousePadBackColor");
            if (val != null) mousePadBackColor = Boolean.parseBoolean(val);
            val = settings.properties.getProperty("clickOnScreenEnabled");
            if (val != null) clickOnScreenEnabled = Boolean.parseBoolean(val);
            val = settings.properties.getProperty("screenOnEnabled");
            if (val != null) screenOnEnabled = Boolean.parseBoolean(val);
            val = settings.properties.getProperty("rotationEnabled");
            if (val != null) rotationEnabled = Boolean.parseBoolean(val);
            val = settings.properties.getProperty("detectPause");
            if (val != null) detectPause = Boolean.parseBoolean(val);

            // Check if device can run in background
            if (supportsBackgroundRun()) {
                val = settings.properties.getProperty("runInBackground");
                if (val != null)
                    runInBackground = Boolean.parseBoolean(val);

                // Detect pause is disabled if we run
                // in background
                if (runInBackground)
                    detectPause = false;
            }
            // Item 999924 saves only "false" and stores null when enabled, so a missing key means
            // picture-in-picture stays on.
            val = settings.properties.getProperty("pipEnabled");
            if (val != null) pipEnabled = Boolean.parseBoolean(val);
        }


        // External storage paths reach native code only when a subclass opts in; the internal
        // files path below is set in every case.
        if (useExternalStorage()) {
            // External storage root
            JavaInterface.setStoragePath(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Public pictures directory
            JavaInterface.setStoragePathPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            // App specific external files directory
            JavaInterface.setFilesPathSD(getExternalFilesDir(null).getAbsolutePath());
        }


        // Anyway we always need to set the files path
        JavaInterface.setFilesPath(getFilesDir().getAbsolutePath());

        // Both the screen and the layout metrics are filled before the tablet test below reads
        // layoutDiagonalInches.
        applyDisplayMetrics(true);
        applyDisplayMetrics(false);

        // Tell the mouse pad about multi window mode
        SDLActivityExtItf.setMultiWindowMode(isInMultiWindowMode());

        // Apply mouse pad settings
        if (supportsMousePad()) {
            // The tablet flag is true when the layout diagonal is at least TABLET_MIN_INCHES, 7.0
            // by default.
            SDLActivityExtItf.setMousePadPlugged(
                    supportsMousePadPlugin(),
                    getMousePadMode(),
                    // See if we are on tablet
                    layoutDiagonalInches >= TABLET_MIN_INCHES);
        }

        // Send zoom settings
        SDLActivityExtItf.setZoomQuality(zoomQuality);
        SDLActivityExtItf.setScreenFitting(fittingType);
        // A missing factor is sent as 0.0f; with zoomFactorV 1.5 and zoomFactorH null the call is
        // setZoomFactor(1.5, 0.0).
        if (zoomFactorV != null || zoomFactorH != null) {
            SDLActivityExtItf.setZoomFactor(zoomFactorV == null ? 0.0f : zoomFactorV, zoomFactorH == null ? 0.0f : zoomFactorH);
        }

        // Transmit mouse pad and keyboard settings to library
        if (supportsMousePad()) {
            SDLActivityExtItf.setMousePadEnabled(mousePadEnabled);
            SDLActivityExtItf.setMousePadKeyPadEnabled(keyPadEnabled);
            SDLActivityExtItf.setMousePadClickOnScreenEnabled(clickOnScreenEnabled);
            SDLActivityExtItf.setAlphaDisplay(alphaDisplay);
            SDLActivityExtItf.setMousePadUseBackgroundColor(mousePadBackColor);
        }

        // Screen on
        if (screenOnEnabled)
            getWindow().addFlags(
                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Orientation
        if (!rotationEnabled)
            applyOrientation(true);

        // Run in background
        if (runInBackground) {
            // Setting SDL_ANDROID_BLOCK_ON_PAUSE to "0" keeps SDL running while the activity is
            // paused; item 999909 changes the same hint at runtime.
            SDLActivity.nativeSetHint("SDL_ANDROID_BLOCK_ON_PAUSE", "0");
        }

        // Messages for back button
        if (settings.properties==null) settings.reload();
        // The help toast appears on the first three launches: the count is read, increased and
        // saved before the message shows, so a stored 2 becomes 3 and shows once more, and a
        // stored 3 shows nothing.
        String bbcount = settings.properties.getProperty("backButtonMessageCount");
        int iCount = 0;
        if (bbcount != null)
            iCount = Integer.parseInt(bbcount);
        if (iCount < 3) {
            // Save new count
            settings.saveSetting("backButtonMessageCount",
                    "" + (iCount + 1));

            // Tell user what to do
            boolean hasPhysicalMenuKey =
                    ViewConfiguration.get(this).
                            hasPermanentMenuKey();
            // The text depends on whether the device has a permanent menu key.
            String help;
            if (!hasPhysicalMenuKey)
                help = "\u4f7f\u7528\u8fd4\u56de\u952e" +
                        "\u6765\u6253\u5f00\u8f6f" +
                        "\u4ef6\u7684\u83dc\u5355";
            else
                help = "\u4f60\u4e5f\u53ef\u4ee5\u4f7f\u7528" +
                        "\u8fd4\u56de\u952e" +
                        "\u6765\u6253\u5f00\u8f6f\u4ef6" +
                        "\u7684\u83dc\u5355";
            toaster.showMessage(help, true, Color.BLUE, Color.WHITE);
        }


        // Create the screenshot directories
        File pics =
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
        // The public pictures directory is created and passed to native code with the app name as
        // the screenshot location.
        pics.mkdirs();

        // Transmit the picture path as the default picture
        // path (used for screenshots)
        String picPath = pics.getAbsolutePath();
        SDLActivityExtItf.setScreenshotPath(
                picPath,
                getAppName());

        // Create option menu
        optionMenu = new OptionMenu(this);

        // Load assets normally
        initializing = needsDataInit();
        // The option menu was created just above, so resetMenuFlags and the menu callbacks can use
        // it from here on.
        if (initializing) {
            // Show an empty progress dialog
            // and hide it when initialization is done
            applyOrientation(true);
            // Created on the main thread, so the runnables posted from the loader thread run there
            // and may touch the dialog and the views.
            final Handler handler = new Handler();
            final ProgressDialog dialog =
                    ProgressDialog.show(this,
                            getTitle(),
                            getInitMessage());

            // Asynchronously load data
            Thread t = new Thread() {
                public void run() {
                    try {
                        loadAssets();
                    } catch (final Exception e) {
                        // Error path: the orientation lock is released but initializing stays true
                        // and setupDone stays false, so appReady stays false.
                        handler.post(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                // Display error message
                                toaster.showError(e.getMessage());
                                applyOrientation(false);
                            }
                        });
                        return;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            applyOrientation(false);
                            dialog.dismiss();
                            // When no permissions are required this sets setupDone at once and
                            // handleNativeState resumes SDL; otherwise setupDone stays false until
                            // onRequestPermissionsResult grants them.
                            requestPermissionsThenInit();
                            initializing = false;

                            // Resume app if it has been started
                            if (setupDone) {
                                // Restart app lifecyle if necessary
                                SDLActivity.handleNativeState();
                            }

                        }
                    });
                }
            };
            t.start();
        } else {
            requestPermissionsThenInit();
        }
    }

    /**
     * With auto true, locks to the current configuration orientation; with false, restores the
     * orientation read with getRequestedOrientation in onCreate. Does nothing when that startup
     * request is fixed landscape or portrait, and an orientation that is neither landscape nor
     * portrait leaves the request unchanged.
     */
    public void applyOrientation(boolean auto) {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            return;
        if (auto) {
            int orientation = getResources().
                    getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } else
            setRequestedOrientation(requestedOrientation);
    }

    /**
     * Text of the progress dialog shown while loadAssets runs.
     */
    public String getInitMessage() {
        return "\u521d\u59cb\u5316\u8bbe\u7f6e...\u8bf7\u7b49\u5019";
    }

    // Return true if device supports background run
    public boolean supportsBackgroundRun() {
        return false;
    }

    // Return true if automatic key release is supported
    public boolean supportsAutoRepeat() {
        return false;
    }

    // Return true if the misc settings menu is supported
    public boolean supportsMiscSettings() {
        return true;
    }

    // Return true if keyboard key pad is supported
    public boolean supportsKeyPad() {
        return false;
    }

    // Return true if zoom quality is supported
    public boolean supportsZoomQuality() {
        return true;
    }

    // Return true if keyboard toggle is supported
    public boolean supportsKeyboardToggle() {
        return true;
    }

    // Return true if the mouse pad is supported
    public boolean supportsMousePad() {
        // With this default false, onCreate skips every native mouse pad call and buildMenu hides
        // every mouse pad item until a subclass overrides it.
        return false;
    }

    // Returns true if the mouse pad is plugged
    public boolean supportsMousePadPlugin() {
        return true;
    }

    // Subclasses that override this class are required to return
    // zero or more permission codes in the array.
    // Otherwise no permission will be asked
    public String[] getRequiredPermissions() {
        // Returning any array, even an empty one, goes through requestPermissions and
        // onRequestPermissionsResult instead of the direct path.
        return null;
    }

    // Ask permissions if necessary and initialize normally
    public final void requestPermissionsThenInit() {
        String[] perms = getRequiredPermissions();
        if (perms != null) {
            // Request code 1 is the only code onRequestPermissionsResult accepts as granted.
            requestPermissions(perms, 1);
        } else {
            onPermissionsGranted();
            setupDone = true;
        }
    }

    public void applyDisplayMetrics(boolean isScreen) {
            // Uses the system resources' metrics, the same source as dpToPx.
            DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();

        // The screen branch takes the raw pixel size of the metrics; the layout branch converts
        // Configuration.screenWidthDp and screenHeightDp to pixels, so it follows the window size,
        // for example in multi window.
        if (isScreen) {
            screenHeightPx = metrics.heightPixels;
            screenWidthPx = metrics.widthPixels;

            // Find size of screen in inches
            double x, y;
            // Inches per axis are pixels divided by dpi, then Pythagoras: 1080 x 1920 at 440 dpi
            // gives about 2.45 and 4.36, a diagonal of about 5.0 inches.
            x = screenWidthPx / metrics.xdpi;
            y = screenHeightPx / metrics.ydpi;
            screenDiagonalInches =
                    (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        } else {
            layoutWidthPx =
                    dpToPx(getResources().
                            getConfiguration().screenWidthDp);
            layoutHeightPx =
                    dpToPx(getResources().
                            getConfiguration().
                            screenHeightDp);

            // Find size of layout in inches
            double x, y;
            x = layoutWidthPx / metrics.xdpi;
            y = layoutHeightPx / metrics.ydpi;
            layoutDiagonalInches =
                    (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        }

    }

    @Override
    public boolean appReady() {
        // False while assets load and until the permission step has run onPermissionsGranted.
        return !initializing && setupDone;
    }

    // Called when the window has changed orientation
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);

        refreshLayout();
    }

    /**
     * SDL surface that captures the mouse pointer on API 26 and up and turns mouse and key events
     * into SDL native calls, including the optional keyboard tweak.
     */
    public class PointerSurface extends SDLSurface {
        public PointerSurface(Context context) {
            super(context);
        }

        @Override
        public void handlePause() {
            // Releases pointer capture so the pointer is free while the app is paused;
            // handleResume and onTouch request it again.
            super.handlePause();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                releasePointerCapture();
            }
        }

        @Override
        public void handleResume() {
            // Applies the activity's pointer icon again, which is transparent when
            // pointerIconVisible is false, before recapturing the pointer.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.setPointerIcon(SDLActivity.getSingleton().getSDLPointerIcon());
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestPointerCapture();
            }
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onCapturedPointerEvent(MotionEvent event) {
            // A back button press on a captured mouse is sent as a secondary click: state
            // BUTTON_BACK (8) becomes BUTTON_SECONDARY (2), and any other bits are kept.
            int buttonState = event.getButtonState();
            // The back button is reported as a secondary click
            if ((buttonState & MotionEvent.BUTTON_BACK) != 0) {
                buttonState = buttonState & (~MotionEvent.BUTTON_BACK);
                buttonState |= MotionEvent.BUTTON_SECONDARY;
            }
            SDLActivity.onNativeMouse(buttonState, event.getActionMasked(),
                    event.getX(), event.getY(),
                    true);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public PointerIcon onResolvePointerIcon(MotionEvent event,
                                                int pointerIndex) {
            // Uses the same icon as setPointerIconVisible, so a hidden pointer also stays hidden
            // when the system resolves the icon.
            return SDLActivity.getSingleton().getSDLPointerIcon();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch takes pointer capture back on API 26 and up; the event is always reported as
            // consumed after SDL sees it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestPointerCapture();
            }
            super.onTouch(v, event);
            return true;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Checked in order: mouse back, menu key, volume keys, then keyboard keys; anything
            // else goes to the SDL default handler.
            InputDevice device = InputDevice.getDevice(event.getDeviceId());

            int source = event.getSource();
            boolean isMouseEvent =
                    (event.getSource() &
                            InputDevice.SOURCE_MOUSE) != 0;

            // For mouse events the back key is a secondary click
            if (isMouseEvent && keyCode == KeyEvent.KEYCODE_BACK) {
                // Down sends the secondary button and up sends no buttons, with -1 coordinates and
                // the current relative-mouse mode.
                SDLActivity.onNativeMouse(
                        event.getAction() == KeyEvent.ACTION_DOWN ?
                                MotionEvent.BUTTON_SECONDARY : 0,
                        event.getAction(),
                        -1,
                        -1,
                        SDLActivity.isRelativeMouse());
                return true;
            }


            // The menu key toggles the option menu
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The menu toggles only on release, but the down event is consumed too so it goes
                // nowhere else.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    optionMenu.toggle();
                }
                return true;
            }
            // Ignore volume keys
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
                    event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) return false;
            // Keyboard keys
            if ((source & InputDevice.SOURCE_KEYBOARD) !=
                    0
                    || source == 0) {
                // Map the back key to escape on devices
                // that have an escape key
                if (device != null && device.hasKeys(KeyEvent.KEYCODE_ESCAPE)[0]) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        keyCode = KeyEvent.KEYCODE_ESCAPE;
                } else {
                    // Ignore back button
                    if (keyCode == KeyEvent.KEYCODE_BACK) return false;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Trace: pressing A sends A down and schedules A up after 250 ms; pressing A
                    // again first releases A and cancels the timer, then clears heldKeyCode
                    // without a new down; pressing B instead releases A, cancels, sends B down and
                    // schedules B up.
                    if (keyboardTweakEnabled) {
                        // Handle key down and up manually so that:
                        // - the only key pressed is the last selected one
                        // - keyup is generated automatically by timer
                        if (heldKeyCode != -1) {
                            // Release previous key, and drop its pending timed release
                            SDLActivity.onNativeKeyUp(heldKeyCode);
                            // keyRepeatHandler exists only while the tweak is on, because
                            // setKeyboardTweak sets it together with keyboardTweakEnabled.
                            keyRepeatHandler.removeCallbacksAndMessages(null);
                        }

                        // Send key press if new key
                        // otherwise don't type it
                        if (keyCode != heldKeyCode) {
                            SDLActivity.onNativeKeyDown(keyCode);
                            heldKeyCode = keyCode;
                            keyRepeatHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Every new press cancels the pending callbacks first, so when
                                    // this runs heldKeyCode is still the key it was scheduled for.
                                    SDLActivity.onNativeKeyUp(heldKeyCode);
                                    heldKeyCode = -1;
                                }
                            }, 250);
                        } else {
                            // Next repeat will be normal
                            heldKeyCode = -1;
                        }
                    } else {
                        SDLActivity.onNativeKeyDown(keyCode);
                    }

                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // In tweak mode the key up comes from the timer, so the real up event is only
                    // consumed.
                    if (!keyboardTweakEnabled) {
                        SDLActivity.onNativeKeyUp(keyCode);
                    }
                    return true;
                }
            }

            return super.onKey(v, keyCode, event);
        }
    }

    // Called to create surface and Keyboard
    @Override
    public SDLSurface createSurface() {
        // The surface is built with the application context rather than the activity.
        return new PointerSurface(getApplication());
    }

    // For multiwindow support
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // In multi window the fullscreen flag is cleared, and set again on leaving.
        SDLActivityExtItf.setMultiWindowMode(isInMultiWindowMode);

        setFullscreen(!isInMultiWindowMode);
    }

    // Toggle the full screen window flag
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(
                    android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(
                    android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Requests a new layout so the content reflows after the fullscreen flag changes.
        findViewById(android.R.id.content).requestLayout();
    }

    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    public GuiMessages getToaster() {
        return toaster;
    }

    public void exitApp() {
        View view = findViewById(R.id.sdlview);
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the sdlview window token before finishing.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        finish();
    }

    // The back button toggles the option menu
    @Override
    public void onBackPressed() {
        // Back never finishes the activity; leaving goes through the quit item's confirmation
        // dialog, exitApp or forceQuit.
        optionMenu.toggle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the system options menu from showing; the custom menu toggles
        // instead.
        optionMenu.toggle();
        return false;
    }

    public OptionMenu optionMenu;
    // Power menu of the base class; none here, so subclasses add their own power submenu
    public OptionMenu.MenuListener powerMenuHandler;

    public static float PHONE_MAX_INCHES = 5.0f;
    /**
     * onCreate compares the layout diagonal with TABLET_MIN_INCHES to tell the mouse pad whether
     * it runs on a tablet.
     */
    public static float TABLET_MIN_INCHES = 7.0f;

    // Called when an option item has been selected
    @Override
    public boolean onMenuItemClick(OptionMenu menu, OptionMenu.OptionItem item) {
        switch (item.id) {
            case 999901: {
                menu.active = false;
                // Only the positive button calls exitApp; the negative button just closes the
                // dialog.
                new AlertDialog.Builder(this)
                        .setTitle("\u4f60\u786e\u5b9a\u8981\u9000\u51fa?")
                        .setIcon(R.drawable.sdl_quit)
                        .setPositiveButton("\u662f\u7684",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        exitApp();
                                    }
                                })
                        .setNegativeButton("\u8fd4\u56de",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                    }
                                })
                        .show();
                return false;
            }
            case 999902:
                // Each fitting choice clears the screen, applies and saves the fitting, then drops
                // the saved zoom factors in memory and in storage (saved as null) so a zoom made
                // for the previous fitting is not reapplied on the next start.
                fittingType = SCREEN_FIT_ORIG;
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitting(fittingType);
                toaster.showMessage("\u521d\u59cb\u5927\u5c0f", false,
                        -1, -1);
                settings.saveSetting("fittingType",
                        Integer.toString(fittingType));
                zoomFactorH = zoomFactorV = null;
                settings.saveSetting("zoomFactorV", null);
                settings.saveSetting("zoomFactorH", null);
                return true;
            case 999904:
                fittingType = SCREEN_FIT_SHRINK;
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitting(fittingType);
                toaster.showMessage("\u4ec5\u6536\u7f29", false, -1, -1);
                settings.saveSetting("fittingType",
                        Integer.toString(fittingType));
                zoomFactorH = zoomFactorV = null;
                settings.saveSetting("zoomFactorV", null);
                settings.saveSetting("zoomFactorH", null);
                return true;
            case 999903:
                fittingType = SCREEN_FIT_FULL;
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitting(fittingType);
                toaster.showMessage("\u6ee1\u5c4f", false, -1, -1);
                settings.saveSetting("fittingType",
                        Integer.toString(fittingType));
                zoomFactorH = zoomFactorV = null;
                settings.saveSetting("zoomFactorV", null);
                settings.saveSetting("zoomFactorH", null);
                return true;
            case 999906:
                fittingType = SCREEN_FIT_SMART;
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitting(fittingType);
                toaster.showMessage("\u667a\u80fd\u7f29\u653e", false, -1, -1);
                settings.saveSetting("fittingType",
                        Integer.toString(fittingType));
                zoomFactorH = zoomFactorV = null;
                settings.saveSetting("zoomFactorV", null);
                settings.saveSetting("zoomFactorH", null);
                return true;
            case 999905:
                // Item 999905 opens the zoom page, and that page's build sets showScreenOptions so
                // the next build without a click returns to screen options.
                resetMenuFlags();
                showZoomMenu = true;
                menu.rebuild = true;
                return true;
            case 999908:
                // The field takes item.checked and the window flag is added or cleared to match,
                // then the choice is saved.
                screenOnEnabled = item.checked;
                if (screenOnEnabled) {
                    getWindow().addFlags(
                            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(
                            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                settings.saveSetting("screenOnEnabled",
                        Boolean.toString(screenOnEnabled));
                return false;

            case 999909: {
                // Enabling forces detectPause off and saves it; the SDL hint is "0" when running
                // in background and "1" otherwise, and the screen options page is rebuilt so the
                // detect-pause item shows as disabled.
                runInBackground = item.checked;
                settings.saveSetting(
                        "runInBackground",
                        Boolean.toString(runInBackground));
                String hint;
                if (runInBackground) {
                    // Force unchecking detect pause
                    detectPause = false;
                    settings.saveSetting("detectPause",
                            Boolean.toString(detectPause));
                    hint = "0";
                } else {
                    hint = "1";
                }
                SDLActivity.nativeSetHint("SDL_ANDROID_BLOCK_ON_PAUSE", hint);
                showScreenOptions = true;
                menu.rebuild = true;
                return true;
            }
            case 999907:
                resetMenuFlags();
                showScreenOptions = true;
                menu.rebuild = true;
                return true;
            case 999910:
                // Turning rotation off locks the current orientation through
                // applyOrientation(true); turning it on restores the startup request.
                rotationEnabled = item.checked;
                applyOrientation(!rotationEnabled);
                settings.saveSetting("rotationEnabled",
                        Boolean.toString(rotationEnabled));
                return false;
            case 999911:
                resetMenuFlags();
                showFittingMenu = true;
                menu.rebuild = true;
                return true;
            case 999912: {
                // The new mode is the opposite of the current tweak state rather than
                // item.checked; the toast shows only when turning it on.
                boolean mode = !isAutoRepeatEnabled();
                if (mode)
                    toaster.showMessage("\u81ea\u52a8\u53d1\u9001\u6309\u952e\u91ca\u653e\u5ef6\u8fdf",
                            false, -1, -1);
                setKeyboardTweak(mode);
            }
            return false;
            case 999913:
                // Zoom factors are reset to 0 in native code and cleared here so they are computed
                // again for the new pad layout; the page is rebuilt so the click-on-screen and key
                // pad items appear or vanish, and onMousePadChanged runs last.
                mousePadEnabled = item.checked;
                SDLActivityExtItf.setMousePadEnabled(mousePadEnabled);
                toaster.showMessage("\u9f20\u6807" +
                                "\u57ab" +
                                (!mousePadEnabled ? "\u5df2\u5173\u95ed"
                                        : "\u5df2\u5f00\u542f"),
                        false, -1, -1);
                settings.saveSetting("mousePadEnabled",
                        Boolean.toString(mousePadEnabled));
                showScreenOptions = true;
                // Tell library to clear ratios so
                // they get recalculated
                SDLActivityExtItf.setZoomFactor(0.0f, 0.0f);
                zoomFactorH = zoomFactorV = null;
                settings.saveSetting("zoomFactorV", null);
                settings.saveSetting("zoomFactorH", null);

                menu.rebuild = true;
                onMousePadChanged();
                return true;
            case 999914: {
                // The dialog works in eight steps of 32: alphaDisplay 100 opens at step 3, a
                // stored 255 is raised to 256 so it opens at step 8, and choosing 8 gives 256,
                // which is clamped to 255.
                int cur = alphaDisplay;
                if (cur >= 255) cur = 256;
                AlertDialog.Builder builder =
                        new SeekBarDialog(
                                this,
                                0,
                                8,
                                cur / 32) {
                            @Override
                            public void onValueSet(int value) {
                                alphaDisplay = value * 32;
                                if (alphaDisplay > 255) alphaDisplay = 255;
                                SDLActivityExtItf.setAlphaDisplay(
                                        alphaDisplay);
                                settings.saveSetting(
                                        "alphaDisplay",
                                        Integer.toString(alphaDisplay));
                            }
                        };
                builder.setTitle("\u8bbe\u7f6e\u63a7\u4ef6\u8986\u76d6");
                builder.setMessage("\u900f\u660e\u7ea7\u522b");
                builder.setIcon(R.drawable.sdl_alpha);
                builder.show();
            }
            return false;

            case 999916:
                // Same zoom factor reset as the mouse pad toggle, but without rebuilding the page.
                keyPadEnabled = item.checked;
                SDLActivityExtItf.setMousePadKeyPadEnabled(
                        keyPadEnabled);
                toaster.showMessage("\u952e\u5ea7" +
                                (!keyPadEnabled ? "\u5df2\u5173\u95ed"
                                        : "\u5df2\u5f00\u542f"),
                        false, -1, -1);
                settings.saveSetting("keyPadEnabled",
                        Boolean.toString(keyPadEnabled));
                // Tell library to clear ratios so
                // they get recalculated
                SDLActivityExtItf.setZoomFactor(0.0f, 0.0f);
                zoomFactorH = zoomFactorV = null;
                settings.saveSetting("zoomFactorV", null);
                settings.saveSetting("zoomFactorH", null);

                return false;
            case 999917:
                clickOnScreenEnabled = item.checked;
                SDLActivityExtItf.setMousePadClickOnScreenEnabled(
                        clickOnScreenEnabled);
                settings.saveSetting("clickOnScreenEnabled",
                        Boolean.toString(clickOnScreenEnabled));
                return false;

            case 999900:
                menu.active = false;
                toggleSoftKeyboard();
                return true;
            // Zoom in
            case 999918:
                // Native code computes the new factors; they are read back and saved as strings so
                // onCreate can send them again at the next start.
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitZoomIn();
                zoomFactorV = new Float(SDLActivityExtItf.getZoomFactorV());
                zoomFactorH = new Float(SDLActivityExtItf.getZoomFactorH());
                settings.saveSetting("zoomFactorV",
                        Float.toString(zoomFactorV.floatValue()));
                settings.saveSetting("zoomFactorH",
                        Float.toString(zoomFactorH.floatValue()));
                return false;
            // Zoom out
            case 999919:
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitZoomOut();
                zoomFactorV = new Float(SDLActivityExtItf.getZoomFactorV());
                zoomFactorH = new Float(SDLActivityExtItf.getZoomFactorH());
                settings.saveSetting("zoomFactorV",
                        Float.toString(zoomFactorV.floatValue()));
                settings.saveSetting("zoomFactorH",
                        Float.toString(zoomFactorH.floatValue()));
                return false;
            // Zoom off
            case 999920:
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitZoomOff();
                zoomFactorH = zoomFactorV = null;
                settings.saveSetting("zoomFactorV", null);
                settings.saveSetting("zoomFactorH", null);
                return false;
            case 999921:
                // Stored as 1 when checked and 0 otherwise, the same values onCreate parses back.
                zoomQuality = (item.checked ? 1 : 0);
                SDLActivityExtItf.setZoomQuality(zoomQuality);
                settings.saveSetting("zoomQuality",
                        Integer.toString(zoomQuality));
                return false;
            case 999922:
                mousePadBackColor = item.checked;
                SDLActivityExtItf.setMousePadUseBackgroundColor(
                        mousePadBackColor);
                settings.saveSetting("mousePadBackColor",
                        Boolean.toString(mousePadBackColor));
                return false;

            case 999923:
                detectPause = item.checked;
                settings.saveSetting("detectPause",
                        Boolean.toString(detectPause));
                return false;

            case 999924:
                // Only the disabled state is written, as "false"; enabling saves null, which
                // onCreate reads as the default true.
                pipEnabled = item.checked;
                settings.saveSetting("pipEnabled",
                        !pipEnabled ? "false" : null);
                return false;

            default:
                return true;
        }
    }

    // Called on subclasses once the permissions are granted
    public void onPermissionsGranted() {
    }

    // Display a menu
    // toggle if already opened
    @Override
    public void openOptionsMenu() {
        optionMenu.toggle();
    }

    // Forces exit
    public void forceQuit() {
        SDLActivity.mSDLThread = null;
        finish();
    }

    /**
     * Changes the icon at once on API 24 and up; PointerSurface.handleResume applies it again
     * after a pause.
     */
    public void setPointerIconVisible(boolean pointerIconVisible) {
        this.pointerIconVisible = pointerIconVisible;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SDLActivity.getSurface().setPointerIcon(getSDLPointerIcon());
        }
    }

    @Override
    public PointerIcon getSDLPointerIcon() {
        // A hidden pointer is a new 1 x 1 fully transparent bitmap with its hotspot at 0,0, made
        // on every call; below API 24 the method returns null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!pointerIconVisible) {
                Bitmap transparentBitmap = Bitmap.createBitmap(1, 1,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(transparentBitmap);
                canvas.drawColor(Color.TRANSPARENT);
                return PointerIcon.create(transparentBitmap, 0, 0);
            } else
                return PointerIcon.getSystemIcon(this, PointerIcon.TYPE_ARROW);
        } else return null;
    }

    // Utility function to repaint native window
    @TargetApi(Build.VERSION_CODES.O)
    public void repaintNative() {
        SDLActivityExtItf.repaintScreen();
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onPictureInPictureModeChanged(boolean inMode, Configuration newConfig) {
        // Restore repaint after leaving pip mode
        if (!inMode) {
            // Undoes onUserLeaveHint: repaints and restores the mouse pad to the saved
            // mousePadEnabled setting.
            repaintNative();

            // Reenable mouse pad here
            SDLActivityExtItf.setMousePadEnabled(mousePadEnabled);

        }
        super.onPictureInPictureModeChanged(inMode, newConfig);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // When resumed while in picture-in-picture, resumeNativeThread is called so the small
            // window keeps repainting.
            if (isInPictureInPictureMode()) {
                // Resuming the thread here gets us the repaint
                resumeNativeThread();
            }

        }
    }

    // Called right before entering picture in picture mode
    @TargetApi(Build.VERSION_CODES.O)
    public void prepareForPip() {
    }

    // Override to use external storage paths
    public boolean useExternalStorage() {
        return false;
    }

    // Leaving app in picture in picture
    @Override
    public void onUserLeaveHint() {
        // Enters picture-in-picture only when it is enabled, not already active, the menu is
        // closed and native code reports both SDL sizes (anything but -1); the aspect ratio is the
        // SDL screen size, for example 640 x 480 gives 4:3.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Leaving app to background:
            // enter picture in picture mode
            if (pipEnabled && !isInPictureInPictureMode()) {
                // Ignore when the menu is showing
                boolean menuClosed = isMenuClosed();
                if (!menuClosed) return;
                int sdlWidth =
                        SDLActivityExtItf.getSdlScreenW(true);
                int sdlHeight =
                        SDLActivityExtItf.getSdlScreenH(true);
                if (sdlWidth != -1 &&
                        sdlHeight != -1) {
                    // Disable mouse pad during pip
                    SDLActivityExtItf.setMousePadEnabled(false);
                    // The mouse pad is switched off and the subclass hook runs before entering;
                    // onPictureInPictureModeChanged enables the pad again on leaving.
                    prepareForPip();
                    PictureInPictureParams params =
                            new PictureInPictureParams.Builder()
                                    .setAspectRatio(new
                                            Rational(sdlWidth, sdlHeight)).build();
                    enterPictureInPictureMode(params);
                }
            }
        }
    }

    // Method for subclasses that updates
    // picture in picture params (aspect ratio)
    @TargetApi(Build.VERSION_CODES.O)
    public void updatePipParams() {
        // Does nothing outside picture-in-picture; CMD_UPDATE_PIP_PARAMS calls it to follow SDL
        // screen size changes.
        if (isInPictureInPictureMode()) {
            int sdlWidth =
                    SDLActivityExtItf.getSdlScreenW(true);
            int sdlHeight =
                    SDLActivityExtItf.getSdlScreenH(true);
            PictureInPictureParams params =
                    new PictureInPictureParams.Builder()
                            .setAspectRatio(
                                    new Rational(sdlWidth, sdlHeight))
                            .build();
            setPictureInPictureParams(params);
        }
    }

    // Permissions management
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Granted only for request code 1 with every result granted, and empty results count as
        // granted; any other code or any denial finishes the activity.
        boolean granted = false;
        if (requestCode == 1) {
            granted = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            onPermissionsGranted();
            setupDone = true;
            // Restart app lifecyle if necessary
            SDLActivity.handleNativeState();
        } else {
            finish();
        }

    }

    // Called to determine if we are on portrait mode
    public boolean isPortrait() {
        // Based on the layout size, so a square layout counts as not portrait.
        return (layoutWidthPx < layoutHeightPx);
    }

    // Returns true if the aspect ratio is closer to 4:3 than to 16:9
    public boolean isFourThreeAspect(boolean isScreen) {
        // Swaps so that w is the longer side, then picks the nearer ratio: 1920 x 1080 gives 1.78
        // and false, 2048 x 1536 gives 1.33 and true; the midpoint is about 1.56, and a square
        // (ratio 1) counts as 4:3.
        int w, h, c;
        if (isScreen) {
            w = screenWidthPx;
            h = screenHeightPx;
        } else {
            w = layoutWidthPx;
            h = layoutHeightPx;
        }
        if (w <= h) {
            c = h;
            h = w;
            w = c;
        }
        double ratio = (float) w / (float) h;


        double fDiff = Math.abs((4.0 / 3.0) - ratio);
        double wDiff = Math.abs((16.0 / 9.0) - ratio);
        return (fDiff < wDiff);
    }

    public boolean isFourThreeLayout() {
        return isFourThreeAspect(false);
    }

    // Returns in inches either the layout or screen diagonal
    public float getDiagonalInches(boolean isFullScreen) {
        // true gives the full screen diagonal, false the current layout diagonal.
        return isFullScreen ? screenDiagonalInches : layoutDiagonalInches;
    }

    public float getLayoutDiagonalInches() {
        return getDiagonalInches(false);
    }

    // Toggle software keyboard
    public void toggleSoftKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with SHOW_FORCED.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void setKeyboardTweak(boolean enabled) {
        keyboardTweakEnabled = enabled;
        // Change the tweak only through this method, since the key handler uses keyRepeatHandler
        // whenever keyboardTweakEnabled is true; the Handler is bound to the calling thread.
        keyRepeatHandler = (enabled ? new Handler() : null);
    }

    public boolean isAutoRepeatEnabled() {
        return keyboardTweakEnabled;
    }

    // Returns true if in multi window or picture in picture mode
    public boolean isInMultiWindowOrPip() {
        // Picture-in-picture is checked only on API 26 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isInMultiWindowMode() || isInPictureInPictureMode();
        }
        return isInMultiWindowMode();
    }


    // Keyboard key repeat tweak
    public int heldKeyCode = -1;
    /**
     * heldKeyCode is -1 whenever no tweaked key is waiting for its timed release.
     */
    public boolean keyboardTweakEnabled = false;
    public Handler keyRepeatHandler;


    // Pause the app on focus loss in multi window mode
    // when pause detection is on
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Pauses only on focus loss in multi window with detectPause on and outside
        // picture-in-picture, so a picture-in-picture window keeps running.
        super.onWindowFocusChanged(hasFocus);

        boolean paused = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            paused = isInPictureInPictureMode();
        }
        // Let pause events pass thru in picture in picture
        if (!hasFocus && isInMultiWindowMode() &&
                detectPause && !paused) {
            // Sets SDL's next native state to PAUSED and applies it at once through
            // handleNativeState.
            SDLActivity.mNextNativeState = SDLActivity.NativeState.PAUSED;
            SDLActivity.handleNativeState();
        }
    }

    /**
     * Empty override, so calls to setOrientationBis change nothing; only applyOrientation calls
     * setRequestedOrientation in this class.
     */
    @Override
    public void setOrientationBis(int w, int h, boolean resizable, String hint) {
    }

    // When set, the quit item is left out of the main menu
    public String screenshotPath;

}
