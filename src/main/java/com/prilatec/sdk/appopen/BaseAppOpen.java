/*
 * Loads and shows app-open ads by walking a server-supplied list of ad entries as a waterfall.
 * load() first fetches the advertising ID off the main thread, then AppOpenTask downloads and
 * parses the ad JSON, keeps only entries with a supported ad type, sorts them and hands the first
 * pick to callAdNetwork. executeDataTask skips the ID lookup and download and parses a JSON object
 * handed in by an open-bidding caller instead. Adapters report back through processCallResult,
 * which either marks the ad loaded or moves to the next entry via loadFailed, with nFailCount as
 * the shared cursor into adList. loadStatus gates the flow: IDLE allows a new fetch, LOADING
 * ignores repeat load() calls, LOADED lets show() run until the ad is older than adRefreshHour.
 */
package com.prilatec.sdk.appopen;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;


/*
run Appopen
1. getAdid
2. AppOpenTask
	A. Response JsonObject
	B. Parser response
	C. adList
3. Call SubAdNetwork
	....

*/
public class BaseAppOpen {

    /**
     * Derived from mActivity in setActivity; used for the ID lookup, device info and every
     * send_Log call.
     */
    private Context mContext = null;                             //Application Context
    private Activity mActivity = null;                           //Activity

    /**
     * Created anew on each routing to its ad type in callAdNetwork; show() calls Show() on
     * whichever instance was made last, so it is null until that routing has happened.
     */
    private AppOpenGoogleAdMob AdNetworkGoogleAdMob = null;
    private DeviceInfo info;                                            //Device info
    protected AdOption adOpt = new AdOption();                   //Ad Option

    /**
     * Set only by the open-bidding AppOpenTask constructor; callAdNetwork needs it non-null when
     * routing the second supported ad type.
     */
    private ad.helper.openbidding.appopen.BaseAppOpen openBiddingAppOpen = null;

    /**
     * The entry currently being tried; it starts as the zone template from setAdInfo and is then
     * replaced by members of adList as the waterfall advances.
     */
    protected AdEntry adinfo;                                     //AppOpenInfo
    protected List<AdEntry> adList;                               //Ad List
    private AppOpenListener mAppOpenListener = null;             //listener
    /**
     * Index into adList of the entry being tried, not just a count; callAdNetwork treats a value
     * below 1 as the first attempt of a load.
     */
    private int nFailCount = 0;                                  //Fail Count
    /**
     * show() only displays when this equals the ad type string it switches on; the ID task resets
     * it to "-1", which makes show() do nothing.
     */
    protected String nSuccesCode = "-1";                           //Success AdType
    /**
     * Epoch milliseconds of the last successful load; 0 means never loaded, which isRefreshAD
     * treats as expired.
     */
    private long loadTime = 0;                                    //AD Load time
    /**
     * With the default of 3 the ad is valid for 3 * 60 * 60 * 1000 = 10,800,000 ms after loading.
     */
    private int adRefreshHour = 3;                                //AD Refresh time
    /**
     * Holds an ADS.LOADSTATUS name, compared by string in isLoaded and load.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();  //load status
    protected boolean isShowingAd = false; // Show Call Run Done False
    private AppOpenTask mAppOpenTask;

    /**
     * Both label fields are filled while the ad JSON is parsed and labelInfo is passed on to the
     * adapter.
     */
    protected ARPMLabel mArpmLabel;
    protected ARPMEntry labelInfo;

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;
    //setting activity
    public BaseAppOpen(Activity activity) {
        // setActivity must run first because init reads mContext to build the DeviceInfo.
        setActivity(activity);
        init();
    }

    /**
     * Replaces adinfo with a fresh entry for the given zone, copying only adid and cuid from the
     * incoming entry, then parses the supplied JSON without any network fetch; any previously set
     * adinfo fields are lost.
     */
    public void executeDataTask(ad.helper.openbidding.appopen.BaseAppOpen baseAppOpen, AdEntry adEntry, JSONObject object) {
        setAdInfo(adEntry.getZoneid());
        adinfo.setAdid(adEntry.getAdid());
        adinfo.setCuid(adEntry.getCuid());
        new AppOpenTask(baseAppOpen, adinfo, object).executeByData();
    }

