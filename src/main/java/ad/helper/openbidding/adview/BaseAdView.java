/*
 * Is itself the banner view the app places, and decides on each load who fills it. load reads the
 * advertising id off the main thread, then OBHTask fetches the zone list. A lone AdMob or
 * open-bidding entry goes to callOBHAd, which loads a Google AdView into this layout. Any other
 * list goes to callBidmadAd, which places the SDK's BaseAdView inside this one. That view calls
 * callOBHAd back for open-bidding entries as cross calls, and the Google banner then reports to it
 * instead of to the app's listener. setAdInfo must run before setCUID or load, since adinfo is
 * null until then.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.OBHTask;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.GoogleRequest;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The open-bidding banner, itself the view the app places: a zone whose list is a lone AdMob or
 * open-bidding entry shows an AdMob banner here; any other list goes to the SDK's BaseAdView,
 * placed inside this view, which hands open-bidding entries back through callOBHAd.
 */
public class BaseAdView extends BaseAdLayout {
    /**
     * The same open-bidding adtype id as in OBHTask; only this id, not the AdMob one, can make a
     * cross call.
     */
    private static final String OPEN_BIDDING = "e2678be7-2fbf-11ec-8e02-021baddf8c08";

    private final Activity mActivity;
    private final DeviceInfo info;
    private final AdOption adOpt = new AdOption();
    protected AdEntry adinfo;
    private AdViewListener adViewListener;
    /**
     * Refresh interval in seconds, defaulting to 60, kept so that an SDK banner created later by
     * callBidmadAd starts with it.
     */
    private int interval = 60;

    private com.prilatec.sdk.adview.BaseAdView mBidmadAdView;
    private AdView mGoogleView;

    public BaseAdView(Activity activity) {
        super(activity);
        mActivity = activity;
        // Device info is read once here; load uses its country, upper-cased, to build the list
        // URL.
        info = new DeviceInfo(activity);
        info.getDeviceInfo();
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    public void setAdInfo(String zoneId) {
        // Replaces any earlier entry together with its ad id and cuid, so setCUID has to come
        // after this call.
        adinfo = new AdEntry(zoneId);
    }

    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    public void setChildDirected(boolean flag) {
        adOpt.setChildDirected(flag);
    }

    public void setAdViewListener(AdViewListener listener) {
        adViewListener = listener;
    }

    public void setInterval(int seconds) {
        interval = seconds;
        // A running SDK banner gets the new interval at once; an AdMob banner from callOBHAd is
        // not touched.
        if (mBidmadAdView != null) mBidmadAdView.setInterval(seconds);
    }

    /** Reads the ad id, fetches the zone's list and loads a banner into this view. */
    public void load() {
        // Common.getADID runs on an IO thread, and its result is handled on the main thread, where
        // this view is changed.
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
                            // A fetch failure is logged against the original zone entry before the
                            // app's listener hears onFailedAd.
                            ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                            if (adViewListener != null) adViewListener.onFailedAd();
                        }
                    });
                }, e -> {
                    // If the ad id cannot be read, the listener still hears onFailedAd, but no
                    // fail log is sent.
                    OBHLog.write(Constant.LOG_NAME, "AdidTask onError : " + e.toString());
                    if (adViewListener != null) adViewListener.onFailedAd();
                });
    }

    private void callBidmadAd(JSONObject json) {
        // The SDK banner is created once and reused across loads, and its listener forwards to
        // whatever adViewListener is current at the time.
        if (mBidmadAdView == null) {
            mBidmadAdView = new com.prilatec.sdk.adview.BaseAdView(mActivity);
            mBidmadAdView.setChildDirected(adOpt.isChildDirected());
            mBidmadAdView.setInterval(interval);
            mBidmadAdView.setAdViewListener(new AdViewListener() {
                @Override
                public void onLoadAd(String network) {
                    if (adViewListener != null) adViewListener.onLoadAd(network);
                }

                @Override
                public void onFailedAd() {
                    if (adViewListener != null) adViewListener.onFailedAd();
                }

                @Override
                public void onClickAd() {
                    if (adViewListener != null) adViewListener.onClickAd();
                }
            });
        }
        // Clears any earlier AdMob or SDK banner before placing the SDK view, so this layout holds
        // a single child.
        removeAllViews();
        addView(mBidmadAdView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This view goes along so that the SDK banner can call callOBHAd back for open-bidding
        // entries.
        mBidmadAdView.executeDataTask(this, adinfo, json);
    }

    private boolean isCross(AdEntry entry) {
        // All three must hold: the cross-call flag, the open-bidding type and an SDK banner to
        // report to. Example: a cross-call entry of the AdMob type is shown as the helper's own
        // banner.
        return entry.isCrossCall() && OPEN_BIDDING.equals(entry.getAdtype()) && mBidmadAdView != null;
    }

    /** Loads the entry's AdMob banner; a cross call places it in the SDK's banner and reports there. */
    public void callOBHAd(final AdEntry entry) {
        // The entry replaces adinfo, so later logs and fail reports use it.
        adinfo = entry;
        OBHLog.write(Constant.LOG_NAME, "callOBHAd : " + entry.toString());
        GoogleRequest.configure(mActivity, adOpt);
        // Only one AdMob banner is kept; the previous one is destroyed before the new one loads.
        if (mGoogleView != null) mGoogleView.destroy();
        final AdView view = new AdView(mActivity);
        mGoogleView = view;
        view.setAdUnitId(entry.getAdcode());
        view.setAdSize(AdSize.BANNER);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (isCross(entry)) {
                    // In a cross call the loaded banner goes inside the SDK banner, centred by it,
                    // and the SDK banner decides what the app hears.
                    mBidmadAdView.addView(mBidmadAdView.setPlaceCenter(view, entry));
                    mBidmadAdView.processCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                } else {
                    removeAllViews();
                    addView(view);
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                    if (adViewListener != null) adViewListener.onLoadAd(ADS.getNetworkName(entry.getAdtype()));
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Error code 3 is logged as no-fill, and every other code as a plain failure.
                String logType = error.getCode() == 3 ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName();
                if (isCross(entry)) {
                    mBidmadAdView.processCallResult(logType, entry);
                } else {
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_BANNER.getName(), logType, entry);
                    if (adViewListener != null) adViewListener.onFailedAd();
                }
            }

            @Override
            public void onAdClicked() {
                if (isCross(entry)) {
                    mBidmadAdView.loadClicked(entry);
                } else {
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), entry);
                    if (adViewListener != null) adViewListener.onClickAd();
                }
            }
        });
        view.loadAd(new AdRequest.Builder().build());
    }

    public void onPause() {
        // Pauses both kinds of banner, whichever exists, so the app only needs to forward its
        // lifecycle once.
        if (mGoogleView != null) mGoogleView.pause();
        if (mBidmadAdView != null) mBidmadAdView.onPause();
    }

    public void onResume() {
        if (mGoogleView != null) mGoogleView.resume();
        if (mBidmadAdView != null) mBidmadAdView.onResume();
    }
}
