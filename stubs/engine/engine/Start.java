package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.OptionMenu;

import lb.myapp.lbochs.Lbochs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * STAND-IN for the Android host's part of a start: it grants the seven permissions the app asks
 * for (the user's Allow), launches Lbochs with the launcher intent, lets the asset install and
 * the engine start finish, presses Back and prints what the screen shows. It is not a test (the
 * default test run leaves it out): run it with `mvn -q test -Dtest=Start` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.VIBRATE", "android.permission.WAKE_LOCK",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET",
            "com.android.launcher.permission.INSTALL_SHORTCUT"};

    /** The launcher's intent, with the given extras added by the caller. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, Lbochs.class.getName());
    }

    /** Grants the permissions, launches the activity and waits until the engine has started. */
    public static ActivityController<Lbochs> launch(Intent intent) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<Lbochs> controller = Robolectric.buildActivity(Lbochs.class, intent).setup();
        Lbochs activity = controller.get();
        // Robolectric runs work posted to the main looper when settle() idles it, so this loop
        // idles it every 20 ms until the app stops initializing and the SDL thread exists. It
        // gives up after at most 600 rounds, about 12 s. A device would run that work by itself.
        for (int i = 0; i < 600 && (activity.initializing || SDLActivity.mSDLThread == null); i++) {
            Thread.sleep(20);
            settle();
        }
        if (SDLActivity.mSDLThread != null) SDLActivity.mSDLThread.join(10000);
        settle();
        return controller;
    }

    /** Runs what the app and the engine posted to the main thread. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The option menu's list while it is shown, else null. */
    public static ListView menuList(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ListView) return (ListView) content.getChildAt(i);
        return null;
    }

    /** The user taps the option menu's rows with these ids, one after the other. */
    public static void pick(Activity activity, int... ids) {
        for (int id : ids) {
            ListView list = menuList(activity);
            int position = -1;
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItemId(i) == id) position = i;
            if (position < 0) throw new AssertionError("no menu item " + id + " shown");
            list.performItemClick(null, position, id);
            settle();
        }
    }

    /** The user opens the option menu at its main level (closing it first) and taps these rows. */
    public static void menu(Lbochs activity, int... ids) {
        if (activity.optionMenu.visible) activity.onBackPressed();
        activity.onBackPressed();
        settle();
        pick(activity, ids);
    }

    /** The text a toast shows, whether it is a plain or a coloured one. */
    public static String text(Toast toast) {
        View view = toast.getView();
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.message);
        return text.getText().toString();
    }

    /** The texts of every dialog shown so far, as title: message. */
    public static String dialogs() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog)
                out.append(shadowOf((AlertDialog) dialog).getTitle()).append(": ")
                        .append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
            else
                out.append(dialog.getClass().getSimpleName()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void start() throws InterruptedException {
        Lbochs activity = launch(launcherIntent()).get();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Engine started with: " + String.join(" ", Engine.arguments));
        System.out.print("Dialogs:\n" + dialogs());
        System.out.println("Toasts:");
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            System.out.println("  " + text(toast));
        activity.onBackPressed();
        settle();
        System.out.println("Option menu (Back pressed, " + (activity.optionMenu.visible ? "shown" : "hidden") + "):");
        for (OptionMenu.OptionItem item : activity.optionMenu.items)
            System.out.println("  " + item.id + " " + item.title);
    }
}
