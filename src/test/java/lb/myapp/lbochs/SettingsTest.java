/*
 * Robolectric tests for the settings menu: keyboard and notification options, the virtual config
 * values (threads, IPS, RAM, clock) and the hardware levels (CPU, BIOS, video, sound, network,
 * mouse). Each test launches through Start, opens the menu with Start.menu and moves on with
 * Start.pick, and answers the list, slider and input dialogs with the helpers. Results are checked
 * in three places: the saved app settings, which are reloaded before each read; Engine.settings
 * and Engine.params; and single lines of the config file. Some tests edit the config on disk and
 * launch again, so that the start-up reading of the config is tested.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Toast;

import app.dialog.FileChooserDialog;

import engine.Engine;
import engine.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static String config(Lbochs activity) throws Exception {
        // The file is read again on every call, so each check sees what the last action wrote.
        return new String(Files.readAllBytes(new File(activity.configPath).toPath()), "UTF-8");
    }

    // The config line of this key, or null without one
    static String line(Lbochs activity, String key) throws Exception {
        // A line matches only when the key is followed right away by a colon, so "vga" does not
        // match "vgaromimage:" and a commented "#sb16:" line is never returned.
        for (String line : config(activity).split("\n"))
            if (line.startsWith(key + ":")) return line;
        // The first matching line wins; with no match the result is null, which the "removed"
        // checks rely on.
        return null;
    }

    static String setting(Lbochs activity, String key) {
        // Reloading first reads what the menu saved to storage, not values still held in memory.
        activity.settings.reload();
        return activity.settings.properties.getProperty(key);
    }


    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Taps the row of the latest list dialog that shows this text
    static void choose(String text) {
        // The items are compared by their string form, so this works for the plain text rows of
        // any list dialog.
        ListAdapter list = dialog().getListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++)
            if (String.valueOf(list.getItem(i)).equals(text)) {
                shadowOf(dialog()).clickOnItem(i);
                Start.settle();
                return;
            }
        // Unlike the file chooser helper in the Drives tests, a missing row fails the test here at
        // once.
        throw new AssertionError("no row " + text);
    }

    static void slide(int progress) {
        AlertDialog bar = dialog();
        ((SeekBar) ((ViewGroup) shadowOf(bar).getView()).getChildAt(0)).setProgress(progress);
        bar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
    }

    static AlertDialog type(String text) {
        AlertDialog input = dialog();
        ((EditText) shadowOf(input).getView()).setText(text);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The input dialog is returned so callers can check that a refused value leaves it
        // showing.
        return input;
    }

    // Keyboard submenu: PC keyboard off, fast keyboard (Back then toggles the keyboard
    // instead of the menu), full keypad, mixer volume and 4:3, each saved and handed to the engine
    @Test
    public void keyboardSubmenuSavesAndAppliesItsOptions() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        // The last row turns the PC keyboard off; the toast, the saved setting and the hidden
        // overlay all have to agree.
        Start.menu(activity, 999100, 999164, 999104);
        assertEquals("电脑样式键盘 已关闭", Start.text(ShadowToast.getLatestToast()));
        assertEquals("false", setting(activity, "useQwerty"));
        assertEquals(View.GONE, activity.keyboardOverlay.keyboardView.getVisibility());
        Start.pick(activity, 999164, 999106);
        assertEquals("true", setting(activity, "fastKeybLand"));
        Start.pick(activity, 999164, 999105);
        // The full keypad goes to the engine as defaultKeypad and is saved as fullKeypad; the two
        // names differ.
        assertEquals(true, Engine.settings.get("defaultKeypad"));
        assertEquals("true", setting(activity, "fullKeypad"));
        Start.pick(activity, 999164, 999172);
        assertEquals(false, Engine.settings.get("screenAR43"));
        assertEquals("false", setting(activity, "fixAr43"));
        Start.pick(activity, 999164, 999170);
        // Progress 5 must map to volume 80 in both the engine and the saved setting.
        slide(5);
        assertEquals(80, Engine.settings.get("sdlMixerVolume"));
        assertEquals("80", setting(activity, "sdlMixerVolume"));

        activity.onBackPressed();
        Start.settle();
        // onBackPressed first leaves the menu; the raw Back key then goes through
        // dispatchKeyEvent, where the fast keyboard setting decides what happens, and the menu has
        // to stay hidden.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.settle();
        assertFalse(activity.optionMenu.visible);
    }

    // Notification submenu: notifications, status bar, IPS and IPS percent toggled, saved
    // and applied; a valid user key is stored in the config, set in the engine and sent
    @Test
    public void notificationSubmenuTogglesAndSendsTheUserKey() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        // The starting flags are kept because each row toggles them; the checks below compare with
        // the inverse and do not assume a default.
        boolean screen = Engine.showScreen, ips = Engine.showIps, perc = Engine.showIpsPerc;
        Start.menu(activity, 999100, 999164, 999165, 999133);
        assertEquals("false", setting(activity, "useNotification"));
        Start.pick(activity, 999165, 999101);
        assertEquals(!screen, Engine.showScreen);
        assertEquals("false", setting(activity, "showSB"));
        Start.pick(activity, 999165, 999102);
        assertEquals(!ips, Engine.showIps);
        assertEquals("false", setting(activity, "showIPS"));
        Start.pick(activity, 999165, 999103);
        assertEquals(!perc, Engine.showIpsPerc);
        // The IPS percent choice is stored as an option on the display_library line, not in the
        // app settings.
        assertTrue(line(activity, "display_library").contains("ipsperc"));

        Engine.events.clear();
        Start.pick(activity, 999165, 999158);
        // The user key row closes the menu before it asks for the key.
        assertFalse(activity.optionMenu.visible);
        type("ctrl-alt-f1");
        assertTrue(line(activity, "keyboard").contains("user_shortcut=ctrl-alt-f1"));
        assertEquals("ctrl-alt-f1", Engine.params.get("keyboard_mouse.keyboard.user_shortcut"));
        // A valid key is written to the config, set in the engine and sent once.
        assertEquals(Arrays.asList("user key ctrl-alt-f1"), Engine.events);
    }

    // Virtual config: thread mode, CPU IPS, guest RAM and clock sync written to the config;
    // the sync is found after rtc_sync too
    @Test
    public void virtualConfigWritesTheConfig() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999117, 999132);
        // The thread mode row writes options="mt" on the display_library line.
        assertTrue(line(activity, "display_library").contains("options=\"mt\""));
        Start.pick(activity, 999117, 999127);
        type("100");
        // The typed number is in millions, so 100 is written as ips=100M.
        assertTrue(line(activity, "cpu").contains("ips=100M"));
        Start.pick(activity, 999117, 999130);
        type("256");
        // The regex allows an optional space after each colon and comma, because the writer spaces
        // lines unevenly.
        assertTrue(line(activity, "memory").matches("memory: ?guest=256, ?host=256"));
        Files.write(new File(activity.configPath).toPath(), config(activity).replace(
                "sync=realtime, time0=local, rtc_sync=1", "time0=local, rtc_sync=1, sync=realtime").getBytes("UTF-8"));
        Start.pick(activity, 999117, 999128);
        // Before choosing, sync is moved after rtc_sync, so the writer has to find sync anywhere
        // on the clock line.
        choose("低速");
        assertTrue(line(activity, "clock").contains("sync=slowdown"));
        // Choosing slowdown drops rtc_sync from the clock line as well.
        assertFalse(line(activity, "clock").contains("rtc_sync"));
        assertTrue(activity.configChanged);
    }

    // A user key with an unknown key and a RAM size over the 64-bit host's 4096 MB are
    // refused with a red toast, and the dialog shows again with the text kept
    @Test
    public void badUserKeyAndRamSizeAreRefused() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999164, 999165, 999158);
        AlertDialog input = type("ctrl-x");
        Toast toast = ShadowToast.getLatestToast();
        // An unknown key name is named in the toast; the dialog stays open with the typed text,
        // and the config keeps ctrl-alt-del.
        assertEquals("指令错误: x", ShadowToast.getTextOfLatestToast());
        // The toast background is a ColorDrawable, which is how the red colour is checked.
        assertEquals(Color.RED, ((ColorDrawable) toast.getView().getBackground()).getColor());
        assertTrue(input.isShowing());
        assertEquals("ctrl-x", ((EditText) shadowOf(input).getView()).getText().toString());
        assertTrue(line(activity, "keyboard").contains("user_shortcut=ctrl-alt-del"));

        Start.menu(activity, 999100, 999117, 999130);
        // 4097 is one above the 4096 MB limit, so the toast gives the range and guest=64 stays.
        input = type("4097");
        assertEquals("值必须要 >=1 并且 <=4096", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        assertTrue(line(activity, "memory").contains("guest=64"));
    }

    // A clock sync that the menu does not offer is replaced at start by its third choice
    @Test
    public void unknownClockSyncIsReplacedAtStart() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        File file = new File(activity.configPath);
        // sync=none is written straight into the file and rtc_sync is dropped, giving a value the
        // menu does not offer.
        Files.write(file.toPath(), config(activity).replace("clock: sync=realtime, time0=local, rtc_sync=1",
                "clock: sync=none, time0=local").getBytes("UTF-8"));
        activity = Start.launch(Start.launcherIntent()).get();
        // The next start replaces the value with option index 2 and writes the whole clock line
        // back in full.
        assertEquals(activity.timeSyncOptions[2], activity.config.getClockSync());
        assertTrue(line(activity, "clock").matches("clock: ?sync=realtime, ?time0=local, ?rtc_sync=1"));
    }

    // CPU: a slow model on one core shows the quantum; a new level is saved with its default
    // model; a multi-core model brings the quantum; CPUID limit
    @Test
    public void hardwareCpuLevelModelQuantumAndCpuid() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Files.write(new File(activity.configPath).toPath(),
                config(activity).replace("model=p2_klamath, count=1,", "model=atom_n270,").getBytes("UTF-8"));
        activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999117, 999134, 999136);
        assertTrue(activity.optionMenu.items.stream().anyMatch(i -> i.id == 999173));
        Start.pick(activity, 999138);
        choose("686X64");
        assertEquals("686X64", setting(activity, "cpu"));
        // A new level is saved to the settings, and its default model is written at once.
        assertTrue(line(activity, "cpu").contains("model=p4_prescott_celeron_336"));
        assertEquals("处理器将更改等级为 686X64 于下一次启动软件生效.", Start.text(ShadowToast.getLatestToast()));
        // The new level's default model has no quantum, so its row is gone.
        assertFalse(activity.optionMenu.items.stream().anyMatch(i -> i.id == 999173));
        Start.pick(activity, 999139);
        choose("Core I5 520M");
        assertTrue(line(activity, "cpu").contains("model=corei5_arrandale_m520"));
        // The Core i5 model writes a multi-core count, and that brings the quantum row back.
        assertTrue(line(activity, "cpu").contains("count=1:2:2"));
        Start.pick(activity, 999173);
        slide(7);
        // Progress 7 must give quantum=8.
        assertTrue(line(activity, "cpu").contains("quantum=8"));
        Start.menu(activity, 999100, 999117, 999134, 999136, 999140);
        // This row opens no dialog and only toggles cpuid_limit_winnt.
        assertTrue(line(activity, "cpu").contains("cpuid_limit_winnt=1"));
    }

    // BIOS: a listed BIOS, and a VGA BIOS picked as a custom file in the working directory
    @Test
    public void hardwareBiosListedAndCustomFile() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999117, 999134, 999137, 999141);
        choose("SEABIOS 1.7.5");
        assertEquals("romimage: file=$BXSHARE/bios/bios.bin-1.7.5".replace(" ", ""),
                line(activity, "romimage").replace(" ", ""));
        File rom = new File(activity.workingDir, "MY.ROM");
        Files.write(rom.toPath(), new byte[16]);
        Start.pick(activity, 999137, 999142);
        choose("自定义 (...)");
        AlertDialog chooser = dialog();
        ListAdapter files = chooser.getListView().getAdapter();
        for (int i = 0; i < files.getCount(); i++)
            if (((FileChooserDialog.FileEntry) files.getItem(i)).name.equals("MY.ROM")) shadowOf(chooser).clickOnItem(i);
        Start.settle();
        assertEquals("vgaromimage:file=MY.ROM", line(activity, "vgaromimage").replace(" ", ""));
    }

    // Video: card, refresh rate (engine and config), realtime refresh, PCI slot, Voodoo and
    // its model
    @Test
    public void hardwareVideoSettings() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999117, 999134, 999145, 999146);
        choose("VESA VBE");
        assertTrue(line(activity, "vga").contains("extension=vbe"));
        // Picking VESA VBE also puts the card in PCI slot 1.
        assertTrue(line(activity, "pci").contains("slot1=pcivga"));
        Start.pick(activity, 999147);
        slide(20);
        // Progress 20 must give 25 for the update frequency, in the engine and in the config.
        assertEquals(25, Engine.params.get("display.vga_update_frequency"));
        assertTrue(line(activity, "vga").contains("update_freq=25"));
        Start.pick(activity, 999145, 999148);
        assertTrue(line(activity, "vga").contains("realtime=0"));
        Start.pick(activity, 999145, 999149);
        // The PCI slot row removes slot1 from the pci line again.
        assertFalse(line(activity, "pci").contains("slot1"));
        Start.pick(activity, 999145, 999167, 999168);
        choose("voodoo2");
        // Choosing a Voodoo model also enables its plugin.
        assertTrue(line(activity, "plugin_ctrl").contains("voodoo=1"));
        assertTrue(line(activity, "voodoo").contains("model=voodoo2"));
    }

    // Sound: SB16 DMA timer and dynamic timer (engine and config), speaker off, and "NONE"
    // removes the SB16 even with a comment line in the config
    @Test
    public void hardwareSoundSettings() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999117, 999134, 999150, 999152);
        slide(4);
        // Progress 4 is expected to give a 500000 DMA timer, which the config writes as 500K.
        assertEquals(500000, Engine.params.get("sound.sb16.dmatimer"));
        assertTrue(line(activity, "sb16").contains("dmatimer=500K"));
        Start.pick(activity, 999150, 999166);
        assertEquals(true, Engine.params.get("sound.sb16.dmadyn"));
        assertTrue(line(activity, "sb16").contains("dmadyn=1"));
        Start.pick(activity, 999150, 999153);
        assertTrue(line(activity, "plugin_ctrl").contains("speaker=0"));
        // Turning the speaker off is written as speaker=0 in plugin_ctrl and leaves no speaker
        // line.
        assertNull(line(activity, "speaker"));
        // A comment line added at the top must not stop the SB16 from being removed.
        Files.write(new File(activity.configPath).toPath(), ("# my sound\n" + config(activity)).getBytes("UTF-8"));
        Start.pick(activity, 999150, 999151);
        choose("NONE");
        assertNull(line(activity, "sb16"));
        assertFalse(line(activity, "plugin_ctrl").contains("sb16"));
        // With no SB16, its DMA timer row disappears from the menu.
        assertFalse(activity.optionMenu.items.stream().anyMatch(i -> i.id == 999152));
    }

    // Network and input: host network off, network card (its entry after pci), mouse type
    @Test
    public void hardwareNetworkAndMouse() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999117, 999134, 999161, 999163);
        // Host network off is written as ethmod=vnet on the ne2k line.
        assertTrue(line(activity, "ne2k").contains("ethmod=vnet"));
        Start.pick(activity, 999161, 999162);
        choose("E1000 (PCI)");
        assertNull(line(activity, "ne2k"));
        assertTrue(line(activity, "e1000").contains("enabled=1"));
        // Switching to E1000 removes the ne2k line and writes the e1000 line directly after the
        // pci line.
        assertTrue(config(activity).contains(line(activity, "pci") + "\ne1000:"));
        assertTrue(line(activity, "plugin_ctrl").contains("e1000=1"));
        Start.menu(activity, 999100, 999117, 999134, 999135, 999143);
        choose("Serial");
        assertTrue(line(activity, "mouse").contains("type=serial"));
        // A serial mouse also needs com1 in mouse mode.
        assertTrue(line(activity, "com1").contains("mode=mouse"));
    }
}
