/*
 * Wraps one Pangle rewarded video ad behind load and show, and forwards its outcomes to a
 * BaseReward. load stores the caller's objects, builds an SDK config from the entry's adcode and a
 * GDPR value derived from Consent, and starts the SDK. On init success, loadPangleAd requests a
 * rewarded video for the entry's pubid. The loaded ad is kept in rewardVideoAd with an interaction
 * listener that maps show, click, close, reward and skip events to the reward object. show plays
 * that ad only once one has loaded.
 */
package com.prilatec.adapter.tapjoy.reward;

import ad.bidmad.adapter.AdLogger;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class PangleRewardAdapter2 {

    /**
     * Used as the log tag, returned from load, written to nSuccesCode on success and passed to
     * labelInReward.
     */
    private static final String AD_GROUP_ID = "640ab9f2-d8b8-11eb-8e02-021baddf8c08";

    private AdEntry adEntry = null;
    private AdOption adOption = null;
    private String appId = null;
    private String codeId = null;
    /**
     * Stays null until onRewardVideoAdLoad assigns it, and show does nothing while it is null.
     */
    private TTRewardVideoAd rewardVideoAd = null;
    private BaseReward reward = null;
    private ARPMEntry arpmEntry = null;

    /**
     * 보상형광고를 렌더링하는 함수
     */
    public void show() {
        // showAd and the ARPM label are reported only when an ad is actually played.
        if( rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(reward.getCurrentActivity());
            reward.showAd(adEntry);
            reward.mArpmLabel.labelInReward(arpmEntry, reward, AD_GROUP_ID);
        }
    }

    /**
     * pangle 광고데이터 로드를 위해 통신을 진행하는 함수
     *
     * @param _reward
     * @param _AdEntry
     * @return 어댑터 식별 코드
     */
    public String load(BaseReward _reward, AdEntry _AdEntry, AdOption _AdOption, ARPMEntry mArpmEntry) {
        try {
            reward = _reward;
            adOption = _AdOption;
            adEntry = _AdEntry;
            arpmEntry = mArpmEntry;

            // The entry's adcode is the SDK app id and its pubid is the slot code id used in
            // loadPangleAd.
            appId = adEntry.getAdcode();
            codeId = adEntry.getPubid();

            TTAdConfig.Builder builder = new TTAdConfig.Builder()
                    .appId(appId)
                    .supportMultiProcess(false);

            Consent mConsent = new Consent(reward.getContext());
            // Example: if consent info is in use and the GDPR status is UNUSE, setGDPR(0) is
            // passed; any other combination, including info not in use, passes setGDPR(1).
            if(mConsent.isInfoUse() && mConsent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE)
                builder.setGDPR(0);
            else
                builder.setGDPR(1);

            // The ad is loaded only from the init success callback; init failure is reported to
            // the reward object as a general failure.
            TTAdSdk.init(reward.getContext(), builder.build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    AdLogger.log(AD_GROUP_ID, "init Success");
                    loadPangleAd();
                }

                @Override
                public void fail(int i, String s) {
                    AdLogger.log(AD_GROUP_ID, "init Fail : [" + i + "][" + s + "]" );
                    reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                 }
            });
        } catch (Exception e) {
            // The parameter _AdEntry is reported rather than the field, so the failure is tied to
            // the entry passed in even if the exception came before the field was assigned.
            AdLogger.log(AD_GROUP_ID, "Exception loadAdview : " + e.getMessage());
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), _AdEntry);
        }

        return AD_GROUP_ID;
    }

    private void loadPangleAd() {
        // Checked again although it is called from the init success callback; if the SDK is not
        // reported as ready, a TYPE_FAIL failure is reported instead of a request.
        if(TTAdSdk.isInitSuccess()) {
            AdLogger.log(AD_GROUP_ID, "loadPangleAd init ok");

            //Step2. Create TTAdNative
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(reward.getContext());
            //Step3. Create AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .build();
            //Step4. Load Ad
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    AdLogger.log(AD_GROUP_ID, "onError : " + codeId);
                    AdLogger.log(AD_GROUP_ID, "errorMsg : " + message);
                    // Error code 20001 is reported as TYPE_NOFILL; every other code is reported as
                    // TYPE_FAIL.
                    if(code == 20001){
                        reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    } else {
                        reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    AdLogger.log(AD_GROUP_ID, "onRewardVideoAdLoad.");
                    // The ad is stored and its listener attached before loadAd, so the reward
                    // object can call show as soon as it learns that the ad is ready.
                    rewardVideoAd = ad;

                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            AdLogger.log(AD_GROUP_ID, "onAdShow.");
                            reward.loadOpened(adEntry);
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            AdLogger.log(AD_GROUP_ID, "onAdVideoBarClick.");
                            reward.loadClicked(adEntry);
                        }

                        @Override
                        public void onAdClose() {
                            AdLogger.log(AD_GROUP_ID, "onAdClose.");
                            reward.loadClosed(adEntry);
                        }

                        //视频播放完成回调
                        @Override
                        public void onVideoComplete() {
                            AdLogger.log(AD_GROUP_ID, "onVideoComplete.");
                        }

                        @Override
                        public void onVideoError() {
                            AdLogger.log(AD_GROUP_ID, "onVideoError.");
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                                   String rewardName, int errorCode, String errorMsg) {
                            AdLogger.log(AD_GROUP_ID, "onRewardVerify.");
                            // Every verification callback reports loadCompleted; its arguments are
                            // not examined.
                            reward.loadCompleted(adEntry);
                        }

                        @Override
                        public void onSkippedVideo() {
                            AdLogger.log(AD_GROUP_ID, "onSkippedVideo.");
                            // A skip reports loadSkipped only; loadClosed comes separately from
                            // onAdClose.
                            reward.loadSkipped(adEntry);
                        }
                    });


                    reward.nSuccesCode = AD_GROUP_ID;
                    reward.loadAd(adEntry);
                }

                @Override
                public void onRewardVideoCached() {
                    // Readiness was already reported in onRewardVideoAdLoad, so caching completion
                    // is only logged.
                    AdLogger.log(AD_GROUP_ID, "onRewardVideoCached.");
                }
            });

        } else {
            // This branch is reached only if the SDK is not reported as ready, and it reports
            // TYPE_FAIL against the stored entry.
            AdLogger.log(AD_GROUP_ID, "isInitSuccess failed");
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }
}
