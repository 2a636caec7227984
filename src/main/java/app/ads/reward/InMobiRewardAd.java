/*
 * Loads and shows an InMobi interstitial as a rewarded ad for a BaseReward host, forwarding
 * listener events to the host's load and show callbacks. requestAd stores the host, option, entry
 * and ARPM entry, builds an init JSON object, starts InMobiSdk.init with the entry's ad code, and
 * constructs the interstitial with the pub id parsed as a long. The init callback calls e() on
 * that interstitial, and the listener overrides report success, failure, opening, clicks and
 * dismissal. rewardUnlocked is set by the o override and read by the h override to choose
 * completed or skipped before closed.
 */
package app.ads.reward;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import app.adapter.AdLogger;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InMobiRewardAd {
    private static final String AD_LOG_CODE = "f32a2be4-476b-4ddb-85dc-27e98e81e111";

    private BaseReward reward;
    private Activity activity;

    private AdEntry adEntry = null;
    private AdOption adOption = null;

    private String adCode = null;
    private String pubId = null;
    private ARPMEntry arpmEntry;
    private JSONObject initJson;
    private InMobiInterstitial inMobiAd;
    /**
     * Set true in the o override and read in the h override.
     */
    private boolean rewardUnlocked = false;


    /**
     * Each override calls its super method first, then logs and, where needed, forwards to the
     * host.
     */
    private InterstitialAdEventListener adListener = new InterstitialAdEventListener() {

        @Override
        public void n(InMobiInterstitial inMobiInterstitial) {
            super.n(inMobiInterstitial);
            AdLogger.log(AD_LOG_CODE, "onAdWillDisplay : " + inMobiInterstitial.d() + " / metaInfo : " + inMobiInterstitial.c());

        }

        @Override
        public void k(InMobiInterstitial inMobiInterstitial, AdMetaInfo metaInfo) {
            super.k(inMobiInterstitial, metaInfo);
            AdLogger.log(AD_LOG_CODE, "onAdDisplayed");
            reward.loadOpened(adEntry);
        }

        @Override
        public void i(InMobiInterstitial inMobiInterstitial) {
            super.i(inMobiInterstitial);
            AdLogger.log(AD_LOG_CODE, "onAdDisplayFailed");
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);

        }

        @Override
        public void h(InMobiInterstitial inMobiInterstitial) {
            super.h(inMobiInterstitial);
            AdLogger.log(AD_LOG_CODE, "onAdDismissed");
            // Dismissal reports completed if a reward was unlocked and skipped otherwise, and
            // loadClosed follows in both cases.
            if (!rewardUnlocked) {
                reward.loadSkipped(adEntry);
            } else {
                reward.loadCompleted(adEntry);
            }
            reward.loadClosed(adEntry);
        }

        @Override
        public void p(InMobiInterstitial inMobiInterstitial) {
            super.p(inMobiInterstitial);
            AdLogger.log(AD_LOG_CODE, "onUserLeftApplication");


        }

        @Override
        public void o(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.o(inMobiInterstitial, map);
            AdLogger.log(AD_LOG_CODE, "onRewardsUnlocked");
            // Each reward entry is logged as value followed by key; the flag is set after the
            // loop.
            Set<Object> rewardKeys = map.keySet();
            for (Object key : rewardKeys) {
                AdLogger.log(AD_LOG_CODE, "Unlocked " + map.get(key) + " " + key);
            }
            rewardUnlocked = true;
        }

        @Override
        public void a(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.a(inMobiInterstitial, map);
            AdLogger.log(AD_LOG_CODE, "onAdClicked");
            reward.loadClicked(adEntry);

        }

        @Override
        public void b(InMobiInterstitial inMobiInterstitial, AdMetaInfo metaInfo) {
            super.b(inMobiInterstitial, metaInfo);
            AdLogger.log(AD_LOG_CODE, "onAdFetchSuccessful");

        }

        @Override
        public void e(InMobiInterstitial inMobiInterstitial, AdMetaInfo metaInfo) {
            super.e(inMobiInterstitial, metaInfo);
            AdLogger.log(AD_LOG_CODE, "onAdLoadSucceeded");
            // Load success records the tag on the host, then either shows the ad directly or tells
            // the host it is loaded, depending on the option.
            reward.nSuccesCode = AD_LOG_CODE;
            if(adOption.isDirect()){
                reward.show();
            }else {
                reward.loadAd(adEntry);
            }
        }

        @Override
        public void c(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus requestStatus) {
            super.c(inMobiInterstitial, requestStatus);
            AdLogger.log(AD_LOG_CODE, "onAdLoadFailed : " + requestStatus.a() + "/ code : " + requestStatus.b());
            // A status whose b() equals NO_FILL is reported as no-fill; any other status is
            // reported as a generic failure.
            if (requestStatus.b() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(),adEntry);
            } else {
                reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
            }

        }
    };


    /**
     * Needs both a constructed interstitial and the host's isLoaded; after f() the host is
     * notified and labelled with this class's tag.
     */
    public void showAd() {
        if (inMobiAd != null && reward.isLoaded()) {
            inMobiAd.f();
            reward.showAd(adEntry);
            reward.mArpmLabel.labelInReward(arpmEntry, reward, AD_LOG_CODE);
        }
    }


    public String requestAd(BaseReward reward, AdEntry entry, AdOption option, ARPMEntry arpmEntry) {
        this.reward = reward;
        this.adOption = option;
        this.adEntry = entry;
        this.arpmEntry = arpmEntry;
        adCode = entry.getAdcode();
        pubId = entry.getPubid();

        activity = reward.getCurrentActivity();

        // The only init setting is gdpr_consent_available set to true, passed to InMobiSdk.init
        // below.
        initJson = new JSONObject();
        try {
            initJson.put("gdpr_consent_available", true);
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.log(AD_LOG_CODE, "Init setting Failed");
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);

        }

        InMobiSdk.init(activity, adCode, initJson, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                // A non-null error reports failure; otherwise e() is called, and any exception it
                // throws is also reported as a failure.
                if (error != null) {
                    AdLogger.log(AD_LOG_CODE, "init failed error :" + error.getMessage());
                    reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);

                } else {
                    AdLogger.log(AD_LOG_CODE, "Init Successful");

                    try {
                        inMobiAd.e();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdLogger.log(AD_LOG_CODE, "load Failed : " + e.getMessage());
                        reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);

                    }
                }
            }
        });
        // Long.parseLong throws NumberFormatException for a non-numeric or empty pub id, and that
        // exception propagates out of requestAd.
        inMobiAd = new InMobiInterstitial(activity, Long.parseLong(pubId), adListener);
        return AD_LOG_CODE;
    }

}
