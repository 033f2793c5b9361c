/*
 * Exercises the track pads, the track options panel and the effector of a started app by sending
 * touches to the views, then checks track fields, global editing state and the audio mix. Helpers
 * turn a track index into the x of its pad column, a touch near the top of a column into a pad
 * press, one near the bottom into opening that track's options, and a mode into one of three rows
 * of the mode toggle. settle follows each of those panel changes. Audio tests install a MixProbe
 * before switching a track on, await the mix it captured, and search it with find for an asset's
 * samples scaled by the track volume; find gives -1 when the samples are absent, otherwise their
 * start index.
 */
package ent.lynnshyu.elepiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import ent.lynnshyu.elepiano.engine.Track;
import ent.lynnshyu.elepiano.engine.Track.TrackState;
import ent.lynnshyu.elepiano.view.IconSwitcher;
import ent.lynnshyu.elepiano.view.KeyboardView;
import ent.lynnshyu.elepiano.view.PianoRollView;
import ent.lynnshyu.elepiano.view.SequencerView;
import ent.lynnshyu.elepiano.view.SliderVertical;
import ent.lynnshyu.elepiano.view.ToggleGroup;
import ent.lynnshyu.elepiano.view.ToggleGroupVertical;
import ent.lynnshyu.elepiano.view.TouchPad;
import ent.lynnshyu.elepiano.view.TrackTypeView;
import ent.lynnshyu.elepiano.view.TrackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tracks of the bundled "Example": 0 kick, 1 snare, 2 hi-hat, 3 melody (two bars), 6 instant effect. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest extends Launch {

    /**
     * Each test assigns this first, because every helper reads it.
     */
    private MainActivity activity;

    /**
     * Centre of the track's column when the pad view is split into ten equal columns; for a width
     * of 1000, track 3 gives 350. That point stays inside the drawn pad even with 8 px gaps: pad 3
     * then spans 302.4 to 395.2.
     */
    private float column(int track) {
        return (track + 0.5f) * activity.trackView.getWidth() / 10;
    }

    /**
     * A touch 5 px from the top of the column presses the pad.
     */
    private void pressPad(int track) {
        tap(activity.trackView, column(track), 5);
    }

    /**
     * A touch 5 px above the bottom of the column opens that track's options instead of pressing
     * its pad.
     */
    private void openTrackOptions(int track) {
        TrackView pads = activity.trackView;
        tap(pads, column(track), pads.getHeight() - 5);
        settle();
    }

    /**
     * Centre of one of three equal rows; mode 1 lands at half the height.
     */
    private void chooseTrackMode(int mode) {
        ToggleGroupVertical modes = activity.findViewById(R.id.toggleGroupTrackMode);
        tap(modes, modes.getWidth() / 2f, modes.getHeight() * (mode + 0.5f) / 3);
        settle();
    }

    @Test
    public void aPadSwitchesItsTrackAtTheNextBarAndTheTrackPlaysItsStepsAtTheTempo() throws Exception {
        activity = startApp();
        Track kick = activity.trackManager.getTrack(0);
        MixProbe probe = MixProbe.install(activity);
        pressPad(0);
        // armed (READY) until the engine reaches the next bar
        assertNotEquals(TrackState.OFF, kick.trackState);
        awaitState(kick, TrackState.ON);
        short[] hit = MixProbe.asset(activity, "Sounds/Kick/Deep", kick.trackVolume);
        short[] mix = probe.await();
        // first is where the first kick starts; searching again from first + 1 finds the next hit.
        // Each slot is cast to int before it is multiplied by four, so with tempo 120 at 44100 Hz
        // a slot is 5512 samples and the gap is 22048.
        int first = MixProbe.find(mix, hit, 0);
        assertNotEquals(-1, first);
        // steps 0, 4, 8 and 12: a hit a beat, a beat being four slots at the tempo
        assertEquals(4 * (int) (60f / Global.tempo * Global.SAMPLE_RATE / 4f), MixProbe.find(mix, hit, first + 1) - first);

        // Switching off is awaited rather than checked at once, as was switching on.
        pressPad(0);
        awaitState(kick, TrackState.OFF);
        // a pad over an empty track does nothing
        pressPad(9);
        assertEquals(TrackState.OFF, activity.trackManager.getTrack(9).trackState);
    }

    @Test
    public void anInstantTrackPlaysWhileItsPadIsHeld() throws Exception {
        activity = startApp();
        Track effect = activity.trackManager.getTrack(6);
        MixProbe probe = MixProbe.install(activity);
        // An instant track goes ON on the touch down itself, with no wait for the next bar.
        touch(activity.trackView, MotionEvent.ACTION_DOWN, column(6), 5);
        assertEquals(TrackState.ON, effect.trackState);
        assertNotEquals(-1, MixProbe.find(probe.await(), MixProbe.asset(activity, "Sounds/Fx/Sweep", effect.trackVolume), 0));
        // Lifting the finger switches the track off immediately.
        touch(activity.trackView, MotionEvent.ACTION_UP, column(6), 5);
        assertEquals(TrackState.OFF, effect.trackState);
    }

    @Test
    public void aTwoBarLoopPlaysTheStepsOfBothBars() throws Exception {
        activity = startApp();
        Track melody = activity.trackManager.getTrack(3);
        // A loopFlag of 2 is the two-bar length this test depends on.
        assertEquals(2, melody.loopFlag);
        MixProbe probe = MixProbe.install(activity);
        pressPad(3);
        awaitState(melody, TrackState.ON);
        short[] mix = probe.await();
        // each bar's first step: pitch 0 in the first bar, pitch 3 in the second
        assertNotEquals(-1, MixProbe.find(mix, MixProbe.asset(activity, "Sounds/Melody/Square/0", melody.trackVolume), 0));
        assertNotEquals(-1, MixProbe.find(mix, MixProbe.asset(activity, "Sounds/Melody/Square/3", melody.trackVolume), 0));
    }

    @Test
    public void aSideChainedTrackIsDuckedAtTheStartOfEachBeat() throws Exception {
        activity = startApp();
        Track kick = activity.trackManager.getTrack(0);
        openTrackOptions(0);
        // With track 0's options open, this toggle sets sideChained on that track.
        tap(activity.findViewById(R.id.toggleButtonTrackMagic), 1, 1);
        assertTrue(kick.sideChained);
        MixProbe probe = MixProbe.install(activity);
        pressPad(0);
        awaitState(kick, TrackState.ON);
        short[] mix = probe.await();
        // the kick falls on the beats, where the side-chain gain is near its floor of 0.1
        int loudest = 0;
        for (short sample : mix)
            loudest = Math.max(loudest, Math.abs(sample));
        int unducked = 0;
        for (short sample : MixProbe.asset(activity, "Sounds/Kick/Deep", kick.trackVolume))
            unducked = Math.max(unducked, Math.abs(sample));
        // The mix's peak must be nonzero but below a quarter of the asset's own peak at the same
        // volume; an asset peak of 20000 allows at most 4999.
        assertTrue(loudest > 0 && loudest < unducked / 4);
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void onADenseScreenATouchPicksTheTrackDrawnUnderIt() throws Exception {
        activity = startApp();
        TrackView pads = activity.trackView;
        // the columns are drawn 8 px apart whatever the density
        int padWidth = (pads.getWidth() - 8 * 9) / 10;
        // Lands a quarter of a pad into pad 9's drawn left edge; for a width of 1080, padWidth is
        // (1080 - 72) / 10 = 100 and x is 925. Touching near the bottom opens the options, which
        // sets Global.editingTrack.
        tap(pads, 9 * (padWidth + 8) + padWidth / 4f, pads.getHeight() - 5);
        assertEquals(9, Global.editingTrack);
    }

    @Test
    public void theLoaderLoadsASoundSetsVolumeInstantAndMagicAndUnloads() throws Exception {
        activity = startApp();
        // Track 9 holds no sound, so its options show the loader panel rather than the editor.
        openTrackOptions(9);
        assertTrue(activity.findViewById(R.id.panelTrackLoader).isShown());
        Track track = activity.trackManager.getTrack(9);

        TrackTypeView types = activity.findViewById(R.id.typeSelector);
        // Selects the second sound type. Its list must hold two sounds, and the second one is
        // chosen.
        types.getChildAt(1).performClick();
        ListView sounds = activity.findViewById(R.id.listTrackSound);
        assertEquals(2, sounds.getAdapter().getCount());
        shadowOf(sounds).performItemClick(1);
        assertEquals(1, track.trackType);
        assertEquals(1, track.trackSoundIndex);
        assertTrue(track.loaded);

        dragThumbToTop((SliderVertical) activity.findViewById(R.id.sliderTrackVolume));
        // A slider pushed to the top sets a volume of 0.8, not 1.
        assertEquals(0.8f, track.trackVolume, 0f);
        tap(activity.findViewById(R.id.toggleButtonTrackInstant), 1, 1);
        assertTrue(track.instantControl);
        tap(activity.findViewById(R.id.toggleButtonTrackMagic), 1, 1);
        assertTrue(track.sideChained);

        // Unloading resets the track type to -1, clears loaded and disables the unload button.
        activity.findViewById(R.id.buttonTrackUnload).performClick();
        assertEquals(-1, track.trackType);
        assertFalse(track.loaded);
        assertFalse(activity.findViewById(R.id.buttonTrackUnload).isEnabled());
    }

    @Test
    public void theSequencerEditsStepsVolumesPagesLoopLengthAndMelodies() throws Exception {
        activity = startApp();
        openTrackOptions(0);
        chooseTrackMode(1);
        SequencerView steps = activity.findViewById(R.id.drumSequencerView);
        assertTrue(steps.isShown());
        float[] drums = activity.trackManager.getTrack(0).drumSequence;
        // getWidth() / 16 is integer division, so cell is truncated; a width of 1000 gives 62.
        float cell = steps.getWidth() / 16;

        // A tap near the top of a step toggles it between full volume (1) and off (-1).
        tap(steps, cell * 1.5f, 5);
        assertEquals(1f, drums[1], 0f);
        tap(steps, cell * 1.5f, 5);
        assertEquals(-1f, drums[1], 0f);
        // the bottom of the bar under step 0 is volume 0
        tap(steps, cell * 0.5f, steps.getHeight() - 1);
        assertEquals(0f, drums[0], 0f);

        ToggleGroup pages = activity.findViewById(R.id.toggleGroupSequencer);
        // The page toggle has eight equal segments; this taps the centre of segment 2.
        tap(pages, pages.getWidth() * 2.5f / 8, pages.getHeight() / 2f);
        assertEquals(2, Global.editingSequence);
        tap(steps, cell * 0.5f, 5);
        // Each page holds 16 steps, so step 0 of page 2 is index 2 * 16 + 0 = 32.
        assertEquals(1f, drums[32], 0f);

        IconSwitcher loop = activity.findViewById(R.id.switcherLoopFlag);
        // From the initial length of 1, each tap advances the loop length 1 → 2 → 4 → 8 and back
        // to 1.
        for (int length : new int[] {2, 4, 8, 1}) {
            tap(loop, 1, 1);
            assertEquals(length, activity.trackManager.getTrack(0).loopFlag);
        }

        // a melody track is edited in the piano roll, the top row being pitch 23
        openTrackOptions(3);
        PianoRollView roll = activity.findViewById(R.id.pianorollView);
        assertTrue(roll.isShown());
        int[] pitches = activity.trackManager.getTrack(3).pitchSequence;
        // Mode 1 is still selected from track 0, so the piano roll shows. A tap at the top-left
        // hits step 0 in the top row, and a second tap there clears it.
        tap(roll, 1, 1);
        assertEquals(23, pitches[0]);
        tap(roll, 1, 1);
        assertEquals(-1, pitches[0]);
    }

    @Test
    public void aPianoRollTapSetsAndClearsThePitchOfTheRowDrawnUnderIt() throws Exception {
        activity = startApp();
        openTrackOptions(3);
        chooseTrackMode(1);
        PianoRollView roll = activity.findViewById(R.id.pianorollView);
        int[] pitches = activity.trackManager.getTrack(3).pitchSequence;
        // rows are drawn from pitch 23 down, each its key's share of a grid height tall
        int gridHeight = Global.screenHeight / 13;
        float top = 0;
        // Adds up the heights of the rows for pitches 23 down to 6, which gives the y where the
        // row for pitch 5 begins.
        for (int pitch = 23; pitch > 5; pitch--)
            top += KeyboardView.BLACK_KEY_RELATIVE_WIDTH[pitch % 12] * gridHeight;
        // Half of row 5's own height below its top puts the tap in the middle of that row.
        float middle = top + KeyboardView.BLACK_KEY_RELATIVE_WIDTH[5] * gridHeight / 2;
        tap(roll, 1, middle);
        assertEquals(5, pitches[0]);
        tap(roll, 1, middle);
        assertEquals(-1, pitches[0]);
    }

    @Test
    public void unloadingASoundingTrackAgainAndAgainLeavesTheEngineRunning() throws Exception {
        activity = startApp();
        Track track = activity.trackManager.getTrack(9);
        openTrackOptions(9);
        // Runs rounds 0 to 300. Each round reloads the first sound of the second type, taps all 16
        // steps, switches track 9 on and unloads it while it plays.
        for (int round = 0; round <= 300; round++) {
            chooseTrackMode(0);
            ((TrackTypeView) activity.findViewById(R.id.typeSelector)).getChildAt(1).performClick();
            shadowOf((ListView) activity.findViewById(R.id.listTrackSound)).performItemClick(0);
            chooseTrackMode(1);
            SequencerView steps = activity.findViewById(R.id.drumSequencerView);
            for (int step = 0; step < 16; step++)
                tap(steps, (step + 0.5f) * steps.getWidth() / 16, 5);
            pressPad(9);
            awaitState(track, TrackState.ON);
            // The last round keeps the track loaded and sounding, so the final check can find its
            // kick in the mix.
            if (round == 300)
                break;
            activity.findViewById(R.id.buttonTrackUnload).performClick();
        }
        short[] kick = MixProbe.asset(activity, "Sounds/Kick/Deep", track.trackVolume);
        // The first sound of the second type is expected to be the Deep kick, so the engine must
        // still be mixing it after every unload.
        assertNotEquals(-1, MixProbe.find(MixProbe.install(activity).await(), kick, 0));
    }

    @Test
    public void theEffectorShowsAndSetsEachEffectOfTheTrack() throws Exception {
        activity = startApp();
        openTrackOptions(0);
        chooseTrackMode(2);
        assertTrue(activity.findViewById(R.id.panelTrackEffector).isShown());
        Track track = activity.trackManager.getTrack(0);
        ToggleGroupVertical effects = activity.findViewById(R.id.toggleGroupEffector);
        View enable = activity.findViewById(R.id.toggleButtonEnableEffector);
        SliderVertical amount = activity.findViewById(R.id.sliderTrackEffector);
        TouchPad pad = activity.findViewById(R.id.touchPad);

        // phaser: the slider shows its mix, which it then sets; the pad sets rate and feedback
        tap(effects, effects.getWidth() / 2f, effects.getHeight() / 2f);
        assertEquals(track.phaser.getDryWetPercent(), amount.getValue(), 0f);
        tap(enable, 1, 1);
        assertFalse(track.phaser.bypass);
        dragThumbToTop(amount);
        assertEquals(1f, track.phaser.getDryWetPercent(), 0f);
        // The pad maps x from 0 at the left to 1 at the right for the first parameter, and y from
        // 0 at the top to 1 at the bottom for the second.
        tap(pad, pad.getWidth(), pad.getHeight());
        assertEquals(1f, track.phaser.getSweepRatePercent(), 0f);
        assertEquals(1f, track.phaser.getSweepFeedbackPercent(), 0f);

        // EQ: the slider sets its gain, the pad frequency and Q
        tap(effects, effects.getWidth() / 2f, effects.getHeight() - 1);
        tap(enable, 1, 1);
        assertFalse(track.eq.bypass);
        dragThumbToTop(amount);
        assertEquals(1f, track.eq.getGainPercent(), 1e-6f);
        // The top-left corner gives 0 for both the EQ frequency and Q.
        tap(pad, 0, 0);
        assertEquals(0f, track.eq.getFrequencyPercent(), 1e-6f);
        assertEquals(0f, track.eq.getQPercent(), 1e-6f);

        // filter: the pad sets cutoff and resonance
        tap(effects, effects.getWidth() / 2f, 1);
        tap(enable, 1, 1);
        assertFalse(track.lpFilter.bypass);
        // The bottom-left corner gives a cutoff of 0 and a resonance of 1.
        tap(pad, 0, pad.getHeight());
        assertEquals(0f, track.lpFilter.getFilterCutoffPercent(), 0f);
        assertEquals(1f, track.lpFilter.getFilterResonancePercent(), 0f);
    }
}
