/*
 * Shared static state for the whole app. It holds the ad timing and ids, the track count, tempo
 * bounds and sample rate. It also holds the loaded fonts, the screen size, the current tempo and
 * the current editing selection, which the activity and other classes read and write.
 */
package ent.lynnshyu.elepiano;

import android.graphics.Typeface;

public class Global {

    /**
     * Restores the editing selection to its start values. MainActivity.onCreate calls it first, so
     * statics left over from an earlier activity in the same process do not carry over.
     */
    static void reset() {
        editingTrack = 0;
        editingSequence = 0;
        editingEffector = 0;
        editingTrackMode = 0;
        currentType = -1;
        currentSound = -1;
    }

    static final int AD_REFRESH_DURATION = 20000;
    static final String AD_APP_ID = "YOUR_AD_APP_ID";
    static final String AD_BANNER_ID = "YOUR_AD_BANNER_ID";
    static final String AD_INTERSTITIAL_ID = "";
    static final String AD_SPLASH_ID = "YOUR_AD_SPLASH_ID";

    public final static int TRACK_NUM = 10;
    public final static int TEMPO_MIN = 90;
    public final static int TEMPO_MAX = 160;
    public final static int SAMPLE_RATE = 22050;

    public static Typeface customFont;
    public static Typeface lcdFont;

    public static int screenWidth;
    public static int screenHeight;
    public static int tempo = 128;

    public static int editingTrack;
    public static int editingSequence;
    public static int editingEffector;
    public static int editingTrackMode;

    /**
     * -1 means no type or sound is selected; reset restores this.
     */
    public static int currentType = -1;
    public static int currentSound = -1;
}
