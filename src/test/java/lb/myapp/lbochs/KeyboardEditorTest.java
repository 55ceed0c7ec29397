/*
 * Robolectric tests for the on-screen PC keyboard, the config text editor, the keep-alive service
 * and the keyboard delay setting. Each test launches the activity through Start and then drives it
 * with direct calls, menu row ids or lifecycle steps. Results are read from the Engine test hooks
 * (events, params, capsLock), from the config file and from the latest toast. EditConfig runs as
 * its own activity, built from the intent that the menu started.
 */
package lb.myapp.lbochs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.overlay.KeyboardOverlay;

import engine.Engine;
import engine.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardEditorTest {
    /**
     * Reads the whole file as UTF-8 so it can be compared with the editor text or searched.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    // In keyboard mode the PC keyboard shows in portrait after start; its keys reach the
    // engine down and up, Shift in TRANS mode is let go after the next key, Caps Lock lights up
    @Test
    public void pcKeyboardSendsKeysToTheEngine() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        KeyboardOverlay keyboard = activity.keyboardOverlay;
        // With the default settings the keyboard overlay is visible right after the launch.
        assertEquals(View.VISIBLE, keyboard.keyboardView.getVisibility());
        // Clearing the log first means the assertion below sees only the key events of this test.
        Engine.events.clear();
        keyboard.onKey(KeyEvent.KEYCODE_A, null);
        keyboard.onKey(KeyboardOverlay.MODE_KEY, null);
        keyboard.onKey(KeyEvent.KEYCODE_SHIFT_LEFT, null);
        assertTrue(keyboard.shiftLeft);
        keyboard.onKey(KeyEvent.KEYCODE_B, null);
        assertFalse(keyboard.shiftLeft);
        // The events carry Android key codes (A is 29, B is 30, left Shift is 59): A goes down and
        // up at once, MODE_KEY sends nothing, Shift is held down, B goes down and up, and only
        // then is Shift released.
        assertEquals(Arrays.asList("down 29", "up 29", "down 59", "down 30", "up 30", "up 59"), Engine.events);
        keyboard.onKey(KeyEvent.KEYCODE_CAPS_LOCK, null);
        assertTrue(keyboard.capsLock);
        // Caps Lock lights up on the overlay and is also passed on to the engine.
        assertTrue(Engine.capsLock);
        // the keyboard item of the menu hides it
        Start.menu(activity, 999900);
        assertEquals(View.GONE, keyboard.keyboardView.getVisibility());
    }

    // The editor saves the config text and marks the config changed; help shows bxrc.txt
    @Test
    public void editorSavesTheConfigAndHelpShowsTheHelpFile() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        // The last row starts the config editor through an intent instead of showing a dialog.
        Start.menu(activity, 999100, 999117, 999118, 999119, 999154);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent captured from the application is replayed into a built EditConfig, because
        // Robolectric does not start it by itself.
        EditConfig editor = Robolectric.buildActivity(EditConfig.class, intent).setup().get();
        EditText content = editor.findViewById(R.id.editCfgContent);
        // The editor opens with the file's exact content.
        assertEquals(read(new File(activity.configPath)), content.getText().toString());
        content.setText("memory: guest=32, host=32\n");
        editor.findViewById(R.id.editCfgSave).performClick();
        Start.settle();
        // Saving overwrites the whole file with the editor text, with nothing merged.
        assertEquals("memory: guest=32, host=32\n", read(new File(activity.configPath)));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // The save is also reported back to the main activity by setting configChanged.
        assertTrue(activity.configChanged);

        // the menu stayed open, back at the virtual config level
        Start.pick(activity, 999118, 999119, 999156);
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EditConfig help = Robolectric.buildActivity(EditConfig.class, intent).setup().get();
        // The help view shows bxrc.txt from the app's files directory, unchanged.
        assertEquals(read(new File(activity.getFilesDir(), "bxrc.txt")),
                ((TextView) help.findViewById(R.id.helpCfgContent)).getText().toString());
    }

    // Leaving the foreground starts the keep-alive notification and pauses the engine;
    // coming back stops it and resumes the engine
    @Test
    public void keepAliveServiceRunsWhileInBackground() throws Exception {
        ActivityController<Lbochs> controller = Start.launch(Start.launcherIntent());
        // Clearing the log before backgrounding means "pause" can only come from the stop below.
        Engine.events.clear();
        controller.pause().stop();
        // Stopping the activity starts ActivityKeepAlive with an intent that the shadow
        // application records.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ActivityKeepAlive.class.getName(), service.getComponent().getClassName());
        assertEquals("系统暂停中", ActivityKeepAlive.contentText);
        assertTrue(Engine.events.contains("pause"));
        // The service is built and started by hand because Robolectric does not run started
        // services.
        Robolectric.buildService(ActivityKeepAlive.class, service).create().startCommand(0, 1);
        controller.start();
        // Starting the activity again must stop the service.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertTrue(Engine.events.contains("resume"));
    }

    // Keyboard delays: a value out of range is refused and asked again, a good one is set
    // live and written to the config, and "0" removes the key while the engine gets its default
    @Test
    public void keyboardDelaysAreCheckedSetAndWritten() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        Start.menu(activity, 999100, 999117, 999134, 999135, 999144);
        AlertDialog delays = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 shows the current serial delay; 250 is what the engine reports before anything is
        // set.
        assertEquals("输入延迟 = 250", shadowOf(delays).getItems()[0].toString());
        shadowOf(delays).clickOnItem(0);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) shadowOf(input).getView();
        text.setText("2000");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // 2000 is above the allowed 1000, so it is refused with a toast and the input stays open
        // so it can be entered again.
        assertEquals("值必须要 >=5 并且 <=1000", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        text.setText("500");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // An accepted value goes to the engine at once and is written to the config, so it also
        // holds after a restart.
        assertEquals(500, Engine.params.get("keyboard_mouse.keyboard.serial_delay"));
        assertTrue(read(new File(activity.configPath)).contains("serial_delay=500"));

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("0");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // After the key is removed, the engine is back at the default 250 that item 0 showed at
        // the start.
        assertEquals(250, Engine.params.get("keyboard_mouse.keyboard.serial_delay"));
        assertFalse(read(new File(activity.configPath)).contains("serial_delay"));
    }
}
