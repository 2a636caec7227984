/*
 * Loads and shows a reward interstitial ad. It gets a list of ad entries, either by downloading it
 * from a URL built from the zone info or from a JSON object handed in, then tries each entry's
 * network in turn until one loads. load() starts an AdidTask, which reads the device ad id off the
 * main thread. That task starts a RewardInterstitialTask, which parses and sorts the entries and
 * calls callAdNetwork on the entry at index nFailCount. Network handlers report back through
 * processCallResult and the protected load callbacks, each of which sends a log event and forwards
 * to the RewardInterstitialListener. The fields loadStatus, adList, adinfo and nFailCount carry
 * state between these steps, and setAdInfo must run before load(), because the ad id task writes
 * into adinfo.
 */
package com.prilatec.sdk.rewardinterstitial;

import android.app.Activity;
import android.content.Context;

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
import com.prilatec.sdk.userinfo.consent.ConsentUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;


/**
 * Extends BaseAdLayout, so the object is a view built on the application context, while the
 * Activity is kept separately in mActivity.
 */
public class BaseRewardInterstitial extends BaseAdLayout {
    /**
     * Kept because the superclass only receives the application context, and callers reach the
     * Activity through getCurrentActivity.
     */
    private Activity mActivity;
    /**
     * Filled by ARPMLabel.labelInfoParsing from each parsed response and handed to the network
     * handler in callAdNetwork.
     */
    protected ARPMEntry labelInfo;
    protected ARPMLabel mArpmLabel;

    // AdNetwork
    private RewardInterstitialGoogleAdMob AdNetworkGoogleAdMob = null;
    /**
     * Assigned only by the constructor of RewardInterstitialTask that takes JSON data, so
     * callAdNetwork and show rely on executeDataTask having run before they reach this object.
     */
    private ad.helper.openbidding.rewardinterstitial.BaseRewardInterstitial _obhobj = null;

    // ADSet
    protected AdEntry adinfo;
    /**
     * Collects the mute and child-directed flags from the setters; load() clears the direct flag,
     * and the options go to the network handler with each request.
     */
    protected AdOption adOpt = new AdOption();
    /**
     * Candidate entries from the last finished task, in the order they will be tried; nFailCount
     * indexes into this list.
     */
    protected List<AdEntry> adList;
    /**
     * Taken from the AdEntry in setAdInfo; when not empty, the URL path keeps only entries whose
     * order equals its integer value, and a value that Integer.parseInt rejects throws inside the
     * task and ends in the failure path.
     */
    protected String directNo;

    private RewardInterstitialListener rewardInterstitialListener = null;
    /**
     * Holds the most recent task started from the URL path by AdidTask.
     */
    private RewardInterstitialTask mRewardInterstitialTask;
    private DeviceInfo info;
    /**
     * Index of the entry currently being tried; AdidTask sets it to 0 before each fetch,
     * loadFailed advances it, and it returns to 0 after the last entry fails.
     */
    private int nFailCount = 0;
    /**
     * show() switches on this code, and "-1" matches none of its cases, so show() does nothing
     * while the code holds that value.
     */
    protected String nSuccesCode = "-1";
    /**
     * Moves from IDLE to LOADING in load(), to LOADED in loadAd(), and back to IDLE in showAd(),
     * after the last failure, for an unknown ad type and in cancel().
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    /**
     * Builds on the application context and then runs initUI at once, so device info and the label
     * ad id task start as soon as the object exists.
     */
    public BaseRewardInterstitial(Activity _activity) {
        super(_activity.getApplicationContext());
        mActivity = _activity;
        initUI();
    }

    public Activity getCurrentActivity(){
        return mActivity;
    }

