/*
 * Robolectric tests of the option menu as the started activity uses it: Back, the Menu key, nested
 * levels, single-choice items, and the settings and engine values each choice writes. Start
 * launches the activity and walks menu paths by item id; Engine records what reached the engine in
 * static fields. Each test reads saved values back through the activity's settings after reloading
 * them, so what was written to storage is checked rather than the in-memory copy.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import engine.Engine;
import engine.Start;

import java.util.ArrayList;
import java.util.List;

import lb.myapp.JavaInterface;
import lb.myapp.lbochs.Lbochs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {

    // The started activity with its option menu opened by Back
    private static Lbochs openMenu() throws InterruptedException {
        // get waits for the launched activity; Back then opens the main level and settle runs the
        // posted work.
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        activity.onBackPressed();
        Start.settle();
        return activity;
    }

    private static List<Integer> shown(Lbochs activity) {
        List<Integer> ids = new ArrayList<>();
        // An empty list means the menu's list is not on screen, even if items still hold the last
        // level.
        if (Start.menuList(activity) != null)
            for (OptionMenu.OptionItem item : activity.optionMenu.items) ids.add(item.id);
        return ids;
    }

    private static String saved(Lbochs activity, String key) {
        // Reloaded first so the value checked is the stored one.
        activity.settings.reload();
        return activity.settings.properties.getProperty(key);
    }

    // Back opens the main level, submenus lead down, Back closes and resets the flags, the
    // Menu key on the SDL surface opens the main level again on its key up, and quit asks first
    @Test
    public void backAndMenuKeyToggleTheMenuAndQuitAsks() throws Exception {
        Lbochs activity = openMenu();
        // These ids must be on the main level when Back opens the menu.
        assertTrue(shown(activity).containsAll(List.of(999901, 999900, 999907, 999121, 999100)));
        // pick taps the given ids in order, each on the level the previous tap leads to.
        Start.pick(activity, 999907, 999905);
        assertTrue(shown(activity).contains(999911));
        activity.onBackPressed();
        Start.settle();
        assertFalse(activity.optionMenu.visible);
        assertNull(Start.menuList(activity));
        // Closing with Back leaves no level armed, so the next open starts from the main level.
        assertFalse(activity.showScreenOptions || activity.showZoomMenu || activity.showFittingMenu
                || activity.optionMenu.rebuild);
        SDLActivity.getSurface().onKey(SDLActivity.getSurface(), KeyEvent.KEYCODE_MENU,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(activity.optionMenu.visible);
        SDLActivity.getSurface().onKey(SDLActivity.getSurface(), KeyEvent.KEYCODE_MENU,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Start.settle();
        assertTrue(shown(activity).contains(999901));
        // Reopening shows the main level, not the one left before closing.
        assertFalse(shown(activity).contains(999911));
        Start.pick(activity, 999901);
        // The tap closes the menu and asks before quitting, so the activity is still running until
        // OK.
        assertNull(Start.menuList(activity));
        assertFalse(activity.isFinishing());
        // OK on the latest dialog confirms, and only then does the activity finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertTrue(activity.isFinishing());
    }

    // Fitting is a single choice; shrink is saved, sent to the engine, drops the saved zoom,
    // and the menu lands on the zoom level; original leaves the zoom steps out
    @Test
    public void screenFittingIsSavedAndSent() throws Exception {
        Lbochs activity = openMenu();
        // The path ends on a single-choice level whose first item is checked, as the next
        // assertions show.
        Start.pick(activity, 999907, 999905, 999918, 999905, 999911);
        assertTrue(activity.optionMenu.singleChoice);
        assertTrue(activity.optionMenu.items.get(0).checked);
        Start.pick(activity, 999904);
        assertEquals("1", saved(activity, "fittingType"));
        assertEquals(1, Engine.settings.get("screenFitting"));
        // Choosing this fitting removes the saved vertical zoom factor.
        assertNull(saved(activity, "zoomFactorV"));
        // After the choice the menu shows the zoom level rather than closing.
        assertTrue(shown(activity).containsAll(List.of(999911, 999918)));
        Start.pick(activity, 999911, 999902);
        assertEquals("0", saved(activity, "fittingType"));
        assertEquals(0, Engine.settings.get("screenFitting"));
        assertTrue(shown(activity).contains(999911));
        // With the other fitting the zoom steps are left out of the level.
        assertFalse(shown(activity).contains(999918));
    }

    // Zoom in/out/reset step the engine and save its factors, which the next start sends;
    // zoom quality is saved and sent
    @Test
    public void zoomStepsAndQualityAreSaved() throws Exception {
        // Engine fields are static and outlive earlier tests, so the factors start from 1.
        Engine.zoomV = Engine.zoomH = 1f;
        Lbochs activity = openMenu();
        Start.pick(activity, 999907, 999905, 999918);
        // One step in multiplies by 1.25: 1 × 1.25 = 1.25, saved as "1.25".
        assertEquals(1.25f, Engine.zoomV, 0f);
        assertEquals("1.25", saved(activity, "zoomFactorV"));
        assertEquals("1.25", saved(activity, "zoomFactorH"));
        Start.pick(activity, 999905, 999919);
        assertEquals(1f, Engine.zoomH, 0f);
        // One step out divides back: 1.25 / 1.25 = 1, saved by Float's text form as "1.0".
        assertEquals("1.0", saved(activity, "zoomFactorH"));
        Start.pick(activity, 999905, 999918, 999905, 999920);
        assertEquals(1f, Engine.zoomV, 0f);
        // Reset puts the factor back to 1 and removes the saved key rather than storing 1.
        assertNull(saved(activity, "zoomFactorV"));
        Start.pick(activity, 999905, 999921);
        assertEquals("1", saved(activity, "zoomQuality"));
        assertEquals(1, Engine.settings.get("zoomQuality"));
        // unequal factors are sent back V first, H second at the next start
        Engine.zoomV = 1.5f;
        Engine.zoomH = 2f;
        // From 1.5 and 2 one step in gives 1.875 and 2.5, and these are saved.
        Start.pick(activity, 999905, 999918);
        Engine.zoomV = Engine.zoomH = 1f;
        // Restarting with the engine back at 1 must send the saved factors again.
        Start.launch(Start.launcherIntent()).get();
        assertEquals(1.875f, Engine.zoomV, 0f);
        assertEquals(2.5f, Engine.zoomH, 0f);
    }

    // The mouse pad's items each reach the engine and the settings, the transparency
    // slider's step is saved as an alpha, and turning the pad off takes its items away
    @Test
    public void mousePadItemsReachTheEngine() throws Exception {
        Lbochs activity = openMenu();
        // One path taps three toggles in turn, returning to the same parent level between them.
        Start.pick(activity, 999907, 999917, 999907, 999916, 999907, 999905, 999922);
        assertEquals(true, Engine.settings.get("mousePadClickOnScreenEnabled"));
        assertEquals("true", saved(activity, "clickOnScreenEnabled"));
        assertEquals(false, Engine.settings.get("mousePadKeyPadEnabled"));
        assertEquals("false", saved(activity, "keyPadEnabled"));
        assertEquals(false, Engine.settings.get("mousePadUseBackgroundColor"));
        assertEquals("false", saved(activity, "mousePadBackColor"));
        Start.pick(activity, 999905, 999914);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setProgress(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle lets the OK handler's posted work run before the values are checked.
        Start.settle();
        assertEquals(128, Engine.settings.get("alphaDisplay"));
        assertEquals("128", saved(activity, "alphaDisplay"));
        Start.pick(activity, 999913);
        assertEquals(false, Engine.settings.get("mousePadEnabled"));
        assertEquals("false", saved(activity, "mousePadEnabled"));
        // With the pad off its two item ids are gone from the level.
        assertFalse(shown(activity).contains(999917) || shown(activity).contains(999916));
    }

    // Screen options toggles; run in background sets the engine hint and greys detect
    // pause, which then does nothing when tapped
    @Test
    public void screenOptionsAreAppliedAndSaved() throws Exception {
        Lbochs activity = openMenu();
        // The PC keyboard hides auto key release: turn it off first
        Start.pick(activity, 999100, 999164, 999104);
        activity.onBackPressed();
        activity.onBackPressed();
        Start.settle();
        Start.pick(activity, 999907, 999908, 999907, 999910, 999907, 999924, 999907, 999912);
        // The keep-screen-on flag is checked on the window itself, not only in the saved settings.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("true", saved(activity, "screenOnEnabled"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("false", saved(activity, "rotationEnabled"));
        assertEquals("false", saved(activity, "pipEnabled"));
        // Key auto repeat is on after the path.
        assertTrue(activity.isAutoRepeatEnabled());
        Start.pick(activity, 999907, 999923);
        assertEquals("true", saved(activity, "detectPause"));
        Start.pick(activity, 999907, 999909);
        assertEquals("true", saved(activity, "runInBackground"));
        // The engine hint is kept as the string "0", not as a number.
        assertEquals("0", Engine.settings.get("SDL_ANDROID_BLOCK_ON_PAUSE"));
        // Turning on background running also saves detect pause as off.
        assertEquals("false", saved(activity, "detectPause"));
        // shown lists ids in items order, so its index picks the matching item.
        OptionMenu.OptionItem detect = activity.optionMenu.items.get(shown(activity).indexOf(999923));
        assertFalse(detect.enabled);
        // Tapping the greyed item changes neither the flag nor the saved value, and the menu still
        // shows the level.
        Start.pick(activity, 999923);
        assertFalse(activity.detectPause);
        assertEquals("false", saved(activity, "detectPause"));
        assertTrue(shown(activity).contains(999923));
    }

    // A change that needs a restart shows the notice when the menu closes, not before
    @Test
    public void restartNoticeShowsOnClose() throws Exception {
        Lbochs activity = openMenu();
        Start.pick(activity, 999100, 999117, 999132);
        // The text of the restart notice toast.
        String notice = "配置已更改，请重启软件才能生效";
        // Not shown while the menu is still open.
        assertFalse(ShadowToast.showedToast(notice));
        activity.onBackPressed();
        Start.settle();
        assertTrue(ShadowToast.showedToast(notice));
        // The pending flag is cleared once the notice has been shown.
        assertFalse(activity.configChanged);
    }

    // The engine's toast, asked from its own thread, shows without the trailing newlines
    @Test
    public void engineToastFromAnotherThreadShows() throws Exception {
        Start.launch(Start.launcherIntent());
        // Runs on a plain thread, as the engine would, so GuiMessages must post to the UI thread.
        Thread engine = new Thread(() -> JavaInterface.toastMessage("x\n\n", 0));
        engine.start();
        engine.join();
        // The toast exists only after the posted Runnable runs on the main looper.
        Start.settle();
        assertEquals("x", ShadowToast.getTextOfLatestToast());
    }
}
