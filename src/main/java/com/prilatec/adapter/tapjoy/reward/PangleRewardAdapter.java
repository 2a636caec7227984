/*
 * Connects the TTAdSdk rewarded video to Google Mobile Ads mediation. loadAd turns the mediation
 * server parameters into JSON, reads the nested "parameter" string for AppID and PlacementID, and
 * fails early when AppID is empty; otherwise it initializes TTAdSdk and, on success,
 * loadRewardVideo requests an ad for the placement. A loaded ad gets an interaction listener, and
 * notifySuccess hands mediationAd to loadCallback.onSuccess, whose returned rewardCallback then
 * receives the later show, click, reward and close events. mediationAd.showAd plays the stored
 * video on an Activity, so the order is loadAd, the callback-driven init and load, success, then
 * show.
 */
package com.prilatec.adapter.tapjoy.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.json.JSONObject;

import ad.bidmad.adapter.AdLogger;

public class PangleRewardAdapter {
    // The mediation configuration holding the server parameters.
    private final MediationRewardedAdConfiguration adConfiguration;
    // The custom event's listener instance.
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
            loadCallback;

    /**
     * Set once the load succeeds; notifySuccess and mediationAd both depend on it being non-null.
     */
    private TTRewardVideoAd rewardVideoAd = null;
    /**
     * Obtained from loadCallback.onSuccess; the interaction listener and showAd use it, so those
     * events assume success was reported first.
     */
    private MediationRewardedAdCallback rewardCallback;
    private boolean videoCompleted = false;
    private Context context;

    /**
     * Empty until parsed from the server parameters; an empty appId stops loadAd before SDK
     * initialization.
     */
    private String appId = "";
    private String placementId= "";


    /**
     * Only stores its inputs; no work starts until loadAd.
     */
    public PangleRewardAdapter(
            MediationRewardedAdConfiguration adConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                    loadCallback) {
        // Store the server parameters and event listener for later.
        this.adConfiguration = adConfiguration;
        this.loadCallback = loadCallback;
    }


