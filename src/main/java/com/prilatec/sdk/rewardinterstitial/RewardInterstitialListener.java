/*
 * Rewarded interstitial callbacks for load, show, completion, skip, failure and close, all without
 * arguments.
 */
package com.prilatec.sdk.rewardinterstitial;

public interface RewardInterstitialListener {
    void onLoadAd();

    void onShowAd();

    void onCompleteAd();

    void onSkipAd();

    void onFailedAd();

    void onCloseAd();
}
