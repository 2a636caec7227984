// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): a full-screen ad (S(): show, F(): expired). Showing plays it through on the main
// thread: opened, the reward (to the reward listener set when it was requested), closed; it shows once.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private final AdColonyRewardListener rewardListener;
    private boolean shown = false;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyRewardListener rewardListener) {
        this.zoneId = zoneId;
        this.listener = listener;
        this.rewardListener = rewardListener;
    }

    public boolean S() {
        if (shown) return false;
        shown = true;
        // Fires open, reward and close in one main-loop task; no full-screen ad activity starts,
        // unlike AdColony.
        AdColony.post(() -> {
            listener.i(this);
            if (rewardListener != null) rewardListener.onReward(new AdColonyReward(true));
            listener.e(this);
        });
        return true;
    }

    public boolean F() {
        return shown;
    }
}