    /**
     * Exceptions are logged and not rethrown, so construction goes ahead even if device info
     * fails; info is later read by AdidTask for the country code.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseRewardInterstitial initUI error : " + e.toString());
        }
    }

    /**
     * Only the LOADED state counts as loaded, so an object still in LOADING returns false.
     */
    public boolean isLoaded() {
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh adinfo from the given entry's zone, copies its ad id and cuid, and parses the
     * given JSON without fetching a URL or running AdidTask; loadStatus is not changed here.
     */
    public void executeDataTask(ad.helper.openbidding.rewardinterstitial.BaseRewardInterstitial _obhobj, AdEntry _oAdEntry, JSONObject _jsonobj) {
        setAdInfo(_oAdEntry.getZoneid());
        adinfo.setAdid(_oAdEntry.getAdid());
        adinfo.setCuid(_oAdEntry.getCuid());
        new RewardInterstitialTask(_obhobj, adinfo, _jsonobj).executeByData();
    }

    /**
     * From IDLE it starts a new fetch; from LOADED it only calls loadAd again, which repeats
     * onLoadAd; from LOADING it does nothing, so a second call during a fetch is ignored.
     */
    public void load() {
        try {
            adOpt.setDirect(false);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            } else {
                if (isLoaded()) {
                    loadAd();
                }
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseRewardInterstitial load error : " + e.toString());
        }
    }


    /**
     * The LOADED transition and the load log happen only on the first call. The listener is told
     * on every call, so calling load() twice after an ad loads gives two onLoadAd events but only
     * one load log.
     */
    protected void loadAd() {
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        }

        if (rewardInterstitialListener != null) {
            rewardInterstitialListener.onLoadAd();
        }
    }

    /**
     * Returns the state to IDLE, so the next load() starts a fresh fetch rather than reusing the
     * entry that was shown.
     */
    protected void showAd() {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if (rewardInterstitialListener != null) {
            rewardInterstitialListener.onShowAd();
        }
    }

    /**
     * Reports only to the listener and sends no log event, unlike the complete and skip callbacks.
     */
    protected void loadClose() {
        if (rewardInterstitialListener != null) {
            LogUtil.write_Log("","Bidmad RewardInterstitialListener : close");
            rewardInterstitialListener.onCloseAd();
        }
    }

