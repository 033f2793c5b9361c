/*
 * Robolectric tests of the keyboard, its scroller and zoom, the tempo dialog and the FX panel.
 * Each test starts the app through Launch and acts through touches sent to the real views. It then
 * reads view state, engine fields or the mix itself. MixProbe replaces the engine's recorder and
 * returns its latest samples, which are searched for a sound asset's samples scaled by the
 * keyboard volume.
 */
package ent.lynnshyu.elepiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ent.lynnshyu.elepiano.engine.KeyboardTrack;
import ent.lynnshyu.elepiano.engine.SoundEngine;
import ent.lynnshyu.elepiano.engine.Track;
import ent.lynnshyu.elepiano.view.IconToggleButton;
import ent.lynnshyu.elepiano.view.KeyboardEffectorPanel;
import ent.lynnshyu.elepiano.view.KeyboardView;
import ent.lynnshyu.elepiano.view.Scroller;
import ent.lynnshyu.elepiano.view.SliderVertical;
import ent.lynnshyu.elepiano.view.ToggleGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest extends Launch {

    @Test
    public void aKeyTouchSoundsThatKeyAndATouchOffTheKeysNothing() throws Exception {
        MainActivity activity = startApp();
        KeyboardView keyboard = activity.findViewById(R.id.keyboardView);
        KeyboardTrack track = activity.trackManager.getKeyboardTrack();
        // Asset names count semitones from the lowest key, so 4 is the E two white keys up,
        // matching the third white key tapped below.
        short[] e4 = MixProbe.asset(activity, "Sounds/Melody/Sine/4", track.volume);

        MixProbe probe = MixProbe.install(activity);
        // the third white key, in the band below the black keys
        tap(keyboard, keyboard.whiteKeyWidth * 2.5f, keyboard.getHeight() * 0.9f);
        // A match needs 512 consecutive mix samples equal to the asset's samples after its leading
        // zeros.
        assertNotEquals(-1, MixProbe.find(probe.await(), e4, 0));

        probe = MixProbe.install(activity);
        // 15.5 key widths lies past the last of the 15 white keys, in the upper band, so the touch
        // must leave the mix all zeros.
        tap(keyboard, keyboard.whiteKeyWidth * 15.5f, keyboard.getHeight() * 0.3f);
        assertTrue(MixProbe.silent(probe.await()));
    }

    @Test
    public void aLoudKeyboardOverLoudTracksIsClippedNotWrapped() throws Exception {
        MainActivity activity = startApp();
        // two empty tracks play a C on every step, as loud as their slider goes
        for (int i = 8; i < 10; i++) {
            // Each track gets type 0, sound 0, and then pitch 0 on its first 16 steps.
            activity.trackManager.loadTrackSound(i, 0, 0);
            Track track = activity.trackManager.getTrack(i);
            Arrays.fill(track.pitchSequence, 0, 16, 0);
            track.trackVolume = 0.8f;
            // The track view has 10 columns, so track 8 is tapped at 8.5 tenths of its width, near
            // the top, which switches the track on.
            tap(activity.trackView, (i + 0.5f) * activity.trackView.getWidth() / 10, 5);
        }
        // Track 9 was switched on last, so its reaching ON means both tracks are playing.
        awaitState(activity.trackManager.getTrack(9), Track.TrackState.ON);
        activity.trackManager.loadKeyboardSound(0);
        // The keyboard plays at full volume on top of the two tracks.
        activity.trackManager.getKeyboardTrack().volume = 1f;
        KeyboardView keyboard = activity.findViewById(R.id.keyboardView);
        MixProbe probe = MixProbe.install(activity);
        tap(keyboard, keyboard.whiteKeyWidth * 2.5f, keyboard.getHeight() * 0.9f);
        // an E over them: where the sum passes the top, a wrapped sample would leap to the bottom
        short[] mix = probe.await();
        // Neighbouring samples can differ by at most 65535; a sum wrapping from near 32767 to near
        // -32768 would jump by about that much, while a sine moves far less between samples.
        int leap = 0;
        for (int i = 1; i < mix.length; i++)
            leap = Math.max(leap, Math.abs(mix[i] - mix[i - 1]));
        assertTrue(leap < 32768);
    }

    @Test
    public void theTopKeySoundsOverItsWholeWidthInTheUpperBand() throws Exception {
        MainActivity activity = startApp();
        KeyboardView keyboard = activity.findViewById(R.id.keyboardView);
        // Asset 24 is two octaves above asset 0: the top C.
        short[] c6 = MixProbe.asset(activity, "Sounds/Melody/Sine/24", activity.trackManager.getKeyboardTrack().volume);
        MixProbe probe = MixProbe.install(activity);
        // the right part of the top C, at the height of the black keys
        tap(keyboard, keyboard.whiteKeyWidth * 14.8f, keyboard.getHeight() * 0.3f);
        assertNotEquals(-1, MixProbe.find(probe.await(), c6, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTopKeyIsDrawnWhereItPlaysWhenTheKeysAreWider() throws Exception {
        MainActivity activity = startApp();
        KeyboardView keyboard = activity.findViewById(R.id.keyboardView);
        activity.setKeyboardScrollerVisible(true);
        int w = keyboard.whiteKeyWidth;
        int y = keyboard.getHeight() * 9 / 10;
        // Wide enough for all 15 white keys at w pixels each, whatever part is on screen.
        Bitmap keys = Bitmap.createBitmap(15 * w, keyboard.getHeight(), Bitmap.Config.ARGB_8888);
        keyboard.drawWhites(new Canvas(keys));
        // The centres of the 14th and 15th white keys, both released, must share the up colour.
        int up = keys.getPixel(w * 27 / 2, y);
        assertEquals(up, keys.getPixel(w * 29 / 2, y));

        // held down at the right end of the keyboard
        keyboard.scrollTo(keyboard.getRestWidth(), 0);
        // Half a key in from the view's right edge, which after the scroll is the top key.
        touch(keyboard, MotionEvent.ACTION_DOWN, keyboard.getWidth() - w / 2f, y);
        // Erased to 0, so a top key that was not drawn would read 0 and fail the first check.
        keys.eraseColor(0);
        keyboard.drawWhites(new Canvas(keys));
        // The pressed top key is drawn at its own place, 14.5 keys in, in a colour other than the
        // up one.
        int down = keys.getPixel(w * 29 / 2, y);
        assertNotEquals(0, down);
        assertNotEquals(up, down);
    }

    @Test
    public void keyboardOptionsChooseTheSoundSetTheVolumeAndShowTheBar() throws Exception {
        MainActivity activity = startApp();
        // settle lets the dialog show before it is fetched.
        activity.findViewById(R.id.buttonKeyboardOption).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // one row a melody sound folder
        ListView sounds = dialog.findViewById(R.id.listKeyboardSound);
        // There are two folders; row 1 is Square, and clicking it loads sound index 1.
        assertEquals(2, sounds.getAdapter().getCount());
        assertEquals("Square", ((TextView) sounds.getAdapter().getView(1, null, sounds).findViewById(R.id.singlelist_text)).getText());
        shadowOf(sounds).performItemClick(1);
        KeyboardTrack track = activity.trackManager.getKeyboardTrack();
        assertEquals(1, track.soundIndex);
        assertTrue(track.loaded);

        SliderVertical volume = dialog.findViewById(R.id.sliderKeyboardVolume);
        dragThumbToTop(volume);
        // Dragging the thumb past the top gives the maximum, 1.
        assertEquals(1f, track.volume, 0f);

        IconToggleButton fullKeys = dialog.findViewById(R.id.toggleButtonFullKeys);
        View bar = activity.findViewById(R.id.keyboardBarLayout);
        // The first tap shows the keyboard bar, and the second hides it again as GONE.
        tap(fullKeys, 1, 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(fullKeys, 1, 1);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** Grabs the scroller's thumb, as wide as the share of keys on screen, and drags it past the right end. */
    private static void dragThumbToRightEnd(Scroller scroller, KeyboardView keyboard) {
        draw(scroller);
        // The grab point, thumb/2, is the thumb's centre only while the keyboard is scrolled to
        // its left end.
        float thumb = scroller.getWidth() * keyboard.getWhiteKeyRatio();
        float y = scroller.getHeight() / 2f;
        drag(scroller, thumb / 2, y, scroller.getWidth() - 1, y);
    }

    @Test
    public void minusAndPlusZoomWithinEightToFifteenKeysAndTheScrollerMovesThem() throws Exception {
        MainActivity activity = startApp();
        KeyboardView keyboard = activity.findViewById(R.id.keyboardView);
        activity.setKeyboardScrollerVisible(true);
        settle();
        View minus = activity.findViewById(R.id.keyboardMinus);
        View plus = activity.findViewById(R.id.keyboardPlus);
        // Three presses reach the lower limit of 8.
        for (int i = 0; i < 3; i++)
            minus.performClick();
        assertEquals(8, keyboard.whiteKeysPerScreen);
        // Eight presses from 8 would reach 16, so ending at 15 shows the upper clamp.
        for (int i = 0; i < 8; i++)
            plus.performClick();
        assertEquals(15, keyboard.whiteKeysPerScreen);
        // Seven presses from 15 land exactly on 8, with no clamping.
        for (int i = 0; i < 7; i++)
            minus.performClick();
        // The key width follows the zoom: 8 whole keys fill the view.
        assertEquals(8, keyboard.getWidth() / keyboard.whiteKeyWidth);

        dragThumbToRightEnd(activity.findViewById(R.id.keyboardScroller), keyboard);
        // getRestWidth is the full scroll range, so the keyboard now shows its last keys.
        assertEquals(keyboard.getRestWidth(), keyboard.getScrollX());

        // the first key on screen is now the eighth white key, C5
        short[] c5 = MixProbe.asset(activity, "Sounds/Melody/Sine/12", activity.trackManager.getKeyboardTrack().volume);
        MixProbe probe = MixProbe.install(activity);
        tap(keyboard, keyboard.whiteKeyWidth * 0.5f, keyboard.getHeight() * 0.9f);
        assertNotEquals(-1, MixProbe.find(probe.await(), c5, 0));
    }

    @Test
    public void aScrollerMadeInCodeDraws() {
        // Made with only a context and laid out by hand, with no layout attributes; drawing it
        // must not throw.
        Scroller scroller = new Scroller(RuntimeEnvironment.getApplication());
        scroller.layout(0, 0, 200, 20);
        draw(scroller);
    }

    @Test
    public void onlyAPressOnTheScrollerThumbDragsTheKeyboard() throws Exception {
        MainActivity activity = startApp();
        KeyboardView keyboard = activity.findViewById(R.id.keyboardView);
        activity.setKeyboardScrollerVisible(true);
        settle();
        Scroller scroller = activity.findViewById(R.id.keyboardScroller);
        dragThumbToRightEnd(scroller, keyboard);
        // The scroll position reached with the thumb at the right end.
        int scrolled = keyboard.getScrollX();
        // Drawn again so the scroller places the thumb at its new position.
        draw(scroller);
        // beside the thumb, now at the right end
        float y = scroller.getHeight() / 2f;
        // x 2 lies left of the thumb, which is now at the right end; pressing and moving there
        // must leave the scroll unchanged.
        touch(scroller, MotionEvent.ACTION_DOWN, 2, y);
        touch(scroller, MotionEvent.ACTION_MOVE, 3, y);
        assertEquals(scrolled, keyboard.getScrollX());
    }

    @Test
    public void tempoStepsWithinNinetyToOneSixtyAndTheDisplayAndEngineFollow() throws Exception {
        MainActivity activity = startApp();
        TextView tempoer = activity.findViewById(R.id.tempoer);
        tempoer.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView indicator = dialog.findViewById(R.id.tempoIndicator);
        // 50 steps up from 120 would pass 160, so the tempo stops there.
        for (int i = 0; i < 50; i++)
            dialog.findViewById(R.id.tempoPlus).performClick();
        assertEquals(160, Global.tempo);
        assertEquals("160", tempoer.getText().toString());
        assertEquals("160", indicator.getText().toString());
        // The engine's coefficient at 160, kept to compare after the tempo drops.
        double fastDucking = SoundEngine.sideChainCoefficient;
        // 80 steps down from 160 would pass 90, the lower limit.
        for (int i = 0; i < 80; i++)
            dialog.findViewById(R.id.tempoMinus).performClick();
        assertEquals(90, Global.tempo);
        assertEquals("90", tempoer.getText().toString());
        assertEquals("90", indicator.getText().toString());
        // a slower beat is longer, so the side-chain gain climbs more slowly
        assertTrue(SoundEngine.sideChainCoefficient < fastDucking);
    }

    @Test
    public void holdingTempoPlusRepeatsAfterAPauseUntilReleased() throws Exception {
        MainActivity activity = startApp();
        activity.findViewById(R.id.tempoer).performClick();
        View plus = ShadowDialog.getLatestDialog().findViewById(R.id.tempoPlus);
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        // At 850 ms the press alone has not yet changed the tempo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
        assertEquals(120, Global.tempo);
        // the first repeat at 900 ms, then one every 100 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // At 1050 ms, repeats have come at 900 and 1000 ms.
        assertEquals(122, Global.tempo);
        touch(plus, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The release adds one last step, to 123, and the following second adds none.
        assertEquals(123, Global.tempo);
    }

    /** Switches to FX mode and switches on the first given number of effects: delay, filter, phaser. */
    private static KeyboardEffectorPanel switchOnEffects(MainActivity activity, int effects) {
        ToggleGroup modes = activity.findViewById(R.id.toggleGroupMainMode);
        // A tap at three quarters of the mode group's width selects FX mode.
        tap(modes, modes.getWidth() * 0.75f, modes.getHeight() / 2f);
        settle();
        KeyboardEffectorPanel panel = activity.keyboardEffectorPanel;
        // Only IconToggleButton children count, so the first N of them in child order are switched
        // on.
        for (int i = 0; i < panel.getChildCount() && effects > 0; i++)
            if (panel.getChildAt(i) instanceof IconToggleButton) {
                tap(panel.getChildAt(i), 1, 1);
                effects--;
            }
        return panel;
    }

    @Test
    public void fxModeShowsTheEffectorPanelWhoseControlsDriveTheEngine() throws Exception {
        MainActivity activity = startApp();
        KeyboardEffectorPanel panel = switchOnEffects(activity, 3);
        assertTrue(panel.isShown());
        // In FX mode the track view is hidden.
        assertEquals(View.GONE, activity.trackView.getVisibility());
        SoundEngine engine = activity.soundEngine;
        assertFalse(engine.delay.bypass);
        assertFalse(engine.filter.bypass);
        assertFalse(engine.phaser.bypass);

        // knobs turn down when dragged left
        float delayTime = engine.delay.getDelayPercent();
        float cutoff = engine.filter.getFilterCutoffPercent();
        float phaserFeedback = engine.phaser.getSweepFeedbackPercent();
        drag(panel.knobDelayTime, 20, 20, 10, 20);
        drag(panel.knobFilterCutoff, 20, 20, 10, 20);
        drag(panel.knobPhaserFeedback, 20, 20, 10, 20);
        // A 10-pixel drag to the left lowers each value by 0.1, which is 0.01 per pixel.
        assertEquals(delayTime - 0.1f, engine.delay.getDelayPercent(), 1e-5f);
        assertEquals(cutoff - 0.1f, engine.filter.getFilterCutoffPercent(), 1e-5f);
        assertEquals(phaserFeedback - 0.1f, engine.phaser.getSweepFeedbackPercent(), 1e-5f);

        // turning the delay time while the delay plays leaves the engine running
        for (int i = 0; i < 20000; i++)
            drag(panel.knobDelayTime, 20, 20, 20 + i % 50, 20);
        // The 20000 drags above move the target x through 20 to 69; await throws if the audio
        // thread stopped filling the probe.
        MixProbe.install(activity).await();
    }

    @Test
    public void theDelayRepeatsTheKeyboardAfterASilence() throws Exception {
        MainActivity activity = startApp();
        switchOnEffects(activity, 1);
        assertFalse(activity.soundEngine.delay.bypass);

        KeyboardView keyboard = activity.findViewById(R.id.keyboardView);
        MixProbe probe = MixProbe.install(activity);
        tap(keyboard, keyboard.whiteKeyWidth * 2.5f, keyboard.getHeight() * 0.9f);
        short[] mix = probe.await();
        // the note, a silence, then its echo
        int note = 0;
        // Skips the zeros before the note, which include the ring's zeros from before the probe.
        while (mix[note] == 0)
            note++;
        int end = note;
        // end becomes the last non-zero sample within SAMPLE_RATE samples of the note's start,
        // which covers the echo.
        for (int i = note; i < note + Global.SAMPLE_RATE; i++)
            if (mix[i] != 0)
                end = i;
        int silence = end;
        // silence is the start of the first run of three zeros before end; it stays equal to end
        // if there is none.
        for (int i = note; i < end && silence == end; i++)
            if (mix[i] == 0 && mix[i + 1] == 0 && mix[i + 2] == 0)
                silence = i;
        assertTrue(silence < end);
        // The gap must begin only after nearly the whole note, the asset's length less 10; the
        // asset is read at volume 1 only for its length.
        assertTrue(silence - note > MixProbe.asset(activity, "Sounds/Melody/Sine/4", 1).length - 10);
    }
}
