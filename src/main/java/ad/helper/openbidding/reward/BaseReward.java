/*
 * Loads and shows one zone's rewarded ad, either directly through AdMob or through the SDK's
 * reward, and keeps one load state for both paths. load() reads the advertising id off the main
 * thread, then OBHTask routes a single entry to callOBHAd and a list to callBidmadAd. loadStatus
 * moves from IDLE to LOADING to LOADED and back, and isComplete records whether the current ad
 * paid its reward, so a dismiss can report a skip. onPause and onResume reach the SDK's reward
 * only while it is loaded. setAdInfo must run before setCUID or load.
 */
package ad.helper.openbidding.reward;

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
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The open-bidding rewarded ad: a zone whose list is a lone AdMob or open-bidding entry is loaded
 * here with AdMob; any other list goes to the SDK's BaseReward (waterfall), which hands
 * open-bidding entries back through callOBHAd and hears their events.
 */
public class BaseReward {
    /**
     * Compared with an entry's ad type to pick out open-bidding entries, and written into the SDK
     * reward's nSuccesCode when a cross-call load succeeds.
     */
    private static final String OPEN_BIDDING = "e2678be7-2fbf-11ec-8e02-021baddf8c08";

    private final Activity mActivity;
    private final DeviceInfo info;
    private final AdOption adOpt = new AdOption();
    /**
     * Starts as the zone entry from setAdInfo; callOBHAd replaces it with the entry being loaded.
     */
    protected AdEntry adinfo;
    private RewardListener rewardListener;
    /**
     * Holds one of the ADS.LOADSTATUS names. IDLE lets load() start, LOADING makes it a no-op, and
     * LOADED makes it only repeat onLoadAd.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    /**
     * Exists only after a list load, and its presence is one condition of isCross.
     */
    private com.prilatec.sdk.reward.BaseReward mBidmadReward;
    /**
     * The AdMob ad waiting for show(); it is cleared when shown or when a load fails.
     */
    private RewardedAd mGoogleAd;
    /**
     * Reset by each callOBHAd and set by the reward callback in show(); the dismiss callback reads
     * it to choose between skip-and-close and close alone.
     */
    private boolean isComplete = false;

