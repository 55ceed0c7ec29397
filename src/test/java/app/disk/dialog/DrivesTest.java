/*
 * Robolectric tests that drive the Drives part of the menu: each test launches the activity
 * through Start, taps menu rows by id, fills in the dialog shown last and presses OK. It then
 * checks up to three results: values in Engine.params, lines in the config file at a.configPath,
 * and the latest toast. The helpers keep no state of their own and find their dialog through
 * Robolectric's "latest dialog" shadows. Each one must therefore be called right after the step
 * that shows its dialog, and after any click Start.settle runs the queued UI work before anything
 * is asserted.
 */
package app.disk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.FileListAdapter;

import engine.Engine;
import engine.Start;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrivesTest {
    static Lbochs start() throws InterruptedException {
        // Blocks until the launcher intent has started the activity and hands back that instance;
        // every test starts from a fresh launch.
        return Start.launch(Start.launcherIntent()).get();
    }

    // Opens the menu at its main level and taps the rows; returns the dialog shown last
    static Dialog open(Lbochs a, int... ids) {
        Start.menu(a, ids);
        // Only the dialog shown last is returned, so when the rows open no dialog this may be a
        // dialog from an earlier step.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Settling after the click lets the listener's posted work, such as closing the dialog or
        // showing a toast, happen before the caller asserts.
        Start.settle();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    // Taps the entry with this name in the file chooser shown last
    static void choose(String name) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser's list is backed by a FileListAdapter, whose items carry the shown file
        // name.
        FileListAdapter list = (FileListAdapter) chooser.getListView().getAdapter();
        // Every entry with a matching name is clicked and the loop does not stop early; when no
        // name matches nothing is clicked and the test fails at a later assertion.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItem(i).name.equals(name)) shadowOf(chooser).clickOnItem(i);
        Start.settle();
    }

    // Waits until the bximage run is over and its result shown
    static void awaitRun(Lbochs a) throws InterruptedException {
        // The run ends when the activity clears progressDialog; 1500 rounds of 20 ms allow about
        // 30 seconds, and settling on each round lets the finishing UI work run.
        for (int i = 0; i < 1500 && a.progressDialog != null; i++) {
            Thread.sleep(20);
            Start.settle();
        }
        assertNull(a.progressDialog);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // The config file without its spaces, which the config writer sets unevenly
    static String config(Lbochs a) throws Exception {
        // Comparing without spaces lets one expected string match "a: b" as well as "a:b".
        return read(new File(a.configPath)).replace(" ", "");
    }

    static void writeConfig(Lbochs a, String text) throws Exception {
        Files.write(new File(a.configPath).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // Boot order: the ticked devices are written in the fixed order floppy, cdrom, disk
    @Test
    public void bootOrderKeepsTheFixedOrder() throws Exception {
        Lbochs a = start();
        // Menu row ids tapped in order; the last one opens the boot order list, whose items 0, 1
        // and 2 are the three devices.
        open(a, 999100, 999107, 999131);
        AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
        // all three start ticked: untick them, then tick disk before floppy
        for (int i : new int[]{0, 1, 2, 2, 0}) shadowOf(order).clickOnItem(i);
        order.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The order of the taps (disk before floppy) must not change the written order, so the
        // expected line lists floppy first and leaves out the unticked device.
        assertTrue(config(a), config(a).contains("\nboot:floppy,disk\n"));
    }

    // Floppy: browse picks an image and its type by size; OK applies path, type, read-only
    // and status to the engine and the config and shows the Drives level again; clear and eject
    @Test
    public void floppyDialogAppliesToEngineAndConfig() throws Exception {
        Lbochs a = start();
        // 737280 bytes is 720 × 1024, so the browse step should pick the 720k type for this image,
        // as the config line below shows.
        Files.write(new File(a.resolvePath("small.img")).toPath(), new byte[737280]);
        Dialog d = open(a, 999100, 999107, 999109);
        assertEquals("FREEDOS.FD", text(d, R.id.floppyPath));
        click(d, R.id.floppyDialogSearch);
        choose("small.img");
        click(d, R.id.floppyReadonly);
        click(d, R.id.dialogOk);
        assertFalse(d.isShowing());
        assertEquals("small.img", Engine.params.get("floppy.0.path"));
        // The engine type value is checked exactly as the dialog stores it for the 720k choice.
        assertEquals(14, Engine.params.get("floppy.0.type"));
        assertEquals(true, Engine.params.get("floppy.0.readonly"));
        assertEquals(1, Engine.params.get("floppy.0.status"));
        // The config holds the same state as the engine: size keyword, quoted path, status and
        // write protection.
        assertTrue(config(a), config(a).contains("\nfloppya:720k=\"small.img\",status=inserted,write_protected=1\n"));

        // Start.pick taps a row of the menu that is still open, so this works only because OK
        // brought the Drives level back.
        Start.pick(a, 999109);
        d = ShadowDialog.getLatestDialog();
        // Reopening the dialog shows the type that was saved before.
        assertTrue(((CompoundButton) d.findViewById(R.id.floppy720)).isChecked());
        click(d, R.id.floppyDialogClearPath);
        click(d, R.id.floppyEjected);
        click(d, R.id.dialogOk);
        // Ejecting sets the status to 0; the read-only flag stays, so write_protected=1 remains in
        // the config line.
        assertEquals(0, Engine.params.get("floppy.0.status"));
        assertTrue(config(a), config(a).contains("\nfloppya:720k=,status=ejected,write_protected=1\n"));
    }

    // CD-ROM: browse, OK applies path and status to the engine's first CD-ROM and the
    // config; clear and eject. An engine started without a CD-ROM only says so.
    @Test
    public void cdromDialogAppliesToEngineAndConfig() throws Exception {
        Lbochs a = start();
        // 32768 bytes is sixteen 2048-byte sectors; the content does not matter, only that the
        // chooser lists the file.
        Files.write(new File(a.resolvePath("other.iso")).toPath(), new byte[32768]);
        Dialog d = open(a, 999100, 999107, 999110);
        click(d, R.id.cdromDialogSearch);
        choose("other.iso");
        click(d, R.id.dialogOk);
        // The CD-ROM is the master device on the second ATA channel, so its engine keys are
        // ata.1.master.*.
        assertEquals("other.iso", Engine.params.get("ata.1.master.path"));
        assertEquals(1, Engine.params.get("ata.1.master.status"));
        assertTrue(config(a), config(a).contains("\nata1-master:type=cdrom,path=\"other.iso\",status=inserted\n"));

        Start.pick(a, 999110);
        d = ShadowDialog.getLatestDialog();
        click(d, R.id.cdromDialogClearPath);
        click(d, R.id.cdromEjected);
        click(d, R.id.dialogOk);
        assertEquals(0, Engine.params.get("ata.1.master.status"));
        assertTrue(config(a), config(a).contains("\nata1-master:type=cdrom,path=,status=ejected\n"));

        // a new start on a config without the CD-ROM; the user then adds it back in the config
        // (menu entry enabled), but the running engine has none until a restart
        String withCdrom = read(new File(a.configPath));
        // Removing every ata1-master line leaves the config without a CD-ROM for the next launch.
        writeConfig(a, withCdrom.replaceAll("ata1-master:.*\n", ""));
        // The relaunch reads the trimmed config, so this engine has no CD-ROM.
        a = start();
        // Putting the line back only changes the file, which enables the menu entry while the
        // running engine still has no CD-ROM.
        writeConfig(a, withCdrom);
        open(a, 999100, 999107, 999110);
        // The dialog is not opened; only this toast is shown.
        assertEquals("No CDROM configured", toast());
    }

    // Create floppy: bximage makes a 1.44M image while the progress shows, then the done
    // text; the dialog stays open
    @Test
    public void createFloppyRunsBximage() throws Exception {
        Lbochs a = start();
        Dialog d = open(a, 999100, 999107, 999113);
        assertEquals("floppy.fd", text(d, R.id.floppyPath));
        click(d, R.id.dialogOk);
        // The progress dialog has to appear while bximage runs, before awaitRun waits for it to
        // close.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(p -> p instanceof ProgressDialog));
        awaitRun(a);
        assertEquals("软盘已创建", toast());
        // 1474560 bytes is 1440 × 1024, a full 1.44M floppy.
        assertEquals(1474560, new File(a.resolvePath("floppy.fd")).length());
        assertTrue(d.isShowing());
    }

    // Master and second disk dialogs (path, format, geometry, enabled) and the shared
    // folder write their config lines; the image of the other disk and an empty folder name
    // are refused; an old commented shared folder line is passed over
    @Test
    public void diskDialogsWriteTheConfig() throws Exception {
        Lbochs a = start();
        Files.write(new File(a.resolvePath("second.img")).toPath(), new byte[512]);
        new File(a.resolvePath("share")).mkdir();
        // a second disk, disabled, as the config editor adds it
        writeConfig(a, read(new File(a.configPath)).replace("boot:", "#ata1-slave: type=disk, mode=flat\nboot:"));
        // The last row here opens the second-disk dialog, whose path starts empty because the
        // added line has no path.
        Dialog d = open(a, 999100, 999107, 999108, 999112);
        assertEquals("", text(d, R.id.hdPath));
        click(d, R.id.hdDialogSearch);
        choose("second.img");
        assertTrue(((CompoundButton) d.findViewById(R.id.hdFlat)).isChecked());
        // Ticking enabled turns the commented ata1-slave line into an active one.
        click(d, R.id.hdEnabled);
        click(d, R.id.hdGeometry);
        // Item 0 of the geometry list opens a number input, and the "20" typed there becomes
        // cylinders=20.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("20");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The positive button of the geometry list confirms the values entered, after the input
        // dialog has closed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        click(d, R.id.dialogOk);
        // Only the geometry value that was set is written: cylinders=20 with no heads or spt.
        assertTrue(config(a), config(a).contains("\nata1-slave:type=disk,mode=flat,path=\"second.img\",cylinders=20\n"));
        assertTrue(a.configChanged);

        // the Disk level is shown again
        Start.pick(a, 999111);
        d = ShadowDialog.getLatestDialog();
        // The master disk dialog shows the disk from the default config.
        assertEquals("LBOCHS.HD", text(d, R.id.hdPath));
        type(d, R.id.hdPath, "second.img");
        click(d, R.id.dialogOk);
        // The path of the other disk is refused with this toast, which carries the resolved full
        // path, and the dialog stays open so the path can be typed again.
        assertEquals("磁盘已准备:\n" + a.resolvePath("second.img"), toast());
        type(d, R.id.hdPath, "LBOCHS.HD");
        click(d, R.id.hdGrowing);
        click(d, R.id.hdDisabled);
        click(d, R.id.dialogOk);
        // Choosing disabled keeps the line but writes it as a comment with a leading #, so the
        // mode change is saved without an active master disk.
        assertTrue(config(a), config(a).contains("\n#ata0-master:type=disk,path=\"LBOCHS.HD\",mode=growing\n"));

        // A commented ata0-slave vvfat line is put just before the real one, so the shared folder
        // dialog has to pass over it and read DISKFAT from the active line.
        writeConfig(a, read(new File(a.configPath)).replace("ata0-slave:", "#ata0-slave: type=disk, path=\"OLD\", mode=vvfat\nata0-slave:"));
        Start.pick(a, 999116);
        d = ShadowDialog.getLatestDialog();
        assertEquals("DISKFAT", text(d, R.id.dirPath));
        click(d, R.id.dirDialogClearPath);
        click(d, R.id.dialogOk);
        // An empty folder name is refused with a toast and nothing is written.
        assertEquals("目录名为空", toast());
        click(d, R.id.dirDialogSearch);
        // ".." moves the chooser up a level; the folder made beside the images is then picked, and
        // the positive button accepts the folder.
        choose("..");
        choose("share");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        click(d, R.id.dialogOk);
        assertTrue(config(a), config(a).contains("\nata0-slave:type=disk,path=\"share\",mode=vvfat\n"));
    }

    // Create blank disk and convert run bximage: a bad size shows bximage's error, a flat
    // 10M image is made, an existing name is refused before bximage runs; convert refuses a
    // mounted disk and makes the image in the chosen format
    @Test
    public void createAndConvertDiskRunBximage() throws Exception {
        // a device with 4 GB: conversion is offered only above 1 GB
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 × 1024³ bytes, above the 1 GB that conversion needs.
        memory.totalMem = 4L << 30;
        // The memory info has to be set before start(), so the menu is built with convert offered.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Lbochs a = start();
        Dialog d = open(a, 999100, 999107, 999108, 999114);
        type(d, R.id.hdSize, "5");
        click(d, R.id.dialogOk);
        awaitRun(a);
        // With size 5, bximage itself fails, and its message, which contains "out of range", is
        // passed on in the toast without any file being made.
        assertTrue(toast(), toast().contains("out of range"));
        File disk = new File(a.resolvePath("disk.hd"));
        assertFalse(disk.exists());
        type(d, R.id.hdSize, "10");
        click(d, R.id.dialogOk);
        awaitRun(a);
        assertEquals("硬盘已创建", toast());
        // 10321920 bytes is 20160 sectors of 512 bytes, a little less than the 10 × 1024 × 1024 =
        // 10485760 asked for.
        assertEquals(10321920, disk.length());
        click(d, R.id.dialogOk);
        assertNull(a.progressDialog);
        // A second OK with the same name is refused before bximage starts: no progress dialog is
        // made and the toast names the existing file.
        assertEquals("文件已存在:\n" + disk, toast());

        d = open(a, 999100, 999107, 999108, 999115);
        click(d, R.id.sourceHdDialogSearch);
        choose("LBOCHS.HD");
        // The disk the running engine uses is refused as a source with this toast.
        assertEquals("Sorry, disk is mounted:\n" + a.resolvePath("LBOCHS.HD"), toast());
        click(d, R.id.sourceHdDialogSearch);
        choose("disk.hd");
        // The target name is "new_" plus the source name, and choosing the VHD format swaps its
        // extension to .vhd.
        assertEquals("new_disk.hd", text(d, R.id.destHdName));
        click(d, R.id.hdVpc);
        assertEquals("new_disk.vhd", text(d, R.id.destHdName));
        click(d, R.id.dialogOk);
        awaitRun(a);
        assertEquals("转换终止", toast());
        byte[] vhd = Files.readAllBytes(new File(a.resolvePath("new_disk.vhd")).toPath());
        // The first eight bytes of the written file must be the VHD cookie "conectix".
        assertEquals("conectix", new String(vhd, 0, 8, StandardCharsets.US_ASCII));
    }

    // Create shortcut: the config is copied, a pinned shortcut carries CPU, config, name;
    // its launch runs that config on that CPU's library
    @Test
    public void shortcutLaunchesWithItsOwnConfigAndCpu() throws Exception {
        Lbochs a = start();
        Dialog d = open(a, 999100, 999159);
        type(d, R.id.diagScName, "DOS");
        type(d, R.id.diagScConfigFile, "dos.bxrc");
        click(d, R.id.diagScCheckCopy);
        click(d, R.id.rb486);
        click(d, R.id.diagScButCreateSC);
        assertFalse(d.isShowing());
        // Robolectric's ShortcutManager keeps the pinned shortcut, so its intent extras can be
        // read back.
        Intent shortcut = a.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals("486", shortcut.getStringExtra("CPU"));
        assertEquals("DOS", shortcut.getStringExtra("appName"));
        assertTrue(shortcut.getBooleanExtra("shortcut", false));
        File copy = new File(shortcut.getStringExtra("cfgFilePath"));
        // Ticking copy writes the current config to a new file in configDir under the typed name,
        // and the shortcut points at that copy.
        assertEquals(new File(a.configDir, "dos.bxrc"), copy);
        assertTrue(read(copy).contains("floppya: 1_44=\"FREEDOS.FD\""));

        Start.launch(shortcut);
        // A shortcut launch passes the copied config as the engine's third argument and loads the
        // library for the chosen CPU.
        assertEquals(copy, new File(Engine.arguments[2]));
        assertEquals("lbochs486", Engine.library);
    }
}
