// Stand-in for the Tencent ad SDK's interstitial listener (the SDK is not served); only the members the app calls.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(int errorCode);

    public abstract void onADReceive();
}
