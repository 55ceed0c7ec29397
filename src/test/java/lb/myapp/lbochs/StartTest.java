package lb.myapp.lbochs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import engine.Engine;
import engine.Start;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // J1: the first start installs the config and help, starts the engine on the config, and the
    // expiry check refuses with its dialog
    @Test
    public void firstStartInstallsAssetsAndStartsTheEngine() throws Exception {
        Lbochs activity = Start.launch(Start.launcherIntent()).get();
        File config = new File(activity.getExternalFilesDir(null), "lbochs.bxrc");
        assertTrue(config.isFile());
        assertTrue(new File(activity.getFilesDir(), "bxrc.txt").isFile());
        assertTrue(new File(activity.getFilesDir(), "bximage").canExecute());
        assertArrayEquals(new String[]{"-q", "-f", config.getAbsolutePath()}, Engine.arguments);
        assertTrue(activity.resumed);
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(expired).getMessage().toString().contains("expired"));
        assertTrue(expired.isShowing());
    }
}
