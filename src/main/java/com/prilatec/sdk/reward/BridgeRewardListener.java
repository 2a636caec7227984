/*
 * Load and failure calls carry the AdEntry concerned, and a failure also carries a log type name;
 * the other events carry nothing.
 */
package com.prilatec.sdk.reward;

import com.prilatec.sdk.AdEntry;

/** How BaseReward hands adapter events to the waterfall or bidding that drives it. */
public interface BridgeRewardListener {
    void loadAd(AdEntry entry);

    void loadFailed(String logType, AdEntry entry);

    void loadClicked();

    void loadClosed();

    void loadCompleted();

    void loadOpened();

    void loadSkipped();

    void showAd();
}
