// Stand-in for the Tencent ad SDK's banner sizes (the SDK is not served).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
