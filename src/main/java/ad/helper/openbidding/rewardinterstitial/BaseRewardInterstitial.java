/*
 * Loads and shows a rewarded interstitial for one position. load() first reads the advertising ID
 * on an io thread, then RewardInterstitialTask fetches the ad configuration from the URL built by
 * ConnectionUtil.makeUrl and parses its "ads" object. A response with a single entry of one of the
 * two handled adtypes is loaded through RewardInterstitialGoogleAdMob via callOBHAd; any other
 * response is handed as JSON to the SDK's own BaseRewardInterstitial, whose events are relayed to
 * the registered listener. loadStatus moves from IDLE to LOADING to LOADED and back to IDLE, and
 * it gates repeated load() calls. setAdInfo must run before load() or setCUID, because both
 * dereference adinfo.
 */
package ad.helper.openbidding.rewardinterstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.rewardinterstitial.RewardInterstitialListener;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;


public class BaseRewardInterstitial extends BaseAdLayout {
    /**
     * Null until setAdInfo; callOBHAd later replaces it with the entry parsed from the server
     * response.
     */
    protected AdEntry adinfo;
    private Activity mActivity;
    private DeviceInfo info;

    private RewardInterstitialTask mRewardInterstitialTask;
    /**
     * Created anew on each callAdNetwork call for the two handled adtypes, so an earlier load's
     * instance is dropped.
     */
    private RewardInterstitialGoogleAdMob AdNetworkGoogleAdMob = null;

    protected AdOption adOpt;
    private RewardInterstitialListener rewardInterstitialListener;

    /**
     * show() compares this against the two handled adtypes to choose between
     * RewardInterstitialGoogleAdMob and the SDK ad. It is reset to "-1" in the constructor, after
     * each advertising ID lookup, and in showAd.
     */
    protected String nSuccesCode;
    /**
     * Holds one of the ADS.LOADSTATUS names and is always compared by string equality.
     */
    private String loadStatus;

    protected ARPMLabel mArpmLabel;
    protected ARPMEntry labelInfo;

    /**
     * Null until callBidmadAd runs; sendCallResult and the cross-call branches of loadAd and
     * loadFailed dereference it.
     */
    private com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial mBidmadRewardInterstitial;

    public BaseRewardInterstitial(Activity activity) {
        // The layout is built on the application context, while the Activity itself is kept in
        // mActivity and given to the SDK ad in callBidmadAd.
        super(activity.getApplicationContext());
        adOpt = new AdOption();
        rewardInterstitialListener = null;

        nSuccesCode="-1";
        loadStatus= ADS.LOADSTATUS.IDLE.getName();

        mActivity = activity;

        initUI();
    }

