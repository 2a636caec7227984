/*
 * Runs one AdMob rewarded interstitial for a BaseRewardInterstitial. Loading stores the caller's
 * objects, the load callback keeps the ad and shows it or reports it ready, and Show displays it.
 * The isComplete flag links the reward callback to the dismissal: it is cleared on each load, set
 * when the reward is earned, and read on dismissal to choose between skip plus close and close
 * alone.
 */
package com.prilatec.sdk.rewardinterstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.GoogleRequest;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Loads one AdMob rewarded interstitial for BaseRewardInterstitial and reports load, show,
 * complete, skip (closed without the reward) and close; a loaded ad shows once.
 */
public class RewardInterstitialGoogleAdMob {
    /**
     * Fixed to the id ADS maps to AdMob; no constructor changes it.
     */
    private static final String NETWORK = "ce56da00-1a18-11e9-9ed2-02c31b446301";

    private BaseRewardInterstitial mRewardInterstitial;
    private RewardedInterstitialAd mAd;
    private AdEntry adEntry;
    private AdOption adOpt;
    /**
     * Must be reset on each load; without the reset, a reward earned on an earlier ad would hide a
     * skip on the next one.
     */
    private boolean isComplete = false;

    private final FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            LogUtil.write_Log(NETWORK, "RewardInterstitial onAdShowedFullScreenContent");
            mAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtil.write_Log(NETWORK, "RewardInterstitial onAdFailedToShowFullScreenContent : " + adError.getMessage());
            mAd = null;
            // A failed show reports only a close, never a skip, because the skip check sits in the
            // dismissal callback alone.
            mRewardInterstitial.loadClose();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log(NETWORK, "RewardInterstitial onAdDismissedFullScreenContent");
            // Example: a reward earned and then dismissed gives loadCompleted then loadClose; a
            // dismissal without the reward gives loadSkipped then loadClose.
            if (!isComplete) mRewardInterstitial.loadSkipped(adEntry);
            mRewardInterstitial.loadClose();
        }
    };

    public String loadRewardInterstitial(BaseRewardInterstitial rewardInterstitial, AdEntry entry, AdOption option, ARPMEntry labelInfo) {
        mRewardInterstitial = rewardInterstitial;
        adEntry = entry;
        adOpt = option;
        isComplete = false;

        try {
            GoogleRequest.configure(rewardInterstitial.getContext(), adOpt);
            // Builds a plain AdRequest each time; this class has no hook to change the request
            // type.
            RewardedInterstitialAd.load(rewardInterstitial.getCurrentActivity(), entry.getAdcode(), new AdRequest.Builder().build(),
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            LogUtil.write_Log(NETWORK, "RewardInterstitial onAdLoaded");
                            mAd = ad;
                            mAd.setFullScreenContentCallback(contentCallback);
                            // Records the entry's adtype rather than the NETWORK constant.
                            mRewardInterstitial.nSuccesCode = adEntry.getAdtype();
                            if (adOpt.isDirect()) {
                                mRewardInterstitial.show();
                            } else {
                                mRewardInterstitial.loadAd();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            LogUtil.write_Log(NETWORK, "RewardInterstitial onAdFailedToLoad : " + loadAdError.getCode());
                            mAd = null;
                            /* 3: no fill */
                            mRewardInterstitial.loadFailed(3 == loadAdError.getCode() ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    });
        } catch (Exception e) {
            LogUtil.write_Log(NETWORK, "Exception loadRewardInterstitial : " + e.getMessage());
            mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        // Returned before the outcome of the load is known.
        return NETWORK;
    }

    /** Does nothing when no ad is loaded. */
    public void Show() {
        if (mAd != null) {
            mAd.show(mRewardInterstitial.getCurrentActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Set before loadCompleted is called; the dismissal callback reads it to leave
                    // out the loadSkipped report.
                    isComplete = true;
                    mRewardInterstitial.loadCompleted(adEntry);
                }
            });
            // showAd runs right after the show call returns, not from onAdShowedFullScreenContent.
            mRewardInterstitial.showAd();
        }
    }
}
