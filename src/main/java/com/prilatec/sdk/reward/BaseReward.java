/*
 * Drives a rewarded ad for one zone. load fetches the device advertising id on a background
 * thread, builds the zone's request URL from the ad entry and the upper-cased country, and fetches
 * the JSON configuration. Back on the main thread, it hands that configuration to a bidding or
 * waterfall delegate chosen by the response's "type". executeDataTask skips the fetch and passes
 * ready JSON plus an open-bidding reward object to a waterfall delegate. loadStatus gates repeated
 * loads, zoneType routes show, pause and resume to the built delegate, and the load* callbacks
 * send event logs and forward to the bridge listener.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This is a common class of Reward Ad.<br>
 * This class allows you to create a baseReward ad .<br>
 */
public class BaseReward extends BaseAdLayout {

    /**
     * It is an object containing information about the zone Id and advertising
     * identification value
     */
    protected AdEntry adinfo;
    /**
     * This class provides device information. At the initialization of the layout,
     * a method is called to fetch the data inside the class and provide it.
     */
    private DeviceInfo info;
    /**
     * Value of the configuration's "type" field, set only on the URL path. When it equals the
     * bidding name, show, pause and resume go to mBiddingReward; otherwise, including while it is
     * still null, they go to mWaterFallReward.
     */
    private String zoneType;

    /**
     * Label data parsed from the server configuration by mArpmLabel; both RewardTask paths refresh
     * it before a delegate is built.
     */
    protected ARPMEntry labelInfo;
    public ARPMLabel mArpmLabel;

    /**
     * Collects the values from the setters below and is reset in initUI; load marks it non-direct
     * and the deprecated start marks it direct.
     */
    protected AdOption adOpt = new AdOption();

    private RewardListener mRewardListener = null;
    /**
     * Receives every forwarded ad event; each load* callback checks it for null, so events are
     * dropped quietly while it is unset.
     */
    protected BridgeRewardListener mBridgemRewardListener = null;
    /**
     * Set back to "-1" on each showAd.
     */
    public String nSuccesCode = "-1";
    private ad.helper.openbidding.reward.BaseReward openBiddingReward = null;
    /**
     * Moves from IDLE to LOADING in load or start, and back to IDLE in showAd or on a failure
     * reported without an entry; while it is LOADING, further load and start calls return without
     * effect.
     */
    protected String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    /**
     * Only one of the two delegates is created per load, depending on zoneType; the other stays
     * null or keeps its earlier instance.
     */
    private WaterFallReward mWaterFallReward = null;
    private BiddingReward mBiddingReward = null;
    private Context mContext;
    private Activity mActivity;

