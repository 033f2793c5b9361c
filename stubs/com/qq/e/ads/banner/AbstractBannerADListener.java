// Stand-in for the Tencent ad SDK's banner listener (the SDK is not served); only the members the app calls.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
