// Stand-in for the Tencent ad SDK's banner (the SDK is not served): an empty view that serves no
// ad, so every load answers the listener's onNoAD with an error code.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;

public class BannerView extends View {
    public static final int ERROR_NO_AD = 1;

    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
     * The body is empty here, so the refresh interval is ignored; the SDK's banner uses it to
     * reload ads.
     */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null)
            listener.onNoAD(ERROR_NO_AD);
    }
}
