/*
 * Requests, loads and shows an AppLovin rewarded interstitial for a BaseReward host, and turns
 * AppLovin callbacks into the host's loadFailed, loadOpened, loadSkipped, loadCompleted,
 * loadClosed and loadClicked calls. requestAd stores the host, entry, option and ARPM entry, gets
 * an SDK instance keyed by the entry's ad code, arms a 5-second timeout, starts SDK initialization
 * and applies consent and age settings. When initialization completes, loadAd preloads with the
 * entry's pub id. The load result and the timer race: cancelTimeout both stops the timer and
 * reports whether it already fired, so a result arriving after the timeout is dropped. showAd
 * needs a preloaded ad and resets rewardVerified, which the reward listener sets and the
 * playback-end listener reads to choose completed or skipped.
 */
package app.ads.reward;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import app.adapter.AdLogger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppLovinRewardAd {
    /**
     * Tag passed to every log call and returned from requestAd; on a successful load it is also
     * written into the host's nSuccesCode.
     */
    private static final String AD_LOG_CODE = "b45c4d16-fa13-11e9-9e1d-02c31b446301";

    private BaseReward reward;
    private AppLovinIncentivizedInterstitial incentivizedAd;
    private Activity activity;
    private AppLovinSdk sdk;
    private ARPMEntry arpmEntry;

    private AdEntry adEntry = null;
    private AdOption adOption = null;
    private String adCode = null;
    private String pubId = null;

    /**
     * Set only by userRewardVerified, cleared before each show, and read when playback ends.
     */
    private boolean rewardVerified = false;

    private TimerTask timeoutTask;
    private Timer timeoutTimer;
    /**
     * Set on the UI thread when the timeout fires and cleared by requestAd before arming a new
     * timer; once true, load callbacks and notifyFailed do nothing.
     */
    private boolean timedOut = false;

    /**
     * Passed to preload in loadAd, so it receives the single load result for each request.
     */
    public AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_LOG_CODE, "reward AD adReceived");
            // cancelTimeout also stops the pending timer, so a result that arrives in time
            // prevents the timeout's later failure report.
            if (!cancelTimeout()) {
                AdLogger.log(AD_LOG_CODE, "valid load callback");

                reward.nSuccesCode = AD_LOG_CODE;
                // A direct option shows the ad at once; otherwise the host is only told the entry
                // is loaded and shows it later.
                if(adOption.isDirect()){
                    reward.show();
                }else {
                    reward.loadAd(adEntry);
                }
            }
        }

        @Override
        public void failedToReceiveAd(int i) {
            LogUtil.write_Log(AD_LOG_CODE, "failedToReceiveAd errorCode: " + i);
            // HTTP 204 (no content) is reported as no-fill; any other code, for example 500, is
            // reported as a generic failure.
            if (i == HttpURLConnection.HTTP_NO_CONTENT) {
                notifyFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                notifyFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }
    };

    /**
     * Runs from the SDK initialization callback. An empty pub id fails without creating an ad, and
     * a null pub id throws inside the try, so both routes end in notifyFailed, which also stops
     * the timer.
     */
    private void loadAd() {
        try {
            if (!pubId.equals("")) {
                incentivizedAd = AppLovinIncentivizedInterstitial.create(pubId, sdk);
                incentivizedAd.preload(loadListener);
            } else {
                LogUtil.write_Log(AD_LOG_CODE, "appLovinAdLoad loadFailed unUsable Zone id");
                notifyFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            LogUtil.write_Log(AD_LOG_CODE, "appLovinAdLoad loadFaile error : " + e.getMessage());
            notifyFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Registered at show time rather than at load time, like the other show listeners below.
     */
    public AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_LOG_CODE, "videoPlaybackBegan");
            reward.loadOpened(adEntry);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
            LogUtil.write_Log(AD_LOG_CODE, "videoPlaybackEnded");
            // Only a verified reward counts as completion; rejected, over-quota and
            // failed-validation callbacks just log, so those cases end as skipped.
            if (!rewardVerified) {
                LogUtil.write_Log(AD_LOG_CODE, "Reward Ad Dismissed With Skipped");
                reward.loadSkipped(adEntry);
            } else {
                LogUtil.write_Log(AD_LOG_CODE, "Reward Ad Dismissed With Completion");
                reward.loadCompleted(adEntry);

            }
        }
    };

    public AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_LOG_CODE, "adDisplayed");

        }

        // adDisplayed only logs; the host is told the ad opened from videoPlaybackBegan instead.
        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_LOG_CODE, "adHidden");
            reward.loadClosed(adEntry);

        }
    };

    public AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_LOG_CODE, "adClicked");
            reward.loadClicked(adEntry);

        }
    };

    /**
     * Only userRewardVerified changes state; the other three outcomes leave rewardVerified false.
     */
    public AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
            LogUtil.write_Log(AD_LOG_CODE, "userRewardVerified");
            rewardVerified = true;
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
            LogUtil.write_Log(AD_LOG_CODE, "userOverQuota");
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
            LogUtil.write_Log(AD_LOG_CODE, "userRewardRejected");
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
            LogUtil.write_Log(AD_LOG_CODE, "validationRequestFailed");
        }
    };

    /**
     * Reports a failure only while the timeout has not fired, so the host never gets a second
     * loadFailed after the timer's own.
     */
    private void notifyFailed(String errMsg) {
        if (!cancelTimeout()) {
            reward.loadFailed(errMsg,adEntry);
        }
    }

    // Reports a load failure if no load callback arrives within 5 seconds.
    private void startTimeout() {
        // TimerTask runs on a background thread, so the work is posted to the UI thread. Clearing
        // incentivizedAd makes a later showAd do nothing.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timedOut = true;
                        incentivizedAd = null;
                        reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
                        AdLogger.log(AD_LOG_CODE, "timer failed");
                    }
                });
            }
        };
        timeoutTimer = new Timer();
        timeoutTimer.schedule(timeoutTask, 5000);
    }

    // Stops the timeout and returns whether it had already fired.
    private boolean cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // Nulling both fields makes repeated calls harmless; the second call just returns
            // timedOut.
            timeoutTimer.purge();
            timeoutTimer = null;
        }

        return timedOut;
    }


    /**
     * Does nothing if no ad was created or the timeout cleared it. The four listeners are attached
     * here, and the host is notified and labelled with an empty code after show is requested.
     */
    public void showAd() {
        if (incentivizedAd != null) {
            LogUtil.write_Log(AD_LOG_CODE, "isAdShowing Show: ");
            rewardVerified = false;
            incentivizedAd.show(activity.getApplicationContext(),
                    rewardListener,
                    videoListener,
                    displayListener,
                    clickListener);
            reward.showAd(adEntry);
            reward.mArpmLabel.labelInReward(arpmEntry, reward, "");
        }
    }

    public String requestAd(BaseReward reward, AdEntry entry, AdOption option, ARPMEntry arpmEntry) {
        this.reward = reward;
        this.adEntry = entry;
        this.adOption = option;
        this.arpmEntry = arpmEntry;

        adCode = entry.getAdcode();
        pubId = entry.getPubid();

        activity = reward.getCurrentActivity();

        // An empty ad code fails at once, before any timer is armed, yet the tag is still
        // returned.
        if(adCode.equals("")) {
            LogUtil.write_Log(AD_LOG_CODE,"appLovin loadAdView App id none");
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
            return AD_LOG_CODE;
        }

        AppLovinSdkSettings settings = new AppLovinSdkSettings(activity.getApplicationContext());

        sdk = AppLovinSdk.getInstance(adCode, settings, activity.getApplicationContext());

        // Reset before arming so that a timeout from an earlier request does not suppress this
        // request's callbacks.
        timedOut = false;
        startTimeout();

        // Loading starts only from this callback, so a preload is never attempted before
        // initialization completes.
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                loadAd();
            }
        });
        Consent mConsent = new Consent(reward.getContext());
        AppLovinPrivacySettings consentSetting = new AppLovinPrivacySettings();
        // Consent is true only when info use is enabled and the GDPR status is not UNUSE; the
        // other two cases set false.
        if(mConsent.isInfoUse()) {

            if(mConsent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE){
                AppLovinPrivacySettings.setHasUserConsent(false, activity.getApplicationContext());
            }else{
                AppLovinPrivacySettings.setHasUserConsent(true, activity.getApplicationContext());
            }
        }else{
            AppLovinPrivacySettings.setHasUserConsent(false, activity.getApplicationContext());
        }
        // A child-directed option marks the user as age-restricted; otherwise the flag is set to
        // false.
        if(adOption.isChildDirected()){
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, activity.getApplicationContext());
        }else{
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity.getApplicationContext());
        }

        return AD_LOG_CODE;
    }
}