    /**
     * Reads the device information, resets the ad options and starts the ARPM
     * advertising id task.
     */
    protected void initUI() {
        // Any exception from the device lookup or the label task is only logged, so initUI never
        // throws out of a constructor.
        try {
            this.info = new DeviceInfo(getContext());
            this.info.getDeviceInfo();

            adOpt.reset();

            // This is the ARPMLabel task, a separate class from the private AdidTask below that
            // load and start use.
            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "initUI error : " + e.getMessage());
        }
    }

    @Deprecated
    public BaseReward(Context context) {
        super(context);
        this.mContext = context;
        initUI();

    }

    public BaseReward(Activity activity) {
        super(activity);
        // Only the application context is kept in mContext, while the Activity itself is held
        // separately in mActivity.
        mContext = activity.getApplicationContext();
        this.mActivity = activity;
        initUI();
    }

    @Deprecated
    public BaseReward(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    @Deprecated
    public BaseReward(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();

    }

    public void onPause() {

        // Before any configuration is fetched zoneType is null, so the call falls to the waterfall
        // branch, whose null check makes it a no-op.
        if (ADS.COMPASSADTYPE.BIDDING.getName().equals(zoneType)) {
            if (mBiddingReward != null) {
                mBiddingReward.onPause();
            }
        } else {
            if (mWaterFallReward != null) {
                mWaterFallReward.onPause();
            }
        }

    }

    public void onResume() {

        if (ADS.COMPASSADTYPE.BIDDING.getName().equals(zoneType)) {
            if (mBiddingReward != null) {
                mBiddingReward.onResume();
            }
        } else {
            if (mWaterFallReward != null) {
                mWaterFallReward.onResume();
            }
        }

    }

    /**
     * Null when the layout was built by one of the Context constructors and setActivity has not
     * been called.
     */
    public Activity getCurrentActivity() {
        return this.mActivity;
    }

    /**
     * Returns the zone ID of the current ad entry, or null if there is none.
     */
    private String getZoneId() {
        // Yields null when setAdInfo has not been called yet, which is then what onFailedAd and
        // onLoadAd receive.
        String temp = null;

        if (this.adinfo != null) {
            temp = this.adinfo.getZoneid();

            return temp;
        }

        return temp;
    }

    public RewardListener getRewardListener() {
        return this.mRewardListener;
    }

    public void setChildDirected(boolean boolVal){
        adOpt.setChildDirected(boolVal);
    }

    public void setUserId(String id) {

        adOpt.setUserId(id);

    }

    public void setMute(boolean boolVal) {

        adOpt.setMute(boolVal);

    }

    /**
     * Sets the listener. This is an overridable function.
     */
    public void setRewardListener(RewardListener listener) {
        mRewardListener = listener;

    }

    /**
     * Background task that fetches the ad configuration and then starts loading
     * the reward ad.
     */
    private class RewardTask {
        /**
         * The two flags are always set together on failure; cancel only reports when noData is
         * true.
         */
        private boolean noData = false;
        private boolean isCancelled = false;
        private String _zoneid = "";
        private String _adid = "";
        private String _cuid = "";
        private String _url;
        private JSONObject _jsonobj;

        Disposable backgroundTask;

        /**
         * Used by the URL path; only the URL is kept, so the zone, ad id and cuid fields stay
         * empty strings.
         */
        public RewardTask(String url, AdEntry entry) {
            this._url = url;

        }

        public RewardTask(ad.helper.openbidding.reward.BaseReward m, AdEntry adEntry, JSONObject jsonObject) {
            _jsonobj = jsonObject;
            this._zoneid = adEntry.getZoneid();
            this._adid = adEntry.getAdid();
            this._cuid = adEntry.getCuid();
            // Stores the open-bidding object on the outer BaseReward, where executeByData's
            // waterfall delegate picks it up.
            openBiddingReward = m;

        }

        /**
         * Reports a failed load with no entry, which returns loadStatus to IDLE and calls the
         * listener's onFailedAd with the current zone id, so a later load can start over.
         */
        protected void cancel() {
            if (noData) {
                try {
                    LogUtil.write_Log("", "Fail Load AD");
                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        protected void execute() {
            backgroundTask = Single.fromCallable(() -> {

                JSONObject jObj = null;
                List<AdEntry> log5adList = new ArrayList<AdEntry>();

                try {
                    // Runs on an io thread via subscribeOn; a null reply or a "command" other than
                    // "ok" is turned into an exception so the catch below sets the failure flags.
                    jObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("","AD_URL : " + _url);

                    if (jObj == null) {
                        throw new Exception("RewardTask jsonObj null");
                    }

                    /*
                     * Make sure the server answered with the ok command.
                     */
                    if (!jObj.getString("command").equals("ok")) {

                        throw new Exception("RewardTask Not the ok command");
                    }

                    mArpmLabel = new ARPMLabel();
                    labelInfo = mArpmLabel.labelInfoParsing(jObj);
                    // zoneType is written here on the worker thread and read by the main-thread
                    // consumer after observeOn, which picks the delegate from it.
                    zoneType = jObj.getString("type");


                } catch (Exception e) {
                    // For a non-null object the callable still returns normally, so failure
                    // reaches the consumer through these flags rather than through Rx's error
                    // path.
                    noData = true;
                    isCancelled = true;

                }

                for (AdEntry log5AdEntry : log5adList) {
                    LogUtil.write_Log("", "BaseReward log : " + log5AdEntry.toString());
                }

                return jObj;

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(jObj -> {

                // Consumer runs on the main thread; for example a reply whose type equals the
                // bidding name builds a BiddingReward, any other type a WaterFallReward, and load
                // is then called on it.
                if (isCancelled) {
                    cancel();
                } else {
                    try {

                        LogUtil.write_Log("", "zoneType = "+zoneType);
                        if(ADS.COMPASSADTYPE.BIDDING.getName().equals(zoneType)) {
                            mBiddingReward = new BiddingReward(BaseReward.this,  jObj);
                            mBiddingReward.load();
                        }else{
                            mWaterFallReward = new WaterFallReward(BaseReward.this,  jObj);
                            mWaterFallReward.load();

                        }

                    } catch(Exception e) {
                        LogUtil.write_Log("", "RewardTask onPostExecute Error");
                        e.printStackTrace();
                    }
                }

                // Disposing after the single value arrives releases the subscription, whichever
                // branch above was taken.
                backgroundTask.dispose();

            }, e -> {
                // Reached when the callable fails or returns null, which RxJava 2's fromCallable
                // rejects as an error; the flags are forced so cancel reports the failure like the
                // in-callable case.
                LogUtil.write_Log("", "RewardTask subscribe onError2 : " + e.toString());
                isCancelled = true;
                noData = true;
                cancel();
            });
        }

        protected void executeByData() {
            // Same flow as execute, but the JSON was already supplied to executeDataTask, so
            // nothing is fetched and zoneType is left unchanged.
            backgroundTask = Single.fromCallable(() -> {
                List<AdEntry> log5adList = new ArrayList<AdEntry>();

                try {
                    if (_jsonobj == null) {
                        throw new Exception("RewardTask jsonObj null");
                    }

                    /*
                     * Make sure the server answered with the ok command.
                     */
                    if (!_jsonobj.getString("command").equals("ok")) {

                        throw new Exception("RewardTask Not the ok command");
                    }

                    mArpmLabel = new ARPMLabel();
                    labelInfo = mArpmLabel.labelInfoParsing(_jsonobj);


                } catch (Exception e) {
                    noData = true;
                    isCancelled = true;
                }



                for (AdEntry log5AdEntry : log5adList) {
                    LogUtil.write_Log("", "BaseReward log : " + log5AdEntry.toString());
                }
                return _jsonobj;

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(jObj -> {
                if (isCancelled) {
                    cancel();
                } else {
                    try {

                        // This path always builds a waterfall delegate, passing the open-bidding
                        // object saved by the constructor.
                        mWaterFallReward = new WaterFallReward(BaseReward.this, jObj, openBiddingReward);
                        mWaterFallReward.load();

                    } catch(Exception e) {
                        LogUtil.write_Log("", "RewardTask onPostExecute Error");
                        e.printStackTrace();
                    }
                }

                backgroundTask.dispose();

            }, e -> {
                LogUtil.write_Log("", "RewardTask subscribe onError3 : " + e.toString());
                isCancelled = true;
                noData = true;
                cancel();
            });
        }
    }

    /**
     * Holds the most recent task started by AdidTask.
     */
    private RewardTask mRewardTask;

    /**
     * True only while loadStatus holds the LOADED name, which load, start and showAd never assign
     * themselves.
     */
    public boolean isLoaded() {
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the advertising id off the main thread, then starts the URL-based RewardTask with
     * it.
     */
    private class AdidTask {
        final Context context;
        final Object layout;

        Disposable backgroundTask;

        public AdidTask(Object layout, Context context) {
            this.layout = layout;
            this.context = context;
        }

        protected void execute() {

            backgroundTask = Single.fromCallable(() -> {

                String adid = "";
                try {
                    // If the lookup throws, the id stays the empty string and the request is still
                    // built with it.
                    adid = Common.getADID(context);
                } catch (Exception e) {
                    LogUtil.write_Log("", "AdidTask Adid Check Fail : " + e.getMessage());
                }

                return adid;

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(adid -> {

                // Requires setAdInfo to have run before load or start, since adinfo is
                // dereferenced here on the main thread.
                adinfo.setAdid(adid);
                // The country code is upper-cased before ConnectionUtil builds the configuration
                // URL from it and the entry.
                mRewardTask = new RewardTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                mRewardTask.execute();

                backgroundTask.dispose();
            }, e -> LogUtil.write_Log("", "AdidLogApiTask subscribe onError : " + e.toString()));
        }
    }

    public void load() {
        try {
            adOpt.setDirect(false);
            // Only an IDLE layout starts a new fetch. A loaded one re-announces through loadAd
            // with a null entry, and one still LOADING returns, so duplicate calls while a request
            // is in flight are ignored.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this, getContext()).execute();
            } else {
                if (isLoaded()) {
                    loadAd(null);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseReward load error : " + e.toString());
        }
    }

    @Deprecated
    public void start() {
        try {
            // Same gating as load, but the options are marked direct and, when already loaded, the
            // reward listener's onLoadAd is called directly, which requires setRewardListener to
            // have been called.
            adOpt.setDirect(true);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this, getContext()).execute();
            } else {
                if (isLoaded()) {
                    mRewardListener.onLoadAd(getZoneId());
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseReward start error : " + e.toString());
        }
    }

    public void showAd(AdEntry adEntryInfo) {
        // Resetting to IDLE here is what lets the next load fetch a fresh configuration after an
        // ad has been shown.
        this.loadStatus = ADS.LOADSTATUS.IDLE.getName();
        this.nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adEntryInfo);

        if (mBridgemRewardListener != null) {
            mBridgemRewardListener.showAd();
        }
    }

    /**
     * Forwards the load event only; unlike show, click, complete and skip, no log is sent for it
     * here.
     */
    public void loadAd(AdEntry adEntryInfo) {
        if (mBridgemRewardListener != null) {
            mBridgemRewardListener.loadAd(adEntryInfo);
        }
    }

    public void loadClicked(AdEntry adEntryInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adEntryInfo);

        if (mBridgemRewardListener != null) {
            mBridgemRewardListener.loadClicked();
        }
    }

    public void loadClosed(AdEntry adEntryInfo) {
        if (mBridgemRewardListener != null) {
            mBridgemRewardListener.loadClosed();
        }
    }

    public void loadCompleted(AdEntry adEntryInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), adEntryInfo);

        if (mBridgemRewardListener != null) {
            mBridgemRewardListener.loadCompleted();
        }
    }

    /**
     * A null entry means the configuration step failed: status returns to IDLE and the reward
     * listener, which must be set, is told directly. With an entry, the failure is logged under
     * the given type and forwarded to the bridge listener, and loadStatus is left as it is.
     */
    public void loadFailed(String logType, AdEntry adEntryInfo) {
        if (adEntryInfo == null) {
            this.loadStatus = ADS.LOADSTATUS.IDLE.getName();
            mRewardListener.onFailedAd(getZoneId());
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), logType, adEntryInfo);
            LogUtil.write_Log("", "loadFailed adEntryInfo : " + adEntryInfo.toString());

            if (mBridgemRewardListener != null) {
                mBridgemRewardListener.loadFailed(logType, adEntryInfo);
            }
        }
    }

    public void loadOpened(AdEntry adEntryInfo) {
        if (mBridgemRewardListener != null) {
            mBridgemRewardListener.loadOpened();
        }
    }

    public void loadSkipped(AdEntry adEntryInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), adEntryInfo);

        if (mBridgemRewardListener != null) {
            mBridgemRewardListener.loadSkipped();
        }
    }

    /**
     * Maps a delegate's call result: for example the TYPE_LOAD name becomes loadAd, while any
     * other string, such as a fail type, is passed as the log type to loadFailed.
     */
    public void processCallResult(String callResult, AdEntry adEntryInfo) {
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(callResult)) {
            loadAd(adEntryInfo);
        } else {
            loadFailed(callResult, adEntryInfo);
        }

	}

	public void show() {
        LogUtil.write_Log("", "mBiddingReward shiw zoneType : "+zoneType);
		// Routes by zoneType like onPause; executeDataTask never sets zoneType, so after it the
		// waterfall delegate it built is shown unless an earlier URL load left the bidding type.
		if(ADS.COMPASSADTYPE.BIDDING.getName().equals(zoneType)) {
            if (mBiddingReward != null) {
                mBiddingReward.show();
            }
		}else{
			if (mWaterFallReward != null) {
				mWaterFallReward.show();
			}
		}

    }

	/**
	 * Replaces adinfo with a fresh entry for the given zone, copies its ad id and cuid, and runs
	 * the task on the supplied JSON without touching loadStatus.
	 */
	public void executeDataTask(ad.helper.openbidding.reward.BaseReward m, AdEntry adEntry, JSONObject jsonObject) {
        this.setAdInfo(adEntry.getZoneid());
        this.adinfo.setAdid(adEntry.getAdid());
        this.adinfo.setCuid(adEntry.getCuid());

		new RewardTask(m, this.adinfo, jsonObject).executeByData();
	}

    /**
     * Must be called before load, start or setCUID, which all use adinfo; calling it again
     * discards the previous entry along with its ad id and cuid.
     */
    public void setAdInfo(String cid) {
        adinfo = new AdEntry(cid);

    }

    public void setActivity(Activity mActivity) {
	    this.mActivity = mActivity;

    }

    /**
     * Throws NullPointerException if setAdInfo has not been called yet.
     */
    public void setCUID(String cuid){
        adinfo.setCuid(cuid);
    }
}
