/*
 * Native ad callbacks for loaded, failed and clicked, all without arguments.
 */
package com.prilatec.sdk.nativead;

public interface NativeListener {
    void onLoadAd();

    void onFailedAd();

    void onClickAd();
}
