/*
 * Loads a native ad into a caller-supplied layout by asking the ad server for a ranked list of
 * network entries and trying them in order. load() inflates the detail layout and checks its
 * views. AdidTask then fetches the advertising ID off the main thread, and NativeAdViewTask
 * downloads and parses the server JSON into a sorted AdEntry list. callAdNetwork hands the current
 * entry to one network adapter; loadSuccess, loadFailed and onClicked record outcomes, and
 * nFailCount indexes adList to move on to the next entry. When the list is exhausted or the
 * request fails, the caller's house content is shown if a house main image was set, otherwise the
 * listener gets onFailedAd; onPause and onResume stop and restart this pipeline.
 */
package com.prilatec.sdk.nativead;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import ad.bidmad.adapter.AdapterVersion;
import adapter.nativead.CaulyNativeAdapter;
import adapter.nativead.PangleNativeAdapter;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The container holding the network's views becomes a child of this FrameLayout only in
 * loadSuccess, and removeNativeAdView detaches it again before every attempt.
 */
public class BaseNativeAd extends FrameLayout {
    /**
     * One slot per network adapter. callAdNetwork replaces the AdMob, Ad Manager and Pangle slots
     * on each attempt but reuses the Cauly one, and onPause clears all four.
     */
    private CaulyNativeAdapter AdNetworkCauly = null;
    private NativeGoogleAdmob AdNetworkAdMob = null;
    private NativeGoogleAdManager AdNetworkAdManager = null;
    private PangleNativeAdapter AdNetworkPangle = null;

    /**
     * Order value copied from the AdEntry in setAdInfo. When it is non-empty, only server entries
     * whose order equals its integer value are kept, so a non-numeric value makes parseInt throw
     * while the list is built.
     */
    protected String directNo;
    /**
     * Child-directed and mute flags set by the public setters; of the adapters, only the AdMob
     * path receives this object.
     */
    public AdOption adOpt = new AdOption();

    private Activity mActivity;
    /**
     * Holder passed to the adapters. It is built with the application context, kept invisible, and
     * only added to this view and shown in loadSuccess.
     */
    private CustomNativeAdLayout mContainerLayout;

    /**
     * Layout resource given to setViewForInteraction; it is inflated again on every load().
     */
    private int mDetailLayoutID;
    private View mDetailLayout;

    private ImageView mIconView;
    private ImageView mMainImage;
    private TextView mBodyView;
    private TextView mTitleView;
    private Button mAdCallToAction;

    /**
     * Child view IDs that createDetailView looks up inside the inflated detail layout.
     */
    private int mIconID;
    private int mMainImageID;
    private int mTextID;
    private int mTitleID;
    private int mActionID;

    /**
     * Current entry: the request template after setAdInfo, then the adList element being tried.
     * Every ConnectionUtil log call reports this entry.
     */
    protected AdEntry adinfo;
    /**
     * Entries parsed from the last response and sorted by order; nFailCount is the index of the
     * entry currently being tried.
     */
    protected List<AdEntry> adList;
    /**
     * Label data parsed from each response and passed to every adapter call.
     */
    protected ARPMEntry labelInfo;

    private DeviceInfo info;

    /**
     * House ad content. A non-zero iHouseMainImage is the only switch that enables the house
     * fallback; the other fields just fill the views.
     */
    private int iHouseIconImage, iHouseMainImage;
    private String sHouseBodyText, sHouseTitleText, sHouseButtonText;

    /**
     * Index into adList of the entry being tried. It is reset to 0 for a new list, on success and
     * after the fallback.
     */
    private int nFailCount = 0;

    private NativeListener NativeListener = null;

    /**
     * Current server request. onResume reads its isCancelled flag to decide whether to reload, and
     * onPause disposes it and clears the field.
     */
    NativeAdViewTask mNativeAdViewTask;

    private AdidTask mAdidTask;

    public ARPMLabel mArpmLabel;

    public BaseNativeAd(Activity context) {
        super(context);

        mActivity = context;
        initUI();
    }

    public BaseNativeAd(Activity context, AttributeSet attributes) {
        super(context, attributes);

        mActivity = context;
        initUI();
    }

