package com.prilatec.adapter.fullscreen.reward.adop;

/**
 * Events of an Adop video reward ad (RewardAtomAd and RewardAtomActivity).
 */
public interface RewardAdListener {
    void onLoadAd();

    /** The image or the video could not be fetched or prepared; no onLoadAd follows. */
    void onFailedAd();

    /** The video starts playing. */
    void onPlayStart();

    void onShowAd();

    /** Fired when the viewer closes the video before its end. */
    void onRewardGranted();

    void onCompleteAd();

    void onClickAd();

    void onCloseAd();
}
