/*
 * Main screen of the app. onCreate fills Global with fonts and screen size and builds the managers
 * and sound engine. It then inflates the layout, wires the views to this activity as their
 * listener, starts the banner ad loop and, if storage is usable, loads the "Example" preset on a
 * background thread. The mode toggle and track presses switch between three layouts through
 * setMode. Keyboard notes go to the keyboard track, and MyHandler, handed to TrackManager, redraws
 * trackView on message 0. onStart rebuilds the sound each time the screen returns, and onDestroy
 * stops the ad loop and playback.
 */
package ent.lynnshyu.elepiano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import ent.lynnshyu.elepiano.component.KeyboardOption;
import ent.lynnshyu.elepiano.component.PresetOption;
import ent.lynnshyu.elepiano.component.TempoOption;
import ent.lynnshyu.elepiano.component.TrackOption;
import ent.lynnshyu.elepiano.engine.SoundEngine;
import ent.lynnshyu.elepiano.manager.PresetManager;
import ent.lynnshyu.elepiano.manager.SoundManager;
import ent.lynnshyu.elepiano.manager.StorageManager;
import ent.lynnshyu.elepiano.manager.ToastManager;
import ent.lynnshyu.elepiano.manager.TrackManager;
import ent.lynnshyu.elepiano.view.IconToggleButton;
import ent.lynnshyu.elepiano.view.KeyboardEffectorPanel;
import ent.lynnshyu.elepiano.view.KeyboardView;
import ent.lynnshyu.elepiano.view.Scroller;
import ent.lynnshyu.elepiano.view.ToggleGroup;
import ent.lynnshyu.elepiano.view.TrackView;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity implements View.OnClickListener, KeyboardView.KeyboardListener, Scroller.OnScrollListener, TrackView.TrackPressListener {
    /**
     * Created with the constructing thread's looper; only used to schedule refreshAdRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself before loading, so the banner reloads every AD_REFRESH_DURATION ms (20000 =
     * 20 s) until onDestroy removes it.
     */
    private Runnable refreshAdRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, Global.AD_REFRESH_DURATION);
            bannerView.loadAD();
        }
    };

    /**
     * Public because MyHandler reaches it through the activity to invalidate it.
     */
    public TrackView trackView;

    private ImageButton buttonKeyboardOption;
    private TextView tempoer;
    private ViewGroup trackOptionLayout;
    private ViewGroup keyboardBarLayout;
    private Scroller keyboardScroller;
    private ImageView keyboardMinus;
    private ImageView keyboardPlus;

    public KeyboardOption keyboardOption;
    public TrackOption trackOptionContainer;
    public PresetOption presetOption;
    public TempoOption tempoOption;

    private KeyboardView keyboardView;
    public KeyboardEffectorPanel keyboardEffectorPanel;
    public PresetManager presetManager;
    public StorageManager storageManager;
    public SoundEngine soundEngine;
    public ToastManager toastManager;
    public TrackManager trackManager;
    public SoundManager soundManager;

    private BannerView bannerView;
    /**
     * Created lazily by getIAD. Shared by showAD and showAsPopup, which each replace its listener
     * before loading.
     */
    private InterstitialAD iad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Global setting
        Global.reset();

        // Load font
        Global.customFont = Typeface.createFromAsset(getAssets(), "noval.otf");
        // lcdFont is applied to the tempo display further down, so both fonts must load before the
        // views are wired.
        Global.lcdFont = Typeface.createFromAsset(getAssets(), "digiface.ttf");

        // Load resolution
        Global.screenWidth = getResources().getDisplayMetrics().widthPixels;
        Global.screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Manager
        final MyHandler myHandler = new MyHandler(this);
        // The managers are built before the layout is wired, because trackView and
        // keyboardEffectorPanel receive trackManager and soundEngine below. soundManager must
        // exist before trackManager, which takes it as an argument.
        toastManager = new ToastManager(this);
        storageManager = new StorageManager(this);
        soundManager = new SoundManager(this);
        presetManager = new PresetManager(this);
        trackManager = new TrackManager(this, soundManager, myHandler);
        soundEngine = new SoundEngine(this);

        // Keep screen on
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Volume Control
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Content
        this.setContentView(R.layout.main);

        // Ad
        RelativeLayout bannerContainer = this.findViewById(R.id.adBanner);
        bannerView = new BannerView(this, ADSize.BANNER, Global.AD_APP_ID, Global.AD_BANNER_ID);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bannerContainer.addView(bannerView, rllp);
        // Reloading is driven by refreshAdRunnable rather than by the banner itself.
        bannerView.setRefresh(0);
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(int eCode) {
                // A failed load is only logged; the next try comes from the periodic runnable.
                Log.e("ADTEST", "BannerNoAD eCode=" + eCode);
            }
            @Override
            public void onADReceiv() {
            }
        });
        // Delay 0 requests the first banner as soon as the main thread is free; the runnable then
        // repeats every 20 s.
        handler.postDelayed(refreshAdRunnable, 0);

        // TrackView
        trackView = this.findViewById(R.id.trackView);
        trackView.setTrackManager(trackManager);
        trackView.setTrackPressListener(this);

        // Keyboard effector
        keyboardEffectorPanel = this.findViewById(R.id.keyboardEffectorPanel);
        keyboardEffectorPanel.setSoundEngine(soundEngine);

        // Tempo
        tempoer = this.findViewById(R.id.tempoer);
        tempoer.setTypeface(Global.lcdFont);
        tempoer.setOnClickListener(this);

        // Record toggle
        IconToggleButton recordToggleButton = this.findViewById(R.id.toggleRecord);
        // Recording starts when the toggle turns on and stops when it turns off; stopRecord is
        // given this activity.
        recordToggleButton.setToggleListener(new IconToggleButton.IconToggleButtonListener() {
            @Override
            public void onToggle(IconToggleButton button, boolean toggle) {
                if(toggle)
                    soundEngine.recorder.startRecord();
                else
                    soundEngine.recorder.stopRecord(MainActivity.this);
            }
        });

        // Button setting
        buttonKeyboardOption = this.findViewById(R.id.buttonKeyboardOption);
        buttonKeyboardOption.setOnClickListener(this);

        // Mode toggle group
        ToggleGroup modeToggleGroup = this.findViewById(R.id.toggleGroupMainMode);
        // Icon order fixes the indexes: 0 is tracks, 1 is FX.
        modeToggleGroup.setToggleIcons(new int[] {R.drawable.icon_tracks, R.drawable.icon_fx });
        modeToggleGroup.setToggleGroupListener(new ToggleGroup.ToggleGroupListener() {
            @Override
            public void onGroupToggle(ToggleGroup group, int selectedButtonIdx) {
                // Track buttons are reset before every mode change from this group.
                trackView.resetButtons();

              // Index 0 gives mode 0 and any other index gives mode 1; mode 2 is reached only
              // through onButtonPress.
              if(selectedButtonIdx == 0)
                  setMode(0);
              else
                  setMode(1);
            }
        });

        // Keyboard
        keyboardBarLayout = this.findViewById(R.id.keyboardBarLayout);
        keyboardMinus = this.findViewById(R.id.keyboardMinus);
        keyboardMinus.setOnClickListener(this);
        keyboardPlus = this.findViewById(R.id.keyboardPlus);
        keyboardPlus.setOnClickListener(this);
        keyboardScroller = this.findViewById(R.id.keyboardScroller);
        keyboardScroller.setScrollListener(this);
        keyboardView = this.findViewById(R.id.keyboardView);
        keyboardView.setKeyboardListener(this);

        // Track option
        trackOptionLayout = this.findViewById(R.id.trackOptionLayout);

        // Options
        keyboardOption = new KeyboardOption(this, this);
        // Needs trackOptionLayout, so it must come after that view is found.
        trackOptionContainer = new TrackOption(this, this, trackOptionLayout);
        presetOption = new PresetOption(this, this);
        tempoOption = new TempoOption(this, this);

        // View update
        modeToggleGroup.setCurrentToggle(0);
        // Starts with the keyboard bar hidden, the most white keys per screen and the keyboard
        // scrolled to the left edge.
        setKeyboardScrollerVisible(false);
        // Shows the initial Global.tempo (128) and derives the engine's samples per slot from it.
        updateTempoer();

        // File check
        if(presetManager.checkStorageUsable()) {
            // checkFirstRun runs first, so any clearing of old presets happens before the asset
            // files are copied.
            checkFirstRun();
            presetManager.copyAllAssetsFiles(this);
            // Preset loading runs off the main thread so onCreate returns without waiting; the
            // copy above is synchronous, so the files exist before this thread starts.
            Thread checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    presetManager.loadPreset("Example");
                }
            });
            checkThread.start();
        } else {
            // Without usable storage, the only choice left is the dialog whose button exits.
            showDialogStorageError();
        }

        // Requests an interstitial at launch, shown as a popup once received.
        showAsPopup();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground; playback is stopped before the sound is created
        // again.
        soundEngine.stopPlaying();
        soundEngine.createSound();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The runnable holds the activity and reposts itself, so it must be removed here or it
        // keeps loading ads after destroy.
        handler.removeCallbacks(refreshAdRunnable);
        soundEngine.stopPlaying();
        super.onDestroy();
    }

    /**
     * Back pressed to quit dialog
     */
    @Override
    public void onBackPressed() {
        // Every back press requests an interstitial, shown when received, alongside the quit
        // dialog.
        showAD();

        // Not cancelable, so the user must choose OK or Cancel; Cancel has no listener and just
        // closes the dialog.
        Dialog quitDialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.quit)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Ends the whole process instead of finishing the activity, so onDestroy is
                    // not reached.
                    System.exit(0);
                }})
            .setNegativeButton(R.string.cancel,null)
            .create();
        quitDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always reports the item as handled, whichever item it was.
        super.onOptionsItemSelected(item);
        if(item.getItemId() == R.id.menuPresetManager)
            presetOption.show();
        return true;
    }

    /**
     * Get the interstitial AD, creating it on first use
     * @return the interstitial AD
     */
    private InterstitialAD getIAD() {
        if (iad == null) {
            iad = new InterstitialAD(this, Global.AD_APP_ID, Global.AD_INTERSTITIAL_ID);
        }
        return iad;
    }

    /**
     *  Show full screen AD
     */
    private void showAD() {
        // Replaces any listener set by showAsPopup. Whichever of the two methods ran last decides
        // how the loaded ad is shown.
        getIAD().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(int errorCode) {
                Log.i("AD_TEST", "LoadInterstitialAd Fail:" + errorCode);
            }

            @Override
            public void onADReceive() {
                Log.i("AD_TEST", "onADReceive");
                iad.show();
            }

        });
        // The listener is set before loading so the callback reaches the listener just installed.
        iad.loadAD();
    }

    /**
     * Show popup AD
     */
    private void showAsPopup() {
        getIAD().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(int errorCode) {
                Log.i("AD_TEST", "LoadInterstitialAd Fail:" + errorCode);
            }
            @Override
            public void onADReceive() {
                // Shown as a popup window instead of full screen.
                iad.showAsPopupWindow();
            }
        });
        iad.loadAD();
    }

    /**
     * Set main mode
     * The mode is used to switch the main window
     * @param mode
     *          0: Keyset mode
     *          1: FX mode
     *          2: Track option mode
     */
    private void setMode(int mode) {
        // Values other than 0, 1 or 2 change nothing.
        switch(mode) {
            case 0:
                keyboardView.setVisibility(View.VISIBLE);
                trackView.setVisibility(View.VISIBLE);
                trackOptionLayout.setVisibility(View.GONE);
                keyboardEffectorPanel.setVisibility(View.GONE);
                break;
            case 1:
                keyboardView.setVisibility(View.VISIBLE);
                trackView.setVisibility(View.GONE);
                trackOptionLayout.setVisibility(View.GONE);
                keyboardEffectorPanel.setVisibility(View.VISIBLE);
                break;
            case 2:
                keyboardView.setVisibility(View.GONE);
                trackView.setVisibility(View.VISIBLE);
                trackOptionLayout.setVisibility(View.VISIBLE);
                keyboardEffectorPanel.setVisibility(View.GONE);
                // The option panel is refreshed each time it is shown, using the current
                // Global.editingTrackMode.
                trackOptionContainer.update(Global.editingTrackMode);
                break;
        }
    }

    /**
     * Clears the old presets when the app version has changed since the last run
     */
    private void checkFirstRun() {
        // Compares the stored versionCode under "FIRST_SHOWN" with the installed one. A fresh
        // install reads the default 0 and counts as changed: for example, stored 0 and current 5
        // clears the presets and stores 5, and the next launch sees 5 == 5 and skips.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersion = pi.versionCode;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int lastVersion = prefs.getInt("FIRST_SHOWN", 0);
            if (currentVersion != lastVersion) {
                presetManager.clearOldPresets();
                prefs.edit().putInt("FIRST_SHOWN", currentVersion).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package lookup fails, the clearing is skipped and the launch
            // continues.
            e.printStackTrace();
        }
    }

    public void showDialogStorageError() {
        Dialog errorDialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.storageErrorTitle)
            .setMessage(this.getResources().getString(R.string.storageErrorMessage))
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Playback is stopped before the process exits.
                    soundEngine.stopPlaying();
                    System.exit(0);
                }})
            .create();
        errorDialog.show();
    }

    public void updateTempoer() {
        // For example, tempo 128 shows "128".
        tempoer.setText(String.valueOf(Global.tempo));
        // Samples per slot depend on the tempo, so any code that changes Global.tempo should call
        // this to keep the engine in step.
        soundEngine.updateSamplesPerSlot();
    }

    public void setKeyboardScrollerVisible(boolean visible) {
        // Visible uses the default white-key count; hidden uses the maximum and scrolls back to
        // x=0 so no scroll offset is left behind.
        if(visible){
            keyboardBarLayout.setVisibility(View.VISIBLE);
            keyboardView.setWhiteKeysPerScreen(KeyboardView.DEFAULT_WHITES_PERSCREEN);
        }
        else {
            keyboardBarLayout.setVisibility(View.GONE);
            keyboardView.setWhiteKeysPerScreen(KeyboardView.MAX_WHITES_PERSCREEN);
            keyboardView.scrollTo(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click on these views also requests an interstitial.
        showAD();

        if(v == buttonKeyboardOption) {
            keyboardOption.show();
            keyboardOption.update();
        }
        else if(v == tempoer) {
            tempoOption.show();
            tempoOption.update();
        }
        else if(v == keyboardMinus) {
            // After the key count changes, the scroller thumb is resized to the keyboard's new
            // white-key ratio.
            keyboardView.setWhiteKeysPerScreen(false);
            keyboardScroller.setThumbRatio(keyboardView.getWhiteKeyRatio());
        }
        else if(v == keyboardPlus) {
            keyboardView.setWhiteKeysPerScreen(true);
            keyboardScroller.setThumbRatio(keyboardView.getWhiteKeyRatio());
        }
    }

    @Override
    public void onScrolling(Scroller scrollBar, float ratio) {
        // Maps the scroll ratio onto the width left over past the screen; for example, ratio 0.25
        // with getRestWidth 1000 scrolls to x=250.
        keyboardView.scrollTo((int)(keyboardView.getRestWidth()*ratio), 0);
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
     * Messages that arrive after the activity is gone are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity theActivity = mActivity.get();
            if (theActivity == null)
                return;
            switch (msg.what) {
                case 0:
                    // Message 0 redraws the track view; other message codes are ignored.
                    theActivity.trackView.invalidate();
                    break;
            }
        }
    }

    @Override
    public void noteDown(int pointerId, int noteNumber) {
        // Passes the pointer id along with the note, so the keyboard track receives each touch
        // separately.
        trackManager.getKeyboardTrack().triggerNote(pointerId, noteNumber);
    }

    @Override
    public void onButtonPress(int idx) {
        // Index -1 returns to the keyset layout. Any other index records the track in
        // Global.editingTrack before setMode(2) refreshes the option panel.
        if(idx == -1)
            setMode(0);
        else {
            Global.editingTrack = idx;
            setMode(2);
        }
    }
}