    //Activity getter
    public Activity getCurrentActivity() {
        return mActivity;
    }


    //initialize baseAppopen
    protected void init() {
        try {
            // A failure here only logs; info stays null and a later load would then fail when it
            // asks info for the country.
            info = new DeviceInfo(this.mContext);
            info.getDeviceInfo();

        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAppOpen initUI error : " + e.toString());
        }
    }

    //return check is Loaded ?
    public boolean isLoaded() {
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName()))
            return true;
        return false;
    }

    //refresh time check
    public boolean isRefreshAD() {
        // Despite the helper's name, true means the ad is stale; show() refuses to display when
        // this is true.
        return wasLoadTimeLessThanNHoursAgo(adRefreshHour);
    }

    //true when more than numHours have passed since the ad was loaded
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        Date dateNow = new Date();
        // With loadTime at 0 the interval is the whole epoch time, far beyond any refresh window,
        // so an ad that was never loaded always counts as stale.
        long intervalMs = dateNow.getTime() - this.loadTime;
        long maxIntervalMs = numHours * 60 * 60 * 1000;
        return (intervalMs > maxIntervalMs);
    }

    /*
     * load
     * */
    public void load() {
        try {
            // Marks this as a non-direct request in the options that go to the adapter.
            adOpt.setDirect(false);
            // A call while LOADING falls through both branches, so repeated load() calls during a
            // fetch are ignored rather than starting a second fetch.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {  //run load when load status is Idle
                loadStatus = ADS.LOADSTATUS.LOADING.getName();      //set load status to loading
                new AdidTask(this).execute();
            } else if (isLoaded()) {
                // When already loaded, this skips the network and only re-notifies the listener
                // through loadAd.
                loadAd();
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAppOpen load error : " + e.toString());
        }
    }


    /**
     * Runs the advertising ID lookup on an io thread and continues on the main thread; setAdInfo
     * must have been called before load(), since the result is written into adinfo.
     */
    private class AdidTask {

        Disposable backgroundTask;
        final Object owner;

        public AdidTask(Object owner) {
            this.owner = owner;
        }

        protected void execute() {
            backgroundTask = Single.fromCallable(() -> {
                String adid = "";
                try
                {
                    // Any failure yields an empty ID instead of an error, so the ad request still
                    // goes out.
                    adid = Common.getADID(mContext);
                }
                catch (Exception e)
                {
                    LogUtil.write_Log("", "Appopen Adid Check Fail : " + e.getMessage());
                    adid = "";
                }

                return adid;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                adinfo.setAdid(result);
                // Starting a fresh waterfall at index 0 is what lets callAdNetwork apply weighting
                // on the first attempt.
                nFailCount = 0; //fails reset
                nSuccesCode = "-1";
                // The request URL is built from the zone entry plus the device country
                // upper-cased.
                mAppOpenTask = new AppOpenTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                mAppOpenTask.execute();

            }, err -> {
                // Only logs; loadStatus stays as set by load().
                LogUtil.write_Log("", "AdidLogApiTask subscribe onError : " + err.toString());
            });
        }

    }

    /**
     * Parses one ad response into a sorted list of entries and starts the waterfall; the two
     * constructors choose between fetching from a URL (execute) and using a supplied JSON object
     * (executeByData).
     */
    private class AppOpenTask {

        private boolean isCancelled = false;
        Disposable backgroundTask;

        private String _zoneid;
        private String _realzoneid;
        private String _url;
        private Context _mContext;


        private JSONObject _jsonObj;
        private String _adid = "";
        private String _cuid = "";
        private String _obareaidx = "";
        /**
         * Keys read from each child object under "ads"; a missing key leaves the default of "" or
         * 0.
         */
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
        static final String PRICE = "adv_price";
        static final String ADUNITID = "ad_unit_id";

        /**
         * Mode Normal
         *
         * @param strUrl
         * @param info
         */
        public AppOpenTask(String strUrl, AdEntry info) {
            // Captures the outer context so cancel() can log even though it runs later on the main
            // thread.
            _mContext = mContext;
            _zoneid = "";
            _realzoneid = "";
            _url = strUrl;
            _adid = "";
            _cuid = "";
            _zoneid = info.getZoneid();
            _adid = info.getAdid();
            _cuid = info.getCuid();
        }

        /**
         * Mode Openbidding
         *
         * @param baseAppOpen
         * @param info
         * @param jsonObject
         */
        public AppOpenTask(ad.helper.openbidding.appopen.BaseAppOpen baseAppOpen, AdEntry info, JSONObject jsonObject) {
            _mContext = mContext;
            _zoneid = "";
            _realzoneid = "";
            _jsonObj = jsonObject;
            _adid = "";
            _cuid = "";
            _zoneid = info.getZoneid();
            _adid = info.getAdid();
            _cuid = info.getCuid();
            // Stores the caller on the outer instance so callAdNetwork can route open-bidding
            // entries back to it.
            openBiddingAppOpen = baseAppOpen;
        }

        //report failure and notify listener
        private void cancel() {
            try {
                LogUtil.write_Log("", "Fail Load AD");
                ConnectionUtil.send_Log(_mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (mAppOpenListener != null)
                    mAppOpenListener.onFailedAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Execute AutoLoad
         */
        protected void execute() {
            backgroundTask = Single.fromCallable(() -> {

                // This local list shadows the adList field; the field is only replaced on the main
                // thread in the success handler.
                List<AdEntry> adList = new ArrayList<>();
                try {
                    //url -> json object
                    _jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("", "AD_URL : " + _url);
                    if (_jsonObj == null)
                        throw new Exception("AppOpenTask jsonObj null");
                    //command check
                    if (!_jsonObj.getString("command").equals("ok")) {
                        throw new Exception("AppOpenTask Not the ok command");
                    } else {
                        mArpmLabel = new ARPMLabel();
                        labelInfo = mArpmLabel.labelInfoParsing(_jsonObj);
                        // json ads
                        JSONObject jsonAds = _jsonObj.getJSONObject("ads");
                        //set uuid
                        String uuid = UUID.randomUUID().toString();

                        AdEntry adInfo;
                        Iterator<String> keys = jsonAds.keys();

                        // First pass only finds the areaidx of the entry whose order is 1, so the
                        // second pass can stamp it on every entry as the real zone id; if several
                        // have order 1, the last one iterated wins.
                        while (keys.hasNext()) {

                            String key = keys.next();
                            //json object
                            JSONObject childObject = jsonAds.getJSONObject(key);
                            // order 1
                            if (childObject.has("areaidx")) {
                                if (childObject.has("order")) {
                                    if (childObject.getInt("order") == 1) {
                                        _realzoneid = childObject.getString("areaidx");
                                    }
                                }

                            }

                        }

                        // Second pass builds an AdEntry per child object, filling absent fields
                        // with "" or 0.
                        Iterator<String> keys2 = jsonAds.keys();
                        while (keys2.hasNext()) {

                            String key = keys2.next();
                            JSONObject childObject = jsonAds.getJSONObject(key);
                            //adcode
                            String adcode = "";
                            if (childObject.has(ADCODE)) {
                                adcode = childObject.getString(ADCODE);
                            }
                            // pubid
                            String pubid = "";
                            if (childObject.has(PUBID)) {
                                pubid = childObject.getString(PUBID);
                            }
                            // passback
                            String passback = "";
                            if (childObject.has(PASSBACK)) {
                                passback = childObject.getString(PASSBACK);
                            }
                            // Type
                            String adtype = "";
                            if (childObject.has(ADTYPE_2)) {
                                adtype = childObject.getString(ADTYPE_2);
                            }
                            // advidx
                            String advidx = "";
                            if (childObject.has(ADVIDX)) {
                                advidx = childObject.getString(ADVIDX);
                            }
                            // areaIdx
                            String areaidx = "";
                            if (childObject.has(AREAIDX)) {
                                areaidx = childObject.getString(AREAIDX);
                            }
                            // adWeight
                            int adweight = 0;
                            if (childObject.has(ADWEIGHT)) {
                                adweight = childObject.getInt(ADWEIGHT);
                            }
                            // Ordering
                            int order = 0;
                            if (childObject.has(ORDER)) {
                                order = childObject.getInt(ORDER);
                            }
                            // width
                            String width = "";
                            if (childObject.has(WIDTH)) {
                                width = childObject.getString(WIDTH);
                            }
                            // height
                            String height = "";
                            if (childObject.has(HEIGHT)) {
                                height = childObject.getString(HEIGHT);
                            }
                            // price
                            String price = "";
                            if (childObject.has(PRICE)) {
                                price = childObject.getString(PRICE);
                            }

                            //Entry add to adList
                            adInfo = new AdEntry("");
                            adInfo.setAdid(_adid);
                            adInfo.setZoneid(_zoneid);
                            adInfo.setUuid(uuid);
                            adInfo.setCuid(_cuid);
                            adInfo.setWidth(width);
                            adInfo.setHeight(height);
                            adInfo.setAdcode(adcode);
                            adInfo.setPubid(pubid);
                            adInfo.setAdtype(adtype);
                            adInfo.setAdvidx(advidx);
                            adInfo.setAreaidx(areaidx);
                            adInfo.setWeight(adweight);
                            adInfo.setOrder(order);
                            adInfo.setPrice(price);
                            adInfo.setRealzoneid(_realzoneid);

                            // Only entries with this ad type are kept; an entry of any other type
                            // is parsed but dropped.
                            switch (adtype) {
                                //add mediation list
                                case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                                    adList.add(adInfo);
                                    break;
                            }

                        }

                        // An empty result is turned into an exception so it takes the same cancel
                        // path as a bad response.
                        if (adList.size() < 1) {
                            LogUtil.write_Log("", "adList null");
                            throw new Exception("AppOpenTask size 0");
                        }
                    }
                } catch (Exception e) {
                    // Any parsing or network error is recorded as a flag rather than propagated,
                    // so the success handler runs and calls cancel() on the main thread.
                    isCancelled = true;
                }

                // Drops a partly built list when parsing failed midway.
                if (isCancelled) adList.clear();

                //load log
                if (!adList.isEmpty()) {
                    // Sorted by AdEntry.CompareOrderAsc, so the lowest order entry comes first;
                    // with orders 3, 1, 2 the list becomes 1, 2, 3.
                    Collections.sort(adList, new AdEntry.CompareOrderAsc());
                    for (AdEntry adEntry : adList) {
                        LogUtil.write_Log("","BaseAppOpen log : " + adEntry.toString());
                    }
                }
                return adList;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {

                try {
                    if (isCancelled) {
                        cancel();
                    } else {
                        adList = result;
                        // nFailCount was reset to 0 by the ID task before this task ran, so this
                        // takes the first sorted entry.
                        adinfo = adList.get(nFailCount);
                        String adtype = adinfo.getAdtype();

                        callAdNetwork(adtype);
                    }
                } catch (Exception e) {
                    // If an exception occurs during the call process -> onPostExecute process. Reject AD
                    LogUtil.write_Log("", "BaseAppopen onPostExecute Error");
                    e.printStackTrace();

                }
                // Releases the subscription once the result has been handled.
                backgroundTask.dispose();
            }, err -> {
                LogUtil.write_Log("", "BaseAppopen subscribe onError : " + err.toString());
                isCancelled = true;

                // The cancelled flag is set before cancel() for consistency with the parsing error
                // path.
                cancel();
            });

        }

        /**
         * Same parsing as execute() but starts from the stored JSON object, also accepts the
         * open-bidding ad type, and marks entries as cross calls.
         */
        protected void executeByData() {
            backgroundTask = Single.fromCallable(() -> {

                List<AdEntry> adList = new ArrayList<>();
                try {
                    if (_jsonObj == null)
                        throw new Exception("AppOpenTask jsonObj null");
                    //command check
                    if (!_jsonObj.getString("command").equals("ok")) {
                        throw new Exception("AppOpenTask Not the ok command");
                    } else {
                        mArpmLabel = new ARPMLabel();
                        labelInfo = mArpmLabel.labelInfoParsing(_jsonObj);

                        // json ads
                        JSONObject jsonAds = _jsonObj.getJSONObject("ads");
                        //set uuid
                        String uuid = UUID.randomUUID().toString();

                        AdEntry adInfo;
                        Iterator<String> keys = jsonAds.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            //json object
                            JSONObject childObject = jsonAds.getJSONObject(key);
                            // order 1
                            if (childObject.has("areaidx")) {
                                if (childObject.has("order")) {
                                    if (childObject.getInt("order") == 1) {
                                        _realzoneid = childObject.getString("areaidx");
                                    }
                                }
                            }
                            // Remembers the areaidx of an entry of the open-bidding type; a
                            // non-empty value later switches the sort strategy.
                            if ("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(childObject.get(ADTYPE_2))) {
                                _obareaidx = childObject.getString(AREAIDX);
                            }
                        }

                        Iterator<String> keys2 = jsonAds.keys();
                        while (keys2.hasNext()) {

                            String key = keys2.next();
                            JSONObject childObject = jsonAds.getJSONObject(key);
                            //adcode
                            String adcode = "";
                            if (childObject.has(ADCODE)) {
                                adcode = childObject.getString(ADCODE);
                            }
                            // pubid
                            String pubid = "";
                            if (childObject.has(PUBID)) {
                                pubid = childObject.getString(PUBID);
                            }
                            // passback
                            String passback = "";
                            if (childObject.has(PASSBACK)) {
                                passback = childObject.getString(PASSBACK);
                            }
                            // Type
                            String adtype = "";
                            if (childObject.has(ADTYPE_2)) {
                                adtype = childObject.getString(ADTYPE_2);
                            }
                            // advidx
                            String advidx = "";
                            if (childObject.has(ADVIDX)) {
                                advidx = childObject.getString(ADVIDX);
                            }
                            // areaIdx
                            String areaidx = "";
                            if (childObject.has(AREAIDX)) {
                                areaidx = childObject.getString(AREAIDX);
                            }
                            // adWeight
                            int adweight = 0;
                            if (childObject.has(ADWEIGHT)) {
                                adweight = childObject.getInt(ADWEIGHT);
                            }
                            // Ordering
                            int order = 0;
                            if (childObject.has(ORDER)) {
                                order = childObject.getInt(ORDER);
                            }
                            // width
                            String width = "";
                            if (childObject.has(WIDTH)) {
                                width = childObject.getString(WIDTH);
                            }
                            // height
                            String height = "";
                            if (childObject.has(HEIGHT)) {
                                height = childObject.getString(HEIGHT);
                            }
                            // price
                            String price = "";
                            if (childObject.has(PRICE)) {
                                price = childObject.getString(PRICE);
                            }

                            //Entry add to adList
                            adInfo = new AdEntry("");
                            adInfo.setAdid(_adid);
                            adInfo.setZoneid(_zoneid);
                            adInfo.setUuid(uuid);
                            adInfo.setCuid(_cuid);
                            adInfo.setWidth(width);
                            adInfo.setHeight(height);
                            adInfo.setAdcode(adcode);
                            adInfo.setPubid(pubid);
                            adInfo.setAdtype(adtype);
                            adInfo.setAdvidx(advidx);
                            adInfo.setAreaidx(areaidx);
                            adInfo.setWeight(adweight);
                            adInfo.setOrder(order);
                            adInfo.setPrice(price);
                            adInfo.setRealzoneid(_realzoneid);
                            // Every entry built on this path is flagged as a cross call.
                            adInfo.setCrossCall(true);

                            // Both supported ad types are kept here, unlike execute(), which keeps
                            // only the first.
                            switch (adtype) {
                                //add mediation list
                                case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                                case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                                    adList.add(adInfo);
                                    break;
                            }

                        }

                        if (adList.size() < 1) {
                            LogUtil.write_Log("", "adList null");
                            throw new Exception("AppOpenTask size 0");
                        }
                    }
                } catch (Exception e) {
                    isCancelled = true;
                }

                if (isCancelled) adList.clear();

                //load log
                if (!adList.isEmpty()) {
                    // When an open-bidding entry was present, the list is sorted with
                    // AdEntry.CompareFPDesc and then rebuilt by AdEntry.processNewAdList, which
                    // can change its size; otherwise it is sorted by order as in execute().
                    if (!_obareaidx.isEmpty()) {
                        Collections.sort(adList, new AdEntry.CompareFPDesc());
                        adList = AdEntry.processNewAdList(adList);
                        LogUtil.write_Log("","BaseInterstitial processNewAdList : " + adList.size());
                    }else{
                        Collections.sort(adList, new AdEntry.CompareOrderAsc());
                    }

                    for (AdEntry adEntry : adList) {
                        LogUtil.write_Log("","BaseInterstitial log : " + adEntry.toString());
                    }
                }

                return adList;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {

                try {
                    if (isCancelled) {
                        cancel();
                    } else {
                        adList = result;
                        // This path bypasses the ID task, so the cursor is reset here before
                        // taking the first entry.
                        nFailCount = 0; //fails reset
                        adinfo = adList.get(nFailCount);
                        String adtype = adinfo.getAdtype();

                        callAdNetwork(adtype);
                    }
                } catch (Exception e) {
                    // If an exception occurs during the call process -> onPostExecute process. Reject AD
                    LogUtil.write_Log("", "BaseAppopen onPostExecute Error");
                    e.printStackTrace();

                }
                backgroundTask.dispose();
            }, err -> {
                LogUtil.write_Log("", "BaseAppopen subscribe onError : " + err.toString());
                isCancelled = true;
                cancel();
            });

        }
    }

    /**
     * Starts or continues the waterfall for adinfo: on the first attempt AdWeight may substitute
     * another entry, on later attempts a request log is sent, and then the adapter is chosen by ad
     * type.
     */
    private void callAdNetwork(String adtype) {
        if (nFailCount < 1) { //First Ad Call
            AdWeight adWeight = new AdWeight(mActivity, adList, ADS.ADTYPE.TYPE_APPOPEN.getName());
            // Weighting picks the entry to try first; null means every candidate was ruled out by
            // weight.
            AdEntry weightEntry = adWeight.applyWeight(adinfo, 0);
            LogUtil.write_Log("AdWeight", "getOrder : " + adinfo.getOrder());
            //All weight applied
            if (weightEntry == null) {
                // Jumps the cursor to the last index so that loadFailed's increment reaches
                // adList.size() and ends the waterfall at once; with 3 entries the cursor becomes
                // 2, then 3, and no-show is reported.
                nFailCount = adList.size() - 1;
                adinfo = adList.get(nFailCount);
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                return;
            } else {
                LogUtil.write_Log("AdWeight", "weightEntry getOrder : " + weightEntry.getOrder());
                adinfo = weightEntry;
                // The switch below must use the weighted entry's type, not the type the caller
                // passed in.
                adtype = adinfo.getAdtype();
                // Takes the chosen entry's position in adList so that a later failure continues
                // with the next entry. Example: index 2, and a failure then tries index 3.
                nFailCount = adList.indexOf(weightEntry);
            }
        }else{
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }

        // Any ad type with no adapter case counts as a failure and advances to the next entry.
        switch (adtype) {
            //Call GoogleAdMob
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob = new AppOpenGoogleAdMob();
                AdNetworkGoogleAdMob.loadAppOpen(this, adinfo, adOpt, labelInfo);
                break;
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                // Delegates to the open-bidding caller that started this load through
                // executeDataTask.
                openBiddingAppOpen.callOBHAd(adinfo);
                break;
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                break;
        }
    }

    /**
     * AD Load call back
     *
     * @param strType
     * @param adInfo
     */
    public void processCallResult(String strType, AdEntry adInfo) {

        //Success
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(strType)) {
            loadAd();
            //Fail
        } else {
            loadFailed(strType);
        }
    }

    /**
     * AD Load success
     */
    protected void loadAd() {
        // The load log and timestamp are recorded only on the transition into LOADED, so a repeat
        // call through load() does not extend the ad's lifetime, while the listener is notified
        // every time.
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            loadTime = (new Date()).getTime();
        }

        if (mAppOpenListener != null) mAppOpenListener.onLoadAd();
    }

    /**
     * Ad Show
     */
    protected void showAd() {
        // Returning to IDLE means the next load() fetches a fresh ad list instead of reusing this
        // one.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
        if (null != mAppOpenListener)
            mAppOpenListener.onShowAd();
    }

    protected void loadClose() {
        if (null != mAppOpenListener)
            mAppOpenListener.onCloseAd();
    }


    /**
     * AD Fail
     *
     * @param strType
     */
    protected void loadFailed(String strType) {
        // Advances the cursor before logging, so the failure log carries the entry that failed,
        // and the next entry is tried right away; with 2 entries a failure at index 1 makes it 2
        // and ends the waterfall.
        nFailCount++;
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), strType, adinfo);
        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            String adtype = adinfo.getAdtype();
            callAdNetwork(adtype);
        } else {
            //Call Noshow
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            // No-show is reported only once every entry has been tried; the cursor is then reset
            // so the next load starts clean.
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
            if (mAppOpenListener != null)
                mAppOpenListener.onFailedAd();
            nFailCount = 0;

        }
    }

    public void setAdInfo(String _zoneid) {
        // Must be called before load() or setCUID, since both write into this entry.
        adinfo = new AdEntry(_zoneid);
    }

    public void setCUID(String _cuid) {
        adinfo.setCuid(_cuid);
    }

    //activity setter
    public void setActivity(Activity activity) {
        try {
            this.mActivity = activity;
            // If activity is null the exception is only logged, and mActivity and mContext keep
            // whatever values they had.
            this.mContext = this.mActivity.getApplicationContext();
        } catch (Exception e) {
            LogUtil.write_Log("", "setActivity Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    //listener setter
    public void setAppOpenListener(AppOpenListener listener) {
        this.mAppOpenListener = listener;
    }

    public void setOrientation(int orientation) {
        // Expects ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE; the value travels to the adapter
        // inside adOpt.
        adOpt.setOrientation(orientation);
    }

    public void setChildDirected(boolean Directed) {
        adOpt.setChildDirected(Directed);
    }

    /**
     * AD Show Function
     */
    public void show() {
        // Prevents a second show while one is already on screen.
        if (isShowingAd) {
            LogUtil.write_Log("", "BaseAppOpen already AD Showing ");
            return;
        }

        // A stale ad, including one never loaded, is not shown; the listener gets onExpired so the
        // app can call load() again.
        if (isRefreshAD()) {
            LogUtil.write_Log("", "BaseAppOpen AD Expired");
            if (mAppOpenListener != null)
                mAppOpenListener.onExpired();
            return;
        }

        // Displays only through the adapter whose type matches nSuccesCode; any other value,
        // including "-1", silently does nothing.
        switch (nSuccesCode) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                break;
            default:
                break;
        }
    }

}
