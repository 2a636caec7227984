/*
 * Loads one AppLovin banner with a five-second deadline. loadAdView checks the app id, starts the
 * timer and initializes the SDK, and the init callback runs createAdView, which applies privacy
 * settings, sizes the view and starts loading. The timer and the load listener share timedOut,
 * timeoutTask and timer, and every result passes through cancelTimeout, so a success or failure
 * arriving after the timeout has fired is dropped. The Handler made in loadAdView binds to the
 * calling thread's Looper, so loadAdView must run on a thread that has one, and the timeout's
 * report runs back on that thread.
 */
package ads.banner;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

import app.adapter.AdLogger;

public class ApplovinNetwork {
    private static final String TAG = "b45c4d16-fa13-11e9-9e1d-02c31b446301";

    private AppLovinAdView adView;
    private BaseAdView bannerView;
    private AdEntry adEntry = null;

    private AppLovinSdk appLovinSdk;

    private String appId = null;
    private String zoneId = null;
    private ARPMEntry arpmEntry;

    private Context context;

    /**
     * These fields are shared by startTimeout, cancelTimeout and the listeners; timedOut turns
     * true only inside the posted timeout runnable.
     */
    private Handler handler;
    private TimerTask timeoutTask;
    private boolean timedOut = false;
    private Timer timer;

    public View loadAdView(BaseAdView adClass, AdEntry adEntry, ARPMEntry entry) {
        bannerView = adClass;
        this.adEntry = adEntry;
        this.arpmEntry = entry;
        context = bannerView.getCurrentContext();


        appId = adEntry.getAdcode();
        zoneId = adEntry.getPubid();

        handler = new Handler();

        // appId must be non-null, since equals is called on it outside any try. An empty id fails
        // at once without starting the timer or the SDK.
        if (!appId.equals("")) {
            AppLovinSdkSettings settings = new AppLovinSdkSettings(context);
            appLovinSdk = AppLovinSdk.getInstance(appId, settings, context);
            // The timer starts before initialization, so the five-second limit also covers a slow
            // or silent SDK init.
            startTimeout();

            appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    LogUtil.write_Log(TAG, "loadAdView onSdkInitialized");
                    createAdView();
                }
            });

        } else {
            LogUtil.write_Log(TAG, "appLovin loadAdView unUsable App id");
            bannerView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        return adView;
    }

    private void createAdView() {
        try {
            // An empty zone id ends the load through failLoad, which also stops the timer. Any
            // exception below, such as a non-numeric width, takes the same path from the catch.
            if (!zoneId.equals("")) {

                Consent consent = new Consent(bannerView.getContext());
                AppLovinPrivacySettings privacySettings = new AppLovinPrivacySettings();
                // Consent is set true only when info use is on and the status is not UNUSE; both
                // other cases set false.
                if(consent.isInfoUse()){
                    if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                        privacySettings.setHasUserConsent(false,context);
                    }else {
                        privacySettings.setHasUserConsent(true,context);
                    }
                }else{
                    privacySettings.setHasUserConsent(false,context);
                }

                if(bannerView.adOpt.isChildDirected()){
                    privacySettings.setIsAgeRestrictedUser(true,context);
                }else{
                    privacySettings.setIsAgeRestrictedUser(false,context);
                }


                AppLovinAdSize appLovinAdSize = AppLovinAdSize.BANNER;
                adView = new AppLovinAdView(appLovinSdk, appLovinAdSize, zoneId, context);
                adView.setAdLoadListener(adLoadListener);

                adView.setAdDisplayListener(adDisplayListener);
                adView.setAdViewEventListener(adViewEventListener);
                adView.setAdClickListener(adClickListener);

                adView.setId(ViewCompat.generateViewId());

                // Width and height are dp strings scaled by display density and truncated by the
                // int cast. For example, "320" and "50" at density 2.75 give 880 by 137 px.
                int bw = Integer.parseInt(adEntry.getWidth());
                int bh = Integer.parseInt(adEntry.getHeight());
                bw = (int) (bw * (bannerView.getContext().getResources().getDisplayMetrics().density));
                bh = (int) (bh * (bannerView.getContext().getResources().getDisplayMetrics().density));
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(bw, bh);
                adView.setLayoutParams(lp);

                // Loading starts only after every listener is attached, so no load result can
                // arrive unobserved.
                adView.loadNextAd();
            }else {
                LogUtil.write_Log("", "appLovinAdLoad loadFailed unUsuable Zone id ");
                failLoad(ADS.LOGTYPE.TYPE_FAIL.getName());
            }

        } catch (Exception e) {
            LogUtil.write_Log("", "appLovinAdLoad loadFailed error : " + e.getMessage());
            failLoad(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Reports a failure only when the timeout has not already reported one, which keeps bannerView
     * from getting two loadFailed calls for one load.
     */
    private void failLoad(String error) {
        if (!cancelTimeout()) {
            bannerView.loadFailed(error, adEntry);
        }
    }

    // 5초 안에 광고를 받지 못하면 실패로 처리한다.
    private void startTimeout() {
        // Reset so an instance reused for a later load does not inherit an earlier timeout.
        timedOut = false;
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs the task on its own background thread, so the state changes and the
                // host callback are posted to the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timedOut = true;
                        // Clearing adView keeps destroy away from a view whose load was abandoned.
                        adView = null;
                        bannerView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        AdLogger.log(TAG, "timer failed");
                    }
                });

            }
        };

        timer = new Timer();
        timer.schedule(timeoutTask, 5000);
    }

    // 타이머를 멈추고, 이미 시간이 초과되었는지 돌려준다.
    private boolean cancelTimeout() {
        // Both the task and the Timer are cancelled and nulled, so repeated calls are harmless and
        // the Timer's thread ends. The return value tells callers whether the timeout already
        // reported.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        return timedOut;
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            LogUtil.write_Log(TAG, "banner AD loaded adReceived");
            // The view is added and success reported only if the timeout has not fired, since
            // after it fires adView is null and a failure was already sent.
            boolean _timeout = cancelTimeout();

            if (!_timeout) {
                bannerView.addView(bannerView.setPlaceCenter(adView, adEntry));
                bannerView.loadSuccess(adEntry);
                bannerView.mArpmLabel.labelInBanner(arpmEntry, bannerView, TAG);
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            LogUtil.write_Log(TAG, "failedToReceiveAd errorCode : " + errorCode);
            // Error code 204 maps to TYPE_NOFILL; every other code, including negative ones, maps
            // to TYPE_FAIL.
            if (errorCode == 204) {
                failLoad(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                failLoad(ADS.LOGTYPE.TYPE_FAIL.getName());
            }

        }
    };

    /**
     * The display and view-event listeners only log; clicks reach bannerView solely through
     * adClickListener.
     */
    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            LogUtil.write_Log(TAG, "adDisplayed");
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            LogUtil.write_Log(TAG, "adHidden");

        }
    };
    private AppLovinAdViewEventListener adViewEventListener = new AppLovinAdViewEventListener() {
        @Override
        public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(TAG, "adOpenedFullscreen");
        }

        @Override
        public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(TAG, "adClosedFullscreen");
        }

        @Override
        public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(TAG, "adLeftApplication");
        }

        @Override
        public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
            LogUtil.write_Log(TAG, "adFailedToDisplay");
        }
    };
    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            LogUtil.write_Log(TAG, "adClicked");
            bannerView.loadClicked(adEntry);
        }
    };

    /**
     * adView is null if createAdView never built it or the timeout cleared it, and then nothing is
     * destroyed.
     */
    public void destroy(){
        if(adView != null){
            adView.destroy();
        }
    }
}