    public BaseReward(Activity activity) {
        mActivity = activity;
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

    public void setUserId(String userId) {
        adOpt.setUserId(userId);
    }

    public void setChildDirected(boolean flag) {
        adOpt.setChildDirected(flag);
    }

    public void setMute(boolean flag) {
        adOpt.setMute(flag);
    }

    public void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    public boolean isLoaded() {
        return ADS.LOADSTATUS.LOADED.getName().equals(loadStatus);
    }

    private String zone() {
        // Every listener callback on the direct path passes this zone id. After callOBHAd, it is
        // the loaded entry's zone.
        return adinfo.getZoneid();
    }

    /** From IDLE: reads the ad id, fetches the zone's list and loads; when LOADED, repeats onLoadAd. */
    public void load() {
        if (ADS.LOADSTATUS.IDLE.getName().equals(loadStatus)) {
            // Set before the async work, so a second load() during the fetch does nothing.
            loadStatus = ADS.LOADSTATUS.LOADING.getName();
            // The id is read on an io thread and observed on the main thread.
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
                                // A failed list fetch logs a fail and resets to IDLE, so load()
                                // can be retried.
                                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                                if (rewardListener != null) rewardListener.onFailedAd(zone());
                            }
                        });
                    }, e -> {
                        // An ad-id error skips the fetch, logs only locally and resets to IDLE.
                        OBHLog.write(Constant.LOG_NAME, "AdidTask onError : " + e.toString());
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (rewardListener != null) rewardListener.onFailedAd(zone());
                    });
        } else if (isLoaded()) {
            if (rewardListener != null) rewardListener.onLoadAd(zone());
        }
    }

    private void callBidmadAd(JSONObject json) {
        // A new SDK reward is built per list load with the current child-directed, mute and user
        // id options; setter calls made afterwards do not reach it.
        mBidmadReward = new com.prilatec.sdk.reward.BaseReward(mActivity);
        mBidmadReward.setChildDirected(adOpt.isChildDirected());
        mBidmadReward.setMute(adOpt.isMute());
        mBidmadReward.setUserId(adOpt.getUserId());
        mBidmadReward.setRewardListener(new RewardListener() {
            @Override
            public void onLoadAd(String zoneId) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (rewardListener != null) rewardListener.onLoadAd(zoneId);
            }

            @Override
            public void onShowAd(String zoneId) {
                // Showing clears LOADED, so the next load() fetches again.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardListener != null) rewardListener.onShowAd(zoneId);
            }

            @Override
            public void onFailedAd(String zoneId) {
                // A failure resets to IDLE so load() can run again.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardListener != null) rewardListener.onFailedAd(zoneId);
            }

            @Override
            public void onCompleteAd(String zoneId) {
                if (rewardListener != null) rewardListener.onCompleteAd(zoneId);
            }

            @Override
            public void onSkippedAd(String zoneId) {
                if (rewardListener != null) rewardListener.onSkippedAd(zoneId);
            }

            @Override
            public void onClickAd(String zoneId) {
                if (rewardListener != null) rewardListener.onClickAd(zoneId);
            }

            @Override
            public void onOpenAd(String zoneId) {
                if (rewardListener != null) rewardListener.onOpenAd(zoneId);
            }

            @Override
            public void onCloseAd(String zoneId) {
                if (rewardListener != null) rewardListener.onCloseAd(zoneId);
            }
        });
        // Passing this lets the SDK's reward call callOBHAd back for open-bidding entries.
        mBidmadReward.executeDataTask(this, adinfo, json);
    }

    private boolean isCross(AdEntry entry) {
        // A lone entry loaded before any list load finds mBidmadReward null, so it is never
        // treated as cross.
        return entry.isCrossCall() && OPEN_BIDDING.equals(entry.getAdtype()) && mBidmadReward != null;
    }

    /** Loads the entry's AdMob unit; a cross call reports to the SDK's reward, else to the listener. */
    public void callOBHAd(final AdEntry entry) {
        adinfo = entry;
        // Resetting here keeps a reward earned on an earlier ad from hiding a skip on this one.
        isComplete = false;
        OBHLog.write(Constant.LOG_NAME, "callOBHAd : " + entry.toString());
        // Only a direct load logs the request from here.
        if (!isCross(entry)) {
            ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), entry);
        }
        GoogleRequest.configure(mActivity, adOpt);
        RewardedAd.load(mActivity, entry.getAdcode(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                mGoogleAd = ad;
                // Server-side verification gets the user id only when one was set to a non-empty
                // value.
                if (!adOpt.getUserId().isEmpty()) {
                    mGoogleAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setUserId(adOpt.getUserId()).build());
                }
                mGoogleAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (isCross(entry)) mBidmadReward.loadOpened(entry);
                        else if (rewardListener != null) rewardListener.onOpenAd(zone());
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // A dismiss without a reward reports a skip and then a close. Closing
                        // early gives onSkippedAd then onCloseAd; after the reward, only onCloseAd
                        // follows.
                        if (isCross(entry)) {
                            if (!isComplete) mBidmadReward.loadSkipped(entry);
                            mBidmadReward.loadClosed(entry);
                        } else {
                            if (!isComplete) {
                                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), entry);
                                if (rewardListener != null) rewardListener.onSkippedAd(zone());
                            }
                            if (rewardListener != null) rewardListener.onCloseAd(zone());
                        }
                    }

                    // The show was already reported, so a failed show ends with a close.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if (isCross(entry)) mBidmadReward.loadClosed(entry);
                        else if (rewardListener != null) rewardListener.onCloseAd(zone());
                    }
                });
                // A cross-call success goes to the SDK's reward and leaves loadStatus to its
                // listener's onLoadAd.
                if (isCross(entry)) {
                    mBidmadReward.nSuccesCode = OPEN_BIDDING;
                    mBidmadReward.processCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                } else {
                    // The guard stops a repeat success from logging a second load, while onLoadAd
                    // still fires each time.
                    if (!isLoaded()) {
                        loadStatus = ADS.LOADSTATUS.LOADED.getName();
                        ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                    }
                    if (rewardListener != null) rewardListener.onLoadAd(zone());
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                mGoogleAd = null;
                // Error code 3 is logged as no-fill and any other code as fail.
                String logType = error.getCode() == 3 ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName();
                if (isCross(entry)) {
                    mBidmadReward.processCallResult(logType, entry);
                } else {
                    // A direct failure logs its cause and a no-show, then returns to IDLE.
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), logType, entry);
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), entry);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();
                    if (rewardListener != null) rewardListener.onFailedAd(zone());
                }
            }
        });
    }

    /** Shows the AdMob ad loaded here, else the SDK's loaded reward; does nothing when neither is loaded. */
    public void show() {
        if (mGoogleAd != null) {
            // The entry is captured now, so the reward callback still reports this ad even if
            // callOBHAd replaces adinfo before the reward arrives.
            final AdEntry entry = adinfo;
            RewardedAd ad = mGoogleAd;
            // Cleared before showing, so a second show() cannot reuse the same ad.
            mGoogleAd = null;
            ad.show(mActivity, rewardItem -> {
                // The dismiss callback reads this flag to decide whether to report a skip.
                isComplete = true;
                if (isCross(entry)) {
                    mBidmadReward.loadCompleted(entry);
                } else {
                    ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), entry);
                    if (rewardListener != null) rewardListener.onCompleteAd(zone());
                }
            });
            if (isCross(entry)) {
                mBidmadReward.showAd(entry);
            } else {
                // A direct show resets to IDLE and logs the show as soon as ad.show is called.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), entry);
                if (rewardListener != null) rewardListener.onShowAd(zone());
            }
        } else if (mBidmadReward != null && mBidmadReward.isLoaded()) {
            // Reached only when no AdMob ad is held; with no loaded SDK reward, nothing happens.
            mBidmadReward.show();
        }
    }

    public void onPause() {
        // Forwarded only while the SDK reward is loaded; otherwise the pause is ignored.
        if (mBidmadReward != null && mBidmadReward.isLoaded()) mBidmadReward.onPause();
    }

    public void onResume() {
        // Forwarded under the same condition as onPause.
        if (mBidmadReward != null && mBidmadReward.isLoaded()) mBidmadReward.onResume();
    }
}
