/*
 * Runs the emulator inside an SDL game activity. On first run or a version change it installs the
 * bundled assets, then works out the config path, working directory and user preferences from
 * intent extras, shortcut extras and a private settings file, and hands the native launch
 * arguments and library names to the base class. A layered option menu runs on pending flags:
 * onMenuItemClick arms one flag, onMenuShow consumes it to build that level, and most items edit
 * the BochsConfig and set configChanged so a restart notice appears. Lifecycle callbacks and
 * native messages arriving in handleCommand manage the keyboard overlay, the save/restore progress
 * dialogs, screenshots and a keep-alive service while in the background. A launch by intent or
 * pinned shortcut changes many results, because the settings file name, app name, CPU class and
 * config path are then taken from extras.
 */
package lb.myapp.lbochs;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.dialog.ActivityFinishListener;
import app.dialog.AssetVersionManager;
import app.dialog.CloseActivityListener;
import app.dialog.ChoiceDialogBuilder;
import app.dialog.ConfirmClickListener;
import app.dialog.DateTimePickerListener;
import app.dialog.DismissOnClickListener;
import app.dialog.FileChooserDialog;
import app.dialog.FinishActivityListener;
import app.dialog.GameActivity;
import app.dialog.GuiMessages;
import app.dialog.InputDialogBuilder;
import app.dialog.ItemClickListener;
import app.dialog.MultiChoiceDialog;
import app.dialog.OptionMenu;
import app.dialog.PropertyFile;
import app.dialog.SeekBarDialog;
import app.dialog.SingleChoiceDialog;
import app.dialog.WebViewDialogBuilder;
import app.disk.dialog.BochsConfig;
import app.disk.dialog.CdromDialog;
import app.disk.dialog.FloppyCreateDialog;
import app.disk.dialog.FloppyDialog;
import app.disk.dialog.HardDiskDialog;
import app.disk.dialog.HdConvertDialog;
import app.disk.dialog.HdCreateDialog;
import app.disk.dialog.SharedDiskDialog;
import app.disk.dialog.SimConfigButtonListener;
import app.disk.dialog.SimConfigDialog;
import app.dialog.overlay.KeyboardOverlay;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lb.myapp.JavaInterface;
import lb.myapp.SDLActivityExtItf;
import lb.myapp.ValidityItf;

import org.libsdl.app.SDLActivity;

@SuppressWarnings("all")
public class Lbochs extends GameActivity {
    /**
     * Set from the package's versionName in onCreate, or "1.0" when that lookup throws; it is
     * handed to AssetVersionManager and shown after the app name in the about dialog title.
     */
    public String appVersion;
    /**
     * Becomes true only when needsDataInit sees a first install or a major change; loadAssets then
     * copies the internal assets and bximage and records the default config path.
     */
    public boolean installAssets = false;
    /**
     * Created in onCreate; if its constructor throws IOException only the message is shown and
     * this stays null.
     */
    public AssetVersionManager assets;
    /**
     * Cache filled on the first call to getNotificationIcon and returned as-is afterwards.
     */
    public Bitmap notificationIcon;
    // 正在打开配置编辑器
    public boolean launchingEditor;
    /**
     * Records whether the user last opened the overlay through toggleSoftKeyboard;
     * refreshInputState shows it full when true and otherwise restores it only in portrait.
     */
    public boolean keyboardShown;
    // Keyboard overlay
    public KeyboardOverlay keyboardOverlay;
    /**
     * Result of JavaInterfaceLbochs.mtEnabled(); only when true is the thread item offered and
     * cpuMode read from the config.
     */
    public boolean mtEnabled;
    // Preference settings
    public boolean useQwerty = true;
    /**
     * Replaces useQwerty while in multi-window or picture-in-picture; isKeyboardMode there needs
     * both flags plus a large enough screen.
     */
    public boolean useQwertyWindow = true;
    /**
     * Full keypad layout flag, pushed to native code at startup and toggled by item 999105.
     */
    public boolean fullKeypad;
    /**
     * Read by handleCommand case 101, onWindowFocus and repaintNative to decide whether
     * toggleScreen is called.
     */
    public boolean showStatusBar = true;
    public boolean showIps = true;
    /**
     * When false, showRunNotification returns at once, so no keep-alive service starts on leaving
     * the foreground.
     */
    public boolean useNotification = true;
    /**
     * True only on a fresh start whose intent carries "launched"; it enables the extras vMedia,
     * workingDirPath, notificationIcon, resetConfig and about, and narrows several device choices
     * to the current value.
     */
    public boolean launchedByIntent;
    /**
     * Set when the keep-alive service is started, so stopKeepAlive calls stopService only for a
     * service this activity started.
     */
    public boolean keepAliveStarted;
    /**
     * Mixer volume in steps of 16 from 0 to 128: the 999170 slider has positions 0 to 8, so
     * position 5 stores 80 and the default 128 opens at position 8.
     */
    public int sdlMixerVolume = 128;
    /**
     * When true and the screen is landscape or keyboard mode is off, a short back press toggles
     * the keyboard and a long press runs onBackPressed.
     */
    public boolean fastKeyboardLandscape;
    /**
     * Only the false state is ever written to settings, so a missing "fixAr43" key leaves this at
     * its default true.
     */
    public boolean fixAspect43 = true;

    // 待处理菜单组的选择标志
    public boolean menuRootPending = false;
    public boolean menuKeyboardPending = false;
    public boolean menuNotificationPending = false;
    public boolean menuDrivesPending = false;
    public boolean menuDiskPending = false;
    public boolean menuVideoPending = false;
    public boolean menuSoundPending = false;
    public boolean menuSubmenuPending = false;
    public boolean menuAdvancedPending = false;
    public boolean menuConfigPending = false;
    public boolean menuDevicesPending = false;
    public boolean menuInputPending = false;
    public boolean menuPowerPending = false;
    public boolean menuNetworkPending = false;
    public boolean menuCpuPending = false;
    public boolean menuBiosPending = false;

    /**
     * Directory of the config path, ending in "/", and the root of the config file chooser.
     */
    public String configDir;
    /**
     * Starts as the default path in onCreate. onPermissionsGranted replaces it through
     * readConfigPath and ensureConfigExists, and getArguments passes it to the emulator after
     * "-f".
     */
    public String configPath;
    /**
     * Path of lbochs.bxrc in the app's external files dir; ensureConfigExists falls back to it
     * when the chosen config file is missing.
     */
    public String defaultCfgPath;
    /**
     * Base for relative image paths. resolvePath and getStatePath concatenate without adding a
     * separator, so every value assigned here by a chooser gets a trailing "/".
     */
    public String workingDir;
    /**
     * workingDir followed by appTitle. When this path exists at startup, getArguments adds "-r"
     * with it and a restore dialog is shown.
     */
    public String statePath;
    /**
     * App name, taken from the "appName" extra on external launches; it titles the dialogs and
     * names the state path and the screenshot file.
     */
    public String appTitle;
    /**
     * When non-null, getCpuType returns it ahead of the intent extra, the saved setting and the
     * default.
     */
    public String cpuOverride;
    /**
     * Created on the UI thread just before restoreDialog or progressDialog is shown; handleCommand
     * posts the dismissal of restoreDialog through it.
     */
    public Handler handler;
    /**
     * Shown by runBackgroundTask while a CommandThread runs.
     */
    public ProgressDialog progressDialog;
    /**
     * Non-null while a save or restore is in progress; showRunNotification skips the notification
     * then unless runInBackground is set, and handleCommand cases 110 and 111 clear it.
     */
    public ProgressDialog restoreDialog;
    /**
     * Set together with installAssets; loadAssets then copies the sample disks and the sample
     * config and sizes guest memory from device RAM.
     */
    public boolean firstRun = false;
    /**
     * Stays true below Android O. From O on it holds what ShortcutManager reports for pinning, and
     * when it is false the root menu hides the shortcut item.
     */
    public boolean shortcutSupported = true;
    /**
     * True on a fresh start through a shortcut built by createShortcut, whose intent carries the
     * "shortcut" extra.
     */
    public boolean fromShortcut;
    /**
     * Set by handleCommand case 101. Until then, onConfigurationChanged skips the input refresh
     * and onStop skips the pause and notification.
     */
    public boolean resumed;
    /**
     * True when a config already sat at the target name before the first-run copy;
     * onPermissionsGranted then shows a toast about it.
     */
    public boolean configRenamed;
    public BochsConfig config;
    /**
     * Device RAM in MiB, computed as totalMem / 1048576, so 3 GiB gives 3072; it picks the
     * first-run guest memory and disables disk conversion at 1024 or below.
     */
    public long totalMemoryMb;
    /**
     * Set by config edits that need a restart; onMenuVisibilityChanged shows the notice once and
     * clears it.
     */
    public boolean configChanged;
    /**
     * Copied from config.hasIpsDisplay() at startup; it gates the IPS menu items and the initial
     * IPS toggle in handleCommand.
     */
    public boolean ipsSupported;
    /**
     * These labels are both the dialog choices and the exact strings written by setClockSync;
     * onPermissionsGranted replaces any unlisted value with entry 2.
     */
    public String[] timeSyncOptions = {"低速", "实时", "实时 & 隔时校准",
            "低速实时", "低速实时 & 隔时校准"};
    /**
     * Stays ST unless mtEnabled, in which case it is read from the config; onDestroy checks it
     * before teardown.
     */
    public CpuThreadMode cpuMode = CpuThreadMode.ST;

