/*
 * Loads and shows one Google rewarded ad from a standard AdRequest, reporting each lifecycle event
 * to the BaseReward holder given to loadReward. loadReward captures the holder's activity and
 * options, optionally mutes the app, applies a process-wide request configuration and starts an
 * asynchronous load. adLoadCallback keeps the ad, adds server-side verification when a user id
 * exists, attaches rewwardListener and either shows at once or returns the entry through the
 * holder. Show() creates a reward listener that sets isComplete; on dismissal, that flag decides
 * whether a skip is reported before the close. loadReward must come before Show(), which uses the
 * activity and ad it stored.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.Arrays;
import java.util.List;

public class RewardGoogleAdMob {
    private BaseReward mReward;
    private RewardedAd mRewardedAds;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelInfo = null;
    /**
     * Captured at load time; Show() presents on this activity even if the holder's current
     * activity has changed since.
     */
    private Activity mActivity = null;
    private boolean isComplete = false;
    private AdOption adOpt = null;

    /**
     * Only logs completion.
     */
    private OnInitializationCompleteListener onInitializationCompleteListener = new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "reward initializeSDK onInitializationComplete");
        }
    };


    protected RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "onRewardedVideoAdFailedToLoad error : " + loadAdError.getCode());
            // Cleared so a later Show() finds nothing and returns without reporting to the holder.
            mRewardedAds = null;

            /* 3: no fill */
            if (3 == loadAdError.getCode()) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "onRewardedVideoAdLoaded : " + adOpt.isDirect());

            mRewardedAds = rewardedAd;

            // TextUtils.isEmpty treats both null and empty as absent, so verification options are
            // attached only for a real user id.
            if (!TextUtils.isEmpty(adOpt.getUserId())) {
                ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().setUserId(adOpt.getUserId()).build();
                mRewardedAds.setServerSideVerificationOptions(options);
            }

            // Attached before the direct show below, so every full-screen event of this ad reaches
            // the holder.
            mRewardedAds.setFullScreenContentCallback(rewwardListener);
            // Records this adapter's key on the holder as the one that loaded successfully.
            mReward.nSuccesCode = "ce56da00-1a18-11e9-9ed2-02c31b446301";

            // With the direct option the holder shows immediately; otherwise the entry goes to
            // mReward.loadAd and nothing is shown yet.
            if (adOpt.isDirect()) {
                mReward.show();
            } else {
                mReward.loadAd(adEntry);
            }
        }
    };

    private FullScreenContentCallback rewwardListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "onAdDismissedFullScreenContent");

            // Skip precedes close and is reported only when no reward was earned during this show.
            if (!isComplete) {
                LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "Skip");
                mReward.loadSkipped(adEntry);
            }

            LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "onRewardedVideoClosed");

            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "onAdFailedToShowFullScreenContent");
            // The show was already reported, so the failed show ends with a close.
            mRewardedAds = null;
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "onAdShowedFullScreenContent");

            // Cleared once shown, so the ad is single use and a repeated Show() does nothing until
            // another load succeeds.
            mRewardedAds = null;
            mReward.loadOpened(adEntry);
        }
    };

    public void Show() {
        // A new listener per call, but it writes the shared isComplete that the dismissal callback
        // later reads.
        OnUserEarnedRewardListener mShowCallback = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "onRewardedVideoCompleted");

                isComplete = true;

                mReward.loadCompleted(adEntry);
            }
        };

        if (mRewardedAds != null) {
            // showAd and labelInReward follow immediately after show() returns, without waiting
            // for the open callback.
            mRewardedAds.show(mActivity, mShowCallback);
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelInfo, mReward, "ce56da00-1a18-11e9-9ed2-02c31b446301");
        }
    }

    public String loadReward(BaseReward rewardHolder, AdEntry _adEntry, AdOption op, ARPMEntry mLabelInfo) {
        // Read before the try block, so the activity and options are stored even if loading fails
        // below.
        mActivity = rewardHolder.getCurrentActivity();
        adOpt = op;
        // Cleared per load so a reward from an earlier ad cannot hide a skip on this one.
        isComplete = false;

        try {
            // Runs on every load; muting is app-wide and this code only ever sets it to true,
            // never back to false.
            MobileAds.initialize(rewardHolder.getContext());

            /* 어플리케이션 전체에 영향을 미치는 음소거 및 음소거 해제 설정 */
            if(adOpt.isMute()) MobileAds.setAppMuted(true);

            mReward = rewardHolder;

            adEntry = _adEntry;

            this.mLabelInfo = mLabelInfo;

            // Starts from a default configuration, and each toBuilder step keeps earlier settings,
            // so test ids and the child-directed tag can both apply.
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
            if (!Common.getGgTestDeviceid().isEmpty()) {
                List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
                requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDeviceIds).build();
            }

            if (adOpt.isChildDirected()) {
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }

            // Applies to every later request in the process, not just this one.
            MobileAds.setRequestConfiguration(requestConfiguration);

            AdRequest adRequest = new AdRequest.Builder().build();
            // Loads with the holder's activity as of now; the result arrives later in
            // adLoadCallback.
            RewardedAd.load(mReward.getCurrentActivity(), _adEntry.getAdcode(), adRequest, adLoadCallback);
        } catch (Exception e) {
            LogUtil.write_Log("ce56da00-1a18-11e9-9ed2-02c31b446301", "Exception loadReward : " + e.getMessage());
            // Any exception while configuring or starting the load is reported as a plain failure,
            // never as no fill.
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        // Returned whether or not the load started; failure is signalled only through loadFailed.
        return "ce56da00-1a18-11e9-9ed2-02c31b446301";
    }
}