    /**
     * Runs from the init success callback; the isInitSuccess check confirms the SDK state again
     * and fails the load with code 1 if it is not ready.
     */
    private void loadRewardVideo() {
        if(TTAdSdk.isInitSuccess()){
            // Uses the context stored by loadAd.
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(placementId)
                    .build();
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle loadRewardVideoAd onError code: " + code + "/ " + message);
                    // The TTAdNative error code is carried into the AdError, so the mediation
                    // layer sees the same number.
                    loadCallback.onFailure(new AdError(code, "pangle loadRewardVideoAd onError", ""));
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle loadRewardVideoAd onRewardVideoAdLoad");

                    // Stored before the listener is attached and before notifySuccess, which skips
                    // reporting when this field is null.
                    rewardVideoAd = ad;
                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdClose() {
                            AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onAdClose");
                            rewardCallback.onAdClosed();
                        }

                        @Override
                        public void onAdShow() {
                            AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onAdShow");
                            // One show event reports open, video start and impression, in that
                            // order.
                            rewardCallback.onAdOpened();
                            rewardCallback.onVideoStart();
                            rewardCallback.reportAdImpression();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onAdVideoBarClick");
                            rewardCallback.reportAdClicked();
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                            AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onRewardVerify");

                            // Each verify event grants a RewardItem built from the name and amount
                            // it carries.
                            RewardItem rewardItem = new RewardItem() {
                                @Override
                                public String getType() {
                                    return rewardName;
                                }

                                @Override
                                public int getAmount() {
                                    return rewardAmount;
                                }
                            };
                            rewardCallback.onUserEarnedReward(rewardItem);
                        }

                        @Override
                        public void onSkippedVideo() {
                            // Skips are only logged; no mediation callback is made.
                            AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onSkippedVideo");

                        }

                        @Override
                        public void onVideoComplete() {
                            AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onVideoComplete");
                            // The mediation callback hears of completion before videoCompleted is
                            // set.
                            rewardCallback.onVideoComplete();
                            videoCompleted = true;
                        }

                        @Override
                        public void onVideoError() {
                            AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onVideoError");
                            // Playback errors become a show failure with code 1.
                            rewardCallback.onAdFailedToShow(new AdError(1,"pangle onVideoError","") );
                        }
                    });
                    // Success is reported once the interaction listener is attached; the callback
                    // it returns is the one the listener's methods call.
                    notifySuccess();
                }

                @Override
                public void onRewardVideoCached() {
                    // Caching is only logged; success was already reported when the ad loaded.
                    AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle loadRewardVideoAd onRewardVideoCached");
                }
            });
        }else{
            AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle loadRewardVideoAd init failed");
            loadCallback.onFailure(new AdError(1,"custom pangle initialize failed","") );
        }
    }
    /**
     * Does nothing if no ad has been stored; otherwise onSuccess both announces the load and
     * returns the callback for later ad events.
     */
    public void notifySuccess() {
        if (rewardVideoAd != null) {
            // Notify the loadCallback that the ad has successfully loaded.
            rewardCallback = loadCallback.onSuccess(mediationAd);
        }
    }

    /**
     * The context is kept for SDK init and for creating the ad loader.
     */
    public void loadAd(Context context) {
        this.context = context;
        Bundle serverParameters = adConfiguration.getServerParameters();

        AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle server response adUnitId : " + serverParameters);
        // With no server parameters, appId keeps its current value and the emptiness check below
        // decides.
        if(serverParameters != null) {
            try {
                // Copies each bundle entry through JSONObject.wrap so the "parameter" entry can be
                // read as a string; for example parameter {"AppID":"a1","PlacementID":"p1"} yields
                // appId "a1" and placementId "p1".
                JSONObject bundleJson = new JSONObject();
                for (String key : serverParameters.keySet()) {
                    Object value = serverParameters.get(key);
                    bundleJson.put(key, JSONObject.wrap(serverParameters.get(key)));
                }
                String admob_param = bundleJson.getString("parameter");
                JSONObject param = new JSONObject(admob_param);
                AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle load() adUnitId :" + admob_param);
                appId = param.getString("AppID");
                placementId = param.getString("PlacementID");
                AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle server response APP_ID : " + appId + " / PUB_ID : " + placementId);
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle adUnitId parsing error : " + e.getMessage());
            }
        }

        // Only appId is checked; placementId goes to the ad request as parsed.
        if (TextUtils.isEmpty(appId)) {
            loadCallback.onFailure(
                    new AdError(1, "Application Id null",""));
            return;
        }

        // Multi-process support is turned off in the SDK configuration.
        TTAdConfig.Builder ttAdConfigBuilder = new TTAdConfig.Builder()
                .appId(appId)
                .supportMultiProcess(false);

        // Initialization reports through the callback: failure ends the load with code 1, success
        // moves on to loadRewardVideo.
        TTAdSdk.init(this.context, ttAdConfigBuilder.build(), new TTAdSdk.InitCallback() {
            @Override
            public void fail(int code, String msg) {
                AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle init fail");
                loadCallback.onFailure(new AdError(1, "custom pangle initialize failed", ""));
            }
            @Override
            public void success() {
                AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle init success");

                loadRewardVideo();
            }
        });
    }
    // An ad wrapper that forwards show() calls to the loaded Pangle rewarded video.
    private final MediationRewardedAd mediationAd =
            new MediationRewardedAd() {

                @Override
                public void showAd(Context context) {
                    AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter Pangle showAd()");

                    // Showing needs an activity context.
                    if (!(context instanceof Activity)) {
                        rewardCallback.onAdFailedToShow(
                                new AdError(
                                        1,
                                        "An activity context is required to show Sample rewarded ad.",""));
                        return;
                    }

                    Activity activity = (Activity) context;
                    if (rewardVideoAd == null) {
                        // Notify the reward callback that the adapter failed to show the ad.
                        rewardCallback.onAdFailedToShow(new AdError(1, "No ads to show.", ""));
                        return;

                    }
                    // Later show, reward and close events come through the interaction listener
                    // set when the ad loaded.
                    rewardVideoAd.showRewardVideoAd(activity);
                }
            };
}