    /**
     * Everything the overrides read, such as the version, launch flags, config path, assets,
     * shortcut support and RAM, is set before super.onCreate, so any override the base class calls
     * from its onCreate already sees these values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            appVersion = "1.0";
        }
        // On recreation with saved state both launch flags drop to false, so extras such as
        // cfgFilePath, CPU and appName are no longer read and the plain settings file is used.
        if (savedInstanceState == null) {
            fromShortcut = isFromShortcut();
            launchedByIntent = isLaunched();
        } else {
            launchedByIntent = false;
            fromShortcut = false;
        }
        // Both pads are enabled here; the keyboard submenu offers the full-keypad item only while
        // both stay true.
        mousePadEnabled = true;
        keyPadEnabled = true;
        // The default path is used until onPermissionsGranted can read storage and resolve the
        // real path.
        configPath = defaultCfgPath = getDefaultConfigPath();
        appTitle = getAppName();
        config = new BochsConfig(this, configPath);
        // Static field, so every FileChooserDialog created later shows this folder icon.
        FileChooserDialog.folderIcon = getResources().getDrawable(R.drawable.filedialog_dir);
        try {
            assets = new AssetVersionManager(this, appVersion);
        } catch (IOException e) {
            toaster.showMessage(e.getMessage());
        }
        // isRequestPinShortcutSupported exists only from Android O; older versions keep true and
        // createShortcut uses the legacy install broadcast for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shortcutSupported =
                    getApplicationContext().getSystemService(ShortcutManager.class).isRequestPinShortcutSupported();
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Integer division truncates, so 2147483648 bytes gives exactly 2048.
        totalMemoryMb = mi.totalMem / 1048576L;
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true when assets need work. A first install or major change also sets installAssets
     * and firstRun; a mere previous version returns true without them, so loadAssets then only
     * copies bochs_src.tgz. Any exception is logged, shown, and treated as no work needed.
     */
    @Override
    public boolean needsDataInit() {
        try {
            if (assets.isMajorChange()
                    || assets.firstInstall) {
                installAssets = true;
                firstRun = true;
                return true;
            } else if (assets.hasPreviousVersion()) {
                return true;
            }
        } catch (Exception e) {
            Log.e(Lbochs.class.getSimpleName(), "错误: ", e);
            toaster.showError(e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * Runs when needsDataInit returned true. The internal copies happen only with installAssets,
     * bochs_src.tgz is copied on every call, and the sample media, config and memory default are
     * applied only on firstRun.
     */
    @Override
    public void loadAssets() throws IOException {
        if (installAssets) {
            // Both files go to the internal files dir set on the next line, the same place
            // getFileStreamPath later resolves "bximage" from.
            String[] files = {"bios.zip", "bxrc.txt"};
            // baseDir, overwriteExisting and keepBackup persist on assets for the later copies.
            assets.baseDir = assets.activity.getFilesDir().getAbsolutePath();
            for (String file : files) {
                assets.copyAsset(file);
            }
            // Only the binary matching the device ABI is installed; the directory part is stripped
            // next, so "arm64/bximage" becomes "bximage".
            String bxName = assets.supportsArm64() ? "arm64/bximage" : "arm/bximage";
            InputStream input = assets.assets.open(bxName);
            int lastSlash = bxName.lastIndexOf("/");
            if (lastSlash != -1) {
                bxName = bxName.substring(lastSlash + 1);
            }
            String targetName;
            boolean unzip;
            // A name ending in .zip is copied under that name, unpacked, and the archive deleted;
            // any other name is copied straight to the target.
            if (assets.stripZipExtension && bxName.endsWith(".zip")) {
                targetName = bxName.substring(0, bxName.lastIndexOf(".zip"));
                unzip = true;
            } else {
                targetName = bxName;
                unzip = false;
            }
            String archivePath = assets.baseDir + "/" + bxName;
            String targetPath = assets.baseDir + "/" + targetName;
            File target = new File(targetPath);
            // 已存在的文件只在版本大改时被替换或备份
            boolean copy = true;
            // Existing target: without a major change it is kept. On a major change it is deleted
            // when overwriteExisting is set, renamed to a unique backup when keepBackup is set,
            // and kept otherwise.
            if (target.exists()) {
                if (!assets.isMajorChange()) {
                    copy = false;
                } else if (assets.overwriteExisting) {
                    target.delete();
                } else if (assets.keepBackup) {
                    target.renameTo(assets.uniqueFile(target));
                } else {
                    copy = false;
                }
            }
            if (copy) {
                // Creates the parent directory if needed before the copy opens its output stream.
                target.getParentFile().mkdirs();
                File archive = new File(archivePath);
                assets.copyStream(input, new FileOutputStream(archive));
                if (unzip) {
                    AssetVersionManager.unzip(archivePath, null, false);
                    archive.delete();
                }
            } else {
                // The asset stream opened above was not consumed in this branch, so it is closed
                // here.
                input.close();
            }
            // Marks the binary executable so runBackgroundTask can launch it by its absolute path.
            getFileStreamPath("bximage").setExecutable(true);
            // 保存配置文件路径
            saveConfig(defaultCfgPath);
        }
        assets.copyAssetsToExternal(new String[]{"bochs_src.tgz"});
        if (firstRun) {
            // The sample floppy and CD images are copied with whatever overwriteExisting held so
            // far.
            assets.copyAssetsToExternal(new String[]{"FREEDOS.FD", "CDROM.ISO"});
            // Cleared before the hard disk images so an existing LBOCHS.HD or DISKFAT is not
            // overwritten; it stays cleared for any later copy on this object.
            assets.overwriteExisting = false;
            assets.copyAssetsToExternal(new String[]{"LBOCHS.HD", "DISKFAT"});
            String fPath = assets.activity.getExternalFilesDir(null).getAbsolutePath() + "/lbochs.bxrc";
            String name = fPath;
            if (assets.stripZipExtension && name.endsWith(".zip")) {
                name = name.substring(0, name.lastIndexOf(".zip"));
            }
            // Checked before lbochs.bxrc is copied, so it tells whether a config already occupied
            // that name; keepBackup is switched on just below for that copy.
            configRenamed = new File(name).exists();
            assets.keepBackup = true;
            assets.copyAssetsToExternal(new String[]{"lbochs.bxrc"});
            // Guest memory follows device RAM: above 2048 MiB gives "256", above 1024 gives "128",
            // otherwise "64"; 1536 MiB, for example, yields "128".
            String memSize = "64";
            if (totalMemoryMb > 2048)
                memSize = "256";
            else if (totalMemoryMb > 1024)
                memSize = "128";
            config.setMemory(memSize);
        }
    }

    /**
     * Each change in menu visibility checks configChanged, so the restart notice appears once per
     * batch of edits and the flag is then cleared.
     */
    @Override
    public void onMenuVisibilityChanged(OptionMenu menu, boolean visible) {
        super.onMenuVisibilityChanged(menu, visible);
        if (configChanged) {
            toaster.showMessage("配置已更改，请重启软件才能生效",
                    false, 0xffffff00, 0xff000000);
            configChanged = false;
        }
    }

    /**
     * Calls toggleScreen only while showStatusBar is true, the same rule repaintNative applies.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onWindowFocus() {
        if (showStatusBar)
            toggleScreen();
    }

    /**
     * Hides and resets the overlay, then shows the input that fits the current mode. In keyboard
     * mode the overlay comes back full if the user had opened it, and otherwise only in portrait.
     * Outside keyboard mode the system soft keyboard is requested in portrait when not in
     * multi-window; landscape leaves everything hidden.
     */
    public final void refreshInputState() {
        keyboardOverlay.hide();
        keyboardOverlay.reset();
        if (isKeyboardMode()) {
            if (!keyboardShown) {
                if (isPortrait())
                    syncKeyboardOverlay();
            } else {
                keyboardOverlay.showFull();
            }
        } else {
            if (isPortrait() && !isInMultiWindowOrPip())
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(getCurrentFocus(), 0);
        }
    }

    /**
     * Before handleCommand case 101 sets resumed, the keyboard overlay may not exist yet, so the
     * input refresh waits until then.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!resumed)
            return;
        refreshInputState();
    }

    /**
     * Input is refreshed only when leaving multi-window or picture-in-picture; entering keeps the
     * current state.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (!isInMultiWindowOrPip())
            refreshInputState();
    }

    /**
     * Entering picture-in-picture hides the overlay; leaving does nothing here.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (isInPictureInPictureMode)
            keyboardOverlay.hide();
    }

    /**
     * Main startup once permissions are granted. The order matters: config path first, then the
     * config dir and working dir, which can fall back to it, then the existence check and config
     * reload, preferences, launch media checks, dialogs, state restore, overlay creation and media
     * validation.
     */
    @Override
    public void onPermissionsGranted() {
        // readConfigPath prefers the cfgFilePath extra on external launches, then the first line
        // of config.cfg, then the default path.
        configPath = readConfigPath();
        configDir = getConfigDir();
        workingDir = getWorkingDirSetting();
        ensureConfigExists();
        // The config is reopened only when the resolved path differs from the default one opened
        // in onCreate.
        if (!defaultCfgPath.equals(configPath))
            config = new BochsConfig(this, configPath);
        // 读取用户偏好设置
        String value;
        // Each read reloads the settings if properties is null; a missing key leaves the field's
        // default in place.
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("useQwerty");
        if (value != null)
            useQwerty = Boolean.parseBoolean(value);
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("useQwertyWindow");
        if (value != null)
            useQwertyWindow = Boolean.parseBoolean(value);
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("fullKeypad");
        if (value != null)
            fullKeypad = Boolean.parseBoolean(value);
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("showSB");
        if (value != null)
            showStatusBar = Boolean.parseBoolean(value);
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("showIPS");
        if (value != null)
            showIps = Boolean.parseBoolean(value);
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("useNotification");
        if (value != null)
            useNotification = Boolean.parseBoolean(value);
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("fastKeybLand");
        if (value != null)
            fastKeyboardLandscape = Boolean.parseBoolean(value);
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("sdlMixerVolume");
        // The saved value must be an integer string; anything else makes parseInt throw here.
        if (value != null)
            sdlMixerVolume = Integer.parseInt(value);
        if (settings.properties == null)
            settings.reload();
        value = settings.properties.getProperty("fixAr43");
        if (value != null)
            fixAspect43 = Boolean.parseBoolean(value);
        if (settings.properties == null)
            settings.reload();
        // fittingType is set to 3 only when the settings hold no saved value for it.
        if (settings.properties.getProperty("fittingType") == null)
            fittingType = 3;
        // Queried before the config is used, because cpuMode and the thread menu item depend on
        // it.
        mtEnabled = JavaInterfaceLbochs.mtEnabled();
        String vgaBaseFile = null;
        int baseStartSize = 0;
        int baseEndSize = 0;
        String baseName = null;
        boolean valid = false;
        // Only an external launch can name base media. The file must pass checkBaseFile, and
        // vMediaChecks must be a comma list whose first two fields parse as integers followed by a
        // name, e.g. "10,20,x" gives 10, 20 and "x". Fewer fields or non-numeric values throw.
        if (launchedByIntent) {
            vgaBaseFile = getIntent().getStringExtra("vMedia");
            if (vgaBaseFile != null && checkBaseFile(vgaBaseFile)) {
                String options = getIntent().getStringExtra("vMediaChecks");
                if (options != null) {
                    String[] params = options.split(",");
                    baseStartSize = Integer.parseInt(params[0]);
                    baseEndSize = Integer.parseInt(params[1]);
                    baseName = params[2];
                    valid = true;
                }
            }
        }
        if (valid) {
            // Called only when all three checks were parsed.
            ValidityItf.setMI(vgaBaseFile, baseStartSize, baseEndSize, baseName);
        }
        // 设置运行时间同步方案
        if (!Arrays.asList(timeSyncOptions).contains(config.getClockSync())) {
            // Any clock-sync value not listed in timeSyncOptions is replaced with timeSyncOptions[2].
            config.setClockSync(timeSyncOptions[2]);
        }
        // A volume of 0 is kept but triggers this warning toast on every start.
        if (sdlMixerVolume == 0) {
            toaster.showMessage("警告: 混响音量为0",
                    false, 0xffffff00, 0xff000000);
        }
        // Volume, touch mouse handling and aspect ratio are pushed to native code before the
        // emulator runs.
        JavaInterfaceLbochs.setSdlMixerVolume(sdlMixerVolume);
        SDLActivityExtItf.setManageTouchMouseButtons(true);
        SDLActivityExtItf.setScreenAR43(fixAspect43);
        // After any version change resD is called before checkD below.
        if (assets.isMajorChange() || assets.hasPreviousVersion()) {
            ValidityItf.resD();
        }
        String appName = getAppName();
        // When checkD fails, a non-cancelable dialog with the getD text is shown and its button
        // finishes the activity, so nothing after this point matters to the user.
        if (!ValidityItf.checkD()) {
            // 应用过期
            String info = ValidityItf.getD();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            new AlertDialog.Builder(this)
                    .setTitle(appName)
                    .setCancelable(false)
                    .setMessage("This is an obsolete and unsupported version.\n" +
                            "Application expired on " + info + ".")
                    .setPositiveButton("确定", new ActivityFinishListener(this)).show();
        } else {
            // 检查过期
            String info = ValidityItf.getD();
            // An empty getD string skips the notice. Otherwise it is parsed as yyyy/MM/dd and the
            // days left are whole days until that date, truncated, plus one: a date 10.5 days
            // ahead gives 11. The dialog shows only for 1 to 30, and unparseable text is ignored.
            if (info.length() != 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                try {
                    Date chkDate = format.parse(info);
                    Date today = new Date();
                    long daysLeft = TimeUnit.DAYS.convert(chkDate.getTime() - today.getTime(),
                            TimeUnit.MILLISECONDS) + 1;
                    if (daysLeft > 0 && daysLeft <= 30) {
                        // 剩余时间小于或等于 30 天才显示时间
                        new AlertDialog.Builder(this)
                                .setTitle(appName)
                                .setCancelable(false)
                                .setMessage("这是一个过时的和不受支持的版本.\n" +
                                        "程序将过期于 " + info + ".\n" +
                                        "(~" + daysLeft + " 剩余的日子)")
                                .setPositiveButton("确定", new DismissOnClickListener()).show();
                    }
                } catch (ParseException e) {
                }
            }
        }
        String appName2 = getAppName();
        ValidityItf.checkS();
        //noinspection ConstantConditions
        if (false) {
            new AlertDialog.Builder(this)
                    .setTitle(appName2)
                    .setCancelable(false)
                    .setMessage("彩 蛋:QX101")
                    .setPositiveButton("确定", new FinishActivityListener(this)).show();
        }
        // Must follow workingDir and appTitle, from which the path is built.
        statePath = getStatePath();
        File stateFile = new File(statePath);
        // An existing state means the emulator will restore: orientation is locked and a progress
        // dialog stays up until handleCommand case 110 or 111 dismisses it.
        if (stateFile.exists()) {
            // 处理保存的状态
            applyOrientation(true);
            handler = new Handler();
            restoreDialog = ProgressDialog.show(this, appTitle, "正在恢复...");
        }
        // The overlay must exist before setPointerIconVisible, whose override writes its
        // pointerVisible field.
        keyboardOverlay = new KeyboardOverlay(this);
        setPointerIconVisible(false);
        // Native code receives the same working directory that resolvePath uses.
        JavaInterface.setAppWorkDir(workingDir);
        // checkM runs only when the media checks from the intent were accepted.
        if (launchedByIntent && valid) {
            String appName3 = getAppName();
            if (!ValidityItf.checkM()) {
                // 应用异常
                new AlertDialog.Builder(this)
                        .setTitle(appName3)
                        .setCancelable(false)
                        .setMessage("程序内部错误\n程序无法启动")
                        .setPositiveButton("确定", new CloseActivityListener(this)).show();
            }
        }
        // Passing the base file name exempts it from the missing-file test for master disk, floppy
        // and CD; with null, every configured drive is tested.
        checkMediaFiles(vgaBaseFile);
        ipsSupported = config.hasIpsDisplay();
        // The CPU info is shown only on the very first install.
        if (assets.firstInstall)
            showCpuInfo();
        if (configRenamed) {
            toaster.showMessage("已重命名旧配置文件",
                    false, 0xffffff00, 0xff000000);
        }
        JavaInterfaceLbochs.setDefaultKeypad(fullKeypad);
        // Read only when multithreading is available; otherwise cpuMode keeps ST.
        if (mtEnabled) {
            cpuMode = config.getThreadMode();
        }
    }

    /**
     * While the editor is launching the menu is reported as open even if the base class considers
     * it closed.
     */
    @Override
    public boolean isMenuClosed() {
        return !launchingEditor && super.isMenuClosed();
    }

    /**
     * The power entry is added only when the base class has no powerMenuHandler. Both entries are
     * submenus whose clicks reach onMenuItemClick: 999121 opens the power level and 999100 the
     * root settings level.
     */
    @Override
    public void onBuildMenu(OptionMenu menu) {
        if (powerMenuHandler == null) {
            OptionMenu.OptionItem power = menu.addItem(999121, "电源选项");
            power.setIcon(R.drawable.running);
            power.submenu = true;
        }
        OptionMenu.OptionItem ips = menu.addItem(999100, "设置");
        ips.setIcon(R.drawable.iconsmall);
        ips.submenu = true;
    }

    @Override
    public boolean supportsBackgroundRun() {
        return true;
    }

    /**
     * Starts the keep-alive service with a notification when leaving the foreground. It does
     * nothing if notifications are off, or if a restore or save dialog is still open while
     * runInBackground is false. runInBackground picks the running icon and text; otherwise the paused
     * ones are used.
     */
    public void showRunNotification() {
        if (!useNotification)
            return;
        if (restoreDialog != null && !runInBackground)
            return;
        Bitmap icon;
        int mediaIcon;
        String title;
        String message;
        if (runInBackground) {
            icon = getNotificationIcon();
            mediaIcon = R.drawable.anim_notification_run;
            title = appTitle;
            message = "系统运行中";
        } else {
            icon = getNotificationIcon();
            mediaIcon = R.drawable.back_paused;
            title = appTitle;
            message = "系统暂停中";
        }
        // Icon and texts are handed to ActivityKeepAlive before the service is started.
        ActivityKeepAlive.setNotificationInfo(this, icon, mediaIcon, title, message);
        // Start the service
        startService(new Intent(this, ActivityKeepAlive.class));
        keepAliveStarted = true;
    }

    /**
     * Called from onStart and onDestroy; after the first call clears the flag, later calls do
     * nothing.
     */
    public void stopKeepAlive() {
        if (keepAliveStarted) {
            stopService(new Intent(this, ActivityKeepAlive.class));
            keepAliveStarted = false;
        }
    }

    /**
     * Outside keyboard mode the base class handles the keyboard. In keyboard mode the overlay is
     * toggled by its visibility, and keyboardShown records the choice for refreshInputState.
     */
    @Override
    public void toggleSoftKeyboard() {
        if (!isKeyboardMode()) {
            super.toggleSoftKeyboard();
            return;
        }
        if (keyboardOverlay.keyboardView.getVisibility() == View.VISIBLE) {
            keyboardOverlay.hide();
            keyboardShown = false;
        } else {
            syncKeyboardOverlay();
            keyboardShown = true;
        }
    }

    /**
     * Copies the guest's Caps, Num and Scroll Lock states into the overlay before showing it, so
     * its indicators match. Multi-window or PiP uses the full layout, anything else the default
     * layout.
     */
    public void syncKeyboardOverlay() {
        keyboardOverlay.capsLock = JavaInterfaceLbochs.getCapsLock();
        keyboardOverlay.numLock = JavaInterfaceLbochs.getNumLock();
        keyboardOverlay.scrollLock = JavaInterfaceLbochs.getScrollLock();
        if (isInMultiWindowOrPip()) {
            keyboardOverlay.showFull();
        } else {
            keyboardOverlay.showDefault();
        }
    }

    /**
     * Submenu ids clear all flags, arm one, set rebuild and return true so the menu rebuilds to
     * that level. Actions that must close the menu set rebuild to false and return true. Dialogs
     * and toggles return false, and unlisted ids go to the base class.
     */
    @Override
    public boolean onMenuItemClick(OptionMenu menu, OptionMenu.OptionItem item) {
        switch (item.id) {
            // The root settings level; onMenuShow builds it when menuRootPending is armed.
            case 999100: {
                resetMenuFlags();
                menuRootPending = true;
                menu.rebuild = true;
                return true;
            }
            // item.checked is taken as the new state; toggleScreen flips the native status bar to
            // match, and the state is saved under "showSB".
            case 999101: {
                toggleScreen();
                showStatusBar = item.checked;
                settings.saveSetting("showSB", Boolean.toString(showStatusBar));
                return false;
            }
            case 999102: {
                JavaInterfaceLbochs.toggleShowIps();
                showIps = item.checked;
                settings.saveSetting("showIPS", Boolean.toString(showIps));
                return false;
            }
            // The config option is flipped from its own current value, not from item.checked, and
            // is not marked as needing a restart.
            case 999103: {
                JavaInterfaceLbochs.toggleShowIpsPerc();
                config.setDisplayOption("ipsperc", !config.hasDisplayOption("ipsperc"));
                return false;
            }
            // In multi-window or PiP only the window flag changes and no toast is shown; in full
            // screen useQwerty changes. Turning either off also hides the overlay and clears
            // keyboardShown.
            case 999104: {
                if (isInMultiWindowOrPip()) {
                    useQwertyWindow = item.checked;
                    if (!useQwertyWindow) {
                        keyboardOverlay.hide();
                        keyboardShown = false;
                    }
                    settings.saveSetting("useQwertyWindow", Boolean.toString(useQwertyWindow));
                } else {
                    useQwerty = item.checked;
                    String state = useQwerty ? "已开启" : "已关闭";
                    toaster.showMessage("电脑样式键盘 " + state,
                            false, 0xffffffff, 0xffffffff);
                    if (!useQwerty) {
                        keyboardOverlay.hide();
                        keyboardShown = false;
                    }
                    settings.saveSetting("useQwerty", Boolean.toString(useQwerty));
                }
                return false;
            }
            // Toggled from the field, not from item.checked. After the native keypad switches, the
            // zoom is reset and the screen repainted so the new layout is drawn at once.
            case 999105: {
                fullKeypad = !fullKeypad;
                JavaInterfaceLbochs.setDefaultKeypad(fullKeypad);
                settings.saveSetting("fullKeypad", Boolean.toString(fullKeypad));
                // 更新键区缩放
                SDLActivityExtItf.setZoomFactor(0.0f, 0.0f);
                SDLActivityExtItf.repaintScreen();
                return false;
            }
            // Persisted at once; the hint toast appears only when the feature is turned on.
            case 999106: {
                fastKeyboardLandscape = !fastKeyboardLandscape;
                settings.saveSetting("fastKeybLand", Boolean.toString(fastKeyboardLandscape));
                if (fastKeyboardLandscape)
                    toaster.showMessage("短按返回键开启键盘,长按则打开菜单",
                            false, 0xffffffff, 0xffffffff);
                return false;
            }
            case 999107: {
                resetMenuFlags();
                menuDrivesPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999108: {
                resetMenuFlags();
                menuDiskPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999109: {
                new FloppyDialog(this);
                return false;
            }
            case 999110: {
                new CdromDialog(this);
                return false;
            }
            // Master and second disk share one dialog class, told apart by the flag: true for
            // 999111, false for 999112.
            case 999111: {
                new HardDiskDialog(this, true);
                return false;
            }
            case 999112: {
                new HardDiskDialog(this, false);
                return false;
            }
            case 999113: {
                new FloppyCreateDialog(this);
                return false;
            }
            case 999114: {
                new HdCreateDialog(this);
                return false;
            }
            case 999115: {
                new HdConvertDialog(this);
                return false;
            }
            case 999116: {
                new SharedDiskDialog(this);
                return false;
            }
            case 999117: {
                resetMenuFlags();
                menuSubmenuPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999118: {
                resetMenuFlags();
                menuAdvancedPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999119: {
                resetMenuFlags();
                menuConfigPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999120: {
                // Title: app name and version, then " (测试)" when getD is non-empty, then the
                // external app title on intent launches. The case ends at the return false after
                // its block.
                String aboutTitle = getResources().getString(R.string.app_name) + " " + appVersion;
                if (ValidityItf.getD().length() > 0) aboutTitle += " (测试)";
                if (launchedByIntent)
                    aboutTitle += " - " + appTitle;
                new AlertDialog.Builder(this)
                        .setTitle(aboutTitle)
                        .setIcon(R.drawable.iconsmall)
                        .setMessage(buildAboutText())
                        .show();
            }
            return false;
            case 999121: {
                resetMenuFlags();
                menuPowerPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999122: {
                // Starts the native save, which shows its own progress dialog, then closes the
                // menu by clearing rebuild.
                saveState();
                resetMenuFlags();
                // 在这种情况下强制关闭
                menu.rebuild = false;
                return true;
            }
            case 999123: {
                resetMenuFlags();
                // 在这种情况下强制关闭
                menu.rebuild = false;
                // true for the item labelled as hard restart in the power submenu, false below for
                // the soft one.
                JavaInterfaceLbochs.reset(true);
                return true;
            }
            case 999124: {
                resetMenuFlags();
                // 在这种情况下强制关闭
                menu.rebuild = false;
                JavaInterfaceLbochs.reset(false);
                return true;
            }
            case 999125: {
                resetMenuFlags();
                // 在这种情况下强制关闭
                menu.rebuild = false;
                SDLActivityExtItf.takeScreenshot();
                return true;
            }
            case 999127: {
                // The current IPS value is prefilled; the submitted text is parsed as an int and
                // formatted into the CPU spec, which applies after a restart.
                int ips = config.getCpuIps();
                InputDialogBuilder b = new InputDialogBuilder(this, "" + ips) {
                    @Override
                    public void onSubmit(String value) {
                        config.formatCpuIpsSpec(Integer.parseInt(value));
                        configChanged = true;
                    }
                };
                b.setNumeric(true, false);
                b.setTitle("设置处理器IPS");
                b.setMessage("MIPS(兆)");
                b.setIcon(R.drawable.ips_set);
                b.show();
            }
            return false;
            case 999128: {
                String previous = config.getClockSync();
                ChoiceDialogBuilder dlg = new ChoiceDialogBuilder(this) {
                    @Override
                    public void onChoiceSelected(String value) {
                        // Re-picking the current option returns early, so configChanged and the
                        // restart notice are not triggered.
                        if (value.equals(previous))
                            return;
                        config.setClockSync(value);
                        configChanged = true;
                    }
                };
                dlg.items = timeSyncOptions;
                dlg.selectedValue = previous;
                dlg.setTitle("时间校准方案");
                dlg.setIcon(R.drawable.sync_set);
                dlg.show();
            }
            return false;
            case 999129: {
                // The third choice is a placeholder for a custom date when the current value is
                // null or one of the two fixed labels; otherwise it is the current value itself,
                // so that value is shown as selected.
                String current = config.getClockTime();
                if (current != null)
                    current = current.trim();
                List<String> names = new ArrayList<>();
                names.add("本机时间");
                names.add("协调时间");
                if (current == null || current.equals("本机时间")
                        || current.equals("协调时间")) {
                    // 自定义日期/时间
                    names.add("自定义 (...)");
                } else {
                    names.add(current);
                }
                String[] options = names.toArray(new String[0]);
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String mode) {
                        // The local label maps to "local" and the UTC label to "utc". Any other
                        // choice, including the current custom value, opens the date picker and
                        // writes nothing now.
                        if (mode.equals("本机时间")) {
                            mode = "local";
                        } else if (!mode.equals("协调时间")) {
                            showDateTimePicker();
                            return;
                        } else {
                            mode = "utc";
                        }
                        config.setClockTime0(mode);
                    }
                };
                dlg.setChoices(options, current);
                dlg.setTitle("设置虚拟机启动的时期");
                dlg.setIcon(R.drawable.calendar);
                dlg.show();
            }
            return false;
            case 999130: {
                String previous = config.getMemoryGuest();
                InputDialogBuilder b = new InputDialogBuilder(this, previous) {
                    @Override
                    public void onSubmit(String value) {
                        // MB
                        config.setMemory(value);
                        configChanged = true;
                    }
                };
                // 4096 MB is allowed only when the ABI reads "ARM-64" or "X86-64"; every other ABI
                // caps the input at 2048.
                int maxRAMLimit = !ValidityItf.getCurrentABI().equals("ARM-64")
                        && !ValidityItf.getCurrentABI().equals("X86-64")
                        ?
                        2048
                        :
                        4096;
                b.setRange(1, maxRAMLimit);
                b.setTitle("设置内存");
                b.setMessage("MB(兆)");
                b.setIcon(R.drawable.ram);
                b.show();
            }
            return false;
            case 999131: {
                // Each device's flag comes from a substring test on the current value. The result
                // is always written in floppy, cdrom, disk order, so checking 光盘 and 硬盘 yields
                // "cdrom,disk" whatever the previous order was, and unchecking all writes "".
                String bootSeq = config.getBootDevice();
                if (bootSeq == null)
                    bootSeq = "";
                bootSeq = bootSeq.trim();
                // Extract device order
                Map<String, Boolean> devices = new LinkedHashMap<>();
                devices.put("软盘", bootSeq.contains("floppy"));
                devices.put("光盘", bootSeq.contains("cdrom"));
                devices.put("硬盘", bootSeq.contains("disk"));
                MultiChoiceDialog dlg = new MultiChoiceDialog(this) {
                    @Override
                    public void onItemChecked(String text, boolean checked) { }

                    @Override
                    public void onChoicesConfirmed(Map<String, Boolean> choices) {
                        // Confirmed states overwrite the map entries, so unreported keys keep
                        // their initial state.
                        for (String key : choices.keySet()) {
                            devices.put(key, choices.get(key));
                        }
                        String v = "";
                        if (devices.get("软盘"))
                            v += "floppy";
                        if (devices.get("光盘")) {
                            v += (v.length() > 0 ? "," : "") + "cdrom";
                        }
                        if (devices.get("硬盘")) {
                            v += (v.length() > 0 ? "," : "") + "disk";
                        }
                        config.setBootDevice(v);
                    }
                };
                // The items and the checked array come from the same LinkedHashMap iteration, so
                // their indices line up.
                dlg.items = devices.keySet().toArray(new CharSequence[0]);
                boolean[] checked = new boolean[devices.size()];
                int i = 0;
                for (CharSequence device : dlg.items) {
                    checked[i++] = devices.get(device);
                }
                dlg.setPositiveButton("确定", new ConfirmClickListener(dlg));
                dlg.setMultiChoiceItems(dlg.items, checked, new ItemClickListener(dlg));
                dlg.setTitle("设置启动顺序");
                dlg.setIcon(R.drawable.boot_order);
                dlg.show();
            }
            return false;
            case 999132: {
                // Both options are cleared first, so after this the config holds "mt" or neither;
                // ST is expressed by the absence of both.
                CpuThreadMode mode = item.checked ? CpuThreadMode.MT : CpuThreadMode.ST;
                config.setDisplayOption("st", false);
                config.setDisplayOption("mt", false);
                if (mode == CpuThreadMode.MT)
                    config.setDisplayOption("mt", true);
                configChanged = true;
            }
            return false;
            case 999133: {
                // Saved at once; showRunNotification reads the field the next time the activity
                // stops.
                useNotification = item.checked;
                settings.saveSetting("useNotification", Boolean.toString(useNotification));
            }
            return false;
            case 999134: {
                resetMenuFlags();
                menuDevicesPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999135: {
                resetMenuFlags();
                menuInputPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999136: {
                resetMenuFlags();
                menuCpuPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999137: {
                resetMenuFlags();
                menuBiosPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999138: {
                // Options come from addCpuOptions, which gives a single entry when the CPU is
                // fixed by intent or shortcut. The pick goes through setCpu, and the menu
                // refreshes in place on the CPU level.
                String previous = getCpuType();
                List<String> options = new ArrayList<>();
                addCpuOptions(options);
                String[] values = options.toArray(new String[0]);
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String v) {
                        setCpu(v);
                        configChanged = true;
                        resetMenuFlags();
                        menuCpuPending = true;
                        menu.refresh(true);
                        toaster.showMessage("处理器将更改等级为 " + v + " 于下一次启动软件生效.",
                                true, 0xffffff00, 0xff000000);
                    }
                };
                dlg.setChoices(values, previous);
                dlg.setTitle("选择处理器等级");
                dlg.setIcon(R.drawable.cpu);
                dlg.show();
            }
            return false;
            case 999139: {
                String cpuType = getCpuType();
                // Models valid for the current CPU class; with none known the click does nothing.
                String[] cpuModels = config.getCpuModelsFor(cpuType);
                if (cpuModels.length == 0) {
                    // 无法为适用的处理器类型映射cpu型号
                    return false;
                }
                String previous = config.getCpuModel();
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String v) {
                        if (v.equals(previous))
                            return;
                        // null keeps the CPU class and changes only the model.
                        config.setCpuModel(null, v);
                        configChanged = true;
                        resetMenuFlags();
                        menuCpuPending = true;
                        menu.refresh(true);
                    }
                };
                dlg.setChoicesWithSelected(cpuModels, null, previous);
                dlg.setTitle("设置处理器型号");
                dlg.setIcon(R.drawable.cpu);
                dlg.show();
            }
            return false;
            case 999140: {
                config.setCpuidLimitWinnt(item.checked);
                configChanged = true;
            }
            return false;
            case 999141: {
                // loadBiosOptions fills a label-to-file map and returns the label of the current
                // ROM, with false here for the system BIOS and true below for the video BIOS. A
                // label starting with "自定义" opens a chooser in workingDir and stores the file
                // relative to it.
                Map<String, String> biosFiles = new LinkedHashMap<>();
                String previous = config.loadBiosOptions(biosFiles, false);
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String v) {
                        if (v.startsWith("自定义")) {
                            FileChooserDialog f = new FileChooserDialog(Lbochs.this, new File(workingDir));
                            f.selectionListener = new FileChooserDialog.FileSelectListener() {
                                @Override
                                public void onFileSelected(File file) {
                                    String path = f.relativePath(file);
                                    config.setRomImage(path);
                                    configChanged = true;
                                }
                            };
                            f.showDialog();
                        } else {
                            if (v.equals(previous))
                                return;
                            config.setRomImage(biosFiles.get(v));
                            configChanged = true;
                        }
                    }

                    public void onCancel() {}
                };
                dlg.setChoices(biosFiles.keySet().toArray(new String[0]), previous);
                dlg.setTitle("BIOS");
                dlg.setIcon(R.drawable.chip);
                dlg.show();
            }
            return false;
            case 999142: {
                Map<String, String> biosFiles = new LinkedHashMap<>();
                String previous = config.loadBiosOptions(biosFiles, true);
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String v) {
                        if (v.startsWith("自定义")) {
                            FileChooserDialog f = new FileChooserDialog(Lbochs.this, new File(workingDir));
                            f.selectionListener = new FileChooserDialog.FileSelectListener() {
                                @Override
                                public void onFileSelected(File file) {
                                    String path = f.relativePath(file);
                                    config.setVgaRomImage(path);
                                    configChanged = true;
                                }
                            };
                            f.showDialog();
                        } else {
                            if (v.equals(previous))
                                return;
                            config.setVgaRomImage(biosFiles.get(v));
                            configChanged = true;
                        }
                    }
                };
                dlg.setChoices(biosFiles.keySet().toArray(new String[0]), previous);
                dlg.setTitle("BIOS (视频)");
                dlg.setIcon(R.drawable.chip);
                dlg.show();
            }
            return false;
            case 999143: {
                // The current type is preselected; any pick, even the same one, marks a restart as
                // needed.
                String mouseType = config.getMouseType();
                String[] values = {"PS/2", "PS/2 Wheel", "Serial", "Serial Wheel", "Serial Msys"};
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String v) {
                        config.setMouseType(v);
                        configChanged = true;
                    }
                };
                dlg.setChoicesWithSelected(values, null, mouseType);
                dlg.setTitle("选择鼠标类型");
                dlg.setIcon(R.drawable.mouse);
                dlg.show();
            }
            return false;
            case 999144: {
                // Current delays are read from native params in this order; KeyboardDelayDialog
                // receives the activity twice and handles the edits.
                LinkedHashMap<String, String> keyboardParams = new LinkedHashMap<>();
                keyboardParams.put("输入延迟", "" + JavaInterfaceLbochs.getParamNum("keyboard_mouse.keyboard.serial_delay"));
                keyboardParams.put("粘贴延迟", "" + JavaInterfaceLbochs.getParamNum("keyboard_mouse.keyboard.paste_delay"));

                KeyboardDelayDialog dlg = new KeyboardDelayDialog(this, this);

                dlg.setEntries(keyboardParams);
                dlg.setTitle("键盘参数");
                dlg.setIcon(R.drawable.keyboard);
                dlg.show();
            }
            return false;
            case 999145: {
                resetMenuFlags();
                menuVideoPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999146: {
                // pci comes from the current adapter; Cirrus is labelled CL5446 when it is true
                // and CL5430 otherwise. values are written to the config and names are shown,
                // index by index. An intent launch offers only the current adapter.
                String previous = config.getVgaAdapter();
                boolean pci = config.needsPciVga(previous);
                String cirrusOption = "Cirrus" + (pci ? " CL5446" : " CL5430");
                String[] values;
                String[] names;
                if (launchedByIntent) {
                    values = new String[]{previous};
                    names = new String[]{!previous.equals("Cirrus") ? previous : cirrusOption};
                } else if (pci) {
                    values = new String[]{"VGA Simple", "Cirrus", "VESA VBE", "Voodoo Banshee"};
                    names = new String[]{"VGA Simple", cirrusOption, "VESA VBE", "Voodoo Banshee"};
                } else {
                    values = new String[]{"VGA Simple", "Cirrus"};
                    names = new String[]{"VGA Simple", cirrusOption};
                }
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String v) {
                        if (v.equals(previous))
                            return;
                        // The new adapter is written with the pci flag of the previous one, then
                        // the video level is rebuilt in place.
                        config.setVideoAdapter(v, pci);
                        configChanged = true;
                        resetMenuFlags();
                        menuVideoPending = true;
                        menu.refresh(true);
                    }
                };
                dlg.setChoicesWithSelected(values, names, previous);
                dlg.setTitle("显卡");
                dlg.setIcon(R.drawable.device_card);
                dlg.show();
            }
            return false;
            case 999147: {
                int min = 5;
                int max = 50;
                // Range 5 to 50 updates per second; the value applies live through the native
                // param and is also saved to the config, without needing a restart.
                int current = JavaInterfaceLbochs.getParamNum("display.vga_update_frequency");
                AlertDialog.Builder b = new SeekBarDialog(this, min, max, current) {
                    @Override
                    public void onValueSet(int value) {
                        JavaInterfaceLbochs.setParamNum("display.vga_update_frequency", value);
                        config.setVgaUpdateFreq("" + value);
                    }
                };
                b.setTitle("显示器刷新率设置");
                b.setMessage("每秒刷新次数");
                b.setIcon(R.drawable.vga_freq);
                b.show();
            }
            return false;
            case 999148: {
                config.setVgaRealtime(item.checked);
                configChanged = true;
            }
            return false;
            case 999149: {
                // The PCI link is applied for the current adapter with the new checked state.
                config.applyPciVga(config.getVgaAdapter(), item.checked);
                configChanged = true;
            }
            return false;
            case 999150: {
                resetMenuFlags();
                menuSoundPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999151: {
                // Choices depend on launch and PCI: an intent launch offers NONE and the current
                // card, no PCI offers NONE and SB16, and PCI adds AudioPCI.
                String previous = config.getSoundCard();
                String[] values;
                if (launchedByIntent) {
                    values = new String[]{"NONE", previous};
                } else if (!config.isPciEnabled()) {
                    values = new String[]{"NONE", "Sound Blaster 16"};
                } else {
                    values = new String[]{"NONE", "Sound Blaster 16", "AudioPCI ES1370"};
                }
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String v) {
                        if (v.equals(previous))
                            return;
                        config.setSoundCard(v);
                        configChanged = true;
                        resetMenuFlags();
                        menuSoundPending = true;
                        menu.refresh(true);
                    }
                };
                dlg.setChoicesWithSelected(values, null, previous);
                dlg.setTitle("声卡设置");
                dlg.setIcon(R.drawable.device_card);
                dlg.show();
            }
            return false;
            case 999152: {
                // Reachable only while the SB16 is the card; otherwise the click does nothing.
                if (!config.getSoundCard().equals("Sound Blaster 16"))
                    return false;
                final int scale = 100;
                final int min = 1;
                final int max = 20;
                int current = JavaInterfaceLbochs.getParamNum("sound.sb16.dmatimer");
                // A native value of 0 counts as 1000000. The slider starts at 1000000 / 100 / 1000
                // = 10; picking 10 sets the param back to 10 * 100 * 1000 = 1000000 and writes
                // "1000K" to the config.
                if (current == 0) {
                    // 默认值
                    current = 1000 * 1000;
                }
                AlertDialog.Builder b = new SeekBarDialog(this, min, max, current / scale / 1000) {
                    @Override
                    public void onValueSet(int num) {
                        num *= scale;
                        JavaInterfaceLbochs.setParamNum("sound.sb16.dmatimer", num * 1000);
                        String value = num + "K";
                        config.setSb16DmaTimer(value);
                    }
                };
                b.setTitle("DMA定时器");
                b.setMessage("设置多少毫秒的每秒一个DMA周期(*100K).");
                b.setIcon(R.drawable.device_card);
                b.show();
            }
            return false;
            case 999153: {
                config.setSpeakerEnabled(item.checked);
                configChanged = true;
            }
            return false;
            case 999154: {
                openConfigEditor();
                return false;
            }
            case 999155: {
                chooseConfigFile();
                return false;
            }
            case 999156: {
                showHelp();
                return false;
            }
            case 999157: {
                showUserManual();
                return false;
            }
            case 999158: {
                InputDialogBuilder b = new InputDialogBuilder(this, JavaInterfaceLbochs.getParamString("keyboard_mouse.keyboard.user_shortcut")) {

                    @Override
                    public String validate(String txt) {
                        // Text is split on "-" and every part must be in this list: "ctrl-alt-del"
                        // passes, "ctrl-x" fails naming "x", and empty or null text reports
                        // "null". Returning null accepts the input.
                        final String[] validKeys = {
                                "alt", "bksl", "bksp", "ctrl", "del", "down", "end",
                                "enter", "esc", "f1", "f2", "f3", "f4", "f5",
                                "f6", "f7", "f8", "f9", "f10", "f11", "f12",
                                "home", "ins", "left",
                                "menu", "minus", "pgdwn", "pgup", "plus", "power",
                                "print", "right", "scrlck",
                                "shift", "space", "tab", "up", "win"
                        };
                        String invalidKey = "null";
                        boolean rc = true;
                        if (txt != null && txt.length() != 0) {
                            String[] keys = txt.split("-");
                            List<String> list = Arrays.asList(validKeys);
                            for (String key : keys) {
                                if (!list.contains(key)) {
                                    invalidKey = key;
                                    rc = false;
                                    break;
                                }
                            }
                        } else {
                            rc = false;
                        }
                        if (!rc) return "指令错误: " + invalidKey;
                        return null;
                    }

                    @Override
                    public void onSubmit(String txt) {
                        // The shortcut is saved in the config, set live in native code, and sent
                        // to the guest at once.
                        config.setKeyboardUserShortcut(txt);
                        JavaInterfaceLbochs.setParamString("keyboard_mouse.keyboard.user_shortcut", txt);
                        JavaInterfaceLbochs.sendUserKey();
                    }
                };
                b.setTitle("用户自定义指令");
                b.setMessage("关键指令");
                b.setIcon(R.drawable.about);
                b.show();
                // Runs right after the dialog opens; clearing rebuild closes the menu behind it.
                resetMenuFlags();
                menu.rebuild = false;
            }
            return false;
            case 999159: {
                // The menu closes and the shortcut dialog takes over; SimConfigButtonListener
                // handles its buttons using the ids passed here.
                menu.rebuild = false;
                SimConfigDialog dlg = new SimConfigDialog(this, this, R.layout.dialog_shortcut, "创建快捷方式", new int[] {
                        R.id.diagScButCreateSC, R.id.diagScSearch, R.id.diagScImageSearch, R.id.rb386,
                        R.id.rb486, R.id.rb586, R.id.rb686, R.id.diagScX64});
                dlg.display(new SimConfigButtonListener(this, dlg));
            }
            return false;
            case 999160: {
                resetMenuFlags();
                FileChooserDialog f = new FileChooserDialog(this, new File(workingDir));
                f.multiSelect = true;
                f.selectionListener = new FileChooserDialog.FileSelectListener() {
                    @Override
                    public void onFileSelected(File file) {
                        // The chosen entry's absolute path becomes the working dir with a trailing
                        // "/", saved to settings, effective after a restart.
                        workingDir = file.getAbsolutePath();
                        if (!workingDir.endsWith("/")) workingDir += "/";
                        settings.saveSetting("workingDir", workingDir);
                        configChanged = true;
                    }
                };
                f.showDialog();
            }
            return false;
            case 999161: {
                resetMenuFlags();
                menuNetworkPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999162: {
                // An intent launch can only keep the current card; without PCI only ISA cards and
                // NONE are offered.
                String previous = config.getNetworkCard();
                String[] values;
                if (launchedByIntent) {
                    values = new String[]{previous};
                } else if (!config.isPciEnabled()) {
                    values = new String[]{"NONE", "NE2000 ISA"};
                } else {
                    values = new String[]{"NONE", "NE2000 ISA", "NE2000 PCI", "E1000 (PCI)"};
                }
                SingleChoiceDialog dlg = new SingleChoiceDialog(this) {
                    @Override
                    public void onChoiceSelected(String v) {
                        if (v.equals(previous))
                            return;
                        config.setNetworkCard(v);
                        configChanged = true;
                        resetMenuFlags();
                        menuNetworkPending = true;
                        menu.refresh(true);
                    }
                };
                dlg.setChoicesWithSelected(values, null, previous);
                dlg.setTitle("选择网卡");
                dlg.setIcon(R.drawable.device_card);
                dlg.show();
            }
            return false;
            case 999163: {
                String cardName = config.getNetworkCard();
                // The networking mode of the current card follows item.checked; the menu shows it
                // checked when isSlirpNetwork is true.
                config.setEthernetMode(cardName, item.checked);
                configChanged = true;
            }
            return false;
            case 999164: {
                resetMenuFlags();
                menuKeyboardPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999165: {
                resetMenuFlags();
                menuNotificationPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999166: {
                // Applied live and saved in the config, without a restart notice.
                JavaInterfaceLbochs.setParamBool("sound.sb16.dmadyn", item.checked);
                config.setSb16DmaDyn(item.checked);
                return false;
            }
            case 999167: {
                // Changing 3D support rebuilds the video level at once, which adds or removes the
                // model item.
                config.setVoodooEnabled(item.checked);
                configChanged = true;
                resetMenuFlags();
                menuVideoPending = true;
                menu.rebuild = true;
                return true;
            }
            case 999168: {
                // Falls back to "voodoo1" when the config has no model; an intent launch offers
                // only the current model.
                String model = config.getVoodooOption("model", "voodoo1");
                final String[] models;
                if (launchedByIntent)
                    models = new String[]{model};
                else
                    models = new String[]{"voodoo1", "voodoo2"};
                ChoiceDialogBuilder dlg = new ChoiceDialogBuilder(this) {
                    @Override
                    public void onChoiceSelected(String value) {
                        if (value.equals(model))
                            return;
                        config.setVoodooOption("model", value);
                        configChanged = true;
                    }
                };
                dlg.items = models;
                dlg.selectedValue = model;
                dlg.setTitle("V卡型号设置");
                dlg.setIcon(R.drawable.voodoo);
                dlg.show();
            }
            return false;
            case 999170: {
                AlertDialog.Builder b = new SeekBarDialog(this, 0, 8, sdlMixerVolume / 16) {
                    @Override
                    public void onValueSet(int value) {
                        // Slider position times 16, e.g. 3 gives 48, applied live and saved.
                        sdlMixerVolume = value * 16;
                        JavaInterfaceLbochs.setSdlMixerVolume(sdlMixerVolume);
                        settings.saveSetting("sdlMixerVolume", "" + sdlMixerVolume);
                    }
                };
                b.setTitle("设置音量混响");
                b.setMessage("SDL内音量混响效果");
                b.setIcon(R.drawable.sound);
                b.show();
            }
            return false;
            case 999172: {
                fixAspect43 = !fixAspect43;
                SDLActivityExtItf.setScreenAR43(fixAspect43);
                // Enabling passes null, disabling writes "false"; onPermissionsGranted keeps the
                // default true when no string is stored.
                settings.saveSetting("fixAr43", !fixAspect43 ? Boolean.toString(fixAspect43) : null);
            }
            return false;
            case 999173: {
                // Quantum between 1 and 32, applied after a restart; the item is shown only for
                // multi-core setups.
                int quantum = config.getCpuQuantum();
                AlertDialog.Builder b = new SeekBarDialog(this, 1, 32, quantum) {
                    @Override
                    public void onValueSet(int value) {
                        config.setCpuQuantum(value);
                        configChanged = true;
                    }
                };
                b.setTitle("处理器量子");
                b.setMessage("处理器追踪长度");
                b.setIcon(R.drawable.cpu);
                b.show();
            }
            return false;
            case 999174: {
                // Overwrites the live user shortcut with "power" and sends it; the config's saved
                // shortcut is not changed.
                JavaInterfaceLbochs.setParamString("keyboard_mouse.keyboard.user_shortcut", "power");
                JavaInterfaceLbochs.sendUserKey();
                menu.rebuild = false;
            }
            return true;
        }
        return super.onMenuItemClick(menu, item);
    }

    /**
     * Builds the level named by the first armed flag and returns true; with no flag armed the base
     * class builds the menu, and true is still returned.
     */
    @Override
    public boolean onMenuShow(OptionMenu menu) {
        if (menuRootPending) {
            // 根目录选项
            resetMenuFlags();
            menu.rebuild = true;
            menu.items.clear();
            // The drives level is offered only when a floppy A or a CD drive is configured.
            if (config.hasFloppyA() || config.hasCdrom()) {
                OptionMenu.OptionItem drv = menu.addItem(999107, "存储驱动");
                drv.setIcon(R.drawable.drives_rem);
                drv.submenu = true;
            }
            OptionMenu.OptionItem misc = menu.addItem(999164, "其它选项");
            misc.setIcon(R.drawable.options);
            misc.submenu = true;
            OptionMenu.OptionItem virt = menu.addItem(999117, "虚拟配置");
            virt.setIcon(R.drawable.config);
            virt.submenu = true;
            // Hidden when pinning is unsupported or when this launch already came from an intent
            // or shortcut.
            if (shortcutSupported && !launchedByIntent && !fromShortcut) {
                OptionMenu.OptionItem shortcut = menu.addItem(999159, "快捷方式");
                shortcut.setIcon(R.drawable.create_shortcut);
            }
            OptionMenu.OptionItem about = menu.addItem(999120, "关于APP");
            about.setIcon(R.drawable.about);
            return true;
        }
        if (menuKeyboardPending) {
            resetMenuFlags();
            menuRootPending = true;
            menu.rebuild = true;
            menu.items.clear();
            // In multi-window the keyboard item appears only if useQwerty is on, and then shows
            // and edits the window flag.
            if (!isInMultiWindowOrPip() || useQwerty) {
                OptionMenu.OptionItem qwerty = menu.addItem(999104, "电脑键盘");
                qwerty.checkable = true;
                qwerty.checked = isInMultiWindowOrPip() ? useQwertyWindow : useQwerty;
                qwerty.setIcon(R.drawable.qwerty);
            }
            OptionMenu.OptionItem ks = menu.addItem(999106, "快速开启键盘");
            ks.checkable = true;
            ks.checked = fastKeyboardLandscape;
            ks.setIcon(R.drawable.qwerty);

            // Requires both pads, which onCreate enables.
            if (mousePadEnabled && keyPadEnabled) {
                OptionMenu.OptionItem fullKeypadItem = menu.addItem(999105, "满键座");
                fullKeypadItem.checkable = true;
                fullKeypadItem.checked = fullKeypad;
                fullKeypadItem.setIcon(R.drawable.sdl_keypad);
            }
            OptionMenu.OptionItem mixerVolume = menu.addItem(999170, "音量混响");
            mixerVolume.setIcon(R.drawable.sound);
            OptionMenu.OptionItem aspectRatio = menu.addItem(999172, "适合(AR)比例 4:3");
            aspectRatio.checkable = true;
            aspectRatio.checked = fixAspect43;
            aspectRatio.setIcon(R.drawable.aspect_ratio);
            OptionMenu.OptionItem more = menu.addItem(999165, "...");
            more.submenu = true;
            return true;
        }
        if (menuNotificationPending) {
            resetMenuFlags();
            menuKeyboardPending = true;
            menu.rebuild = true;
            menu.items.clear();
            // Offered only to non-intent launches, and greyed out while runInBackground is set.
            if (!launchedByIntent) {
                OptionMenu.OptionItem useNotificationItem = menu.addItem(999133, "开启通知");
                useNotificationItem.checkable = true;
                useNotificationItem.checked = useNotification;
                useNotificationItem.setIcon(R.drawable.notification);
                // The notification toggle is greyed out while runInBackground is set.
                if (runInBackground) {
                    useNotificationItem.enabled = false;
                }
            }
            OptionMenu.OptionItem showStatusBarItem = menu.addItem(999101, "显示状态栏");
            showStatusBarItem.checkable = true;
            showStatusBarItem.checked = showStatusBar;
            showStatusBarItem.setIcon(R.drawable.statusbar);
            // Both IPS items appear only when the config has the IPS display.
            if (ipsSupported) {
                OptionMenu.OptionItem showIpsItem = menu.addItem(999102, "显示IPS");
                showIpsItem.checkable = true;
                showIpsItem.checked = showIps;
                showIpsItem.setIcon(R.drawable.ips_show);
                OptionMenu.OptionItem showPercItem = menu.addItem(999103, "显示IPS(百分比)");
                showPercItem.checkable = true;
                showPercItem.checked = config.hasDisplayOption("ipsperc");
                showPercItem.setIcon(R.drawable.ips_show);
            }
            if (config.loadBiosOptions(new LinkedHashMap<>(), false) != null) {
                OptionMenu.OptionItem keyEvent = menu.addItem(999158, "发送用户指令");
                keyEvent.setIcon(R.drawable.userkey);
            }
            return true;
        }
        if (menuDevicesPending) {
            resetMenuFlags();
            menuSubmenuPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            OptionMenu.OptionItem cpuItem = menu.addItem(999136, "处理器");
            cpuItem.setIcon(R.drawable.cpu);
            cpuItem.submenu = true;
            OptionMenu.OptionItem biosItem = menu.addItem(999137, "BIOS");
            biosItem.setIcon(R.drawable.chip);
            biosItem.submenu = true;
            OptionMenu.OptionItem videoItem = menu.addItem(999145, "视频");
            videoItem.setIcon(R.drawable.vga);
            videoItem.submenu = true;
            OptionMenu.OptionItem soundItem = menu.addItem(999150, "声音");
            soundItem.setIcon(R.drawable.sound);
            soundItem.submenu = true;
            // The network level appears only when a card is configured.
            if (config.hasNetworkCard()) {
                OptionMenu.OptionItem networkItem = menu.addItem(999161, "网络");
                networkItem.setIcon(R.drawable.network);
                networkItem.submenu = true;
            }
            OptionMenu.OptionItem miscItem = menu.addItem(999135, "...");
            miscItem.submenu = true;
            return true;
        }
        if (menuVideoPending) {
            resetMenuFlags();
            menuDevicesPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            String vgaAdapter = config.getVgaAdapter();
            OptionMenu.OptionItem vgaCardItem = menu.addItem(999146, "显卡");
            vgaCardItem.setIcon(R.drawable.device_card);
            OptionMenu.OptionItem freqItem = menu.addItem(999147, "显示器刷新率");
            freqItem.setIcon(R.drawable.vga_freq);
            OptionMenu.OptionItem liveRefreshItem = menu.addItem(999148, "显示器实时刷新");
            liveRefreshItem.setIcon(R.drawable.vga_freq);
            liveRefreshItem.checkable = true;
            liveRefreshItem.checked = config.isVgaRealtime();
            if (config.isPciEnabled()) {
                OptionMenu.OptionItem pciItem = menu.addItem(999149, "PCI衔接");
                pciItem.setIcon(R.drawable.device_card);
                pciItem.checkable = true;
                pciItem.checked = config.needsPciVga(vgaAdapter);
                // The PCI item is greyed out on intent launches and for Voodoo Banshee; the 3D
                // item shows checked for Banshee and is locked there too.
                if (launchedByIntent || vgaAdapter.equals("Voodoo Banshee")) {
                    pciItem.enabled = false;
                }
                boolean voodooEnabled = config.isVoodooEnabled();
                OptionMenu.OptionItem voodooItem = menu.addItem(999167, "V卡3D加速");
                voodooItem.setIcon(R.drawable.voodoo);
                voodooItem.checkable = true;
                voodooItem.checked = voodooEnabled || vgaAdapter.equals("Voodoo Banshee");
                if (launchedByIntent || vgaAdapter.equals("Voodoo Banshee"))
                    voodooItem.enabled = false;
                // The model choice is offered only for an add-on 3D card, not for Banshee.
                if (voodooEnabled && !vgaAdapter.equals("Voodoo Banshee")) {
                    OptionMenu.OptionItem voodooModelItem = menu.addItem(999168, "V卡型号");
                    voodooModelItem.setIcon(R.drawable.voodoo);
                }
            }
            return true;
        }
        if (menuSoundPending) {
            resetMenuFlags();
            menuDevicesPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            String soundCard = config.getSoundCard();
            OptionMenu.OptionItem soundCardItem = menu.addItem(999151, "声卡");
            soundCardItem.setIcon(R.drawable.device_card);
            // DMA timer and dynamic timer apply only to the SB16.
            if (soundCard.equals("Sound Blaster 16")) {
                menu.addItem(999152, "DMA定时器").setIcon(R.drawable.device_card);
                OptionMenu.OptionItem dmaDynItem = menu.addItem(999166, "动态定时器");
                dmaDynItem.setIcon(R.drawable.device_card);
                dmaDynItem.checkable = true;
                dmaDynItem.checked = JavaInterfaceLbochs.getParamBool("sound.sb16.dmadyn");
            }
            OptionMenu.OptionItem speakerItem = menu.addItem(999153, "开启声音");
            speakerItem.setIcon(R.drawable.sound);
            speakerItem.checkable = true;
            speakerItem.checked = config.isSpeakerEnabled();
            return true;
        }
        if (menuInputPending) {
            resetMenuFlags();
            menuDevicesPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            OptionMenu.OptionItem mouseItem = menu.addItem(999143, "鼠标类型");
            mouseItem.setIcon(R.drawable.mouse);
            OptionMenu.OptionItem keyboardParamsItem = menu.addItem(999144, "键盘参数");
            keyboardParamsItem.setIcon(R.drawable.keyboard);
            return true;
        }
        if (menuCpuPending) {
            resetMenuFlags();
            menuDevicesPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            addCpuOptions(new ArrayList<String>());
            OptionMenu.OptionItem levelItem = menu.addItem(999138, "处理器等级");
            levelItem.setIcon(R.drawable.cpu);
            OptionMenu.OptionItem modelItem = menu.addItem(999139, "处理器型号");
            modelItem.setIcon(R.drawable.cpu);
            String currentModel = config.getCpuModel();
            boolean multiCore = false;
            // multiCore is true for slow CPU models; otherwise "count" is split on ":" and its
            // parts multiplied, so "2:2:1" gives 4 and shows the quantum item. A missing parameter
            // or bad number leaves 1; other exceptions are logged.
            if (currentModel != null && config.isSlowCpu(currentModel)) {
                multiCore = true;
            } else {
                // count 的各段相乘即为处理器总数
                int numCores = 1;
                try {
                    String value = config.config.getParameter("cpu", "count");
                    if (value != null) {
                        String[] pieces = value.split(":");
                        for (String s : pieces) {
                            numCores *= Integer.parseInt(s);
                        }
                    }
                } catch (PropertyFile.ParameterNotFoundException | NumberFormatException e) {
                    // 忽略
                } catch (Exception e) {
                    config.logError(e.getMessage());
                }
                if (numCores > 1)
                    multiCore = true;
            }
            if (multiCore) {
                OptionMenu.OptionItem quantumItem = menu.addItem(999173, "量子");
                quantumItem.setIcon(R.drawable.cpu);
            }
            OptionMenu.OptionItem cpuIdItem = menu.addItem(999140, "限制 CPUID 值为2");
            cpuIdItem.checkable = true;
            cpuIdItem.checked = config.isCpuidLimitWinnt();
            return true;
        }
        if (menuBiosPending) {
            resetMenuFlags();
            menuDevicesPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            OptionMenu.OptionItem biosItem = menu.addItem(999141, "BIOS");
            biosItem.setIcon(R.drawable.chip);
            OptionMenu.OptionItem vgaBiosItem = menu.addItem(999142, "BIOS (视频)");
            vgaBiosItem.setIcon(R.drawable.chip);
            return true;
        }
        if (menuSubmenuPending) {
            resetMenuFlags();
            menuRootPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            // The thread item is offered only when multithreading is available and is checked when
            // the config is in MT mode.
            if (mtEnabled) {
                OptionMenu.OptionItem threadItem = menu.addItem(999132, "主线程");
                threadItem.setIcon(R.drawable.multithread);
                threadItem.flags |= 1;
                threadItem.checkable = true;
                threadItem.checked = config.getThreadMode() == CpuThreadMode.MT;
            }
            OptionMenu.OptionItem ipsItem = menu.addItem(999127, "处理器IPS");
            ipsItem.setIcon(R.drawable.ips_set);
            OptionMenu.OptionItem ramItem = menu.addItem(999130, "运行内存");
            ramItem.setIcon(R.drawable.ram);
            OptionMenu.OptionItem syncItem = menu.addItem(999128, "时钟校准");
            syncItem.setIcon(R.drawable.sync_set);
            OptionMenu.OptionItem vmItem = menu.addItem(999134, "虚拟机硬件");
            vmItem.setIcon(R.drawable.hardware_edit);
            vmItem.flags |= 1;
            vmItem.submenu = true;
            OptionMenu.OptionItem moreItem = menu.addItem(999118, "...");
            moreItem.submenu = true;
            return true;
        }
        if (menuAdvancedPending) {
            resetMenuFlags();
            menuSubmenuPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            OptionMenu.OptionItem dateItem = menu.addItem(999129, "启动日期/时间");
            dateItem.setIcon(R.drawable.calendar);
            // Intent launches get the working dir item; other launches get the guide and config
            // management.
            if (launchedByIntent) {
                OptionMenu.OptionItem wdItem = menu.addItem(999160, "设置工作目录");
                wdItem.setIcon(R.drawable.work_dir);
            } else {
                OptionMenu.OptionItem userManualItem = menu.addItem(999157, "Bochs使用向导");
                userManualItem.setIcon(R.drawable.user_manual);
                OptionMenu.OptionItem manageItem = menu.addItem(999119, "手动管理配置");
                manageItem.setIcon(R.drawable.config_manual);
                manageItem.submenu = true;
            }
            return true;
        }
        if (menuConfigPending) {
            resetMenuFlags();
            menuSubmenuPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            // Hidden for shortcut launches because their config path comes from the shortcut
            // extra.
            if (!fromShortcut) {
                OptionMenu.OptionItem configItem = menu.addItem(999155, "更换配置文件");
                configItem.setIcon(R.drawable.config_new);
            }
            OptionMenu.OptionItem editItem = menu.addItem(999154, "编辑配置文件");
            editItem.setIcon(R.drawable.config_edit);
            OptionMenu.OptionItem helpItem = menu.addItem(999156, "帮助");
            helpItem.setIcon(R.drawable.config_help);
            return true;
        }
        if (menuNetworkPending) {
            resetMenuFlags();
            menuDevicesPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            if (config.hasNetworkCard()) {
                OptionMenu.OptionItem cardItem = menu.addItem(999162, "网卡");
                cardItem.setIcon(R.drawable.device_card);
                OptionMenu.OptionItem etherItem = menu.addItem(999163, "主机网络(英特网)");
                etherItem.setIcon(R.drawable.network_inet);
                etherItem.checkable = true;
                etherItem.checked = config.isSlirpNetwork(config.getNetworkCard());
            }
            return true;
        }
        if (menuPowerPending) {
            // The power level arms no parent, so the next show without a new click falls to the
            // base menu.
            resetMenuFlags();
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            OptionMenu.OptionItem shutdownItem = menu.addItem(999174, "关机");
            shutdownItem.setIcon(R.drawable.shutdown);
            OptionMenu.OptionItem sleepItem = menu.addItem(999122, "休眠 (保存)");
            sleepItem.setIcon(R.drawable.suspend);
            OptionMenu.OptionItem resetItem = menu.addItem(999124, "重启 (软)");
            resetItem.setIcon(R.drawable.resetsw);
            OptionMenu.OptionItem resetHardItem = menu.addItem(999123, "重启 (硬)");
            resetHardItem.setIcon(R.drawable.resethw);
            OptionMenu.OptionItem screenshotItem = menu.addItem(999125, "截屏");
            screenshotItem.setIcon(R.drawable.screenshot);
            return true;
        }
        if (menuDrivesPending) {
            resetMenuFlags();
            menuRootPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            // Floppy and CD items are enabled only when the drive is configured; a read with a
            // null buffer picks the inserted or empty icon.
            boolean floppy = config.hasFloppyA();
            boolean cdrom = config.hasCdrom();
            boolean readFloppy = config.readFloppyA(null);
            boolean readCdrom = config.readCdrom(null);
            OptionMenu.OptionItem orderItem = menu.addItem(999131, "启动顺序");
            orderItem.setIcon(R.drawable.boot_order);
            OptionMenu.OptionItem floppyItem = menu.addItem(999109, "软盘");
            floppyItem.setIcon(readFloppy ? R.drawable.floppy_inserted : R.drawable.floppy);
            floppyItem.enabled = floppy;
            OptionMenu.OptionItem cdromItem = menu.addItem(999110, "CD光驱");
            cdromItem.setIcon(readCdrom ? R.drawable.cdrom_inserted : R.drawable.cdrom);
            cdromItem.enabled = cdrom;
            OptionMenu.OptionItem diskItem = menu.addItem(999108, "硬盘");
            diskItem.setIcon(R.drawable.drives_disk);
            diskItem.submenu = true;
            if (floppy) {
                // 可以创建一个空的软盘
                OptionMenu.OptionItem createFloppyItem = menu.addItem(999113, "创建软盘");
                createFloppyItem.setIcon(R.drawable.create_floppy);
            }
            return true;
        }
        if (menuDiskPending) {
            resetMenuFlags();
            menuDrivesPending = true;
            // 强制重建
            menu.rebuild = true;
            menu.items.clear();
            boolean master = config.hasMasterDisk();
            boolean slave = config.hasSlaveDisk();
            boolean sharedDisk = config.hasVvfatDisk();
            OptionMenu.OptionItem masterItem = menu.addItem(999111, "硬盘");
            // A disk shows the inserted icon only when configured and readable.
            masterItem.setIcon(master && config.readMasterDisk(null, null, null) ?
                    R.drawable.disk_inserted : R.drawable.disk);
            masterItem.enabled = master;
            OptionMenu.OptionItem slaveItem = menu.addItem(999112, "第二硬盘");
            slaveItem.setIcon(slave && config.readSlaveDisk(null, null, null) ?
                    R.drawable.disk_inserted : R.drawable.disk);
            slaveItem.enabled = slave;
            OptionMenu.OptionItem sharedDiskItem = menu.addItem(999116, "共享盘");
            sharedDiskItem.setIcon(sharedDisk && config.readVvfatDisk(null) ? R.drawable.shared_disk_enabled : R.drawable.shared_disk);
            sharedDiskItem.enabled = sharedDisk;
            // Create and convert appear when a master or slave disk exists; convert is disabled at
            // 1024 MiB of device RAM or less.
            if (master || slave) {
                OptionMenu.OptionItem createDiskItem = menu.addItem(999114, "创建空白硬盘");
                createDiskItem.setIcon(R.drawable.create_disk);
                OptionMenu.OptionItem convertDiskItem = menu.addItem(999115, "硬盘格式转换");
                convertDiskItem.setIcon(R.drawable.convert_disk);
                if (totalMemoryMb <= 1024)
                    convertDiskItem.enabled = false;
            }
            return true;
        }
        super.onMenuShow(menu);
        return true;
    }

    /**
     * Clears the base class flags first, then all sixteen level flags here, so exactly one can be
     * armed afterwards.
     */
    @Override
    public void resetMenuFlags() {
        super.resetMenuFlags();
        menuRootPending = false;
        menuKeyboardPending = false;
        menuNotificationPending = false;
        menuDrivesPending = false;
        menuDiskPending = false;
        menuVideoPending = false;
        menuSoundPending = false;
        menuSubmenuPending = false;
        menuAdvancedPending = false;
        menuConfigPending = false;
        menuDevicesPending = false;
        menuInputPending = false;
        menuPowerPending = false;
        menuNetworkPending = false;
        menuCpuPending = false;
        menuBiosPending = false;
    }

    /**
     * Thread mode read from the config; item 999132 writes MT as the "mt" option and ST as neither
     * option.
     */
    public enum CpuThreadMode {
        ST,
        MT;
    }

    /**
     * When the CPU is fixed by an intent or shortcut extra, only that value is offered, so the
     * class cannot be changed there; otherwise the five built-in classes are listed.
     */
    public void addCpuOptions(List<String> options) {
        if (launchedByIntent || fromShortcut) {
            String cpu = getIntent().getStringExtra("CPU");
            if (cpu != null) {
                options.add(cpu);
                return;
            }
        }
        options.add("386");
        options.add("486");
        options.add("586");
        options.add("686");
        options.add("686X64");
    }

    @Override
    public boolean supportsKeyPad() {
        return true;
    }

    /**
     * Does nothing when the class is unchanged. Otherwise it saves "cpu", which getCpuType reads,
     * and resets the model to that class's default; getLibraries then loads the matching native
     * library on the next start.
     */
    public void setCpu(String model) {
        if (getCpuType().equals(model))
            return;
        settings.saveSetting("cpu", model);
        config.setCpuModel(model, config.getDefaultCpuModel(model));
    }

    /**
     * Same as the three-argument form with the default wait message.
     */
    public void runBackgroundTask(String[] args, String title) {
        runBackgroundTask(args, title, "请稍等...");
    }

    // 在后台线程中运行命令，同时显示进度对话框
    public void runBackgroundTask(String[] args, String title, String message) {
        try {
            // The first argument is a file name in the internal files dir, e.g. "bximage" becomes
            // that dir's absolute path to the binary made executable in loadAssets.
            args[0] = getFileStreamPath(args[0]).getAbsolutePath();
            handler = new Handler();
            // handler and progressDialog are set before the thread starts; any exception is shown
            // as a message and nothing runs.
            progressDialog = ProgressDialog.show(this, appTitle, message);
            CommandThread t = new CommandThread(this, args, title);
            t.start();
        } catch (Exception e) {
            toaster.showMessage(e.getMessage(), null);
        }
    }

    /**
     * Optionally copies the current config to cfgPath, aligns its CPU model with option, then
     * posts the launcher work and returns true; true means the request was queued, not that a
     * shortcut was pinned.
     */
    public boolean createShortcut(final String name, final String option,
                                  final String cfgPath, boolean cfgCopy, final String iconPath, final Bitmap iconMap) {
        if (cfgCopy) {
            try {
                File destFile = new File(cfgPath);
                // An existing destination aborts with a toast and returns false, so no config file
                // is overwritten.
                if (destFile.exists()) {
                    toaster.showMessage("文件已存在!复制已终止!");
                    return false;
                }
                destFile.createNewFile();
                FileReader in = new FileReader(configPath);
                FileWriter out = new FileWriter(destFile);
                char[] buffer = new char[1024];
                while (true) {
                    // Copies in chunks of up to 1024 chars and closes both files at end of input.
                    int read = in.read(buffer, 0, 1024);
                    if (read == -1) {
                        out.close();
                        in.close();
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                toaster.showMessage(e.getMessage());
                return false;
            }
        }

        // A model not valid for option is replaced by its default, e.g. a 686-only model in a
        // config for a "386" shortcut; a config with no model also gets the default.
        final BochsConfig c = new BochsConfig(this, cfgPath);
        String cpuModel = c.getCpuModel();
        if (cpuModel != null) {
            String[] models = c.getCpuModelsFor(option);
            boolean found = false;
            for (String model : models) {
                if (model.equals(cpuModel)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                cpuModel = c.getDefaultCpuModel(option);
            }
        } else {
            cpuModel = c.getDefaultCpuModel(option);
        }
        c.setCpuModel(option, cpuModel);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final Context context = getApplicationContext();
                Intent shortcutIntent = new Intent(context, getSdlActivityHandle().getClass());
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                // These extras are read back by getCpuType and addCpuOptions, readConfigPath,
                // getAppName, isFromShortcut and getNotificationIcon.
                shortcutIntent.putExtra("CPU", option);
                shortcutIntent.putExtra("cfgFilePath", cfgPath);
                shortcutIntent.putExtra("appName", name);
                shortcutIntent.putExtra("shortcut", true);
                int icon386 = R.drawable.icon386;
                int icon486 = R.drawable.icon486;
                int icon586 = R.drawable.icon586;
                int icon686 = R.drawable.icon686;
                // Below Android O the shortcut is installed by broadcast; from O on it is
                // requested through ShortcutManager pinning.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Intent intent = new Intent();
                    String iconInfo;
                    if (iconMap == null) {
                        // Fallback chain picking the CPU icon for the given option. Example "586":
                        // icon386 and icon486 become the generic icon, icon586 keeps its own, and
                        // icon686 takes icon586, so the result is R.drawable.icon586. For "686X64"
                        // the last line overrides this with icon686x64. An unknown option ends on
                        // the generic icon.
                        if (!option.equals("386")) icon386 = R.drawable.icon;
                        if (!option.equals("486")) icon486 = icon386;
                        if (!option.equals("586")) icon586 = icon486;
                        if (!option.equals("686")) icon686 = icon586;
                        if (option.equals("686X64")) icon686 = R.drawable.icon686x64;
                        Intent.ShortcutIconResource iconResource =
                                Intent.ShortcutIconResource.fromContext(getApplicationContext(), icon686);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                        // The resource id is stored as a digit string, which getNotificationIcon
                        // recognizes and decodes as a resource.
                        iconInfo = "" + icon686;
                    } else {
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconMap);
                        iconInfo = iconPath;
                    }
                    shortcutIntent.putExtra("shortcutIconPath", iconInfo);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    getApplicationContext().sendBroadcast(intent);
                } else {
                    Icon icon;
                    if (iconMap == null) {
                        // Same fallback chain as the broadcast branch above.
                        if (!option.equals("386")) icon386 = R.drawable.icon;
                        if (!option.equals("486")) icon486 = icon386;
                        if (!option.equals("586")) icon586 = icon486;
                        if (!option.equals("686")) icon686 = icon586;
                        if (option.equals("686X64")) icon686 = R.drawable.icon686x64;
                        shortcutIntent.putExtra("shortcutIconPath", "" + icon686);
                        icon = Icon.createWithResource(context, icon686);
                    } else {
                        icon = Icon.createWithBitmap(iconMap);
                        shortcutIntent.putExtra("shortcutIconPath", iconPath);
                    }
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The timestamp makes ids differ for shortcuts created in different
                        // seconds.
                        final String id = "lBochs" + sdf.format(new Date());
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(context, id)
                                        .setIntent(shortcutIntent)
                                        .setShortLabel(name)
                                        .setIcon(icon)
                                        .build();
                        shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                        // 禁用同名的旧快捷方式
                        List<ShortcutInfo> list = shortcutManager.getPinnedShortcuts();
                        List<String> disables = new ArrayList<>();
                        // Pinned shortcuts with the same label but another id are disabled, so
                        // only the newest one for a name stays usable.
                        for (ShortcutInfo shortcutInfo : list) {
                            String sid = shortcutInfo.getId();
                            if (!sid.equals(id)) {
                                CharSequence sname = shortcutInfo.getShortLabel();
                                if (sname.equals(name)) {
                                    disables.add(sid);
                                }
                            }
                        }
                        shortcutManager.disableShortcuts(disables);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Fallback class when neither an override, an extra nor a saved setting gives one.
     */
    public String defaultCpu() {
        return "686";
    }

    public boolean isFromShortcut() {
        return getIntent().getBooleanExtra("shortcut", false);
    }

    public boolean isLaunched() {
        return getIntent().getBooleanExtra("launched", false);
    }

    /**
     * launchingEditor is set before startActivity so the resulting onStop does not pause the
     * emulator or post a notification.
     */
    public void openConfigEditor() {
        Intent intent = new Intent(this, EditConfig.class);
        intent.putExtra("viewType", "config");
        intent.putExtra("cfgFilePath", configPath);
        launchingEditor = true;
        startActivity(intent);
    }

    /**
     * Sources in order: icon bytes from an intent launch, then a shortcut icon path, then the app
     * icon. The result is cached; in the file branch the field briefly holds the unscaled bitmap
     * before the final assignment replaces it.
     */
    public Bitmap getNotificationIcon() {
        if (notificationIcon == null) {
            Bitmap icon;
            if (launchedByIntent
                    && getIntent().hasExtra("notificationIcon")) {
                byte[] bytes = getIntent().getByteArrayExtra("notificationIcon");
                icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else if (fromShortcut
                    && getIntent().hasExtra("shortcutIconPath")) {
                String iconPath = getIntent().getStringExtra("shortcutIconPath");
                // An all-digit string is a resource id written by createShortcut. Anything else is
                // read as an image file and scaled to the notification large-icon size; a file that
                // can't be read gives the app icon.
                if (iconPath.matches("(\\d)+")) {
                    int resId = Integer.parseInt(iconPath);
                    icon = BitmapFactory.decodeResource(getResources(), resId);
                } else {
                    notificationIcon = BitmapFactory.decodeFile(iconPath);
                    icon = notificationIcon == null
                            ? BitmapFactory.decodeResource(getResources(), R.drawable.iconsmall) :
                            Bitmap.createScaledBitmap(notificationIcon, getResources()
                                            .getDimensionPixelSize(
                                                    android.R.dimen.notification_large_icon_width),
                                    getResources()
                                            .getDimensionPixelSize(
                                                    android.R.dimen.notification_large_icon_height),
                                    true);
                }
            } else {
                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.iconsmall);
            }
            notificationIcon = icon;
        }
        return notificationIcon;
    }

    /**
     * Removes every occurrence of workingDir, e.g. "/w/disk.img" with workingDir "/w/" gives
     * "disk.img"; null or empty gives "".
     */
    public String relativePath(String path) {
        if (path == null || path.length() == 0)
            return "";
        return path.replace(workingDir, "");
    }

    /**
     * Relative paths get workingDir prepended, so "disk.img" becomes "/w/disk.img"; absolute paths
     * pass through, and null or empty returns workingDir itself.
     */
    public String resolvePath(String path) {
        if (path == null || path.length() == 0)
            return workingDir;
        String absolutePath;
        if (!path.startsWith("/")) {
            absolutePath = workingDir + path;
        } else {
            absolutePath = path;
        }
        return absolutePath;
    }

    /**
     * Returns the first DNS server of the active network, a fixed fallback address when connected
     * without any DNS servers, and null with no network or on exceptions, which are shown as
     * toasts.
     */
    public String getDnsServer() {
        try {
            String dnsServer = null;
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkInfo info = cm.getNetworkInfo(activeNetwork);
                    if (info.isConnectedOrConnecting()) {
                        LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
                        List<InetAddress> dns = linkProperties.getDnsServers();
                        if (dns.size() > 0)
                            dnsServer = dns.get(0).getHostAddress();
                        else
                            dnsServer = "8.8.8.8";
                    }
                }
            }
            return dnsServer;
        } catch (Exception e) {
            toaster.showMessage(e.getMessage());
        }
        return null;
    }

    /**
     * Locks the orientation and shows a progress dialog until handleCommand case 110 or 111
     * dismisses it, creates the state path as a directory, then asks native code to save into it.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void saveState() {
        applyOrientation(true);
        handler = new Handler();
        restoreDialog = ProgressDialog.show(this, appTitle, "正在保存...");
        File stateFile = new File(statePath);
        if (!stateFile.exists()) {
            stateFile.mkdirs();
        }
        JavaInterfaceLbochs.saveSimState(statePath);
    }

    /**
     * Precedence: saved "workingDir" setting, then the intent's workingDirPath on external
     * launches, then the config dir.
     */
    public String getWorkingDirSetting() {
        String workingDir;
        if (settings.properties == null)
            settings.reload();
        workingDir = settings.properties.getProperty("workingDir");
        if (workingDir != null)
            return workingDir;
        if (launchedByIntent) {
            workingDir = getIntent().getStringExtra("workingDirPath");
            if (workingDir != null)
                return workingDir;
        }
        return getConfigDir();
    }

    /**
     * Plain concatenation: "/w/" with an app title "Lbochs" gives "/w/Lbochs", so workingDir needs
     * its trailing "/".
     */
    public String getStatePath() {
        return workingDir + appTitle;
    }

    /**
     * An intent with resetConfig deletes the settings file and returns false; otherwise a major
     * version change requests a reset.
     */
    @Override
    public boolean shouldResetSettings() {
        if (launchedByIntent
                && getIntent().getBooleanExtra("resetConfig", false)) {
            settings.deleteFile();
            return false;
        }
        return assets.isMajorChange();
    }

    /**
     * Everything up to and including the last "/", e.g. "/a/b/c.bxrc" gives "/a/b/"; a path
     * without "/" gives "".
     */
    public String getConfigDir() {
        return readConfigPath().substring(0, readConfigPath().lastIndexOf("/") + 1);
    }

    /**
     * The intent's cfgFilePath wins on external launches; otherwise the first line of the private
     * config.cfg is used. Read errors, a missing file and an empty line all give the default path.
     */
    public String readConfigPath() {
        if (launchedByIntent || fromShortcut) {
            String path = getIntent().getStringExtra("cfgFilePath");
            if (path != null)
                return path;
        }
        BufferedReader in = null;
        String path = null;
        try {
            FileInputStream fis = openFileInput("config.cfg");
            in = new BufferedReader(new InputStreamReader(fis));
            path = in.readLine();

        } catch (IOException e) {
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
        return path == null || path.length() == 0 ? getDefaultConfigPath() : path;
    }

    /**
     * Overwrites config.cfg with the path alone and no newline, which readConfigPath reads back as
     * its first line; a failure to open is silently ignored.
     */
    public void saveConfig(String path) {
        PrintWriter pWriter = null;
        try {
            FileOutputStream stream = openFileOutput("config.cfg", Context.MODE_PRIVATE);
            pWriter = new PrintWriter(stream);
            pWriter.write(path);
        } catch (FileNotFoundException e) {
        } finally {
            if (pWriter != null)
                pWriter.close();
        }
    }

    /**
     * lbochs.bxrc inside the app's external files dir.
     */
    public String getDefaultConfigPath() {
        return getExternalFilesDir(null).getAbsolutePath() + "/lbochs.bxrc";
    }

    /**
     * Precedence: cpuOverride, then the CPU extra on intent or shortcut launches, then the saved
     * "cpu" setting, then defaultCpu.
     */
    public String getCpuType() {
        if (cpuOverride != null)
            return cpuOverride;
        if (launchedByIntent || fromShortcut) {
            String cpu = getIntent().getStringExtra("CPU");
            if (cpu != null)
                return cpu;
        }
        if (settings.properties == null)
            settings.reload();
        String cpu = settings.properties.getProperty("cpu");
        if (cpu != null)
            return cpu;
        return defaultCpu();
    }

    // 检查基本设备文件位置。
    public boolean checkBaseFile(String file) {
        File base = new File(workingDir + file);
        if (base.exists()) {
            if (config.hasMasterDisk()) {
                StringBuffer buffer = new StringBuffer();
                if (config.readMasterDisk(buffer, null, null)) {
                    File m = new File(buffer.toString());
                    if (m.getName().equals(file))
                        return true;
                }
            }
            if (config.hasCdrom()) {
                StringBuffer buffer = new StringBuffer();
                if (config.readCdrom(buffer)) {
                    File m = new File(buffer.toString());
                    if (!m.getName().equals(file)) {
                        config.setCdrom(file, true);
                    }
                }
            }
            return true;
        }
        FileChooserDialog f = new FileChooserDialog(this, new File(workingDir));
        f.fileIcon = getResources().getDrawable(R.drawable.disk);
        f.filterName = file;
        final String name = file;
        f.selectionListener = new FileChooserDialog.FileSelectListener() {
            @Override
            public void onFileSelected(File file) {
                // A different name only shows an error; the working dir is still taken from the
                // chosen file's parent.
                if (!file.getName().equals(name)) {
                    toaster.showError("无法定位基本资源");
                }
                workingDir = file.getParent();
                if (!workingDir.endsWith("/")) workingDir += "/";
                settings.saveSetting("workingDir", workingDir);
                toaster.showMessage("New Working Directory: " + workingDir +
                                "\n\n" +
                                "请重启",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        };
        f.cancelCallback = new ActivityCancelListener(this);
        f.showDialog();
        return false;
    }

    public void chooseConfigFile() {
        File root = new File(configDir);
        FileChooserDialog f = new FileChooserDialog(this, root);
        f.setExtensions(new String[]{".bxrc"});
        // The chosen path is written to config.cfg; the running config is unchanged until a
        // restart, which configChanged announces.
        f.selectionListener =
                new FileChooserDialog.FileSelectListener() {
                    @Override
                    public void onFileSelected(File file) {
                        String path = file.getAbsolutePath();
                        saveConfig(path);
                        configChanged = true;
                    }

                    public void onCancel() {}
                };
        f.icon = getResources().getDrawable(R.drawable.config_new);
        f.fileIcon = getResources().getDrawable(R.drawable.document);
        f.showDialog();
    }

    /**
     * A missing config file is reported and replaced by the default path, which is also stored so
     * later starts use it.
     */
    public void ensureConfigExists() {
        File prefered = new File(configPath);
        if (!prefered.exists()) {
            toaster.showMessage("配置文件 " + configPath + " 未找到!", null);
            configPath = defaultCfgPath;
            saveConfig(configPath);
        }
    }

    /**
     * Drives whose image, resolved against workingDir as the dialogs store it, is missing or lacks
     * the needed access are switched off in config: write for hard and shared disks, read for
     * floppy and CD. Master, floppy and CD skip the intent
     * base file. Slave and shared disk are always checked.
     */
    public void checkMediaFiles(String baseFileName) {
        // 关闭配置中引用了不可用镜像的驱动器
        if (config.hasMasterDisk()) {
            StringBuffer buf = new StringBuffer();
            if (config.readMasterDisk(buf, null, null)) {
                File m = new File(resolvePath(buf.toString()));
                // A null baseFileName matches no name, so without intent media every configured
                // drive is tested.
                if (!m.getName().equals(baseFileName)) {
                    if (!m.exists() || !m.canWrite()) {
                        config.setHardDiskMaster(null, null, null, false);
                        toaster.showMessage("无效磁盘 - 已关闭",
                                false, 0xffff0000, 0xffffffff);
                    }
                }
            }
        }
        if (config.hasSlaveDisk()) {
            StringBuffer buf = new StringBuffer();
            if (config.readSlaveDisk(buf, null, null)) {
                File m = new File(resolvePath(buf.toString()));
                if (!m.exists() || !m.canWrite()) {
                    config.setHardDiskSlave(null, null, null, false);
                    toaster.showMessage("无效磁盘 - 已关闭",
                            false, 0xffff0000, 0xffffffff);
                }
            }
        }
        if (config.hasFloppyA()) {
            StringBuffer buf = new StringBuffer();
            if (config.readFloppyA(buf)) {
                File m = new File(resolvePath(buf.toString()));
                if (!m.getName().equals(baseFileName)) {
                    if (!m.exists() || !m.canRead()) {
                        config.setFloppyA(null, null, false, false);
                        toaster.showMessage("无效软盘 - 已关闭",
                                false, 0xffff0000, 0xffffffff);
                    }
                }
            }
        }
        if (config.hasCdrom()) {
            StringBuffer buf = new StringBuffer();
            if (config.readCdrom(buf)) {
                File m = new File(resolvePath(buf.toString()));
                if (!m.getName().equals(baseFileName)) {
                    if (!m.exists() || !m.canRead()) {
                        config.setCdrom(null, false);
                        toaster.showMessage("无效光盘 - 已关闭",
                                false, 0xffff0000, 0xffffffff);
                    }
                }
            }
        }
        if (config.hasVvfatDisk()) {
            StringBuffer buf = new StringBuffer();
            if (config.readVvfatDisk(buf)) {
                File m = new File(resolvePath(buf.toString()));
                if (!m.exists() || !m.canWrite()) {
                    config.setVvfatPath(null, false);
                    toaster.showMessage("共享盘错误 - 已关闭",
                            false, 0xffff0000, 0xffffffff);
                }
            }
        }
    }

    public String buildAboutText() {
        String info = ValidityItf.getD().length() > 0
                ? "\n测试版将过期于 " + ValidityItf.getD()
                : "";
        // The intent's about text is appended only on intent launches.
        String extraAbout = launchedByIntent && getIntent().hasExtra("about") ? "\n" + getIntent().getStringExtra("about") : "";
        return "主机处理器的类型: " + ValidityItf.getCurrentABI() +
                info +
                "\n\n十分感谢:\n" + "SDL (libsdl.org)\n" +
                "Bochs (bochs.sourceforge.net)\n" +
                "DosBox (dosbox.com)\n" +
                "FreeDOS (freedos.org)\n" +
                "免费的图标 提供者 (iconarchive.com)" +
                extraAbout +
                "\n\n由 Marco T. 移植\n\n\n以及由 山川-星河 汉化和修改.";
    }

    /**
     * Keeps the overlay's pointerVisible in step with the base class; this needs keyboardOverlay
     * to exist.
     */
    @Override
    public void setPointerIconVisible(boolean visible) {
        super.setPointerIconVisible(visible);
        keyboardOverlay.pointerVisible = visible;
    }

    /**
     * Opens the guide page in a web-view dialog; a malformed URL only shows the error text.
     */
    public void showUserManual() {
        try {
            URL url = new URL("https://videos.example/guide?p=3");
            WebViewDialogBuilder wv = new WebViewDialogBuilder(this, "使用向导", url);
            wv.show();
        } catch (MalformedURLException e) {
            toaster.showMessage(e.getMessage(), null);
        }
    }

    /**
     * Opens EditConfig in help mode on the help file stored in the internal files dir;
     * launchingEditor is set for the same reason as in openConfigEditor.
     */
    public void showHelp() {
        Intent openEditor = new Intent(this, EditConfig.class);
        openEditor.putExtra("viewType", "help");
        openEditor.putExtra("helpCfgFilePath",
                getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.help_cfg_file_name));
        launchingEditor = true;
        startActivity(openEditor);
    }

    /**
     * The picker opens at the listener's year, month and day; the format it receives uses English
     * month and day names whatever the device locale is.
     */
    public void showDateTimePicker() {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
        DateTimePickerListener listener = new VirtualTimeSetListener(this, format);
        new DatePickerDialog(listener.context, listener, listener.year, listener.month, listener.day).show();
    }

    /**
     * Handles native messages by arg1 and passes the others to the base class.
     */
    @Override
    public boolean handleCommand(Message msg) {
        switch (msg.arg1) {
            case 101:
                // Marks the activity resumed, restores the overlay or soft keyboard in portrait,
                // and applies a hidden status bar and hidden IPS, since these are toggles on the
                // native side.
                resumed = true;
                if (isKeyboardMode() && isPortrait()) {
                    syncKeyboardOverlay();
                } else if (isPortrait() && !isInMultiWindowOrPip()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getCurrentFocus(), 0);
                }
                if (!showStatusBar)
                    toggleScreen();
                if (ipsSupported && !showIps)
                    JavaInterfaceLbochs.toggleShowIps();
                return true;
            case 102:
                // The BMP name is appTitle with runs of whitespace turned into "_", e.g. "My PC"
                // gives "My_PC.bmp"; the PNG gets "_" plus a yyyyMMddHHmmss stamp and goes to the
                // public Pictures directory.
                String bmpPath = getExternalFilesDir(null).getAbsolutePath()
                        + "/" + appTitle.replaceAll("(\\s+)", "_") + ".bmp";
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                File bmpFile = new File(bmpPath);
                boolean success = false;
                if (bmpFile.exists()) {
                    // 将截屏转换为 PNG 并保存到图片目录
                    String fileName = bmpFile.getName();
                    int pos = fileName.lastIndexOf('.');
                    String base = fileName.substring(0, pos);
                    base += "_" + df.format(new Date());
                    String outName = base + ".png";
                    FileOutputStream output = null;
                    Bitmap bmp = BitmapFactory.decodeFile(bmpPath);
                    if (bmp != null) {
                        try {
                            File dir = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES);
                            dir.mkdirs();
                            File file = new File(dir, outName);
                            output = new FileOutputStream(file);
                            // PNG is lossless, so the quality argument is ignored. The BMP is
                            // deleted only when compress succeeds, and the toast shows only then.
                            success = bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored*/, output);
                            // 删除原始文件
                            if (success)
                                bmpFile.delete();
                        } catch (Exception e) {
                            toaster.showError(e.getMessage());
                        } finally {
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                if (success) {
                    toaster.showMessage("截屏已保存", false, 0xffffffff, 0xffffffff);
                }
                return true;
            case 110:
            case 111:
                // 关闭对话框
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        restoreDialog.dismiss();
                        restoreDialog = null;
                    }
                });
                applyOrientation(false);
                return true;
            default:
                break;
        }
        return super.handleCommand(msg);
    }

    /**
     * Opens the disk level directly by arming its flag and refreshing the menu.
     */
    public void showDiskMenu() {
        resetMenuFlags();
        menuDiskPending = true;
        optionMenu.refresh(true);
    }

    /**
     * Same as showDiskMenu for the drives level.
     */
    public void showDrivesMenu() {
        resetMenuFlags();
        menuDrivesPending = true;
        optionMenu.refresh(true);
    }

    /**
     * Quiet mode with the config file; an existing state path adds "-r" so the emulator restores
     * from it.
     */
    @Override
    public String[] getArguments() {
        File stateFile = new File(statePath);
        if (!stateFile.exists()) {
            return new String[]{"-q", "-f", configPath};
        } else {
            return new String[]{"-q", "-f", configPath, "-r", statePath};
        }
    }

    /**
     * The native library name ends in the CPU class, e.g. "lbochs686X64", so a new class takes
     * effect only on the next start.
     */
    @Override
    public String[] getLibraries() {
        String cpu = getCpuType();
        return new String[]{"SDL2", "lbochs" + cpu};
    }

    /**
     * Calls toggleScreen only while showStatusBar is true.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void repaintNative() {
        if (showStatusBar)
            toggleScreen();
    }

    public void toggleScreen() {
        JavaInterfaceLbochs.toggleScreen();
    }

    /**
     * In multi-window or PiP both keyboard flags must be on and the screen diagonal must reach
     * PHONE_MAX_INCHES; otherwise useQwerty alone decides.
     */
    public boolean isKeyboardMode() {
        if (isInMultiWindowOrPip())
            return useQwerty && useQwertyWindow && getLayoutDiagonalInches() >= GameActivity.PHONE_MAX_INCHES;
        return useQwerty;
    }

    /**
     * Returns null when all seven permissions are granted; if any is missing the whole list is
     * requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public String[] getRequiredPermissions() {
        Context context = getApplicationContext();
        if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission("com.android.launcher.permission.INSTALL_SHORTCUT") == PackageManager.PERMISSION_GRANTED) {
            super.getRequiredPermissions();
            return null;
        }
        // 如果在此组中还有任何未授予的权限，
        // 我们将全部请求。
        String[] permissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.VIBRATE",
                "android.permission.WAKE_LOCK",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET",
                "com.android.launcher.permission.INSTALL_SHORTCUT"
        };
        return permissions;
    }

    /**
     * Own launches use "settings.dat". Intent or shortcut launches get a file per app name, with
     * runs of whitespace or "/" turned into "_", e.g. "My DOS/Games" gives
     * "settings_My_DOS_Games.dat".
     */
    @Override
    public String getSettingsFileName() {
        boolean shared = fromShortcut || launchedByIntent;
        if (!shared) {
            super.getSettingsFileName();
            return "settings.dat";
        } else {
            String prefix = "settings";
            String appName = getAppName();
            String name = appName.replaceAll("[\\s/]+", "_");
            return prefix + "_" + name + ".dat";
        }
    }

    @Override
    public boolean supportsMousePad() {
        return true;
    }

    /**
     * The appName extra wins on intent or shortcut launches; otherwise the app_name resource is
     * used.
     */
    @Override
    public String getAppName() {
        if (launchedByIntent || fromShortcut) {
            String name = getIntent().getStringExtra("appName");
            if (name != null)
                return name;
        }
        return getResources().getString(R.string.app_name);
    }

    @Override
    public boolean supportsBackButton() {
        return true;
    }

    /**
     * Key auto-repeat is reported off while the overlay keyboard mode is active.
     */
    @Override
    public boolean supportsAutoRepeat() {
        return !isKeyboardMode();
    }

    /**
     * Tracking the back press is needed for onKeyLongPress to fire; the condition matches onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fastKeyboardLandscape &&
                (!isPortrait() || !isKeyboardMode())) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release that follows a long press is swallowed, so a long back press does not
        // also toggle the keyboard.
        if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) != 0)
            return true;
        if (keyCode == KeyEvent.KEYCODE_BACK && fastKeyboardLandscape &&
                (!isPortrait() || !isKeyboardMode())) {
            toggleSoftKeyboard();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long back press opens the menu through onBackPressed.
        if (fastKeyboardLandscape && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Coming back to the foreground stops the keep-alive service and resumes native code.
     */
    @Override
    public void onStart() {
        super.onStart();
        stopKeepAlive();
        JavaInterfaceLbochs.handleResume();
    }

    /**
     * Leaving for the editor only clears launchingEditor. Any other stop after startup posts the
     * notification and pauses native code, which keeps running if runInBackground is set.
     */
    @Override
    public void onStop() {
        if (!isFinishing()) {
            if (launchingEditor) {
                launchingEditor = false;
            } else {
                if (resumed) {
                    showRunNotification();
                    JavaInterfaceLbochs.handlePause(runInBackground);
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopKeepAlive();
        // An MT emulator left paused is resumed before teardown, unless runInBackground is set.
        if (SDLActivity.mCurrentNativeState == SDLActivity.NativeState.PAUSED && cpuMode == CpuThreadMode.MT && !runInBackground)
            JavaInterfaceLbochs.handleResume();
        super.onDestroy();
    }

    /**
     * Returns the SDL singleton; createShortcut uses its class as the shortcut target.
     */
    public static SDLActivity getSdlActivityHandle() {
        return SDLActivity.mSingleton;
    }

    /**
     * Casts the SDL singleton to this class.
     */
    public static Lbochs getInstance() {
        return (Lbochs) SDLActivity.mSingleton;
    }

    /**
     * Config errors go to the Android log through the message object, not to a dialog.
     */
    public GuiMessages getLogger() {
        return toaster;
    }

    /**
     * Writes the picked date and time to the config as the boot time (time0).
     */
    public static class VirtualTimeSetListener extends DateTimePickerListener {
        /**
         * The activity the listener was created for.
         */
        public final Lbochs outer;
        public final SimpleDateFormat dateFormat;

        /**
         * The DateTimePickerListener base takes the activity, and showDateTimePicker reads
         * context, year, month and day from it to open the picker.
         */
        public VirtualTimeSetListener(Lbochs outer, SimpleDateFormat dateFormat) {
            super(outer);
            this.outer = outer;
            this.dateFormat = dateFormat;
        }
    }

    /**
     * Cancelling the chooser of checkBaseFile finishes this activity.
     */
    public static class ActivityCancelListener implements FileChooserDialog.CancelCallback {
        /**
         * The activity the callback was created for.
         */
        public final Lbochs outer;

        public ActivityCancelListener(Lbochs outer) {
            this.outer = outer;
        }
    }
}
