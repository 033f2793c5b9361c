// Stand-in for the Tencent ad SDK's interstitial ad (the SDK is not served): it serves no ad, so
// every load answers the listener's onNoAD with an error code and there is never one to show.
package com.qq.e.ads.interstitial;

import android.app.Activity;

public class InterstitialAD {
    public static final int ERROR_NO_AD = 1;

    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null)
            listener.onNoAD(ERROR_NO_AD);
    }

    /**
     * Shows nothing here, since no ad is ever loaded; the SDK displays a loaded ad.
     */
    public void show() {
    }

    public void showAsPopupWindow() {
    }
}
