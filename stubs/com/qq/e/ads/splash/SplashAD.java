// Stand-in for the Tencent ad SDK's splash ad (the SDK is not served): it serves no ad, so the
// request it makes on construction answers the listener's onNoAD with an error code.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAD {
    public static final int ERROR_NO_AD = 1;

    /**
     * Calls onNoAD inside the constructor, before it returns; the SDK reports the outcome of its
     * request later.
     */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener) {
        listener.onNoAD(ERROR_NO_AD);
    }
}
