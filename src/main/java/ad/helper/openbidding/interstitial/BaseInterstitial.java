/*
 * Loads and shows one zone's interstitial, either directly through AdMob or through the SDK's
 * interstitial, and keeps one load state for both paths. load() reads the advertising id off the
 * main thread. OBHTask then returns either a single entry, which goes to callOBHAd, or a JSON
 * list, which goes to callBidmadAd. loadStatus moves from IDLE to LOADING to LOADED, and returns
 * to IDLE on show or failure; the SDK's listener and the direct AdMob callbacks both write it.
 * setAdInfo must run before setCUID or load, because both use adinfo.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.OBHTask;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.GoogleRequest;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The open-bidding interstitial: a zone whose list is a lone AdMob or open-bidding entry is loaded
 * here with AdMob; any other list goes to the SDK's BaseInterstitial, which hands open-bidding
 * entries back through callOBHAd and hears the result through processCallResult.
 */
public class BaseInterstitial {
    /**
     * Compared with an entry's ad type to pick out open-bidding entries, and written into the SDK
     * interstitial's nSuccesCode when a cross-call load succeeds.
     */
    private static final String OPEN_BIDDING = "e2678be7-2fbf-11ec-8e02-021baddf8c08";

    private final Activity mActivity;
    private final DeviceInfo info;
    private final AdOption adOpt = new AdOption();
    /**
     * Starts as the zone entry from setAdInfo. callOBHAd replaces it with the entry being loaded,
     * so show() and its logs refer to that entry.
     */
    protected AdEntry adinfo;
    private InterstitialListener interstitialListener;
    /**
     * Holds one of the ADS.LOADSTATUS names. IDLE lets load() start a fetch, LOADING makes load()
     * do nothing, and LOADED makes load() only repeat onLoadAd.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    /**
     * Exists only after a list load, and its presence is one condition of isCross.
     */
    private com.prilatec.sdk.interstitial.BaseInterstitial mBidmadInterstitial;
    /**
     * The AdMob ad waiting for show(); it is cleared when shown or when a load fails.
     */
    private InterstitialAd mGoogleAd;

