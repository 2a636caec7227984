/*
 * Eight callbacks that follow a rewarded ad from load through show, open, click, completion or
 * skip, to close or failure.
 */
package com.prilatec.sdk.reward;

/** Rewarded ad events; each carries the zone id. */
public interface RewardListener {
    void onLoadAd(String zoneId);

    void onShowAd(String zoneId);

    void onFailedAd(String zoneId);

    void onCompleteAd(String zoneId);

    void onSkippedAd(String zoneId);

    void onClickAd(String zoneId);

    void onOpenAd(String zoneId);

    void onCloseAd(String zoneId);
}
