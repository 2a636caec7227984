/*
 * Keeps one rewarded adapter per ad network for a bidding entry and shows the ad of whichever
 * network was registered most recently. Each network setter stores its adapter and overwrites
 * loadNetwork with that network's fixed key. show() switches on that key and calls the matching
 * adapter, so earlier adapters stay referenced but are no longer chosen. EntryId and floorPrice
 * are stored and returned as given.
 */
package com.prilatec.sdk.reward;

import com.prilatec.adapter.tapjoy.reward.AtomRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.GomRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.AdopRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.InneractiveRewardAdapter;
import app.ads.reward.AdColonyReward;

public class BiddingRewardEntry {
    private RewardGoogleAdMob AdnetworkGoogleAdMob = null;
    private RewardGoogleAdManager AdNetworkGoogleAdManager = null;
    private AtomRewardAdapter AdNetworkAdop = null;
    private AdopRewardAdapter AdNetworkAdopNew = null;
    private GomRewardAdapter AdNetworkAdpie = null;
    private InneractiveRewardAdapter AdNetworkFyber = null;
    private AdColonyReward AdNetworkAdColony = null;

    private String EntryId = "";
    /**
     * Kept as a string; nothing here parses or compares it, so any format the caller sets is
     * returned unchanged.
     */
    private String floorPrice = "0";
    /**
     * Stays null until a network setter runs; afterwards it holds the key of the last setter
     * called, the only thing show() switches on.
     */
    private String loadNetwork = null;

    public BiddingRewardEntry() {

    }

    public String getEntryId() {
        return EntryId;
    }

    public String getFloorPrice() {
        return floorPrice;
    }

    public void setAdNetworkAdColony(AdColonyReward adColonyReward) {
        this.AdNetworkAdColony = adColonyReward;
        // Each setter's key must match a case literal in show() exactly; changing a key in one
        // place only means that network is never shown.
        loadNetwork = "e0d7c94e-d391-11e9-9e1d-02c31b446301";
    }

    public void setAdNetworkAdop(AtomRewardAdapter atomReward) {
        this.AdNetworkAdop = atomReward;
        loadNetwork = "143e7311-4538-11e9-9e1d-02c31b446301";
    }

    public void setAdNetworkAdopNew(AdopRewardAdapter newReward) {
        this.AdNetworkAdopNew = newReward;
        loadNetwork = "ee5efa3b-6dd9-11ec-8e02-021baddf8c08";
    }

    public void setAdNetworkAdpie(GomRewardAdapter GomReward) {
        this.AdNetworkAdpie = GomReward;
        loadNetwork = "c7923801-a94e-11ea-8e02-021baddf8c08";
    }

    public void setAdNetworkFyber(InneractiveRewardAdapter inneractiveReward) {
        this.AdNetworkFyber = inneractiveReward;
        loadNetwork = "b0745bea-6069-11eb-8e02-021baddf8c08";
    }

    /**
     * Stores nothing and leaves loadNetwork unchanged, so show() still goes to whichever network
     * was set before this call.
     */
    public void setAdNetworkApplovin() {

    }

    public void setAdNetworkGoogleAdManager(RewardGoogleAdManager GoogleAdManager) {
        this.AdNetworkGoogleAdManager = GoogleAdManager;
        loadNetwork = "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
    }


    public void setAdnetworkGoogleAdMob(RewardGoogleAdMob rewardAdmob) {
        this.AdnetworkGoogleAdMob = rewardAdmob;
        loadNetwork = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    }

    public void setEntryId(String EntryId) {
        this.EntryId = EntryId;
    }

    public void setFloorPrice(String floorPrice) {
        this.floorPrice = floorPrice;
    }

    /* Shows the ad of the network that was set last */
    public void show() {
        // A key matching no case falls through the switch and shows nothing.
        switch (loadNetwork) {
            case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
                // Each case calls the field filled by the setter that wrote the same key, so that
                // setter must have received a non-null adapter.
                AdNetworkAdColony.show();
                break;
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdnetworkGoogleAdMob.Show();
                break;
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                AdNetworkGoogleAdManager.Show();
                break;
            case "143e7311-4538-11e9-9e1d-02c31b446301":
                // Both Adop-named adapters are driven through onAdLoaded rather than a show
                // method.
                AdNetworkAdop.onAdLoaded();
                break;
            case "b0745bea-6069-11eb-8e02-021baddf8c08":
                AdNetworkFyber.show();
                break;
            case "c7923801-a94e-11ea-8e02-021baddf8c08":
                AdNetworkAdpie.showVideo();
                break;
            case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08":
                AdNetworkAdopNew.onAdLoaded();
                break;
        }
    }


}
