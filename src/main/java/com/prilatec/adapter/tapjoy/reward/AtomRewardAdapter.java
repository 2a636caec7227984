/*
 * Loads a rewarded ad through RewardAdopAdapter and relays its events to a BaseReward: store the
 * reward, entries and option, drop devices outside a non-empty target region, attach a listener
 * that maps each event to one BaseReward method, then call loadAd. A ready ad sets
 * reward.nSuccesCode and is shown directly or handed to reward.loadAd depending on
 * adOption.isDirect(). onAdLoaded, pause and resume all call through the loader created in load,
 * so load must run before any of them. Failures reach the reward as TYPE_NOFILL or TYPE_FAIL
 * through loadFailed.
 */
package com.prilatec.adapter.tapjoy.reward;

import android.content.Context;

import com.prilatec.adapter.fnc.reward.atom.RewardAdEventListener;
import com.prilatec.adapter.fnc.reward.atom.RewardAdopAdapter;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.DeviceInfo;

import ad.bidmad.adapter.AdLogger;

public class AtomRewardAdapter {

    private RewardAdopAdapter loader;
    private BaseReward reward;

    private ARPMEntry arpmEntry;
    private AdEntry adEntry = null;
    private AdOption adOption = null;
    private Context context;

    /**
     * Shows the loaded ad and then labels the reward with arpmEntry; needs load to have set
     * loader, reward and arpmEntry.
     */
    public void onAdLoaded() {
        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301",  "reward AD loaded." );
        loader.showAd();
        reward.mArpmLabel.labelInReward(arpmEntry,reward, "143e7311-4538-11e9-9e1d-02c31b446301");
    }
    /**
     * The returned string is the same fixed key in every case; errors surface only through
     * reward.loadFailed.
     */
    public String load(BaseReward type, AdEntry adEntry, AdOption adOption, ARPMEntry arpmEntry) {
        try {
            this.arpmEntry = arpmEntry;
            this.reward = type;
            this.adOption = adOption;
            this.adEntry = adEntry;

            this.context = type.getContext();

            DeviceInfo deviceInfo = new DeviceInfo(this.context);
            String countryCode = deviceInfo.getCountry().toUpperCase();
            // An empty region accepts any country; otherwise the upper-cased device country must
            // equal it exactly, or the thrown exception is turned into TYPE_FAIL below.
            if (!adEntry.getRegion().isEmpty() && !countryCode.equals(adEntry.getRegion())) throw new Exception("It isn't a target region");

            loader = new RewardAdopAdapter(type.getContext(), adEntry);
            loader.setListener(new RewardAdEventListener() {
                @Override
                public void onLoadAd() {
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "onLoadAd" );
                    reward.nSuccesCode = "143e7311-4538-11e9-9e1d-02c31b446301";
                    // isDirect true shows immediately; otherwise the entry goes to reward.loadAd.
                    if(AtomRewardAdapter.this.adOption.isDirect()) reward.show();
                    else reward.loadAd(AtomRewardAdapter.this.adEntry);
                }

                @Override
                public void onFailedAd() {
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "onFailedAd" );
                    // The failure type depends on the entry's adcode, not on the error: adcode
                    // "noads" gives TYPE_NOFILL, and any other adcode, null included since the
                    // literal is the receiver of equals, gives TYPE_FAIL.
                    if ("noads".equals(AtomRewardAdapter.this.adEntry.getAdcode())) {
                        reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(),AtomRewardAdapter.this.adEntry);
                    } else {
                        reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),AtomRewardAdapter.this.adEntry);
                    }
                }

                @Override
                public void onRewardAdReady() {
                    // The ready event is reported to the reward as an open.
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "onOpenAd" );
                    reward.loadOpened(AtomRewardAdapter.this.adEntry);
                }

                @Override
                public void onShowAd() {
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "onShowAd" );
                    reward.showAd(AtomRewardAdapter.this.adEntry);
                }

                @Override
                public void onRewardAdStopped() {
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "onSkippedAd" );
                    reward.loadSkipped(AtomRewardAdapter.this.adEntry);
                }

                @Override
                public void onCompleteAd() {
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "onCompleteAd" );
                    reward.loadCompleted(AtomRewardAdapter.this.adEntry);
                }

                @Override
                public void onClickAd() {
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "onClickAd" );
                    reward.loadClicked(AtomRewardAdapter.this.adEntry);
                }

                @Override
                public void onCloseAd() {
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "onCloseAd" );
                    reward.loadClosed(AtomRewardAdapter.this.adEntry);
                }
            });
            // Starts the request; results come back only through the listener.
            loader.loadAd();

        }catch (Exception e){
            // Catches the region mismatch and anything thrown while building or starting the
            // loader; the reward is notified before the stack trace is printed.
            AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "Exception loadReward : " + e.getMessage() );
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),this.adEntry);
            e.printStackTrace();
        }
        return "143e7311-4538-11e9-9e1d-02c31b446301";
    }

    /**
     * Forwards the host lifecycle to the loader; calling this before load dereferences a null
     * loader.
     */
    public void pause() {
        loader.pauseActivity();
    }

    /**
     * Counterpart of pause, also forwarded to the loader created in load.
     */
    public void resume() {
        loader.resumeActivity();
    }
}
