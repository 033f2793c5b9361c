/*
 * Shows a splash ad inside the layout's container and then opens MainActivity, going there at once
 * when no ad loads. The canJump flag is shared by the ad listener and the lifecycle callbacks.
 * While the activity is paused, a dismissal only arms the flag, and the next onResume does the
 * jump.
 */
package ent.lynnshyu.elepiano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import ent.lynnshyu.elepiano.manager.ToastManager;

public class SplashActivity extends Activity {
    private ToastManager toastManager;

    /**
     * True while the activity is resumed, or after a dismissal arrived during a pause.
     */
    public boolean canJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastManager = new ToastManager(this);

        setContentView(R.layout.splash);
        RelativeLayout splashAdView = findViewById(R.id.splashAdView);
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                next();
            }

            @Override
            public void onNoAD(int errorCode) {
                Log.i("AD_GDT_SPLASH", "Error"+errorCode);
                // Unlike a dismissal, this path skips the canJump guard and leaves even while
                // paused.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onADPresent() {
                toastManager.showToast("看几秒钟广告支持一下吧:-)", false);
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long l) {

            }
        };
        new SplashAD(this, splashAdView, Global.AD_APP_ID, Global.AD_SPLASH_ID, listener);
    }

    /**
     * Example: dismissed while paused gives canJump true, then onResume calls next, which opens
     * MainActivity.
     */
    private void next() {
        if (canJump) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a dismissal during the pause is deferred instead of jumping.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            next();
        }
        // Set after the check, so the first resume after onCreate does not jump.
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back keeps the user on the splash until the ad ends.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            //should not be dismissed
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
