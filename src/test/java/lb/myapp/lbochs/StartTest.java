/*
 * Robolectric tests launch the Lbochs activity through Start, then drive it the way a user would:
 * they open option menu levels by item id, pick entries, click dialog buttons and settle queued
 * work. They check the results in Engine's static fields and events, in the config and settings
 * files, and in the dialogs and toasts shown. Engine keeps its static state from one launch to the
 * next, so a relaunch within a test overwrites arguments and library. The helpers at the end find
 * dialogs, file chooser entries and toasts, and build SDL command messages.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.dialog.FileChooserDialog;
import app.dialog.SettingsStore;

import engine.Engine;
import engine.Start;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import lb.myapp.JavaInterface;
import lb.myapp.SDLActivityExtItf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // The first start installs the config and help, starts the engine on the config, and the
    // expiry check refuses with its dialog
    @Test
    public void firstStartInstallsAssetsAndStartsTheEngine() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        File config = new File(activity.getExternalFilesDir(null), "lbochs.bxrc");
        assertTrue(config.isFile());
        assertTrue(new File(activity.getFilesDir(), "bxrc.txt").isFile());
        assertTrue(new File(activity.getFilesDir(), "bximage").canExecute());
        // The engine gets the installed config's absolute path after -q -f, and no -r, because the
        // first start has no saved state.
        assertArrayEquals(new String[]{"-q", "-f", config.getAbsolutePath()}, Engine.arguments);
        assertTrue(activity.resumed);
        // The expiry refusal is the newest dialog right after launch, so getLatestDialog finds it.
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(expired).getMessage().toString().contains("expired"));
        assertTrue(expired.isShowing());
    }

    // A shortcut launch runs its own config, CPU library, title, settings file and state
    // path, and its menus offer no new shortcut and no config change
    @Test
    public void shortcutLaunchUsesItsOwnConfigCpuAndName() throws Exception {
        File config = copyDefaultConfig("dos.bxrc");
        Intent intent = Start.launcherIntent().putExtra("shortcut", true).putExtra("CPU", "486")
                .putExtra("appName", "DOS486").putExtra("cfgFilePath", config.getPath());
        Lbochs activity = Start.launch(intent).get();
        assertArrayEquals(new String[]{"-q", "-f", config.getPath()}, Engine.arguments);
        assertEquals("lbochs486", Engine.library);
        assertEquals("DOS486", activity.appTitle);
        assertEquals(new File(activity.getFilesDir(), "settings_DOS486.dat").getPath(), activity.settings.filePath);
        // The state path is the config's folder plus the app name: for external/dos.bxrc and
        // appName DOS486 it is external/DOS486.
        assertEquals(config.getParent() + "/DOS486", activity.statePath);
        assertFalse(open(activity, 999100).contains(999159));
        assertFalse(open(activity, 999100, 999117, 999118, 999119).contains(999155));
    }

    // An intent launch: resetConfig drops the old settings, workingDirPath and the base
    // medium (vMedia) apply, the media check refuses with its non-cancellable dialog, about shows
    // the intent's text; the advanced menu offers the working directory, "选择当前" saves it
    @Test
    public void intentLaunchWithMediaChecksAndWorkingDirectory() throws Exception {
        File config = copyDefaultConfig("vm.bxrc");
        File work = new File(config.getParentFile(), "work");
        new File(work, "sub").mkdirs();
        new File(work, "BASE.ISO").createNewFile();
        Context app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), "settings_VM.dat").toPath(), "workingDir=/gone/\n".getBytes());
        Intent intent = Start.launcherIntent().putExtra("launched", true).putExtra("appName", "VM")
                .putExtra("cfgFilePath", config.getPath()).putExtra("workingDirPath", work.getPath() + "/")
                .putExtra("resetConfig", true).putExtra("vMedia", "BASE.ISO")
                .putExtra("vMediaChecks", "100,200,BASE").putExtra("about", "VM about");
        Lbochs activity = Start.launch(intent).get();
        assertEquals(work.getPath() + "/", activity.workingDir);
        // With a working directory given, the state path is built from it rather than from the
        // config's folder.
        assertEquals(work.getPath() + "/VM", activity.statePath);
        // The media check reaches the engine as one event: vMedia first, then the comma-separated
        // checks split into words.
        assertTrue(Engine.events.contains("media BASE.ISO 100 200 BASE"));
        // The base medium is written into the config quoted and marked inserted, so the engine
        // sees it at start.
        assertTrue(new String(Files.readAllBytes(config.toPath())).contains("path=\"BASE.ISO\", status=inserted"));
        AlertDialog refused = shown("程序内部错误\n程序无法启动");
        assertFalse(shadowOf(refused).isCancelable());

        open(activity, 999100);
        Start.pick(activity, 999120);
        AlertDialog about = latestAlert();
        assertTrue(shadowOf(about).getTitle().toString().endsWith(" - VM"));
        assertTrue(shadowOf(about).getMessage().toString().contains("VM about"));

        List<Integer> advanced = open(activity, 999100, 999117, 999118);
        assertTrue(advanced.contains(999160));
        assertFalse(advanced.contains(999157));
        Start.pick(activity, 999160);
        choose("sub");
        // The positive button of the chooser that stays open after entering sub confirms the
        // current folder.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The folder is stored with a trailing slash, and setting() reloads the file, so this
        // reads what the app saved.
        assertEquals(work.getPath() + "/sub/", setting(activity, "workingDir"));

        // Closing the non-cancellable refusal is what finishes the activity.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertTrue(activity.isFinishing());
    }

    // The engine's callbacks: a dialog and a toast without trailing newlines, the DNS server
    // of the active network (none without one), the pointer flag reaching the keyboard overlay,
    // 9000 outside picture in picture, 9001 turning the engine's BMP into a PNG, and exit
    @Test
    public void engineCallbacksReachTheActivity() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        JavaInterface.dialogMessage("磁盘错误\n\n");
        Start.settle();
        assertEquals("磁盘错误", shadowOf(latestAlert()).getMessage().toString());
        JavaInterface.toastMessage("已连接\n", 0);
        Start.settle();
        assertEquals("已连接", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getLoopbackAddress());
        // The active network is given a single DNS server, the loopback address, and getDNS
        // answers its host address.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), JavaInterfaceLbochs.getDNS());
        // With no active network info, getDNS answers null instead of a server.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(JavaInterfaceLbochs.getDNS());

        assertFalse(activity.keyboardOverlay.pointerVisible);
        SDLActivityExtItf.setPointerIconVisible(true);
        assertTrue(activity.keyboardOverlay.pointerVisible);

        // Command 9000 counts as handled while the activity is outside picture in picture.
        assertTrue(activity.handleCommand(command(9000)));
        // The engine writes a BMP named after the app's screenshotName setting; command 9001 then
        // turns it into lBochs.png in the same folder and removes the BMP.
        SDLActivityExtItf.takeScreenshot();
        File bmp = new File(Engine.lastScreenshot);
        assertTrue(activity.handleCommand(command(9001)));
        assertFalse(bmp.exists());
        assertTrue(new File(bmp.getParent(), "lBochs.png").isFile());

        SDLActivityExtItf.exit();
        assertTrue(activity.isFinishing());
        // exit both finishes the activity and clears SDL's thread reference.
        assertNull(SDLActivity.mSDLThread);
    }

    // The power submenu: resets, a screenshot as PNG in Pictures (102), suspend saving
    // the state (110 closes the dialog), a new start restoring it with -r (111), and shut down
    @Test
    public void powerSubmenuResetsScreenshotsSuspendsAndShutsDown() throws Exception {
        ActivityController<Lbochs> controller = Start.launch(Start.launcherIntent());
        Lbochs activity = controller.get();
        Engine.events.clear();
        open(activity, 999121);
        Start.pick(activity, 999124);
        open(activity, 999121);
        Start.pick(activity, 999123);
        assertEquals(List.of("soft reset", "hard reset"), Engine.events);
        // Picking an entry closes the option menu, so every pick below reopens it first.
        assertFalse(activity.optionMenu.visible);

        open(activity, 999121);
        Start.pick(activity, 999125);
        assertFalse(new File(Engine.lastScreenshot).exists());
        // The screenshot lands in the public Pictures folder as lBochs_ plus 14 digits; exactly
        // one match means the BMP was converted once and removed.
        File[] pngs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.matches("lBochs_\\d{14}\\.png"));
        assertEquals(1, pngs.length);
        assertTrue(ShadowToast.showedToast("截屏已保存"));

        open(activity, 999121);
        // Suspend makes the engine save its parameters under statePath and send 110, which closes
        // the saving dialog.
        Start.pick(activity, 999122);
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(new File(activity.statePath, "params").isFile());
        assertFalse(saving.isShowing());
        assertNull(activity.restoreDialog);

        // The saved params file makes the next start pass -r with the state path; the engine's 111
        // after restoring leaves no restore dialog open.
        controller.pause().stop().destroy();
        activity = Start.launch(Start.launcherIntent()).get();
        assertArrayEquals(new String[]{"-q", "-f", activity.configPath, "-r", activity.statePath}, Engine.arguments);
        assertNull(activity.restoreDialog);

        open(activity, 999121);
        // The event "user key power" shows that the user_shortcut parameter held "power", the one
        // case in which Engine posts exit, so the activity finishes after settling.
        Start.pick(activity, 999174);
        Start.settle();
        assertTrue(Engine.events.contains("user key power"));
        assertTrue(activity.isFinishing());
    }

    // About names the app, its version and the host's ABI
    @Test
    public void aboutNamesTheHostAbi() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        open(activity, 999100);
        Start.pick(activity, 999120);
        AlertDialog about = latestAlert();
        assertEquals("lBochs 1.0", shadowOf(about).getTitle().toString());
        // Engine.abi answers ARM-64 on an aarch64 JVM and X86-64 otherwise, so this holds on
        // either host.
        assertTrue(shadowOf(about).getMessage().toString().contains("主机处理器的类型: " + Engine.abi()));
    }

    // Boot date/time (UTC, local, then a custom date and time) and the user guide dialog,
    // whose Back steps one page back; a comment after time0 is no part of it
    @Test
    public void advancedMenuSetsBootTimeAndShowsTheGuide() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        // The time setting is moved after rtc_sync and given a trailing "# host clock" comment;
        // the writes checked below must not carry that comment into time0.
        Files.write(new File(activity.configPath).toPath(), configText(activity)
                .replace("time0=local, rtc_sync=1", "rtc_sync=1, time0=utc # host clock").getBytes());
        // Item 1 writes utc and item 0 writes local, and each pick rewrites the config file in
        // place.
        for (int i : new int[]{1, 0}) {
            open(activity, 999100, 999117, 999118);
            Start.pick(activity, 999129);
            if (i == 1) assertEquals("自定义 (...)", latestAlert().getListView().getAdapter().getItem(2));
            shadowOf(latestAlert()).clickOnItem(i);
            assertTrue(configText(activity).contains(i == 1 ? "time0=\"utc\"" : "time0=\"local\""));
        }
        open(activity, 999100, 999117, 999118);
        Start.pick(activity, 999129);
        shadowOf(latestAlert()).clickOnItem(2);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2001, 0, 2) is 2 January 2001.
        date.updateDate(2001, 0, 2);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(3, 4);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // Date and time are combined into one quoted ctime-style value: 2 January 2001 at 03:04
        // becomes "Tue Jan 02 03:04:00 2001".
        assertTrue(configText(activity).contains("time0=\"Tue Jan 02 03:04:00 2001\""));

        open(activity, 999100, 999117, 999118);
        Start.pick(activity, 999157);
        AlertDialog guide = latestAlert();
        assertEquals("使用向导", shadowOf(guide).getTitle().toString());
        assertTrue(guide.isShowing());
        WebView web = (WebView) shadowOf(guide).getView();
        // Three history entries leave the guide two pages from its start, so Back has a page to
        // return to.
        for (String page : new String[]{"guide.html", "a.html", "b.html"})
            shadowOf(web).pushEntryToHistory("file:///android_asset/" + page);
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // One Back press, down and up, goes back exactly one page and leaves the dialog open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(guide.isShowing());
    }

    // The .bxrc chooser saves the picked config for the next start, which runs it
    @Test
    public void changedConfigFileIsUsedAtTheNextStart() throws Exception {
        ActivityController<Lbochs> controller = Start.launch(Start.launcherIntent());
        Lbochs activity = controller.get();
        File other = copyDefaultConfig("other.bxrc");
        // A non-.bxrc file next to the config proves that the chooser filters it out.
        new File(other.getParent(), "notes.txt").createNewFile();
        open(activity, 999100, 999117, 999118, 999119);
        Start.pick(activity, 999155);
        assertFalse(names().contains("notes.txt"));
        choose("other.bxrc");
        assertEquals(other.getPath(), new String(Files.readAllBytes(new File(activity.getFilesDir(), "config.cfg").toPath())));
        controller.pause().stop().destroy();
        Start.launch(Start.launcherIntent());
        assertArrayEquals(new String[]{"-q", "-f", other.getPath()}, Engine.arguments);
    }

    // Error path of the first start: a medium missing at start is switched off with its toast;
    // the default config's relative media are not
    @Test
    public void missingMediumIsSwitchedOffAtStart() throws Exception {
        ActivityController<Lbochs> controller = Start.launch(Start.launcherIntent());
        Lbochs activity = controller.get();
        // The default config's media are relative paths that resolve to installed files, so no
        // switched-off toast appears on the first start.
        for (String toast : toasts()) assertFalse(toast, toast.contains("已关闭"));
        StringBuffer path = new StringBuffer();
        assertTrue(activity.config.readFloppyA(path));
        // resolvePath turns the config's floppy path into a file that can be deleted, so the next
        // start finds the floppy missing.
        assertTrue(new File(activity.resolvePath(path.toString())).delete());
        controller.pause().stop().destroy();
        activity = Start.launch(Start.launcherIntent()).get();
        assertTrue(toasts().contains("无效软盘 - 已关闭"));
        // Only the missing floppy is switched off; the CD-ROM and master disk stay on.
        assertFalse(activity.config.readFloppyA(null));
        assertTrue(activity.config.readCdrom(null));
        assertTrue(activity.config.readMasterDisk(null, null, null));
    }

    // A copy of the default config asset in the external files folder
    static File copyDefaultConfig(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), name);
        try (InputStream in = app.getAssets().open("lbochs.bxrc")) {
            // REPLACE_EXISTING lets tests reuse a name even when earlier runs left the file in
            // place.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    // Opens the option menu, taps the given rows and answers the ids of the level shown
    static List<Integer> open(Lbochs activity, int... ids) {
        // Start.menu opens the menu and taps each id in turn; the items afterwards are those of
        // the last level reached.
        Start.menu(activity, ids);
        List<Integer> shown = new ArrayList<>();
        for (app.dialog.OptionMenu.OptionItem item : activity.optionMenu.items) shown.add(item.id);
        return shown;
    }

    static AlertDialog latestAlert() {
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog shown(String message) {
        // This searches every shown dialog, not just the latest, and String.valueOf turns a
        // missing message into "null" so equals never throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                return (AlertDialog) dialog;
        // Failing with the message text shows which dialog never appeared.
        throw new AssertionError("no dialog: " + message);
    }

    // The names a file chooser lists
    static List<String> names() {
        List<String> names = new ArrayList<>();
        // The chooser's adapter items are FileEntry objects, whose name is the text listed.
        android.widget.Adapter adapter = shadowOf(latestAlert()).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((FileChooserDialog.FileEntry) adapter.getItem(i)).name);
        return names;
    }

    // The user taps this entry of the file chooser shown
    static void choose(String name) {
        // The entry is tapped by its position in the listed names.
        shadowOf(latestAlert()).clickOnItem(names().indexOf(name));
        Start.settle();
    }

    static Message command(int number) {
        Message msg = new Message();
        // handleCommand reads the command number from arg1.
        msg.arg1 = number;
        return msg;
    }

    static String setting(Lbochs activity, String key) {
        SettingsStore settings = activity.settings;
        // The file is reloaded so values the app has written since launch are seen.
        settings.reload();
        return settings.properties.getProperty(key);
    }

    static String configText(Lbochs activity) throws Exception {
        return new String(Files.readAllBytes(new File(activity.configPath).toPath()));
    }

    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            texts.add(Start.text(toast));
        return texts;
    }
}