    /**
     * Looks up the advertising ID on an IO thread, then on the main thread stamps it into adinfo
     * and starts the server request. Because of this order, adinfo already carries the ID when
     * makeUrl builds the URL from it.
     */
    private class AdidTask {
        io.reactivex.disposables.Disposable backgroundTask;
        final Object layout;
        public AdidTask(Object layout) {
            this.layout = layout;
        }
        protected void execute() {
            backgroundTask = Single.fromCallable(() -> {
                // A failed lookup is only logged and leaves the ID empty, so the server request
                // still goes out.
                String adid = "";
                try {
                    adid = Common.getADID(getContext());
                } catch (Exception e) {
                    LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
                }
                return adid;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adid -> {
                                adinfo.setAdid(adid);
                                // The country code is upper-cased before it goes into the URL. The
                                // new task copies IDs from adinfo at construction.
                                mNativeAdViewTask = new NativeAdViewTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), getContext(), adinfo);
                                mNativeAdViewTask.execute();
                            },
                            error -> LogUtil.write_Log("", "AdidLogApiTask subscribe onError : " + error.toString()));
        }
    }

    /**
     * Fetches the ad server response on an IO thread and builds the filtered, sorted entry list.
     * On the main thread it then either starts the first network or falls back through cancel().
     * The constants are the keys read from each element of the response's ads object.
     */
    private class NativeAdViewTask {
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String PASSBACK = "passback";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String ADWEIGHT = "adweight";
        static final String PRICE = "adv_price";
        static final String AREAIDX = "areaidx";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";

        io.reactivex.disposables.Disposable backgroundTask;
        private String _url;
        private Context mContext;
        /**
         * Every failure path sets both flags. isCancelled empties the list and routes the
         * main-thread step to cancel(); isHouseAd is what lets cancel() act.
         */
        private boolean isHouseAd = false;
        private boolean isCancelled = false;
        private String _zoneid = "", _realzoneid = "", _adid = "", _cuid = "";

        /**
         * Zone, ad and custom user IDs are copied here, so later changes to adinfo, such as
         * setCUID, do not reach a request that has already been built.
         */
        public NativeAdViewTask(String url, Context con, AdEntry ad) {
            _url = url;
            mContext = con;
            _zoneid = ad.getZoneid();
            _adid = ad.getAdid();
            _cuid = ad.getCuid();
        }

        /**
         * Fallback after a failed request. With a house main image set, it fills the views with
         * house content and reports onLoadAd; otherwise it reports onFailedAd. Unlike loadFailed,
         * it sends no server log.
         */
        private void cancel() {
            if (isHouseAd){
                try {
                    LogUtil.write_Log("", "Fail Load AD");
                    if (iHouseMainImage != 0) {
                        LogUtil.write_Log("", "Fail Load AD loadHouseAd");
                        loadHouseAd();
                        LogUtil.write_Log("", "Fail Load AD loadHouseAd Success");
                        if (NativeListener != null) NativeListener.onLoadAd();
                    } else {
                        if (NativeListener != null) NativeListener.onFailedAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected void execute() {
            backgroundTask = Single.fromCallable(() -> {
                List<AdEntry> list = new ArrayList<AdEntry>();
                JSONObject jsonObj;
                try {
                    jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("", "AD_URL : " + _url);

                    // A missing response, or a command other than ok, aborts before any parsing;
                    // the thrown exception is caught below and turned into the cancel path.
                    if(jsonObj == null){
                        isHouseAd = true;
                        throw new Exception("NativeAdViewTask jsonObj null");
                    }

                    if (!jsonObj.getString("command").equals("ok")) {
                        isHouseAd = true;
                        throw new Exception("NativeAdViewTask Not the ok command");
                    }

                    //ARPM
                    mArpmLabel = new ARPMLabel();
                    // The label parser and its result are written to the outer fields from this
                    // background thread, before the ads are parsed.
                    labelInfo = mArpmLabel.labelInfoParsing(jsonObj);
                    //ARPM END

                    JSONObject responseAds = jsonObj.getJSONObject("ads");

                    // One UUID is shared by every entry built from this response, so they can be
                    // tied to a single request.
                    String uuid = UUID.randomUUID().toString();

                    JSONObject adInfo;
                    JSONObject weightAdinfo;

                    //realzoneid
                    Iterator<String> adKey = responseAds.keys();
                    // First pass: the areaidx of an entry whose order is 1 becomes the real zone
                    // ID stamped on every entry. If several entries have order 1, the last one
                    // iterated wins; if none does, the value stays empty.
                    while (adKey.hasNext()) {
                        String adk = adKey.next();
                        weightAdinfo = responseAds.getJSONObject(adk);
                        if (weightAdinfo.has(AREAIDX)) {
                            if (weightAdinfo.has(ORDER)) {
                                int order = weightAdinfo.getInt(ORDER);
                                if (order == 1) {
                                    _realzoneid = weightAdinfo.getString(AREAIDX);
                                }
                            }
                        }
                    }

                    // Second pass: each element becomes an AdEntry. Absent keys stay as empty
                    // strings, and order stays 0.
                    Iterator<String> ad = responseAds.keys();
                    while (ad.hasNext()) {
                        String adk = ad.next();
                        adInfo = responseAds.getJSONObject(adk);
                        String code = "";
                        String pubid = "";
                        String passback = "";
                        String adtype = "";
                        String advidx = "";
                        String areaidx = "";
                        String adweight = "";
                        int order = 0;
                        String width = "";
                        String height = "";
                        String adv_price = "";
                        if (adInfo.has(ADCODE))
                            code = adInfo.getString(ADCODE);
                        if (adInfo.has(PUBID))
                            pubid = adInfo.getString(PUBID);
                        if (adInfo.has(PASSBACK))
                            passback = adInfo.getString(PASSBACK);
                        if (adInfo.has(ADTYPE))
                            adtype = adInfo.getString(ADTYPE);
                        if (adInfo.has(ADVIDX))
                            advidx = adInfo.getString(ADVIDX);
                        if (adInfo.has(AREAIDX))
                            areaidx = adInfo.getString(AREAIDX);
                        if (adInfo.has(ADWEIGHT))
                            adweight = adInfo.getString(ADWEIGHT);
                        if (adInfo.has(ORDER))
                            order = adInfo.getInt(ORDER);
                        if (adInfo.has(WIDTH))
                            width = adInfo.getString(WIDTH);
                        if (adInfo.has(HEIGHT))
                            height = adInfo.getString(HEIGHT);
                        if (adInfo.has(PRICE))
                            adv_price = adInfo.getString(PRICE);

                        AdEntry nativead = new AdEntry("");
                        nativead.setAdid(_adid);
                        nativead.setZoneid(_zoneid);
                        nativead.setCuid(_cuid);
                        nativead.setUuid(uuid);
                        nativead.setWidth(width);
                        nativead.setHeight(height);
                        nativead.setAdcode(code);
                        nativead.setPubid(pubid);
                        nativead.setAdtype(adtype);
                        nativead.setAdvidx(advidx);
                        nativead.setAreaidx(areaidx);
                        nativead.setOrder(order);
                        nativead.setPrice(adv_price);
                        nativead.setRealzoneid(_realzoneid);

                        // checkAdapter adds the two types that callAdNetwork sends to Cauly and
                        // Pangle; the switch below adds the Ad Manager and AdMob types. Any other
                        // adtype is dropped, so adList holds only types that callAdNetwork
                        // handles.
                        checkAdapter(mContext,adtype,nativead,list);

                        switch (adtype) {
                            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                                if(ConsentUtil.checkSupport(mContext, adtype)){
                                    LogUtil.write_Log("", adtype + " add List");
                                    // With directNo set, only entries whose order matches are
                                    // kept; for example, directNo "2" keeps only entries with
                                    // order 2.
                                    if (!directNo.equals("")) {
                                        if (nativead.getOrder() == Integer.parseInt(directNo)) list.add(nativead);
                                    } else {
                                        list.add(nativead);
                                    }
                                }
                                break;
                            //ADMOB
                            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                                if(ConsentUtil.checkSupport(mContext, adtype)){
                                    LogUtil.write_Log("", adtype + " add List");
                                    if (!directNo.equals("")) {
                                        if (nativead.getOrder() == Integer.parseInt(directNo)) list.add(nativead);
                                    } else {
                                        list.add(nativead);
                                    }
                                }
                                break;
                        }
                    }

                    // A response with no usable entry is handled the same way as a failed request.
                    if (list.size() < 1) {
                        LogUtil.write_Log("", "adList null");
                        isHouseAd = true;
                        throw new Exception("NativeAdViewTask size 0");
                    }
                } catch (Exception e) {
                    isHouseAd = true;
                    isCancelled = true;
                }

                // Entries collected before a failure are discarded, so a partial list is never
                // passed on.
                if(isCancelled)
                    list.clear();

                if(!list.isEmpty()){
                    // Sorted with AdEntry.CompareOrderAsc; the entry at index 0 of the result is
                    // tried first.
                    AdEntry.CompareOrderAsc compareOrderAsc = new AdEntry.CompareOrderAsc();
                    Collections.sort(list, compareOrderAsc);
                    for(AdEntry adEntry: list) {
                        LogUtil.write_Log("", "BaseAdView log : " + adEntry.toString());
                    }
                }

               return list;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adList -> {
                                if (isCancelled) {
                                    cancel();
                                } else {
                                    try {
                                        BaseNativeAd.this.adList = adList;
                                        // A fresh list always starts from its first entry.
                                        nFailCount = 0;
                                        adinfo = adList.get(nFailCount);

                                        // Clears this view and the container, so a container still
                                        // attached from an earlier success can be added again in
                                        // loadSuccess; addView rejects a child that already has a
                                        // parent.
                                        removeNativeAdView();

                                        String sAdtype = adinfo.getAdtype();
                                        callAdNetwork(sAdtype);
                                    } catch (Exception e) {
                                        LogUtil.write_Log("", "NativeAdViewTask onPostExecute Error");
                                        e.printStackTrace();
                                    }
                                }
                                // Disposed once the result is handled, so onPause finds it already
                                // disposed and skips that step.
                                backgroundTask.dispose();
                            },
                            error -> {
                                // The callable catches its own exceptions, so this path covers
                                // only what escapes it; it still ends in the house fallback or
                                // onFailedAd.
                                LogUtil.write_Log("", "NativeAdViewTask subscribe onError : " + error.toString());
                                isCancelled = true;
                                isHouseAd = true;
                                cancel();
                             } );
        }
    }

    /**
     * Called from both constructors. A failure is only logged, which can leave the container or
     * the device info null for later calls.
     */
    protected void initUI() {
        try {
            mContainerLayout = new CustomNativeAdLayout(mActivity.getApplicationContext());
            mContainerLayout.setVisibility(View.INVISIBLE);

            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

        } catch (Exception e) {
            LogUtil.write_Log("", "Velora BaseNativeAd initUI error : " + e.toString());
        }
    }

    /**
     * Returns the detail layout inflated by the last load(), or null before the first one.
     */
    public View getNativeAdInnerContainer() {
        return mDetailLayout;
    }

    public void setNativeListener(NativeListener _listener) {
        NativeListener = _listener;
    }

    public void setChildDirected(boolean _isChildDirected) {
        adOpt.setChildDirected(_isChildDirected);
    }

    public void setMute(boolean _isMute) {
        adOpt.setMute(_isMute);
    }

    /**
     * Each call inflates the detail layout again and rebinds the five views. If a required view is
     * missing, no request is made and the listener hears nothing.
     */
    public void load() {
        createDetailView();

        if (checkRequiredView()) {
            mAdidTask = new AdidTask(this);
            mAdidTask.execute();
        }
    }

    /**
     * Checks the icon, body, title and button; the main image is not required. A failure only
     * prints the stack trace and returns false.
     */
    private boolean checkRequiredView() {
        try {
            if(getIconImage() == null)
                throw new Exception("You inputted an invalid IconView ID. Please check setViewForInteraction.");
            if(getBodyText() == null)
                throw new Exception("You inputted an invalid BodyText ID. Please check setViewForInteraction.");
            if(getTitleText() == null)
                throw new Exception("You inputted an invalid TitleText ID. Please check setViewForInteraction.");
            if(getAdCallToAction() == null)
                throw new Exception("You inputted an invalid Action Button ID. Please check setViewForInteraction.");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Logs a request for the current adinfo, then hands it to the adapter matching adtype. The
     * AdMob, Ad Manager and Pangle adapters are recreated on each attempt; the Cauly adapter is
     * reused until onPause destroys it.
     */
    private void callAdNetwork(String adtype) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);

        // The button is made visible for every network; the Cauly branch hides it again, since
        // that adapter receives no button.
        Button adbtn = getAdCallToAction();
        adbtn.setVisibility(VISIBLE);

        switch (adtype) {
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                AdNetworkAdManager = null;
                AdNetworkAdManager = new NativeGoogleAdManager();
                // Ad Manager receives the icon, main image and button but not the title and body
                // views; the AdMob call below additionally receives adOpt.
                AdNetworkAdManager.loadNativeAd(this, adinfo, getIconImage(), getMainImage(), getAdCallToAction(), labelInfo);
                break;
            //ADMOB
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkAdMob = null;
                AdNetworkAdMob = new NativeGoogleAdmob();
                AdNetworkAdMob.loadNativeAd(this, adinfo, getIconImage(), getMainImage(), getAdCallToAction(), labelInfo, adOpt);
                break;
            case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
                AdNetworkPangle = null;
                AdNetworkPangle = new PangleNativeAdapter();
                AdNetworkPangle.loadNativeAd(this, adinfo,
                        getNativeAdContainer(),
                        getIconImage(),
                        getTitleText(),
                        getBodyText(),
                        getMainImage(),
                        getAdCallToAction(),
                        labelInfo);
                break;
            case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                if (AdNetworkCauly == null) {
                    AdNetworkCauly = new CaulyNativeAdapter();
                }
                getAdCallToAction().setVisibility(GONE);
                AdNetworkCauly.loadNativeAd(this, adinfo,
                        getNativeAdContainer(),
                        getIconImage(),
                        getTitleText(),
                        getBodyText(),
                        getMainImage(),
                        labelInfo);
                break;
            default:
                nFailCount++;
        }
    }

    /**
     * Moves on to the next entry. With three entries, the first two failures raise nFailCount to 1
     * and 2 and try those entries. The third failure reaches 3, which is not below the size, so a
     * no-show log is sent and the house fallback or onFailedAd follows.
     */
    public void loadFailed(String errorCode) {
        nFailCount++;
        removeNativeAdView();
        // Logged before adinfo is replaced, so the error code is recorded against the entry that
        // failed.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), errorCode, adinfo);

        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            callAdNetwork(adinfo.getAdtype());
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            // This fallback also sends a house log, but only when a listener is set.
            if(iHouseMainImage != 0) {
                loadHouseAd();
                if (NativeListener != null){
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_HOUSE.getName(), adinfo);
                    NativeListener.onLoadAd();
                }
            } else {
                if (NativeListener != null) NativeListener.onFailedAd();
            }

            // Reset so that a later load attempt starts counting from the first entry.
            nFailCount = 0;
        }
    }

    /**
     * Unlike loadFailed, this calls the entry at the current index before incrementing, and it
     * sends no logs. For example, with nFailCount 1 and three entries, it calls adList[1] and
     * leaves nFailCount at 2.
     */
    protected void loadBiddingFailed(String errorCode) {
        removeNativeAdView();
        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            callAdNetwork(adinfo.getAdtype());
            nFailCount++;
        } else {
            if(iHouseMainImage != 0) {
                loadHouseAd();
                if (NativeListener != null) NativeListener.onLoadAd();
            } else {
                if (NativeListener != null) NativeListener.onFailedAd();
            }

            nFailCount = 0;
        }
    }

    /**
     * Attaches and shows the container, logs the load, tidies the AdMob body text, then tells the
     * listener. nFailCount restarts at 0, so the next failure moves to index 1.
     */
    public void loadSuccess() {
        nFailCount = 0;
        addView(mContainerLayout);
        mContainerLayout.setVisibility(View.VISIBLE);
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        replaceBodyText();
        if(NativeListener != null) NativeListener.onLoadAd();
    }

    public void onClicked(String from) {
        // The click is logged against whichever entry adinfo currently is, before the listener is
        // told.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adinfo);
        if (NativeListener != null) NativeListener.onClickAd();
    }

    protected void loadClose() {
    }

    /**
     * Title and body get house text only when both the view and the text are set. The images and
     * the button are written whenever their view exists.
     */
    public void loadHouseAd() {
        LogUtil.write_Log("", "loadHouseAd : " + getHouseTitleText());

        if(getTitleText() != null)
            if(getHouseTitleText() != null )
                getTitleText().setText(getHouseTitleText());

        if(getBodyText() != null)
            if(getHouseBodyText() != null)
                getBodyText().setText(getHouseBodyText());

        if(getIconImage() != null) {
            // The house images go into the supplied icon and main image views.
            ImageView iconImage = getIconImage();
            iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
            iconImage.setImageResource(getHouseIconImage());
        }

        if(getMainImage() != null) {
            ImageView mainImage = getMainImage();
            mainImage.setAdjustViewBounds(false);
            mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mainImage.setImageResource(getHouseMainImage());
        }

        LogUtil.write_Log("", "getAdCallToAction() : " + getAdCallToAction());
        if(getAdCallToAction() != null) {
            getAdCallToAction().setText(getHouseAdCallToActionText());
            getAdCallToAction().setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces adinfo with a fresh entry for the zone and copies its direct order number. This
     * must happen before load(), because AdidTask and the request read adinfo and directNo.
     */
    public void setAdInfo(String zoneid) {
        adinfo = new AdEntry(zoneid);
        directNo = adinfo.getDirectNo();
    }

    /**
     * Unlike the main image, the icon resource does not decide whether the house fallback runs.
     */
    public void setHouseIconImage(int resID) {
        iHouseIconImage = resID;
    }

    /**
     * A non-zero resource ID enables the house fallback in cancel, loadFailed and
     * loadBiddingFailed.
     */
    public void setHouseMainImage(int resID) {
        iHouseMainImage = resID;
    }

    public void setHouseBodyText(String text) {
        sHouseBodyText = text;
    }

    public void setHouseTitleText(String text) {
        sHouseTitleText = text;
    }

    public void setHouseAdCallToActionText(String text) {
        sHouseButtonText = text;
    }

    public int getHouseIconImage() {
        return iHouseIconImage;
    }

    public int getHouseMainImage() {
        return iHouseMainImage;
    }

    public String getHouseBodyText() {
        return sHouseBodyText;
    }

    public String getHouseTitleText() {
        return sHouseTitleText;
    }

    public String getHouseAdCallToActionText() {
        return sHouseButtonText;
    }

    public Button getAdCallToAction() {
        return mAdCallToAction;
    }

    public void setAdCallToAction(Button View) {
        mAdCallToAction = View;
    }

    public ImageView getIconImage() {
        return mIconView;
    }

    public void setIconImage(ImageView View) {
        mIconView = View;
    }

    public ImageView getMainImage() {
        return mMainImage;
    }

    public void setMainImage(ImageView View) {
        mMainImage = View;
    }

    public TextView getBodyText() {
        return mBodyView;
    }

    public void setBodyText(TextView textView) {
        mBodyView = textView;
    }

    public TextView getTitleText() {
        return mTitleView;
    }

    public void setTitleText(TextView textView) {
        mTitleView = textView;
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    public CustomNativeAdLayout getNativeAdContainer() {
        return mContainerLayout;
    }

    public int getDetailLayoutID() {
        return mDetailLayoutID;
    }

    /**
     * Acts only for the AdMob type. If the AdMob layout's body view holds exactly "description"
     * after trimming, the text is cleared; a missing body view ends the method.
     */
    protected void replaceBodyText() {
        String adtype = adinfo.getAdtype();
        switch (adtype) {
            //ADMOB
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                String bodytext = "";
                TextView bodyView =  (TextView) getNativeAdContainer().getAdmobLayout().getBodyView();
                if(bodyView == null){
                    return;
                } else {
                    bodytext = bodyView.getText().toString().trim();
                }

                if ("description".equals(bodytext)) {
                    LogUtil.write_Log("", "bodytext : ");
                    bodyView.setText("");
                }
                break;
        }
    }

    /**
     * Writes into whichever entry adinfo currently is. A request already created copied the
     * earlier value, so only later requests see the change.
     */
    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    /**
     * Reloads only when nothing is in flight. With no request task, it reloads if the ID task is
     * absent or finished; with a request task, only if that request ended cancelled. onPause nulls
     * both tasks, so a resume after a pause always reloads.
     */
    public void onResume() {
        if (getContext() != null) {
            if (mNativeAdViewTask == null) {
                if (mAdidTask == null || mAdidTask.backgroundTask == null || mAdidTask.backgroundTask.isDisposed()) {
                    load();
                }
            } else {
                if (mNativeAdViewTask.isCancelled) {
                    load();
                }
            }
        }
    }

    /**
     * Stops both background tasks and releases the adapters. Cauly is destroyed, AdMob and Ad
     * Manager get nativeOnDestroy, and the Pangle reference is only cleared. Clearing the task
     * fields is what lets onResume reload.
     */
    public void onPause() {
        if (getContext() != null) {
            if (AdNetworkCauly != null) {
                AdNetworkCauly.destroy();
                AdNetworkCauly = null;
            }

            if (mAdidTask != null) {
                if (mAdidTask.backgroundTask != null && !(mAdidTask.backgroundTask.isDisposed()))
                    mAdidTask.backgroundTask.dispose();
                mAdidTask = null;
            }

            if (mNativeAdViewTask != null) {
                if (!(mNativeAdViewTask.backgroundTask.isDisposed()))
                    mNativeAdViewTask.backgroundTask.dispose();
                mNativeAdViewTask = null;
            }

            if (AdNetworkAdMob != null) {
                AdNetworkAdMob.nativeOnDestroy();
                AdNetworkAdMob = null;
            }

            if (AdNetworkAdManager != null) {
                AdNetworkAdManager.nativeOnDestroy();
                AdNetworkAdManager = null;
            }

            if (AdNetworkPangle != null) {
                AdNetworkPangle = null;
            }
        }
    }

    /**
     * The ID accessors below are private and used only by setViewForInteraction and
     * createDetailView.
     */
    private int getIconID() {
        return mIconID;
    }

    private void setIconID(int mIconID) {
        this.mIconID = mIconID;
    }

    private int getMainImageID() {
        return mMainImageID;
    }

    private void setMainImageID(int mMainImageID) {
        this.mMainImageID = mMainImageID;
    }

    private int getTextID() {
        return mTextID;
    }

    private void setTextID(int mTextID) {
        this.mTextID = mTextID;
    }

    private int getTitleID() {
        return mTitleID;
    }

    private void setTitleID(int mTitleID) {
        this.mTitleID = mTitleID;
    }

    private int getActionID() {
        return mActionID;
    }

    private void setActionID(int mActionID) {
        this.mActionID = mActionID;
    }

    /**
     * API - Set a view for interaction.
     * @param layout Layout to be the actual Ad View.
     * @param mainImageLayout ImageView for Main Image.
     * @param iconLayout ImageView for Icon Image.
     * @param bodyLayout TextView for Advertisement Text.
     * @param titleLayout TextView for Advertisement Title.
     * @param actionLayout Button for Click handling.
     */
    public void setViewForInteraction(int layout, int mainImageLayout, int iconLayout, int bodyLayout, int titleLayout, int actionLayout) {
        // Only records the IDs; nothing is inflated or checked until load().
        try {
            mDetailLayoutID = layout;
            setMainImageID(mainImageLayout);
            setIconID(iconLayout);
            setTextID(bodyLayout);
            setTitleID(titleLayout);
            setActionID(actionLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates without a parent, so the layout is not attached to any view here. An ID missing
     * from the layout yields a null view that checkRequiredView rejects. An inflation failure is
     * printed and leaves the previous view references in place.
     */
    private void createDetailView() {
        try {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mDetailLayout = inflater.inflate(mDetailLayoutID, null);

            ImageView mainImage = mDetailLayout.findViewById(getMainImageID());
            ImageView iconImage = mDetailLayout.findViewById(getIconID());

            TextView textView = mDetailLayout.findViewById(getTextID());
            TextView titleView = mDetailLayout.findViewById(getTitleID());
            Button actionBtn = mDetailLayout.findViewById(getActionID());
            setMainImage(mainImage);
            setIconImage(iconImage);
            setBodyText(textView);
            setTitleText(titleView);
            setAdCallToAction(actionBtn);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the Cauly and Pangle entry types under the same consent and directNo rules as the
     * switch in execute. Exceptions, including a non-numeric directNo, and NoClassDefFoundError
     * are only logged, so that entry is skipped and parsing continues.
     */
    private void checkAdapter(Context context,String adtype, AdEntry adInfo,List<AdEntry> list){
        try {
            AdapterVersion adVersion = new AdapterVersion();
            LogUtil.write_Log("", "Attach : " + "FNCNetworkConnect");

            switch (adtype) {
                case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
                    if(ConsentUtil.checkSupport(context, adtype)){
                        if (!directNo.equals("")) {
                            if (adInfo.getOrder() == Integer.parseInt(directNo)) list.add(adInfo);
                        } else {
                            list.add(adInfo);
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            LogUtil.write_Log("", "Dettach FncAdapter : [" + e.getMessage() + "]");
        } catch (NoClassDefFoundError e) {
            LogUtil.write_Log("", "Dettach FncAdapter NoClassDefFoundError!");
        }

    }
    /**
     * Empties both this view and the container. It runs before every network attempt, so each
     * adapter starts from an empty container.
     */
    private void removeNativeAdView() {
        removeAllViews();
        mContainerLayout.removeAllViews();
    }
}
