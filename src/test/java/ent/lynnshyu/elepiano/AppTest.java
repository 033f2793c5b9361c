/*
 * Robolectric tests that start the app through Launch and check what the user meets first: the
 * main screen with the Example preset loaded, the quit dialog on Back, the ADTEST reload every 20
 * seconds, and the error shown when external storage is unusable. The last test skips startApp and
 * replaces Environment with a shadow for its whole run.
 */
package ent.lynnshyu.elepiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ent.lynnshyu.elepiano.manager.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends Launch {

    @Test
    public void launchOpensTheMainScreenWithTheExamplePreset() throws Exception {
        MainActivity activity = startApp();
        // The launch runs under the app's own Application subclass.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(View.VISIBLE, activity.trackView.getVisibility());
        // A height above zero shows that the track view was laid out, not only made visible.
        assertTrue(activity.trackView.getHeight() > 0);
        assertTrue(activity.findViewById(R.id.keyboardView).isShown());
        assertTrue(new File(StorageManager.presetPath + "Example").isFile());
        // "Example" sets the tempo to 120 and fills the first tracks
        assertEquals("120", ((TextView) activity.findViewById(R.id.tempoer)).getText().toString());
        // The preset has loaded sounds into both track 0 and the keyboard track.
        assertTrue(activity.trackManager.getTrack(0).loaded);
        assertTrue(activity.trackManager.getKeyboardTrack().loaded);
    }

    @Test
    public void backAsksBeforeQuittingAndCancelStays() throws Exception {
        MainActivity activity = startApp();
        // Back is sent as a full press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        assertEquals(activity.getString(R.string.quit), shadowOf(quit).getTitle().toString());
        // The negative button is Cancel, and settle lets its dismissal run on the main looper.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBannerReloadsEveryTwentySecondsUntilTheScreenIsDestroyed() throws Exception {
        startApp();
        // Clearing the log first means only reloads after launch are counted.
        ShadowLog.clear();
        // 21 seconds hold one 20-second reload, hence one ADTEST entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(1, ShadowLog.getLogsForTag("ADTEST").size());
        main.pause().stop().destroy();
        // Set to null so destroyApp does not destroy the activity a second time.
        main = null;
        // A timer that kept running would log three more times in 60 seconds, so a count that
        // stays at 1 shows that destroying stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, ShadowLog.getLogsForTag("ADTEST").size());
    }

    /**
     * A device whose external storage cannot be used: every public folder is a plain file, and the
     * app gets no external cache folder.
     */
    @Implements(Environment.class)
    public static class UnusableStorage extends ShadowEnvironment {
        /**
         * Every public folder resolves to one path inside the app's internal cache, which the test
         * turns into a plain file.
         */
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "not-a-folder");
        }

        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            // An empty array means there is no external cache folder, so getExternalCacheDir
            // returns null.
            return new File[0];
        }
    }

    @Test
    @Config(shadows = UnusableStorage.class)
    public void aPresetFolderThatCannotBeListedShowsTheStorageError() throws Exception {
        // Creating the file first makes folder creation and listing fail at that path.
        assertTrue(UnusableStorage.getExternalStoragePublicDirectory("").createNewFile());
        // Built directly rather than through startApp, with no wait for a preset-load notice.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(main.get().getString(R.string.storageErrorTitle), shadowOf(error).getTitle().toString());
        assertNull(main.get().getExternalCacheDir());
        // Gives any background loading time to finish; the keyboard track must still be unloaded
        // afterwards.
        Thread.sleep(200);
        assertFalse(main.get().trackManager.getKeyboardTrack().loaded);
    }
}
