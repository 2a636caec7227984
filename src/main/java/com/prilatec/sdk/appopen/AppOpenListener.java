/*
 * Callbacks through which an app-open ad reports its life cycle.
 */
package com.prilatec.sdk.appopen;

public interface AppOpenListener {
    void onLoadAd();

    void onShowAd();

    void onCloseAd();

    void onFailedAd();

    void onExpired();
}
