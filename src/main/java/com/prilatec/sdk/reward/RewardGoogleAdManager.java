/*
 * Loads and shows one Google rewarded ad built from an Ad Manager request, reporting every
 * lifecycle event to the BaseReward holder passed into loadReward. loadReward stores the holder,
 * entry, options and label entry, applies a process-wide request configuration and starts an
 * asynchronous load. RewardListener keeps the loaded ad and attaches the full-screen callbacks,
 * then either shows at once or hands the entry back through the holder. Show() presents the ad
 * with mShowCallback, whose reward event sets isComplete; dismissal reads that flag to decide
 * whether a skip is reported before the close. loadReward must run first, since every callback and
 * Show() read the fields it sets.
 */
package com.prilatec.sdk.reward;

import androidx.annotation.NonNull;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class RewardGoogleAdManager {
    private BaseReward mReward;
    private RewardedAd mGoogleReward;
    private AdEntry adEntry = null;
    /**
     * Reset at each load, set only by the earned-reward callback and read on dismissal, so it must
     * be per-show state.
     */
    private boolean isComplete = false;
    private ARPMEntry mLabelEntry;
    private AdOption adOpt = null;

    /**
     * Called once per RewardedAd.load; on success the ad is kept in mGoogleReward, on failure it
     * is cleared.
     */
    private RewardedAdLoadCallback RewardListener = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onRewardedVideoAdFailedToLoad error : " + loadAdError.getCode());
            // Cleared so a later Show() finds nothing and returns without touching the holder.
            mGoogleReward = null;

            /* 3: no fill */
            if (3 == loadAdError.getCode()) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onRewardedVideoAdLoaded");

            mGoogleReward = rewardedAd;
            // Attached before any show, including the direct path below, so open, close and
            // failure events always reach the holder.
            mGoogleReward.setFullScreenContentCallback(rewardListener);

            // Records this adapter's key on the holder as the one that loaded successfully.
            mReward.nSuccesCode = "41350b05-4415-44b2-8e17-b5fe52d1bd6e";

            // With the direct option the holder shows immediately; otherwise the entry goes to
            // mReward.loadAd and nothing is shown yet.
            if (adOpt.isDirect()) {
                mReward.show();
            } else {
                mReward.loadAd(adEntry);
            }
        }
    };

    public void Show() {
        if (mGoogleReward != null) {
            // Does nothing when no ad is held. showAd and labelInReward run as soon as show()
            // returns, before onAdShowedFullScreenContent arrives.
            mGoogleReward.show(mReward.getCurrentActivity(), mShowCallback);
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, "41350b05-4415-44b2-8e17-b5fe52d1bd6e");
        }
    }

    public String loadReward(BaseReward rewardHolder, AdEntry _adEntry, AdOption op, ARPMEntry mLabelInfo) {
        // Cleared before the new load so a reward earned on the previous ad cannot suppress the
        // skip report on this one.
        isComplete = false;

        try {
            mReward = rewardHolder;
            adOpt = op;

            adEntry = _adEntry;

            mLabelEntry = mLabelInfo;

            // Initialization runs on every load; the request configuration set below applies to
            // the whole process, not just this request.
            MobileAds.initialize(mReward.getContext());
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
            // Only a non-empty test device id is registered, wrapped as a one-item list.
            if (!Common.getGgTestDeviceid().isEmpty()) {
                List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
                requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDeviceIds).build();
            }

            // Each toBuilder step copies the current configuration, so the test ids set above
            // survive when the child-directed tag is added.
            if (adOpt.isChildDirected()) {
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }

            MobileAds.setRequestConfiguration(requestConfiguration);

            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

            // The outcome arrives asynchronously in RewardListener, not in this method's return
            // value.
            RewardedAd.load(mReward.getCurrentActivity(), _adEntry.getAdcode(), adRequest, RewardListener);
        } catch (Exception e) {
            // Any exception while configuring or starting the load is reported to the holder as a
            // plain failure, never as no fill.
            LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "Exception loadReward : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        // The same key is returned whether the load started or failed; failures are signalled only
        // through loadFailed.
        return "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
    }

    private FullScreenContentCallback rewardListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onAdDismissedFullScreenContent");

            // Skip is reported before close and only when no reward was earned; a rewarded
            // dismissal reports close alone.
            if (!isComplete) {
                LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "Skip");
                mReward.loadSkipped(adEntry);
            }

            LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onRewardedVideoClosed");

            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onAdFailedToShowFullScreenContent");
            // The show was already reported, so the failed show ends with a close.
            mGoogleReward = null;
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onAdShowedFullScreenContent");

            // Cleared once shown, so the ad is single use and a second Show() does nothing until
            // the next load succeeds.
            mGoogleReward = null;
            mReward.loadOpened(adEntry);
        }
    };

    /**
     * One listener shared by every Show() on this instance; it flags completion and tells the
     * holder the reward was earned.
     */
    OnUserEarnedRewardListener mShowCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            LogUtil.write_Log("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onUserEarnedReward");

            isComplete = true;

            mReward.loadCompleted(adEntry);
        }
    };

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