    public BaseInterstitial(Activity activity) {
        mActivity = activity;
        // Device details are read once here; load() later uses the country from them.
        info = new DeviceInfo(activity);
        info.getDeviceInfo();
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    public void setAdInfo(String zoneId) {
        adinfo = new AdEntry(zoneId);
    }

    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    public void setChildDirected(boolean flag) {
        adOpt.setChildDirected(flag);
    }

    public void setMute(boolean flag) {
        adOpt.setMute(flag);
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public boolean isLoaded() {
        return ADS.LOADSTATUS.LOADED.getName().equals(loadStatus);
    }

    /** From IDLE: reads the ad id, fetches the zone's list and loads; when LOADED, repeats onLoadAd. */
    public void load() {
        if (ADS.LOADSTATUS.IDLE.getName().equals(loadStatus)) {
            // Set before the async work, so a second load() during the fetch matches neither
            // branch and does nothing.
            loadStatus = ADS.LOADSTATUS.LOADING.getName();
            // The id is read on an io thread and observed on the main thread, so OBHTask and
            // everything after it start on the main thread.
            Single.fromCallable(() -> Common.getADID(mActivity))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adid -> {
                        adinfo.setAdid(adid);
                        // The reply's shape picks the path: a single entry loads here directly,
                        // and a list goes to the SDK's interstitial.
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
                                // A failed list fetch logs a fail for the zone entry and resets to
                                // IDLE, so load() can be retried.
                                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                                if (interstitialListener != null) interstitialListener.onFailedAd();
                            }
                        });
                    }, e -> {
                        // An ad-id error skips the list fetch, logs only locally and resets to
                        // IDLE.
                        OBHLog.write(Constant.LOG_NAME, "AdidTask onError : " + e.toString());
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (interstitialListener != null) interstitialListener.onFailedAd();
                    });
        } else if (isLoaded()) {
            if (interstitialListener != null) interstitialListener.onLoadAd();
        }
    }

    private void callBidmadAd(JSONObject json) {
        // A new SDK interstitial is built on each list load and gets the options as they stand
        // now; its listener copies its state into loadStatus so isLoaded and load() see it.
        mBidmadInterstitial = new com.prilatec.sdk.interstitial.BaseInterstitial(mActivity);
        mBidmadInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadInterstitial.setMute(adOpt.isMute());
        mBidmadInterstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onLoadAd() {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (interstitialListener != null) interstitialListener.onLoadAd();
            }

            @Override
            public void onShowAd() {
                // Showing clears LOADED, so the next load() fetches again.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (interstitialListener != null) interstitialListener.onShowAd();
            }

            @Override
            public void onCloseAd() {
                if (interstitialListener != null) interstitialListener.onCloseAd();
            }

            @Override
            public void onFailedAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (interstitialListener != null) interstitialListener.onFailedAd();
            }
        });
        // Passing this lets the SDK's interstitial call callOBHAd back for open-bidding entries.
        mBidmadInterstitial.executeDataTask(this, adinfo, json);
    }

    private boolean isCross(AdEntry entry) {
        // A lone entry from onSingleEntry, loaded before any list load, finds mBidmadInterstitial
        // null, so it is never treated as cross.
        return entry.isCrossCall() && OPEN_BIDDING.equals(entry.getAdtype()) && mBidmadInterstitial != null;
    }

    /** Loads the entry's AdMob unit; the result goes to the SDK's interstitial for a cross call, else to the listener. */
    public void callOBHAd(final AdEntry entry) {
        // Storing the entry lets show() test isCross(adinfo) against what was loaded.
        adinfo = entry;
        OBHLog.write(Constant.LOG_NAME, "callOBHAd : " + entry.toString());
        // Only a direct load logs the request from here.
        if (!isCross(entry)) {
            ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), entry);
        }
        GoogleRequest.configure(mActivity, adOpt);
        InterstitialAd.load(mActivity, entry.getAdcode(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                mGoogleAd = ad;
                mGoogleAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (isCross(entry)) mBidmadInterstitial.loadClose();
                        else if (interstitialListener != null) interstitialListener.onCloseAd();
                    }

                    // The show was already reported, so a failed show ends with a close.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if (isCross(entry)) mBidmadInterstitial.loadClose();
                        else if (interstitialListener != null) interstitialListener.onCloseAd();
                    }
                });
                // A cross-call success goes to the SDK's interstitial and does not touch
                // loadStatus here; loadStatus then changes only through the SDK listener's
                // onLoadAd.
                if (isCross(entry)) {
                    mBidmadInterstitial.nSuccesCode = OPEN_BIDDING;
                    mBidmadInterstitial.processCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                } else {
                    // The guard stops a repeat success from logging a second load, while onLoadAd
                    // still fires each time.
                    if (!isLoaded()) {
                        loadStatus = ADS.LOADSTATUS.LOADED.getName();
                        ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                    }
                    if (interstitialListener != null) interstitialListener.onLoadAd();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                mGoogleAd = null;
                // Error code 3 is logged as no-fill and any other code as fail; for example, code
                // 0 logs fail.
                String logType = error.getCode() == 3 ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName();
                if (isCross(entry)) {
                    mBidmadInterstitial.processCallResult(logType, entry);
                } else {
                    // A direct failure logs its cause and a no-show, then returns to IDLE so
                    // load() can run again.
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), logType, entry);
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), entry);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();
                    if (interstitialListener != null) interstitialListener.onFailedAd();
                }
            }
        });
    }

    /** Shows the AdMob ad loaded here, else the SDK's loaded interstitial; does nothing when neither is loaded. */
    public void show() {
        if (mGoogleAd != null) {
            InterstitialAd ad = mGoogleAd;
            // Cleared before showing, so a second show() cannot reuse the same ad.
            mGoogleAd = null;
            ad.show(mActivity);
            if (isCross(adinfo)) {
                mBidmadInterstitial.showAd();
            } else {
                // A direct show resets to IDLE and logs the show as soon as ad.show is called,
                // without waiting for an AdMob callback.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
                if (interstitialListener != null) interstitialListener.onShowAd();
            }
        } else if (mBidmadInterstitial != null && mBidmadInterstitial.isLoaded()) {
            // Reached only when no AdMob ad is held; with no loaded SDK interstitial, nothing
            // happens and no callback fires.
            mBidmadInterstitial.show();
        }
    }
}
