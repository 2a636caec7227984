/*
 * Loads and shows one app-open ad for a zone. loadStatus moves through IDLE, LOADING and LOADED,
 * so load only starts from IDLE and isLoaded reflects the latest result. load fetches the ad id
 * and the zone list; a lone AdMob or open-bidding entry goes to callOBHAd, which loads a Google
 * AppOpenAd. Any other list creates a new SDK BaseAppOpen whose listener drives loadStatus.
 * Open-bidding cross calls from that SDK ad are loaded here but reported back to it, so the SDK ad
 * tells the app. show prefers an AdMob ad held here, otherwise the SDK ad if it reports itself
 * loaded.
 */
package ad.helper.openbidding.appopen;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.OBHTask;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.GoogleRequest;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The open-bidding app-open ad: a zone whose list is a lone AdMob or open-bidding entry is loaded
 * here with AdMob; any other list goes to the SDK's BaseAppOpen, which hands open-bidding entries
 * back through callOBHAd and hears the load result through processCallResult.
 */
public class BaseAppOpen {
    private static final String OPEN_BIDDING = "e2678be7-2fbf-11ec-8e02-021baddf8c08";

    private final Activity mActivity;
    private final DeviceInfo info;
    private final AdOption adOpt = new AdOption();
    protected AdEntry adinfo;
    private AppOpenListener appOpenListener;
    /**
     * The status strings come from ADS.LOADSTATUS: IDLE allows load, LOADING blocks repeat calls,
     * and LOADED means show has something to present.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    private com.prilatec.sdk.appopen.BaseAppOpen mBidmadAppOpen;
    private AppOpenAd mGoogleAd;

    public BaseAppOpen(Activity activity) {
        mActivity = activity;
        info = new DeviceInfo(activity);
        info.getDeviceInfo();
    }

    public void setAdInfo(String zoneId) {
        adinfo = new AdEntry(zoneId);
    }

    public void setAppOpenListener(AppOpenListener listener) {
        appOpenListener = listener;
    }

    public void setOrientation(int orientation) {
        adOpt.setOrientation(orientation);
    }

    public boolean isLoaded() {
        return ADS.LOADSTATUS.LOADED.getName().equals(loadStatus);
    }

    /** From IDLE: reads the ad id, fetches the zone's list and loads. */
    public void load() {
        // Calls made while loading or loaded are ignored. Example: load followed at once by load
        // gives a single fetch.
        if (!ADS.LOADSTATUS.IDLE.getName().equals(loadStatus)) return;
        loadStatus = ADS.LOADSTATUS.LOADING.getName();
        Single.fromCallable(() -> Common.getADID(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adid -> {
                    adinfo.setAdid(adid);
                    new OBHTask().execute(adinfo, info.getCountry().toUpperCase(), new OBHTask.Callback() {
                        @Override
                        public void onSingleEntry(AdEntry entry) {
                            callOBHAd(entry);
                        }

                        @Override
                        public void onAdList(JSONObject json) {
                            callBidmadAd(json);
                        }

                        @Override
                        public void onFailed() {
                            ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                            failed();
                        }
                    });
                }, e -> {
                    OBHLog.write(Constant.LOG_NAME, "AdidTask onError : " + e.toString());
                    failed();
                });
    }

    /**
     * Going back to IDLE lets the app call load again after a failure.
     */
    private void failed() {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        if (appOpenListener != null) appOpenListener.onFailedAd();
    }

    private void callBidmadAd(JSONObject json) {
        // A new SDK app-open ad is made for each list, unlike the banner, which reuses its SDK
        // view; its listener copies its states into loadStatus.
        mBidmadAppOpen = new com.prilatec.sdk.appopen.BaseAppOpen(mActivity);
        mBidmadAppOpen.setOrientation(adOpt.getOrientation());
        mBidmadAppOpen.setAppOpenListener(new AppOpenListener() {
            @Override
            public void onLoadAd() {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (appOpenListener != null) appOpenListener.onLoadAd();
            }

            @Override
            public void onShowAd() {
                // Showing uses up the ad, so the status goes back to IDLE and the next load may
                // run.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (appOpenListener != null) appOpenListener.onShowAd();
            }

            @Override
            public void onCloseAd() {
                if (appOpenListener != null) appOpenListener.onCloseAd();
            }

            @Override
            public void onFailedAd() {
                // SDK failures go through failed, which resets the status to IDLE before the app
                // hears onFailedAd.
                failed();
            }

            @Override
            public void onExpired() {
                if (appOpenListener != null) appOpenListener.onExpired();
            }
        });
        mBidmadAppOpen.executeDataTask(this, adinfo, json);
    }

    private boolean isCross(AdEntry entry) {
        return entry.isCrossCall() && OPEN_BIDDING.equals(entry.getAdtype()) && mBidmadAppOpen != null;
    }

    /** Loads the entry's AdMob app-open unit; a cross call reports the result to the SDK's app-open ad. */
    public void callOBHAd(final AdEntry entry) {
        adinfo = entry;
        OBHLog.write(Constant.LOG_NAME, "callOBHAd : " + entry.toString());
        GoogleRequest.configure(mActivity, adOpt);
        // The SDK's landscape constant selects AdMob's landscape orientation; any other value
        // gives portrait.
        int orientation = adOpt.getOrientation() == com.prilatec.sdk.appopen.BaseAppOpen.ORIENTATION_LANDSCAPE
                ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        AppOpenAd.load(mActivity, entry.getAdcode(), new AdRequest.Builder().build(), orientation, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Kept for show; a later successful load replaces it.
                mGoogleAd = ad;
                mGoogleAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (appOpenListener != null) appOpenListener.onCloseAd();
                    }

                    // The show was already reported, so a failed show ends with a close.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if (appOpenListener != null) appOpenListener.onCloseAd();
                    }
                });
                // In a cross call loadStatus is left to the SDK ad's listener, yet mGoogleAd is
                // still stored, so show presents it first.
                if (isCross(entry)) {
                    mBidmadAppOpen.processCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                } else {
                    loadStatus = ADS.LOADSTATUS.LOADED.getName();
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                    if (appOpenListener != null) appOpenListener.onLoadAd();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Clears the held ad, so show falls through to the SDK ad.
                mGoogleAd = null;
                // Error code 3 is logged as no-fill, and every other code as a plain failure.
                String logType = error.getCode() == 3 ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName();
                if (isCross(entry)) {
                    mBidmadAppOpen.processCallResult(logType, entry);
                } else {
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_APPOPEN.getName(), logType, entry);
                    failed();
                }
            }
        });
    }

    /** Shows the AdMob ad loaded here, else the SDK's loaded app-open ad. */
    public void show() {
        // The held ad is cleared before showing, so a second show cannot present it again.
        if (mGoogleAd != null) {
            AppOpenAd ad = mGoogleAd;
            mGoogleAd = null;
            ad.show(mActivity);
            // The status, the show log and onShowAd all change at once, without waiting for the
            // ad's own full-screen callbacks.
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            // adinfo is the entry last passed to callOBHAd, so the show log names that entry.
            ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
            if (appOpenListener != null) appOpenListener.onShowAd();
        } else if (mBidmadAppOpen != null && mBidmadAppOpen.isLoaded()) {
            mBidmadAppOpen.show();
        }
    }
}
