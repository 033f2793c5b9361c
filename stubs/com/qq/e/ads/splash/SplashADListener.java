// Stand-in for the Tencent ad SDK's splash listener (the SDK is not served); only the members the app calls.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int errorCode);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);
}