    /**
     * Logs a request and then dispatches on the adtype. An unrecognised adtype logs a failure,
     * returns to IDLE and reports onFailedAd, so the caller can call load() again.
     */
    private void callAdNetwork(String adType) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(),adinfo);

        switch (adType) {
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob = new RewardInterstitialGoogleAdMob();
                AdNetworkGoogleAdMob.loadRewardInterstitial(this,adinfo,adOpt,labelInfo);
                break;
            default:
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(),adinfo);
                loadStatus= ADS.LOADSTATUS.IDLE.getName();
                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
                break;
        }
    }

    /**
     * Builds the SDK ad on the current Activity, copies the child-directed and mute options from
     * adOpt, and relays its events. The relay calls getRewardInterstitialListener() without a null
     * check, so a listener must be set before the server response arrives.
     */
    private void callBidmadAd(final BaseRewardInterstitial baseOBRewardInterstitial, JSONObject obj){
        mBidmadRewardInterstitial = new com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial(getCurrentActivity());

        mBidmadRewardInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadRewardInterstitial.setMute(adOpt.isMute());
        mBidmadRewardInterstitial.setRewardInterstitialListener(new RewardInterstitialListener() {
            @Override
            public void onLoadAd() {
                // Marking LOADED makes isLoaded() true. Because nSuccesCode is "-1" at this point,
                // show() takes its default branch to this SDK ad.
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                baseOBRewardInterstitial.getRewardInterstitialListener().onLoadAd();
            }

            @Override
            public void onShowAd() {
                // Returning to IDLE before forwarding lets a listener that calls load() from
                // onShowAd start a fresh request.
                loadStatus= ADS.LOADSTATUS.IDLE.getName();
                baseOBRewardInterstitial.getRewardInterstitialListener().onShowAd();
            }

            @Override
            public void onCompleteAd() {
                baseOBRewardInterstitial.getRewardInterstitialListener().onCompleteAd();
            }

            @Override
            public void onSkipAd() {
                baseOBRewardInterstitial.getRewardInterstitialListener().onSkipAd();
            }

            @Override
            public void onFailedAd() {
                loadStatus= ADS.LOADSTATUS.IDLE.getName();
                baseOBRewardInterstitial.getRewardInterstitialListener().onFailedAd();
            }

            @Override
            public void onCloseAd() {
                baseOBRewardInterstitial.getRewardInterstitialListener().onCloseAd();
            }
        });
        // The SDK ad receives this layout, the current entry and the full response, including
        // every entry under "ads".
        mBidmadRewardInterstitial.executeDataTask(this,adinfo,obj);
    }

    /**
     * Replaces the position entry with the parsed entry, so later logs and loadAd or loadFailed
     * use the chosen network's fields.
     */
    public void callOBHAd(AdEntry ai) {
        adinfo = ai;
        OBHLog.write("AdmobOpenBiddingHeler", "callOBHAd : " + adinfo.toString());
        callAdNetwork(adinfo.getAdtype());
    }

    public Activity getCurrentActivity() { return this.mActivity; }
    public RewardInterstitialListener getRewardInterstitialListener() { return rewardInterstitialListener; }

    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            OBHLog.write("AdmobOpenBiddingHeler", "OBH RewardInterstitial InitUI");
        } catch(Exception e){
            OBHLog.write("AdmobOpenBiddingHeler","Bidmad BaseRewardInterstitial initUI error : " + e.toString());
        }
    }

    public boolean isLoaded(){
        if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Behaviour depends on the current status. From IDLE it moves to LOADING and starts the
     * advertising ID lookup. From LOADED it calls loadAd, which reports onLoadAd again without a
     * new request. While LOADING, the call does nothing, so repeated calls during a request are
     * ignored.
     */
    public void load(){
        try
        {
            adOpt.setDirect(false);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            } else {
                if ((loadStatus.equals(ADS.LOADSTATUS.LOADED.getName()))) {
                    loadAd();
                }
            }
        } catch(Exception e){
            OBHLog.write("AdmobOpenBiddingHeler","Bidmad BaseRewardInterstitial load error : " + e.toString());
        }
    }

    /**
     * For a cross-call entry with the first handled adtype, the result goes to the SDK ad instead.
     * Otherwise the LOAD log is sent only on the transition to LOADED, but the listener hears
     * onLoadAd on every call.
     */
    protected void loadAd(){
        if(adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())){
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(),adinfo);
        } else {
            if (!isLoaded()) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            }
            if (rewardInterstitialListener != null) {
                rewardInterstitialListener.onLoadAd();
            }
        }
    }

    protected void loadClose(){
        if(rewardInterstitialListener != null){
            OBHLog.write("AdmobOpenBiddingHeler", "Bidmad RewardInterstitialListener : close");
            rewardInterstitialListener.onCloseAd();
        }
    }

    protected void loadCompleted(AdEntry ai){
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(),ai);
        if(rewardInterstitialListener != null){
            OBHLog.write("AdmobOpenBiddingHeler","Bidmad RewardInterstitialListener : complete");
            rewardInterstitialListener.onCompleteAd();
        }
    }

    /**
     * Views are removed first on both paths. The cross-call path forwards codemsg to the SDK ad
     * and leaves loadStatus unchanged. The other path logs codemsg and NOSHOW, then returns to
     * IDLE so load() can retry.
     */
    protected void loadFailed(String codemsg){
        removeAllViews();

        if(adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            sendCallResult(codemsg, adinfo);
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), codemsg,adinfo);
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(),adinfo);
            loadStatus= ADS.LOADSTATUS.IDLE.getName();
            if (rewardInterstitialListener != null)
                rewardInterstitialListener.onFailedAd();
        }
    }

    protected void loadSkipped(AdEntry ai){
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(),ai);
        if(rewardInterstitialListener != null){
            OBHLog.write("AdmobOpenBiddingHeler","Bidmad RewardInterstitialListener : skip");
            rewardInterstitialListener.onSkipAd();
        }
    }

    /**
     * Requires callBidmadAd to have run, since mBidmadRewardInterstitial is dereferenced directly.
     */
    public void sendCallResult(String result, AdEntry adInfo) {
        mBidmadRewardInterstitial.processCallResult(result, adInfo);
    }

    /**
     * Creates a fresh entry, discarding any CUID set earlier, so setCUID must follow this call.
     */
    public void setAdInfo(String positionId){
        adinfo = new AdEntry(positionId);
    }

    public void setCUID(String cuid){
        adinfo.setCuid(cuid);
    }
    public void setChildDirected(boolean flag){
        adOpt.setChildDirected(flag);
    }
    public void setMute(boolean flag){
        adOpt.setMute(flag);
    }
    public void setRewardInterstitialListener(RewardInterstitialListener listener){
        rewardInterstitialListener = listener;
    }

    /**
     * In the default branch, nothing happens unless the SDK ad exists and reports itself loaded.
     */
    public void show(){
        switch (nSuccesCode){
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                break;
            default:
                if (mBidmadRewardInterstitial != null && mBidmadRewardInterstitial.isLoaded()) {
                    mBidmadRewardInterstitial.show();
                }
                break;
        }
    }

    /**
     * Status and nSuccesCode are reset before the SHOW log and the listener call. That way a
     * load() made from onShowAd starts a new request instead of re-reporting the old one.
     */
    protected void showAd(){
        loadStatus= ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(),adinfo);

        if(rewardInterstitialListener != null){
            rewardInterstitialListener.onShowAd();
        }
    }

    /**
     * Reads the advertising ID off the main thread and continues on the main thread with the
     * configuration request.
     */
    private class AdidTask{
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object layout){
            this.layout = layout;
        }

        protected void execute(){
            backgroundTask = Single.fromCallable(() -> {
                // If getADID throws, the lookup yields "" and the request still goes ahead with an
                // empty advertising ID.
                String adid = "";
                try {
                    adid = Common.getADID(getContext());
                } catch (Exception e) {
                    OBHLog.write("AdmobOpenBiddingHeler", "ARPMLabel Adid Check Fail : " + e.getMessage());
                }

                return adid;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(adid -> {
                adinfo.setAdid(adid);

                nSuccesCode = "-1";
                // The URL carries the entry's fields and the device country in upper case, taken
                // from the DeviceInfo read in initUI.
                mRewardInterstitialTask = new RewardInterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                mRewardInterstitialTask.execute();

                // Disposed only on success; on error the subscription is left as it is, and
                // the load is reported as failed.
                backgroundTask.dispose();
            },e -> {
                OBHLog.write("AdmobOpenBiddingHeler","AdidLogApiTask onError : " + e.toString());
                // If the lookup pipeline itself fails, the status returns from LOADING to IDLE, so
                // a later load() is accepted.
                loadStatus= ADS.LOADSTATUS.IDLE.getName();
                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
            });
        }
    }

    /**
     * Fetches and parses the ad configuration on an io thread, then routes the result on the main
     * thread. The constants are field names inside each entry of the response's "ads" object.
     */
    private class RewardInterstitialTask {
        final static String ADVIDX = "advidx";
        final static String AREAIDX = "areaidx";
        final static String ORDER = "order";
        final static String ADWEIGHT = "adweight";
        final static String PASSBACK = "passback";
        final static String ADTYPE_2 = "adtype";
        final static String ADCODE = "adcode";
        final static String ADUNITID = "ad_unit_id";
        final static String PUBID = "pubid";
        final static String WIDTH = "width";
        final static String HEIGHT = "height";
        final static String PRICE = "adv_price";

        private boolean isHouseAd = false;
        /**
         * Set when fetching or parsing throws. It makes the background step return an entry with
         * an empty zone id and the main-thread step call cancel().
         */
        private boolean isCancelled = false;

        /**
         * Both are filled by the first pass over "ads" and decide the routing after the response
         * is parsed.
         */
        private int dataSize =0;
        private boolean isIncludedAdmob = false;

        Disposable backgroundTask;
        private JSONObject jsonObj;
        private String _url;

        private String _zoneid = "";
        private String _realzoneid = "";
        private String _adid = "";
        private String _cuid = "";

        public RewardInterstitialTask(String url, AdEntry ai) {
            _url = url;
            _zoneid = ai.getZoneid();
            _adid = ai.getAdid();
            _cuid = ai.getCuid();
        }

        /**
         * Reports the failure: it logs FAIL, returns to IDLE and calls onFailedAd. Exceptions
         * raised here are only printed.
         */
        protected void cancel() {
            try {
                OBHLog.write("AdmobOpenBiddingHeler","Fail Load AD");

                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(),adinfo);
                loadStatus= ADS.LOADSTATUS.IDLE.getName();

                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        protected void execute() {
            backgroundTask = Single.fromCallable(() -> {
                // This entry is returned even on failure; its zone id then tells the main thread
                // whether to route.
                AdEntry ai = new AdEntry("");

                try {
                    jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    OBHLog.write("AdmobOpenBiddingHeler","AD_URL : " + _url);

                    // A null body or a "command" other than "ok" is raised as an exception, so
                    // both cases end in the catch block and count as a failed load.
                    if (jsonObj == null) {
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask jsonObj null");
                    }

                    if (!jsonObj.getString("command").equals("ok")) {
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask Not the ok command");
                    }

                    mArpmLabel = new ARPMLabel();
                    // labelInfo is stored on the outer object and later passed to
                    // RewardInterstitialGoogleAdMob in callAdNetwork.
                    labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

                    JSONObject ads = jsonObj.getJSONObject("ads");

                    // One UUID is generated per response, so every entry parsed from it carries
                    // the same group id.
                    String group_uuid= UUID.randomUUID().toString();

                    Iterator<String> partKey = ads.keys();
                    while(partKey.hasNext()) {
                        JSONObject partObject = ads.getJSONObject(partKey.next());

                        // The areaidx of an entry with order 1 becomes the real zone id. If
                        // several entries have order 1, the last one iterated wins; if none does,
                        // the id stays "".
                        if(partObject.has(AREAIDX) && partObject.has(ORDER)) {
                            int order = partObject.getInt(ORDER);
                            if(order == 1) {
                                _realzoneid = partObject.getString(AREAIDX);
                            }
                        }

                        // This pass reads "adtype" with getString, so an entry without it throws
                        // and fails the whole load, although the second pass treats it as
                        // optional.
                        if(partObject.getString(ADTYPE_2).equals("ce56da00-1a18-11e9-9ed2-02c31b446301") ||
                                partObject.getString(ADTYPE_2).equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")){
                            isIncludedAdmob = true;
                        }

                        dataSize++;
                    }

                    // An "ads" object with no keys counts as a failed load.
                    if (dataSize == 0) {
                        throw new Exception("RewardInterstitialTask ads empty");
                    }

                    // The same ai is overwritten on each iteration, so after the loop it holds the
                    // fields of the last entry visited. When there is a single entry, that is
                    // exactly the entry callOBHAd receives.
                    Iterator<String> key = ads.keys();
                    while(key.hasNext()) {
                        JSONObject adObject = ads.getJSONObject(key.next());
                        String adcode = ""; if (adObject.has(ADCODE)) adcode = adObject.getString(ADCODE);
                        String pubid = ""; if (adObject.has(PUBID)) pubid = adObject.getString(PUBID);
                        String passback = ""; if (adObject.has(PASSBACK)) passback = adObject.getString(PASSBACK);
                        String adtype = ""; if (adObject.has(ADTYPE_2)) adtype = adObject.getString(ADTYPE_2);
                        String advidx = ""; if (adObject.has(ADVIDX)) advidx = adObject.getString(ADVIDX);
                        String areaidx = ""; if (adObject.has(AREAIDX)) areaidx = adObject.getString(AREAIDX);

                        if (adObject.has(ADWEIGHT)) adObject.getString(ADWEIGHT);

                        int order = 0; if (adObject.has(ORDER)) order = adObject.getInt(ORDER);
                        String width = ""; if (adObject.has(WIDTH)) width = adObject.getString(WIDTH);
                        String height = ""; if (adObject.has(HEIGHT)) height = adObject.getString(HEIGHT);

                        String price =""; if(adObject.has(PRICE)) price = adObject.getString(PRICE);

                        ai.setAdid(_adid);
                        ai.setZoneid(_zoneid);
                        ai.setUuid(group_uuid);
                        ai.setCuid(_cuid);
                        ai.setWidth(width);
                        ai.setHeight(height);
                        ai.setAdcode(adcode);
                        ai.setPubid(pubid);
                        ai.setAdtype(adtype);
                        ai.setAdvidx(advidx);
                        ai.setAreaidx(areaidx);
                        ai.setOrder(order);
                        ai.setPrice(price);
                        ai.setRealzoneid(_realzoneid);
                        ai.setPassback(passback);

                        OBHLog.write("AdmobOpenBiddingHeler","BaseRewardInterstitial log : " + ai.toString());
                    }
                } catch (Exception e) {
                    isCancelled = true;
                }

                if (isCancelled) {
                    // Clearing the zone id makes the main-thread step skip routing after cancel()
                    // has reported the failure.
                    ai.setZoneid("");
                }

                return ai;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ai -> {
                if (isCancelled) {
                    cancel();
                }

                // Routing examples: two entries go to callBidmadAd; one entry with a handled
                // adtype goes to callOBHAd; one entry of any other adtype goes to callBidmadAd.
                if(!ai.getZoneid().isEmpty()) {
                    try {
                        // A single Google entry is loaded directly; anything else goes through the Bidmad waterfall
                        if(dataSize > 1 || (dataSize == 1 && !isIncludedAdmob)) {
                            OBHLog.write("AdmobOpenBiddingHeler","callBidmadAd cross : ");
                            callBidmadAd(BaseRewardInterstitial.this, jsonObj);
                        } else {
                            callOBHAd(ai);
                        }
                    } catch (Exception e) {
                        OBHLog.write("AdmobOpenBiddingHeler","RewardInterstitialTask onPostExecute Error");
                        e.printStackTrace();
                    }
                }

                backgroundTask.dispose();
            },e -> {
                // Errors in the pipeline are reported the same way as parse failures, through
                // cancel().
                OBHLog.write("AdmobOpenBiddingHeler","RewardInterstitialTask subscribe onError : " + e.toString());
                isCancelled = true;

                cancel();
            });
        }
    }
}
