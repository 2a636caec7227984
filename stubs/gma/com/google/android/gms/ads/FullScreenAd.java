// Stand-in for Google Mobile Ads (play-services-ads): what the full-screen formats share: showing runs shown, impression, the reward (when
// there is one) and dismissal, in that order, on the main thread; an ad shows once.
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown = false;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener, RewardItem reward) {
        final FullScreenContentCallback cb = callback;
        if (shown || activity == null) {
            final AdError error = new AdError(shown ? 1 : 0, shown ? "The ad has already been shown." : "No activity to show in.", "com.google.android.gms.ads");
            if (cb != null) AdHost.post(() -> cb.onAdFailedToShowFullScreenContent(error));
            return;
        }
        shown = true;
        AdHost.post(() -> {
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            if (rewardListener != null) rewardListener.onUserEarnedReward(reward);
            // In this stub, dismissal follows the impression and the reward in the same
            // main-thread task, and nothing is drawn. In the SDK, dismissal comes only when the
            // user closes the ad.
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
