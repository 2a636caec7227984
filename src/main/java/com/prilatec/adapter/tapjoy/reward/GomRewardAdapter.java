/*
 * Loads a rewarded video through the AdPie SDK's RewardedVideoAd and relays its events to a
 * BaseReward. load initializes AdPieSDK on first use, creates the ad for the entry's pubid,
 * attaches a listener and starts loading; a loaded ad sets reward.nSuccesCode and is shown
 * directly or handed to reward.loadAd by adOption.isDirect(). showVideo is the separate display
 * step, and it reports the show and the ARPM label itself rather than waiting for a callback. Each
 * finished video ends with loadClosed after its outcome is reported.
 */
package com.prilatec.adapter.tapjoy.reward;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.RewardedVideoAd;
import com.gomfactory.adpie.sdk.videoads.FinishState;

import ad.bidmad.adapter.AdLogger;

public class GomRewardAdapter {
    private RewardedVideoAd videoAd;

    private BaseReward reward;
    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry = null;
    private AdOption adOption = null;

    public String load(BaseReward type, AdEntry adEntry, AdOption adOption, ARPMEntry arpmEntry) {
        try {
            this.adOption = adOption;
            this.reward = type;
            this.adEntry = adEntry;
            this.arpmEntry = arpmEntry;

            // The shared SDK instance is set up only when not yet initialized, with this entry's
            // adcode; later loads reuse it even if their adcode differs.
            if (!AdPieSDK.getInstance().isInitialized()) {
                AdPieSDK.getInstance().initialize(type.getContext(), this.adEntry.getAdcode());
            }
            // The ad unit comes from the entry's pubid, separate from the adcode used for SDK
            // setup.
            videoAd = new RewardedVideoAd(type.getContext(), this.adEntry.getPubid());
            videoAd.setAdListener(new RewardedVideoAd.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoStarted() {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoStarted");
                    reward.loadOpened(GomRewardAdapter.this.adEntry);
                }

                @Override
                public void onRewardedVideoFailedToLoad(int errorCode) {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoFailedToLoad : " + errorCode);
                    // errorCode 100 is reported as TYPE_NOFILL and any other code as TYPE_FAIL.
                    if (errorCode == 100) {
                        reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), GomRewardAdapter.this.adEntry);
                    } else {
                        reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), GomRewardAdapter.this.adEntry);
                    }
                }

                @Override
                public void onRewardedVideoClicked() {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoClicked");
                    reward.loadClicked(GomRewardAdapter.this.adEntry);
                }

                @Override
                public void onRewardedVideoFinished(FinishState finishState) {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoFinished");
                    // COMPLETED reports completion, SKIPPED and ERROR both report a skip; any
                    // other state reports neither.
                    switch (finishState) {
                        case COMPLETED:
                            reward.loadCompleted(GomRewardAdapter.this.adEntry);
                            break;
                        case SKIPPED:
                        case ERROR:
                            reward.loadSkipped(GomRewardAdapter.this.adEntry);
                            break;
                    }
                    // Runs after the switch for every finish state, so a close is always the last
                    // event the reward sees for a finished video.
                    reward.loadClosed(GomRewardAdapter.this.adEntry);
                }

                @Override
                public void onRewardedVideoLoaded() {
                    AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoLoaded");
                    reward.nSuccesCode = "c7923801-a94e-11ea-8e02-021baddf8c08";
                    // isDirect true shows at once; otherwise the entry goes to reward.loadAd.
                    if(GomRewardAdapter.this.adOption.isDirect()) reward.show();
                    else reward.loadAd(GomRewardAdapter.this.adEntry);
                }
            });
            videoAd.load();
        } catch (Exception e) {
            AdLogger.log("c7923801-a94e-11ea-8e02-021baddf8c08", "Exception loadReward : " + e.getMessage());
            // Any exception during SDK setup, ad creation or load is reported as TYPE_FAIL.
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }
        return "c7923801-a94e-11ea-8e02-021baddf8c08";
    }

    /**
     * Needs a completed load, since videoAd and reward are set there; showAd and the label follow
     * the show request directly instead of waiting for onRewardedVideoStarted, which reports
     * loadOpened separately.
     */
    public void showVideo() {
        videoAd.show();
        reward.showAd(adEntry);
        reward.mArpmLabel.labelInReward(arpmEntry, reward, "c7923801-a94e-11ea-8e02-021baddf8c08");
    }

}