    /**
     * Logs with the entry passed by the handler rather than with adinfo.
     */
    protected void loadCompleted(AdEntry _entry){
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), _entry);
        if (rewardInterstitialListener != null) {
            LogUtil.write_Log("","Bidmad RewardInterstitialListener : complete");
            rewardInterstitialListener.onCompleteAd();
        }
    }

    protected void loadSkipped(AdEntry _entry){
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), _entry);
        if (rewardInterstitialListener != null) {
            LogUtil.write_Log("","Bidmad RewardInterstitialListener : skip");
            rewardInterstitialListener.onSkipAd();
        }
    }

    /**
     * Walks the list in order and needs adList from a finished task. With three entries, a first
     * failure sets nFailCount to 1 and tries adList[1], and a second sets it to 2 and tries
     * adList[2]. A third failure makes it 3, which is not less than 3, so a no-show log and
     * onFailedAd follow and the index returns to 0.
     */
    protected void loadFailed(String _resMsg) {
        nFailCount++;
        // Clears any view the failed network left in this layout before the next network is tried.
        removeAllViews();

        // The failure message itself is sent as the log type for the entry that failed.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), _resMsg, adinfo);

        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            callAdNetwork(adinfo.getAdtype());
        } else {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
            if (rewardInterstitialListener != null) {
                rewardInterstitialListener.onFailedAd();
            }
            nFailCount = 0;
        }
    }

    /**
     * Only the exact TYPE_LOAD name counts as success; any other value, including null, is treated
     * as a failure and moves the list on.
     */
    public void processCallResult(String _resType, AdEntry _entry){
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(_resType)) {
            loadAd();
        } else {
            loadFailed(_resType);
        }
    }

    //Network Call
    private void callAdNetwork(String _sadType) {
        // The request log is sent for every type except the one handled through _obhobj.
        String adType = _sadType;
        if (!adType.equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }
        // Picks the handler by the entry's adtype string. The first case creates a new
        // RewardInterstitialGoogleAdMob on each call, and the second passes the entry to _obhobj.
        switch (adType) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob = new RewardInterstitialGoogleAdMob();
                AdNetworkGoogleAdMob.loadRewardInterstitial(BaseRewardInterstitial.this, adinfo, adOpt, labelInfo);
                break;

            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                _obhobj.callOBHAd(adinfo);
                break;

            default:
                // A type with no case logs a failure and reports it straight to the listener
                // without moving on to the next entry in adList.
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
                break;
        }
    }

    /**
     * Replaces adinfo entirely, so a CUID set earlier is lost; setCUID has to be called after
     * this.
     */
    public void setAdInfo(String _zoneid) {
        adinfo = new AdEntry(_zoneid);
        this.directNo = adinfo.getDirectNo();
    }

    /**
     * Writes into the current adinfo, so setAdInfo must have run first.
     */
    public void setCUID(String _cuid) {
        adinfo.setCuid(_cuid);
    }

    public void setChildDirected(boolean _isChid) {
        adOpt.setChildDirected(_isChid);
    }
    public void setMute(boolean _ismute) {
        adOpt.setMute(_ismute);
    }

    public void setRewardInterstitialListener(RewardInterstitialListener _listener) {
        this.rewardInterstitialListener = _listener;
    }

    /**
     * Calls show on the handler that matches nSuccesCode; any other value, including the initial
     * "-1", does nothing.
     */
    public void show() {
        switch (nSuccesCode) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                break;
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                _obhobj.show();
                break;
        }
    }

    /**
     * Reads the ad id on an IO thread, then on the main thread stores it, resets the counters and
     * starts a RewardInterstitialTask for the URL path.
     */
    private class AdidTask {
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object layout) {
            this.layout = layout;
        }

        protected void execute() {
            backgroundTask = Single.fromCallable(() -> {
                        // Starts as an empty string so that a failed ad id lookup still passes a
                        // value on and the fetch goes ahead.
                        String s = "";
                        try {
                            s = Common.getADID(getContext());
                        } catch (Exception e) {
                            LogUtil.write_Log("","ARPMLabel Adid Check Fail : "+e.getMessage());
                        }
                        return s;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        String adidStr = result;
                        adinfo.setAdid(adidStr);
                        // Resetting both values here makes a new fetch start from the first entry,
                        // with no leftover code that show() would act on.
                        nFailCount = 0;
                        nSuccesCode = "-1";
                        // The request URL is built from adinfo and the device country in upper
                        // case.
                        mRewardInterstitialTask = new RewardInterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()),  adinfo);
                        LogUtil.write_Log("","BaseRewardInterstitial AdidTask subscribe adinfo cuid : "+adinfo.getCuid());
                        mRewardInterstitialTask.execute();
                        // The subscription is disposed once the task has been started.
                        backgroundTask.dispose();
                    }, e -> LogUtil.write_Log("","AdidTask api connection subcribe onError :" + e.toString()) );
        }
    }

    /**
     * Parses a response into AdEntry candidates and starts the first one; one constructor fetches
     * from a URL and the other takes JSON that is already parsed.
     */
    private class RewardInterstitialTask {
        private Context mContext;
        private String _url;
        private String _realzoneid;
        private String _zoneid;
        private String _adid;
        private String _cuid;
        private String _obareaidx;
        private boolean isHouseAd = false;
        private boolean isCancelled = false;
        Disposable backgroundTask;
        private JSONObject _jsonobj;

        // JSON ParseData
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String PASSBACK = "passback";
        static final String ADTYPE_2 = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String ADUNITID = "ad_unit_id";
        static final String PRICE = "adv_price";

        /**
         * Copies the zone, ad id and cuid from the given entry; the empty-string assignments only
         * matter for fields the entry does not set.
         */
        public RewardInterstitialTask(String url, AdEntry _entry) {
            mContext =  getContext();
            _url = url;
            _realzoneid = "";
            _zoneid = "";
            _adid = "";
            _cuid = "";
            _obareaidx = "";
            _zoneid = _entry.getZoneid();
            _adid = _entry.getAdid();
            _cuid = _entry.getCuid();
        }

        /**
         * Fetches on an IO thread. A null response, a command other than "ok", a parse exception
         * or an empty list all set isCancelled and clear the list, and the main-thread handler
         * then reports the failure.
         */
        protected void execute() {
            backgroundTask = Single.fromCallable(() -> {
                List<AdEntry> _adList = new ArrayList<AdEntry>();
                try {
                    JSONObject jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("","AD_URL : "+_url);
                    if (jsonObj == null) {
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask jsonObj null");
                    }

                    if (!jsonObj.getString("command").equals("ok")) {
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask Not the ok command");
                    }

                    mArpmLabel = new ARPMLabel();
                    // Label info is parsed from the whole response before the ads are read, and
                    // stored on the outer object for callAdNetwork.
                    labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

                    JSONObject ads = jsonObj.getJSONObject("ads");
                    JSONObject ad = null;

                    Iterator<String> nameItr = ads.keys();
                    // One UUID is shared by every entry from this response, tying their log events
                    // to a single fetch.
                    String id = UUID.randomUUID().toString();
                    AdEntry entry = null;

                    // First pass: the real zone id comes from the entry whose order is 1. If
                    // several match, the last one seen wins, and if none match it stays empty.
                    while (nameItr.hasNext()) {
                        String key = nameItr.next();
                        ad = ads.getJSONObject(key);
                        if (ad.has(AREAIDX) && ad.has(ORDER) && ad.getInt(ORDER) == 1) {
                            _realzoneid = ad.getString(AREAIDX);
                        }
                    }

                    nameItr = ads.keys();
                    // Second pass: builds an AdEntry for each ad, using empty strings for missing
                    // text fields and 0 for a missing order.
                    while (nameItr.hasNext()) {
                        String key = nameItr.next();
                        ad = ads.getJSONObject(key);

                        String adcode = ad.has(ADCODE) ? ad.getString(ADCODE) : "";
                        String pubid = ad.has(PUBID) ? ad.getString(PUBID) : "";
                        String isPassback = "";
                        if (ad.has(PASSBACK)) isPassback = ad.getString(PASSBACK);
                        String adtype = ad.has(ADTYPE_2) ? ad.getString(ADTYPE_2) : "";
                        String advidx = ad.has(ADVIDX) ? ad.getString(ADVIDX) : "";
                        String areaidx = ad.has(AREAIDX) ? ad.getString(AREAIDX) : "";
                        String adweight = "";
                        if (ad.has(ADWEIGHT)) adweight = ad.getString(ADWEIGHT);
                        int orderidx = ad.has(ORDER) ? ad.getInt(ORDER) : 0;
                        String widthStr = ad.has(WIDTH) ? ad.getString(WIDTH) : "";
                        String heightStr = ad.has(HEIGHT) ? ad.getString(HEIGHT) : "";
                        String price = ad.has(PRICE) ? ad.getString(PRICE) : "";

                        entry = new AdEntry("");
                        entry.setAdid(_adid);
                        entry.setZoneid(_zoneid);
                        entry.setUuid(id);
                        entry.setCuid(_cuid);
                        entry.setWidth(widthStr);
                        entry.setHeight(heightStr);
                        entry.setAdcode(adcode);
                        entry.setPubid(pubid);
                        entry.setAdtype(adtype);
                        entry.setAdvidx(advidx);
                        entry.setAreaidx(areaidx);
                        entry.setOrder(orderidx);
                        entry.setPrice(price);
                        entry.setRealzoneid(_realzoneid);

                        // This path keeps only entries of the first type that
                        // ConsentUtil.checkSupport allows. With directNo set to "2", only the
                        // entry whose order is 2 is kept.
                        switch (adtype) {
                            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                                if(ConsentUtil.checkSupport(mContext,adtype)){
                                    if(!directNo.equals("")){
                                        if(entry.getOrder() == Integer.parseInt(directNo)) {
                                            _adList.add(entry);
                                        }
                                    }else {
                                        _adList.add(entry);
                                    }
                                }
                                break;
                        }

                    }
                    // An empty list is thrown so that it ends in the same catch as the other
                    // failures.
                    if (_adList.size() < 1) {
                        LogUtil.write_Log("","adList null");
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask size 0");
                    }
                } catch (Exception e) {
                    // Any exception lands here, including a missing "command" key, and marks the
                    // task as both a house ad and cancelled.
                    isHouseAd = true;
                    isCancelled = true;
                }
                if (isCancelled) {
                    _adList.clear();
                }
                if (!_adList.isEmpty()) {
                    // Sorted with CompareOrderAsc, the order in which loadFailed later walks the
                    // list.
                    Collections.sort(_adList, new AdEntry.CompareOrderAsc());
                    for(AdEntry Adentry : _adList){
                        LogUtil.write_Log("","BaseRewardInterstitial log : "+Adentry.toString());
                    }
                }
                return _adList;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Runs on the main thread; a cancelled task reports its failure through
                        // cancel() before the result is checked.
                        if (isCancelled) {
                            cancel();
                        }
                        if (!result.isEmpty()) {
                            try {
                                adList = result;
                                // nFailCount is 0 here after the reset in AdidTask, so the first
                                // sorted entry is requested first.
                                adinfo = adList.get(nFailCount);
                                removeAllViews();
                                String adType = adinfo.getAdtype();
                                callAdNetwork(adType);
                            } catch (Exception e) {
                                LogUtil.write_Log("","RewardInterstitialTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                    }, e -> {
                        LogUtil.write_Log("","RewardInterstitialTask subcribe onError : " + e.toString());
                        isCancelled = true;
                        isHouseAd = true;
                        cancel();
                    });
        }


        /**
         * Acts only when isHouseAd is set. Every path that sets isCancelled also sets isHouseAd,
         * so each cancellation sends a fail log, returns the state to IDLE and calls onFailedAd.
         */
        protected void cancel() {
            if (isHouseAd) {
                try {
                    LogUtil.write_Log("","Fail Load AD");
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();
                    if (rewardInterstitialListener != null ) {
                        rewardInterstitialListener.onFailedAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Besides copying the entry's ids, this constructor stores obh in the outer _obhobj, which
         * callAdNetwork and show use later.
         */
        public RewardInterstitialTask(ad.helper.openbidding.rewardinterstitial.BaseRewardInterstitial obh, AdEntry _entry, JSONObject _jsonobj) {
            mContext =  getContext();
            _realzoneid = "";
            _zoneid = "";
            _adid = "";
            _cuid = "";
            _obareaidx = "";
            this._jsonobj = _jsonobj;
            _zoneid = _entry.getZoneid();
            _adid = _entry.getAdid();
            _cuid = _entry.getCuid();
            _obhobj = obh;
        }


        /**
         * Works like execute but on the given JSON. It keeps both handled types without the
         * consent or directNo checks, marks each entry as a cross call, and records the area index
         * of the _obhobj type.
         */
        protected void executeByData() {
            backgroundTask = Single.fromCallable(() -> {
                List<AdEntry> _adList = new ArrayList<AdEntry>();
                try {
                    JSONObject jsonObj = _jsonobj;
                    if (jsonObj == null) {
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask jsonObj null");
                    }

                    if (!jsonObj.getString("command").equals("ok")) {
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask Not the ok command");
                    }

                    if (!_jsonobj.isNull("label_service")) {
                        JSONObject label_service =  _jsonobj.getJSONObject("label_service");
                    }

                    mArpmLabel = new ARPMLabel();
                    labelInfo = mArpmLabel.labelInfoParsing(_jsonobj);

                    JSONObject ads = _jsonobj.getJSONObject("ads");
                    JSONObject ad = null;

                    Iterator<String> nameItr = ads.keys();
                    String id = UUID.randomUUID().toString();
                    AdEntry entry = null;

                    while (nameItr.hasNext()) {
                        String key = nameItr.next();
                        ad = ads.getJSONObject(key);
                        // Same real zone id rule as the URL path: the entry with order 1, and the
                        // last one wins.
                        if (ad.has(AREAIDX) && ad.has(ORDER) && ad.getInt(ORDER) == 1) {
                            _realzoneid = ad.getString(AREAIDX);
                        }

                        // _obareaidx takes the area index of an entry of the _obhobj type, and the
                        // last such entry wins; a non-empty value later changes how the list is
                        // sorted.
                        if("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(ad.get(ADTYPE_2))) {
                            _obareaidx = ad.getString(AREAIDX);
                        }
                    }

                    nameItr = ads.keys();
                    while (nameItr.hasNext()) {
                        String key = nameItr.next();
                        ad = ads.getJSONObject(key);

                        String adcode = ad.has(ADCODE) ? ad.getString(ADCODE) : "";
                        String pubid = ad.has(PUBID) ? ad.getString(PUBID) : "";
                        String isPassback = "";
                        if (ad.has(PASSBACK)) isPassback = ad.getString(PASSBACK);
                        String adtype = ad.has(ADTYPE_2) ? ad.getString(ADTYPE_2) : "";
                        String advidx = ad.has(ADVIDX) ? ad.getString(ADVIDX) : "";
                        String areaidx = ad.has(AREAIDX) ? ad.getString(AREAIDX) : "";
                        String adweight = "";
                        if (ad.has(ADWEIGHT)) adweight = ad.getString(ADWEIGHT);
                        int orderidx = ad.has(ORDER) ? ad.getInt(ORDER) : 0;
                        String widthStr = ad.has(WIDTH) ? ad.getString(WIDTH) : "";
                        String heightStr = ad.has(HEIGHT) ? ad.getString(HEIGHT) : "";
                        String price = ad.has(PRICE) ? ad.getString(PRICE) : "";

                        entry = new AdEntry("");
                        entry.setAdid(_adid);
                        entry.setZoneid(_zoneid);
                        entry.setUuid(id);
                        entry.setCuid(_cuid);
                        entry.setWidth(widthStr);
                        entry.setHeight(heightStr);
                        entry.setAdcode(adcode);
                        entry.setPubid(pubid);
                        entry.setAdtype(adtype);
                        entry.setAdvidx(advidx);
                        entry.setAreaidx(areaidx);
                        entry.setOrder(orderidx);
                        entry.setPrice(price);
                        entry.setRealzoneid(_realzoneid);
                        // Every entry from this path is flagged as a cross call, unlike the URL
                        // path.
                        entry.setCrossCall(true);

                        // Entries of either handled type are kept; any other adtype is dropped.
                        switch (adtype) {
                            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                                _adList.add(entry);
                            break;

                            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                                _adList.add(entry);
                            break;
                        }
                    }
                    if (_adList.size() < 1) {
                        LogUtil.write_Log("","adList null");
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask size 0");
                    }
                } catch (Exception e) {
                    isHouseAd = true;
                    isCancelled = true;
                }
                if (isCancelled) {
                    _adList.clear();
                }
                if (!_adList.isEmpty()) {
                    // When an entry of the _obhobj type is present, the list is sorted with
                    // CompareFPDesc and replaced by AdEntry.processNewAdList, which may return a
                    // list of a different size, so the size is logged. Otherwise the list is
                    // sorted with CompareOrderAsc as in the URL path.
                    if(!_obareaidx.isEmpty()) {
                        Collections.sort(_adList, new AdEntry.CompareFPDesc());
                        _adList =  AdEntry.processNewAdList(_adList);
                        LogUtil.write_Log("","RewardInterstitialTask processNewAdList : "+_adList.size());
                    } else{
                        Collections.sort(_adList, new AdEntry.CompareOrderAsc());
                    }
                    for(AdEntry Adentry : _adList){
                        LogUtil.write_Log("","RewardInterstitialTask log : "+Adentry.toString());
                    }
                }

                return _adList;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (isCancelled) {
                            cancel();
                        }

                        if (!result.isEmpty()) {
                            try {
                                adList = result;
                                // Starts at nFailCount, which this path does not reset before the
                                // list is replaced.
                                adinfo = adList.get(nFailCount);
                                removeAllViews();

                                String adType = adinfo.getAdtype();
                                callAdNetwork(adType);
                            } catch (Exception e) {
                                LogUtil.write_Log("","RewardInterstitialTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                        // The subscription is disposed after the result has been handled, whether
                        // or not a network was called.
                        backgroundTask.dispose();
                    }, e -> {
                        // An error from the stream itself is treated like a parse failure: both
                        // flags are set and cancel() reports the failure.
                        LogUtil.write_Log("","RewardInterstitialTask subscribe onError : " + e.toString());
                        isCancelled = true;
                        isHouseAd = true;
                        cancel();
                    });
        }

    }
}
