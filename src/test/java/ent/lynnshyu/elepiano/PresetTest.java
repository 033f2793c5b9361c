/*
 * Tests of the preset manager dialog opened from the options menu: listing, saving the current
 * session, loading it back, deleting it, and the date-based name a save gets. Loading runs in the
 * background, so each load waits for its notice toast through awaitPresetLoaded before anything is
 * checked.
 */
package ent.lynnshyu.elepiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import ent.lynnshyu.elepiano.engine.Track;
import ent.lynnshyu.elepiano.manager.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PresetTest extends Launch {

    private static String name(ListView list, int position) {
        // The name shown in a row, read from a newly created row view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.singlelist_preset_text)).getText().toString();
    }

    private static Dialog openPresetManager(MainActivity activity) {
        // Clicks the menu item as a menu selection does, then takes the dialog it showed.
        shadowOf(activity).clickMenuItem(R.id.menuPresetManager);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePresetManagerListsSavesLoadsAndDeletesPresets() throws Exception {
        MainActivity activity = startApp();
        Dialog dialog = openPresetManager(activity);
        ListView list = dialog.findViewById(R.id.listPreset);
        // A fresh install holds only Example.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Example", name(list, 0));

        // a session unlike "Example", saved
        Global.tempo = 100;
        activity.trackManager.loadKeyboardSound(1);
        activity.trackManager.loadTrackSound(9, 0, 1);
        Track melody = activity.trackManager.getTrack(9);
        // Track 9 gets pitch 7 at step 5 and loop flag 4; track 0 gets a drum value at step 1 and
        // an active EQ.
        melody.pitchSequence[5] = 7;
        melody.loopFlag = 4;
        Track kick = activity.trackManager.getTrack(0);
        kick.drumSequence[1] = 0.5f;
        kick.eq.bypass = false;
        kick.eq.setGainPercent(0.25f);
        activity.soundEngine.delay.bypass = false;
        dialog.findViewById(R.id.buttonSavePreset).performClick();
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not relied on: the saved preset is whichever row is not Example.
        int saved = name(list, 0).equals("Example") ? 1 : 0;

        // changed again, then the saved preset is tapped
        Global.tempo = 150;
        activity.trackManager.loadKeyboardSound(0);
        // reset clears the melody track, so a restored pattern can be told apart.
        melody.reset();
        kick.drumSequence[1] = -1;
        kick.eq.bypass = true;
        activity.soundEngine.delay.bypass = true;
        // Counted before the click, so awaitPresetLoaded waits for this load's notice.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(list).performItemClick(saved);
        awaitPresetLoaded(toasts);
        assertEquals(100, Global.tempo);
        assertEquals("100", ((TextView) activity.findViewById(R.id.tempoer)).getText().toString());
        assertEquals(1, activity.trackManager.getKeyboardTrack().soundIndex);
        assertEquals(0, melody.trackType);
        assertEquals(1, melody.trackSoundIndex);
        assertTrue(melody.loaded);
        assertEquals(7, melody.pitchSequence[5]);
        // Step 6 was never set, so the load must give back -1 there.
        assertEquals(-1, melody.pitchSequence[6]);
        assertEquals(4, melody.loopFlag);
        assertEquals(0.5f, kick.drumSequence[1], 0f);
        assertFalse(kick.eq.bypass);
        assertEquals(0.25f, kick.eq.getGainPercent(), 1e-6f);
        assertFalse(activity.soundEngine.delay.bypass);

        // in delete mode a tap deletes
        tap(dialog.findViewById(R.id.toggleButtonPresetDeleting), 1, 1);
        // The name is read before the delete removes the row.
        String savedName = name(list, saved);
        shadowOf(list).performItemClick(saved);
        assertFalse(new File(StorageManager.presetPath + savedName).exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aSavedPresetIsNamedByTodaysDate() throws Exception {
        MainActivity activity = startApp();
        Dialog dialog = openPresetManager(activity);
        ListView list = dialog.findViewById(R.id.listPreset);
        dialog.findViewById(R.id.buttonSavePreset).performClick();
        // The same rule picks the new row: whichever one is not Example.
        String saved = name(list, name(list, 0).equals("Example") ? 1 : 0);
        assertTrue(saved.startsWith(today()));
    }
}
