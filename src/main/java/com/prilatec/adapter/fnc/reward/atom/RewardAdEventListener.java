/*
 * Callbacks that the reward adapter and its ad activities use to report ad lifecycle steps to the
 * host.
 */
package com.prilatec.adapter.fnc.reward.atom;

/**
 * 광고에 대한 Listener 입니다.
 */

public interface RewardAdEventListener {
    void onClickAd();
    void onLoadAd();
    void onShowAd();
    void onFailedAd();
    void onCloseAd();
    void onCompleteAd();

    void onRewardAdReady();
    void onRewardAdStopped();
}
