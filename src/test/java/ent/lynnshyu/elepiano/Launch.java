/*
 * Base class for the Robolectric tests. startApp launches through the manifest and blocks until
 * the first preset has loaded, and destroyApp runs after every test on whatever controller main
 * still holds. The static helpers wait on the main looper or the audio thread and send synthetic
 * touches. A test that destroys the activity itself must set main to null first.
 */
package ent.lynnshyu.elepiano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.engine.Track;
import ent.lynnshyu.elepiano.view.SliderVertical;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/**
 * Starts the app as Android's launcher does: the manifest's launch intent opens the splash, and
 * the activity that the splash starts is followed into MainActivity. Tests that extend it have the
 * activity they started destroyed at the end, which stops its audio thread.
 */
public abstract class Launch {

    /**
     * Set by startApp or by a test; destroyApp destroys it after every test unless it is null.
     */
    protected ActivityController<MainActivity> main;


    @After
    public void destroyApp() {
        if (main != null)
            main.pause().stop().destroy();
    }

    protected MainActivity startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the test follows whichever activity is
        // declared as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The intent the splash started, carrying the target class and any extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Counted before MainActivity is built, so the toast from its preset load is the one
        // awaited.
        int toasts = ShadowToast.shownToastCount();
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        awaitPresetLoaded(toasts);
        return main.get();
    }

    /**
     * A preset load ends with a notice on the main thread; runs the main looper until one more
     * notice than the given count has shown.
     */
    public static void awaitPresetLoaded(int toastsBefore) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about 5 seconds, without failing; the caller's
        // asserts catch a load that never ended.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toastsBefore; i++) {
            Thread.sleep(10);
            // Idling runs the work the loader posted back to the main thread, including the toast.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the audio thread to bring the track to the state, and checks that it did. */
    public static void awaitState(Track track, Track.TrackState state) throws InterruptedException {
        // Polls for up to about 5 seconds; the assertion then reports a state that never came.
        for (int i = 0; i < 500 && track.trackState != state; i++)
            Thread.sleep(10);
        assertEquals(state, track.trackState);
    }

    /** How the names of presets and recordings made today begin: year-month-day-. */
    public static String today() {
        LocalDate today = LocalDate.now();
        // No zero padding, matching the file names Recorder builds.
        return today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + "-";
    }

    /** Runs what the main looper has due in the next 100 ms: posted work, layout and drawing. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Draws the view as a frame on screen would; some views place their parts while drawing. */
    public static void draw(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out at a
        // non-zero size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    public static void touch(View view, int action, float x, float y) {
        // Uses down time 0 and meta state 0, and sends one event per call.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags from one point to another in a single move, then lifts. */
    public static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Grabs the thumb where the slider's value puts it and lifts it just past the top. */
    public static void dragThumbToTop(SliderVertical slider) {
        draw(slider);
        // The thumb's height is taken as 0.7 times the slider's width.
        int thumb = (int) (slider.getWidth() * 0.7f);
        // The thumb's top is (height − thumb) × (1 − the value's fraction of the range): at min it
        // sits at height − thumb, at max at 0, and halfway between at half of that.
        float top = (slider.getHeight() - thumb) * (1 - (slider.getValue() - slider.getMin()) / (slider.getMax() - slider.getMin()));
        float x = slider.getWidth() / 2f;
        // Grabbed at its centre and released at thumb/4, above thumb/2, where the centre sits when
        // the thumb is at the top.
        drag(slider, x, top + thumb / 2f, x, thumb / 4f);
    }
}
