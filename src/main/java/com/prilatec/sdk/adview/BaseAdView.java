/*
 * Shows a rotating banner by fetching an ordered list of ad network entries from a server and
 * trying them one at a time until one loads or the list runs out. load starts a Timer that, every
 * nIntervalTime milliseconds, restores the zone id and runs AdidTask, which reads the advertising
 * id off the main thread and then starts AdViewTask to download, filter and sort the list;
 * executeDataTask skips both and parses a JSON object the caller passes in. The entry at index
 * nFailCount of the stored adList goes to callAdNetwork, which creates or reuses the matching
 * adapter field and hands it this view, the entry and labelInfo. Results come back through
 * processCallResult, loadSuccess, loadClicked and loadFailed: each failure advances nFailCount to
 * the next entry, and once the list is used up a house image or onFailedAd is shown. onPause tears
 * down adapters, the pending fetch and the timer, and a later onResume builds them again.
 */
package com.prilatec.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BaseAdLayout;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

import app.adapter.FcNetworkConnect;
import ads.banner.AdColonyNetwork;
import ads.banner.ApplovinNetwork;
import ads.banner.InMobiNetwork;
import ads.banner.IronSourceBannerAdapter;
import ads.banner.UnityBannerAdapter;
import ads.banner.VungleBannerAdapter;
import ad.bidmad.adapter.AdapterVersion;
import ad.bidmad.adapter.banner.AdfitBannerAdapter;
import ad.bidmad.adapter.banner.AdpieBannerAdapter;
import ad.bidmad.adapter.banner.CaulyBannerAdapter;
import ad.bidmad.adapter.banner.FyberBannerAdapter;
import ad.bidmad.adapter.banner.PangleBannerAdapter;
import ad.bidmad.adapter.banner.WebBannerAdapter;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Banner ad view that loads an ad list from the server
 * and calls the ad networks in order.
 */

public class BaseAdView extends BaseAdLayout {

    //basic set
    private Activity mActivity;
    /**
     * With the Activity constructor this is the application context; with the Context constructor
     * it is whatever was passed. getCurrentContext returns it, and callAdNetwork hands it to
     * AdWeight.
     */
    private Context mContext;
    /**
     * Device data read in initUI; its country, upper-cased, goes into the request URL built by
     * AdidTask. It stays null if initUI throws.
     */
    private DeviceInfo info;
    /**
     * Replaced by a new ARPMLabel on every parsed response.
     */
    public ARPMLabel mArpmLabel;
    /**
     * Parsed from each response and passed to every adapter load call, so adapters see the labels
     * of the latest list.
     */
    protected ARPMEntry labelInfo;
    /**
     * The last ad view wrapped by setPlaceCenter; it is detached from its parent before the next
     * ad is wrapped.
     */
    private View mLoadView;
    /**
     * The wrapper layout returned by the last setPlaceCenter call, detached the same way before a
     * new one is built.
     */
    private RelativeLayout mLoadLayout;
    /**
     * The wrapper that loadHouseAd puts around the resource house image; removeHouseView detaches
     * it.
     */
    private RelativeLayout mLoadHouseLayout;
    /**
     * The task started by AdidTask. onPause disposes its subscription and nulls it, and onResume
     * checks it to decide whether to call load.
     */
    AdViewTask mAdViewTask;
    /**
     * Set to null by onPause and rebuilt by initUI on resume; the house-image methods assume it is
     * non-null while bHouseAd is true.
     */
    private ImageView mHouseAd;
    /**
     * Starts as the bare zone entry made by setAdInfo; once a list arrives it is replaced by the
     * entry being tried, so setCUID and the private setters then write into that entry.
     */
    protected AdEntry mAdinfo;
    /**
     * The zone id given to setAdInfo; each timer run writes it back into mAdinfo before a new
     * request is built, since mAdinfo may by then be a list entry.
     */
    private String originalZoneId;
    /**
     * Drawable resource id for the house image; 0 means none, and the fallback paths need this to
     * be nonzero or uHouseImg to be set.
     */
    private int bHouseImg;
    /**
     * Encoded image bytes for the house image; setting them also sets isUnity, which routes
     * fallbacks to loadHouseAdInUnity.
     */
    private byte[] uHouseImg;

    //Network
    private AdViewGoogleAdMob AdNetworkGoogleAdMob = null;
    private AdViewGoogleAdManager AdNetworkGoogleAdManager = null;
    private CaulyBannerAdapter AdNetworkCauly = null;
    private WebBannerAdapter AdNetworkAdop = null;
    private AdpieBannerAdapter AdNetworkAdPie = null;
    private AdfitBannerAdapter AdNetworkAdfit = null;
    private PangleBannerAdapter AdNetworkPangle = null;
    private FyberBannerAdapter AdNetworkFyber = null;
    private AdColonyNetwork AdNetworkAdColony = null;
    private UnityBannerAdapter AdNetworkUnityAds = null;
    private ApplovinNetwork AdNetworkApplovin = null;
    private InMobiNetwork AdNetworkInMobi = null;
    private IronSourceBannerAdapter AdNetworkIronSource = null;
    private VungleBannerAdapter AdNetworkVungle = null;
    /**
     * Assigned only by the AdViewTask constructor that executeDataTask uses; the open-bidding case
     * in callAdNetwork calls it.
     */
    private ad.helper.openbidding.adview.BaseAdView _obhobj = null;

    /**
     * At most one timer runs; load creates it only while this is null, and onPause cancels it and
     * sets it back to null.
     */
    Timer mTimer;
    TimerTask mTimerTask;
    
    /**
     * Sorted entries from the latest successful parse; nFailCount indexes into it while entries
     * are tried in turn.
     */
    protected List<AdEntry> adList;
    /**
     * Holds request options; only the child-directed flag is set in this class.
     */
    public AdOption adOpt = new AdOption();
    private AdViewListener AdViewListener = null;
    /**
     * Index in adList of the entry now being tried. It is reset to 0 on success, after the whole
     * list fails, and in cancel when a listener is set.
     */
    private int nFailCount = 0;
    /**
     * Refresh period in milliseconds, 60000 by default and kept between 60000 and 120000 by
     * setInterval. It is read only when load creates the timer, so a new value applies after the
     * next pause and resume.
     */
    private long nIntervalTime = 60000;
    /**
     * When true and a resource house image is set, that image is shown before any ad loads and
     * removed by loadSuccess.
     */
    private boolean bPreloadHouseBanner;
    /**
     * Gate for all house-image display; onPause clears it, and onResume sets it back to true when
     * it rebuilds the image view.
     */
    private boolean bHouseAd = true;
    /**
     * Becomes true once byte image data is given; it then stays true, and fallbacks use the scaled
     * bitmap path even if a resource id is also set.
     */
    private boolean isUnity = false;

    /**** Pre Loading Variable ****/
    private AdEntry mPreBannerInfo = null;
    /**
     * Hours that must pass between two pre-banner calls; allowPreBanner uses it.
     */
    private int mPreloadBannerInterval=3; //Banner Loading Interval : hours
    private final String PRE_BANNER_ID = "prebanner";
    /**
     * Time in epoch milliseconds of the last pre-banner call. It is static, so every instance in
     * the process shares one limit; 0 means no call yet.
     */
    private static long mPreloadBannerLoadTime;
    /**
     * Set by onPause; onResume does nothing until a pause has happened, so a view that was never
     * paused is not reloaded by onResume.
     */
    private boolean isFirst = false;

    /**
     * Chooses the wrapper size in setPlaceCenter: true gives full width, false gives the entry's
     * width and height.
     */
    private boolean isFullBanner = true;

    /**
     * mActivity stays null when the context is not an Activity, so getCurrentActivity may return
     * null.
     */
    public BaseAdView(Context context) {
        super(context);
        mContext = context;
        mActivity = context instanceof Activity ? (Activity) context : null;
        initUI();
    }

    public BaseAdView(Activity activity) {
        // The view itself is built on the application context; the Activity is kept only in
        // mActivity for getCurrentActivity.
        super(activity.getApplicationContext());
        mActivity = activity;
        mContext = activity.getApplicationContext();
        initUI();
    }

    /**
     * Reads device info, makes a new house image view and clears all children. Any exception is
     * only logged, so info or mHouseAd may be left unset.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            mHouseAd = new ImageView(getContext());

            // Drops any ad or house view still attached from an earlier run.
            removeAllViews();

        } catch (Exception e) {
            LogUtil.write_Log("","Bidmad BaseAdView initUI error : " + e.toString());
        }
    }

    /**
     * Empty hook; subclasses may override it.
     */
    protected void loadClose() {
    }

    /**
     * Runs one fetch-and-show cycle without starting the refresh timer; setAdInfo must have been
     * called first because AdidTask writes into mAdinfo.
     */
    public void onceLoad() {

        try {
            new AdidTask().execute();
        } catch (Exception e) {
            LogUtil.write_Log("","Bidmad BaseAdView onceLoad error : " + e.toString());
        }
    }

    /**
     * Load Ad
     */
    public void load() {

        // The guards make repeated calls harmless while a timer is running: only the first call
        // after construction or onPause schedules anything.
        try {
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mAdinfo.setZoneid(originalZoneId);
                        new AdidTask().execute();
                    }
                };
            }
            if (mTimer==null) {
                mTimer = new Timer();
                // The initial delay of 0 makes the first fetch start at once; after that a fetch
                // starts every nIntervalTime milliseconds, for example every 90000 ms after
                // setInterval(90).
                mTimer.scheduleAtFixedRate(mTimerTask, 0, nIntervalTime);
            }
        } catch (Exception e) {
            LogUtil.write_Log("","Bidmad BaseAdView load error : " + e.toString());
        }
    }

    /**
     * Only acts after an onPause has run. It first calls onPause again to stop anything still
     * running, then restores the house image view and restarts loading.
     */
    public void onResume() {
        if(getContext() != null) {
            if (isFirst)  {
                this.onPause();
                // The onPause call just above sets mHouseAd to null, so this branch runs on every
                // resume, turning house ads back on and making a fresh image view.
                if (mHouseAd == null) {
                    bHouseAd = true;
                    initUI();
                }
                // onPause also just set mAdViewTask to null, so load runs here and starts a new
                // timer whose first fetch is immediate.
                if (mAdViewTask == null) {
                    load();
                } else if (mAdViewTask.isCancelled) {
                    load();
                }

                if (AdNetworkIronSource != null) {
                    AdNetworkIronSource.resume();
                }
            }
        }
    }

    public void onPause() {

        // Logs whether a context is present before deciding to release anything.
        LogUtil.write_Log("","onPause : " + (getContext() != null));
        if(getContext() != null) {
            // Marks that a pause happened so the next onResume reloads.
            isFirst = true;
            if (AdNetworkGoogleAdManager != null) {
                this.AdNetworkGoogleAdManager.onPause();
            }
            if (AdNetworkGoogleAdManager != null) {
                this.AdNetworkGoogleAdManager.onDestroy();
            }
            if (AdNetworkGoogleAdMob != null) {
                this.AdNetworkGoogleAdMob.onPause();
            }
            if (AdNetworkIronSource != null) {
                AdNetworkIronSource.pause();
            }
            if (AdNetworkGoogleAdMob != null) {
                this.AdNetworkGoogleAdMob.onDestroy();
            }
            if (AdNetworkCauly != null) {
                AdNetworkCauly.resume();
            }
            if (AdNetworkCauly != null) {
                AdNetworkCauly.pause();
            }

            if (AdNetworkAdPie != null) {
                this.AdNetworkAdPie.destroy();
            }
            if (AdNetworkAdfit != null) {
                this.AdNetworkAdfit.destroy();
            }
            if (AdNetworkPangle != null) {
                AdNetworkPangle.destroy();
            }

            if (AdNetworkApplovin != null) {
                this.AdNetworkApplovin.destroy();
            }

            if (AdNetworkFyber != null) {
                this.AdNetworkFyber.destroy();
            }
            if (AdNetworkAdColony != null) {
                this.AdNetworkAdColony.destroy();
            }

            if (AdNetworkUnityAds != null) {
                this.AdNetworkUnityAds.destroy();
            }
            if (AdNetworkInMobi != null) {
                this.AdNetworkInMobi.destroy();
            }
            if (AdNetworkIronSource != null) {
                this.AdNetworkIronSource.destroy();
            }
            if (AdNetworkVungle != null) {
                this.AdNetworkVungle.destroy();
            }

            // Disposing the subscription stops a pending fetch from reaching callAdNetwork after
            // the pause.
            if (mAdViewTask != null) {
                if (!mAdViewTask.backgroundTask.isDisposed())
                    mAdViewTask.backgroundTask.dispose();
                mAdViewTask = null;
            }

            // Both the task and the timer are nulled because load only creates new ones when these
            // fields are null.
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();;
                mTimer.purge();
                mTimer = null;
            }
            // With bHouseAd false and mHouseAd null, the house-image methods do nothing until
            // onResume rebuilds them.
            bHouseAd = false;
            mHouseAd = null;
        }
    }

    /**
     * Sets interval time
     */
    public void setInterval(int time) {
        // The argument is in seconds and is clamped: 30 gives 60000 ms, 90 gives 90000 ms, 300
        // gives 120000 ms.
        if (time > 120) {
            nIntervalTime = 120000;
        } else if (time < 60) {
            nIntervalTime = 60000;
        } else {
            nIntervalTime = time * 1000;
        }
    }

    /**
     * Let's set the listener to AD.
     */
    public void setAdViewListener(AdViewListener listener)
    {
        AdViewListener = listener;
    }
    
    /**
     * Let's set the age to AD.  
     *
     * @param age
     *
     * For example, It is to set up as follow.<p>
     *  adview.setAge(15);
     */
    private void setAge(int age)
    {
        // Writes into the current mAdinfo, which after a list arrives is the entry being tried
        // rather than the zone entry.
        mAdinfo.setAge(age);
    }
    /**
     * Let's set the gender to AD.  
     *
     * @param gender
     */
    private void setGender(String gender)
    {
        mAdinfo.setGender(gender);
    }
    /**
     * Let's set the keyword to AD.  
     *
     * @param keyword
     * 
     *
     * For example, It is to set up as follow.<p>
     *  adview.setKeyword("Game");
     */
    private void setKeyword(String keyword)
    {
        mAdinfo.setKeyword(keyword);
    }
    /**
     * Sets whether ad requests are child-directed.
     *
     *
     *
     * For example, It is to set up as follow.<p>
     *  adview.setChildDirected(true);
     */
    public void setChildDirected(boolean IsChildDirct)
    {
        // Stored in adOpt only; nothing else in this class reads it.
        adOpt.setChildDirected(IsChildDirct);
    }

    /**
     * The default value for using the ad house is set to true.<p>
     * the value of true, you can receive the house ad.<p>
     * If false, no house ad will be received.<p>
     */
    private void setHouseAd(boolean isHouseAd)
    {
        // Sets the same gate that onPause clears and onResume restores.
        bHouseAd = isHouseAd;
    }
    /**
     * use the customized image to display as ad house.
     * @param resId
     * You need to select one of drawble.
     *
     * For example, It is to set up as follow.<p>
     *  adview.setHouseImg(R.drawable.house);
     */
    public void setHouseImg(int resId)
    {
        // A nonzero id turns on the resource house image for fallbacks, unless byte data was
        // given, which takes priority.
        bHouseImg = resId;
    }

    /**
     * Whether to show the house image before an ad is loaded.
     * @param preloadEnabled
     */
    public void setHouseImgPreload(boolean preloadEnabled)
    {
        // Shows the resource image at once only if setHouseImg(int) was already called with a
        // nonzero id, so call order matters; loadSuccess removes it later.
        bPreloadHouseBanner = preloadEnabled;
        if(bPreloadHouseBanner){
            if(bHouseImg > 0) loadHouseAd();
        }
    }

    /**
     * use the customized image to display as ad house.
     * @param img
     *
     * For example, It is to set up as follow.<p>
     *  adview.setHouseImg(byte[]);
     */
    public void setHouseImg(byte[] img)
    {
        // Any non-null array turns on the byte image path for every later fallback.
        uHouseImg = img;
        isUnity = true;
    }

    /**
     * Sets the CUID of the ad info.
     *
     */
    public void setCUID(String cuid)
    {
        // mAdinfo must exist; the value is read when AdidTask builds the next AdViewTask, so it
        // applies from the next fetch.
        mAdinfo.setCuid(cuid);
    }

    public void processCallResult(String type, AdEntry entry)
    {
        // Only the load log type counts as success; any other type string goes down the failure
        // path and is logged with that type.
        if(ADS.LOGTYPE.TYPE_LOAD.getName().equals(type))
        {
            loadSuccess(entry);
        } else {
            loadFailed(type, entry);
        }
    }

    private void loadHouseAd()
    {
        // Clears every child, then shows mHouseAd centered in a layout with full width and wrapped
        // height.
        if (bHouseAd == true) {
            removeAllViews();
            RelativeLayout newHouseLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            newHouseLayout.setLayoutParams(layoutParams);
            newHouseLayout.setGravity(Gravity.CENTER);

            //Set the size of the image (set in dp)
            if (mAdinfo!=null&&!mAdinfo.getWidth().isEmpty()) {
                int iWidth = (int) (Integer.parseInt(mAdinfo.getWidth()) * getContext().getResources().getDisplayMetrics().density);
                int iHeight = (int) (Integer.parseInt(mAdinfo.getHeight()) * getContext().getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iWidth, iHeight);
                mHouseAd.setLayoutParams(params);
                mHouseAd.setAdjustViewBounds(true);
                mHouseAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            mHouseAd.setImageResource(bHouseImg);
            // removeAllViews above leaves no children, so this always holds; removeHouseView still
            // has to detach mHouseAd from its old wrapper, because a view that already has a
            // parent cannot be added to another.
            if (getChildCount() == 0) {
                removeHouseView();
                mLoadHouseLayout = newHouseLayout;
                newHouseLayout.addView(mHouseAd);
                addView(newHouseLayout);
            }
        }
    }

    /**
     * Shows the byte image scaled to a fixed 320 by 50 dp box, centered. Unlike loadHouseAd it
     * does not clear children, so the image is added only when the view is empty.
     */
    private void loadHouseAdInUnity()
    {
        if (bHouseAd == true) {
            if (getResources() == null) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mHouseAd.setLayoutParams(layoutParams);
            mHouseAd.setAdjustViewBounds(true);

            //Set the size of the image (set in dp)
            int width = (int) ARPMLabel.dp2pixel(getResources(), 320);
            int height = (int) ARPMLabel.dp2pixel(getResources(), 50);

            // Decodes the whole array each time, so every fallback builds a new bitmap from
            // uHouseImg.
            Bitmap unityBitmap = BitmapFactory.decodeByteArray(uHouseImg, 0, uHouseImg.length);
            unityBitmap = Bitmap.createScaledBitmap(unityBitmap, width, height, true);
            mHouseAd.setImageBitmap(unityBitmap);

            if (getChildCount() == 0) {
                removeHouseView();
                addView(mHouseAd);
            }
        }
    }

    /**
     * Detaches the house image and its wrapper from whatever parent holds them; views that were
     * never attached are skipped.
     */
    private void removeHouseView(){
        if (mHouseAd != null && mHouseAd.getParent() != null) {
            LogUtil.write_Log("","mHouseAd remove : ");
            ((ViewGroup) mHouseAd.getParent()).removeView(mHouseAd);
        }

        if (mLoadHouseLayout != null && mLoadHouseLayout.getParent() != null) {
            LogUtil.write_Log("","banner AD remove Layout : ");
            ((ViewGroup) mLoadHouseLayout.getParent()).removeView(mLoadHouseLayout);
        }
    }

    //if more than <hour> hours have passed since <time>, then return true
    private boolean wasLoadTimeLessThanNHoursAgo(long hour, long time) {
        // Returns true when more than hour hours have passed since time, given in epoch
        // milliseconds; for 3 hours the limit is 10,800,000 ms.
        Date now = new Date();
        long hours = hour * 60 * 60 * 1000;
        return (now.getTime() - time) > hours;
    }

    //if load banner in 3 hours, then return false
    private boolean allowPreBanner() {
        // True on the first call after process start (time 0) or once more than
        // mPreloadBannerInterval hours have passed: a call 1 hour after the last pre-banner gives
        // false, 3 hours and 1 ms gives true.
        LogUtil.write_Log("","mPreloadBannerLoadTime : " + mPreloadBannerLoadTime);
        return mPreloadBannerLoadTime == 0 ? true : wasLoadTimeLessThanNHoursAgo(mPreloadBannerInterval,mPreloadBannerLoadTime);
    }

    public void loadSuccess(AdEntry entry)
    {
        // Resetting means the next refresh starts again from index 0 of the new list.
        nFailCount = 0;
        // Removes the house image that setHouseImgPreload showed, now that a real ad is in place.
        if(bHouseImg > 0){
            if(bPreloadHouseBanner) removeHouseView();
        }
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
        if (AdViewListener!=null)
        {
            // Reports the network name looked up from the entry's ad type.
            AdViewListener.onLoadAd(ADS.getNetworkName(entry.getAdtype()));
        }
    }

    public void loadClicked(AdEntry entry)
    {
        // Logs a click for the entry and tells the listener; it does not change nFailCount.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), entry);
        if (AdViewListener!=null) {
            AdViewListener.onClickAd();
        }
    }

    public void loadFailed(String logType, AdEntry entry)
    {
        // The failure is logged with the given type before any retry.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), logType, entry);

        // The pre-banner runs beside the main entry, so its failure must not advance nFailCount,
        // which the main chain uses; only the listener hears about it.
        if(entry.isPreBanner())
        {
            LogUtil.write_Log("","PreBanner PassBack Stop");
            if (AdViewListener != null) {
                AdViewListener.onFailedAd();
            }
            return;
        }

        // With a list of 3, a failure at index 0 tries index 1, and a failure at index 2 makes
        // nFailCount 3, which ends the chain.
        nFailCount++;
        if (nFailCount < adList.size()) {
            AdEntry mentry = adList.get(nFailCount);

            String adtype = mentry.getAdtype();
            // Calls with nFailCount of 1 or more skip the weighting step and log a request event.
            callAdNetwork(adtype, mentry);
        } else {
            // Logs that nothing was shown before falling back.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), entry);
            // Byte data or a nonzero resource id enables the house image; isUnity chooses which
            // form is drawn.
            if (uHouseImg != null || bHouseImg != 0) {
                if (isUnity) {
                    loadHouseAdInUnity();
                } else {
                    loadHouseAd();
                }
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_HOUSE.getName(), entry);
                if (AdViewListener != null) {
                    AdViewListener.onLoadAd("HouseAd");
                }
            } else {
                if (AdViewListener != null) {
                    AdViewListener.onFailedAd();
                }
            }
            // Resetting here makes the next timer refresh start again at index 0.
            nFailCount = 0;
        }
    }

    /**
     * Get the AdEntry information and the act variable information,
     * request it to the ad network in order according to the adtype value of AdEntry
     * @param adType
     * @param entry
     */
    private void callAdNetwork(String adType, AdEntry entry)
    {

        // On the first attempt of a cycle (nFailCount 0), AdWeight may replace the entry with a
        // weighted pick. nFailCount is then set to that entry's position in adList, so later
        // failures continue from the picked entry. For example, a picked entry at index 2 sets
        // nFailCount to 2, and the next failure tries index 3.
        if (nFailCount < 1 && !entry.isPreBanner()) {
            AdWeight adweight = new AdWeight(getCurrentContext(), adList, ADS.ADTYPE.TYPE_BANNER.getName());
            AdEntry weight_entry = adweight.applyWeight(entry, 0);
            LogUtil.write_Log("AdWeight", "getOrder : " + entry.getOrder());
            // With no weighted pick, the chain jumps to the last entry and fails it; loadFailed
            // then pushes nFailCount to the list size, so the list counts as used up. For a list
            // of 4, nFailCount becomes 3, then 4.
            if (weight_entry == null) {
                nFailCount = adList.size() - 1;
                AdEntry final_entry = adList.get(nFailCount);
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), final_entry);
                return;
            }
            LogUtil.write_Log("AdWeight","weightEntry getOrder : " + weight_entry.getOrder());
            entry = weight_entry;
            adType = entry.getAdtype();
            // indexOf matches the picked entry's position in adList, so later failures continue
            // from there.
            nFailCount = adList.indexOf(entry);
        } else if (!entry.isPreBanner()) {
            // Only retries log a request event here; pre-banner calls never do.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), entry);
        }

        // Each known ad type lazily creates its adapter and passes this view, the entry and
        // labelInfo; the adapter reports back later. An unknown type only advances nFailCount and
        // calls neither an adapter nor loadFailed.
        switch (adType)
        {
            /** Google AdMob **/
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                if (AdNetworkGoogleAdMob == null) {
                    AdNetworkGoogleAdMob = new AdViewGoogleAdMob();
                }
                this.AdNetworkGoogleAdMob.loadAdview(this, entry, labelInfo);

                break;

            /** Google Ad Manager **/

            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                if (AdNetworkGoogleAdManager == null) {
                    AdNetworkGoogleAdManager = new AdViewGoogleAdManager();
                }
                this.AdNetworkGoogleAdManager.loadAdview(this, entry, labelInfo);
                break;

            /** Cauly **/
            case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                if (AdNetworkCauly == null) {
                    AdNetworkCauly = new CaulyBannerAdapter();
                }
                this.AdNetworkCauly.loadCaulyBanner(this, entry, labelInfo);
                break;
            /** Web banner **/
            case "2d4833cf-330b-11e8-bbc3-02c31b446301":
                if (AdNetworkAdop == null) {
                    AdNetworkAdop = new WebBannerAdapter();
                }
                AdNetworkAdop.loadWebBanner(this, entry, labelInfo);
                break;
            /** AdPie **/
            case "c7923801-a94e-11ea-8e02-021baddf8c08":
                if (AdNetworkAdPie == null) {
                    AdNetworkAdPie = new AdpieBannerAdapter();
                }
                AdNetworkAdPie.loadAdpieBanner(this, entry, labelInfo);
                break;

            /** Adfit **/
            case "5e0ce4ec-57ec-4dbd-9703-dc330d027c40":
                if (AdNetworkAdfit == null) {
                    AdNetworkAdfit = new AdfitBannerAdapter();
                }
                AdNetworkAdfit.loadAdfitBanner(this, entry, labelInfo);
                break;

            /** Pangle **/
            case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
                if (AdNetworkPangle == null) {
                    AdNetworkPangle = new PangleBannerAdapter();
                }
                AdNetworkPangle.load(this, entry, labelInfo);
                break;

            /** Fyber **/
            case "b0745bea-6069-11eb-8e02-021baddf8c08":
                if (AdNetworkFyber == null) {
                    AdNetworkFyber = new FyberBannerAdapter();
                }
                AdNetworkFyber.loadFyberBanner(this, entry, labelInfo);
                break;
            /** AdColony **/
            case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
                if (AdNetworkAdColony == null) {
                    AdNetworkAdColony = new AdColonyNetwork();
                }
                AdNetworkAdColony.loadAdView(this, entry, labelInfo);
                break;
            /** Unity **/
            case "2e88609b-d916-11e9-9e1d-02c31b446301":
                if (AdNetworkUnityAds == null) {
                    AdNetworkUnityAds = new UnityBannerAdapter();
                }
                AdNetworkUnityAds.loadAdView(this, entry, labelInfo);
                break;
            /** InMobi **/
            case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
                if (AdNetworkInMobi == null) {
                    AdNetworkInMobi = new InMobiNetwork();
                }
                AdNetworkInMobi.loadAdView(this, entry, labelInfo);
                break;
            /** Applovin **/
            case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
                if (AdNetworkApplovin == null) {
                    AdNetworkApplovin = new ApplovinNetwork();
                }
                this.AdNetworkApplovin.loadAdView(this, entry, labelInfo);
                break;
            /** Vungle **/
            case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
                if (AdNetworkVungle == null) {
                    AdNetworkVungle = new VungleBannerAdapter();
                }
                AdNetworkVungle.loadAdView(this, entry, labelInfo);
                break;
            /** IronSource **/
            case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
                if (AdNetworkIronSource == null) {
                    AdNetworkIronSource = new IronSourceBannerAdapter();
                }
                AdNetworkIronSource.loadAdView(this, entry, labelInfo);
                break;
            /** Openbidding **/
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
                // _obhobj is set only on the executeDataTask path, where open-bidding entries are
                // kept in the list.
                _obhobj.callOBHAd(entry);
                break;

            default:
                nFailCount++;
                break;
        }
    }

    /**
     * Wraps the loaded ad view in a layout sized for the banner.
     *
     * @param view
     * @return the layout holding the ad view
     */
    public View setPlaceCenter(View view, AdEntry adinfo) {

        // A loaded ad replaces any house image still attached.
        if (bHouseAd == true) {
            removeHouseView();
        }

        if (mLoadView != null) {
            ViewGroup preParent = (ViewGroup) mLoadView.getParent();
            if (preParent != null) {
                LogUtil.write_Log("","banner AD removeView.");
                preParent.removeView(mLoadView);
            }
        }

        if (mLoadLayout != null) {
            ViewGroup preParent = (ViewGroup) mLoadLayout.getParent();
            if (preParent != null) {
                LogUtil.write_Log("","banner AD remove Layout.");
                preParent.removeView(mLoadLayout);
            }
        }

        RelativeLayout newSubLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParamsImage;
        if(isFullBanner()) {
            layoutParamsImage = new RelativeLayout.LayoutParams(-1, -2);
            newSubLayout.setGravity(Gravity.CENTER);
        } else {
            // Only this path parses adinfo's width and height, so adinfo must carry numeric
            // strings when full banner is off.
            int iWidth = (int) (Integer.parseInt(adinfo.getWidth()) * getContext().getResources().getDisplayMetrics().density);
            int iHeight = (int) (Integer.parseInt(adinfo.getHeight()) * getContext().getResources().getDisplayMetrics().density);
            layoutParamsImage = new RelativeLayout.LayoutParams(iWidth, iHeight);
        }
        newSubLayout.setLayoutParams(layoutParamsImage);
        newSubLayout.addView(view);
        mLoadView = view;
        mLoadLayout = newSubLayout;

        return newSubLayout;
    }

    public void setAdInfo(String zoneId) {
        // A fresh entry drops any adid or cuid set before; executeDataTask copies them back after
        // calling this.
        mAdinfo = new AdEntry(zoneId);
        // Kept so each timer refresh can restore the zone id.
        originalZoneId = zoneId;
    }

    /**
     * One fetch-and-parse run. The URL constructor fetches from the server; the other parses a
     * JSON object already supplied. The constants are key names inside each ad object of the
     * response.
     */
    private class AdViewTask {
        static final String ADWEIGHT = "adweight";
        static final String PUBID = "pubid";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String AREAIDX = "areaidx";
        static final String ORDER = "order";
        static final String ADCODE = "adcode";
        static final String PRICE = "adv_price";
        static final String MEDIACODE = "media_code";
        static final String PUBLISHERCODE = "publisher_code";
        static final String SECTIONCODE = "section_code";
        static final String PASSBACK = "passback";

        private Context mContext;
        private String _url;
        private JSONObject _jsonobj;
        /**
         * Zone, adid and cuid are read from the entry at construction, so setters called later
         * apply only to the next task.
         */
        private String _zoneid = "";
        private String _realzoneid = "";
        private String _adid="";
        private String _cuid="";
        io.reactivex.disposables.Disposable backgroundTask;

        /**
         * Marks a failed fetch or parse; cancel shows the house image or reports failure only when
         * this is set.
         */
        private boolean isHouseAd = false;
        /**
         * Set on any parse failure; it empties the list, triggers cancel, and onResume reads it.
         */
        private boolean isCancelled = false;
        /**
         * Area index of an open-bidding entry; when non-empty, executeByData uses the price-based
         * sort and processNewAdList.
         */
        private String _obareaidx = "";

        public AdViewTask(String baseUrl, Context context,AdEntry adIinfo) {
            _url = baseUrl;
            mContext = context;
            _zoneid = adIinfo.getZoneid();
            _adid = adIinfo.getAdid();
            _cuid = adIinfo.getCuid();
        }

        /**
         * Leaves _url and the task's mContext unset, so this form works only with executeByData.
         * It also stores obh in the outer _obhobj.
         */
        public AdViewTask(ad.helper.openbidding.adview.BaseAdView obh,  AdEntry adIinfo,JSONObject jsonObject) {
            _jsonobj = jsonObject;
            _zoneid = adIinfo.getZoneid();
            _adid = adIinfo.getAdid();
            _cuid = adIinfo.getCuid();
            _obhobj = obh;
        }

        /**
         * On an io thread it fetches the JSON, requires command "ok", parses labels, then makes
         * two passes over "ads": the first finds the order-1 area index, the second builds an
         * AdEntry for each ad and keeps those whose adapter is present or whose consent check
         * passes. The sorted list is then handled on the main thread.
         */
        protected void execute() {

            backgroundTask = Single.fromCallable(()-> {

                List<AdEntry> list = new ArrayList<AdEntry>();
                try {
                    // The network request runs on the io scheduler set below, off the main thread.
                    JSONObject jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("","AD_URL : " + _url);

                    // A null response or a command other than "ok" throws, and the catch below
                    // turns the run into the house-ad path.
                    if (jsonObj == null) {
                        isHouseAd = true;
                        throw new Exception("AdViewTask jsonObj null");
                    }
                    if (!jsonObj.getString("command").equals("ok")) {
                        isHouseAd = true;
                        throw new Exception("AdViewTask Not the ok command");
                    }
                    if(!jsonObj.isNull("label_service")) {
                        JSONObject labelJson = jsonObj.getJSONObject("label_service");
                    }
                    //label set
                    mArpmLabel = new ARPMLabel();
                    labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

                    JSONObject obj = jsonObj.getJSONObject("ads");
                    // One id shared by every entry built from this response.
                    String uuid = UUID.randomUUID().toString();
                    Iterator<String> keys = obj.keys();
                    // The first pass finds the area index of the entry with order 1; if several
                    // have order 1 the last one seen wins, and if none does it stays empty.
                    for (; keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject jobj = obj.getJSONObject(key);
                        if (jobj.has(AREAIDX) && jobj.has(ORDER)) {
                            if (jobj.getInt(ORDER) == 1) {
                                _realzoneid = jobj.getString(AREAIDX);
                            }
                        }
                    }

                    for (keys = obj.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject jobj = obj.getJSONObject(key);
                        String adcode = "";
                        String pubid = "";
                        String adtype = "";
                        String advidx = "";
                        String areaidx = "";
                        int adweight = 0;
                        int order = 0;
                        String width = "";
                        String height = "";
                        String bigsize = "";
                        String price = "";
                        String mediacode = "";
                        String publishercode = "";
                        String sectioncode = "";
                        String passback = "";

                        // Every key is optional; a missing key keeps the empty or zero default.
                        if (jobj.has(ADCODE)) {
                            adcode = jobj.getString(ADCODE);
                        }
                        if (jobj.has(PUBID)) {
                            pubid = jobj.getString(PUBID);
                        }
                        if (jobj.has(PASSBACK)) {
                            passback = jobj.getString(PASSBACK);
                        }
                        if (jobj.has(ADTYPE)) {
                            adtype = jobj.getString(ADTYPE);
                        }
                        if (jobj.has(ADVIDX)) {
                            advidx = jobj.getString(ADVIDX);
                        }
                        if (jobj.has(AREAIDX)) {
                            areaidx = jobj.getString(AREAIDX);
                        }
                        if (jobj.has(ADWEIGHT)) {
                            adweight = jobj.getInt(ADWEIGHT);
                        }
                        if (jobj.has(ORDER)) {
                            order = jobj.getInt(ORDER);
                        }
                        if (jobj.has(WIDTH)) {
                            width = jobj.getString(WIDTH);
                        }
                        if (jobj.has(HEIGHT)) {
                            height = jobj.getString(HEIGHT);
                        }
                        if (jobj.has(PRICE)) {
                            price = jobj.getString(PRICE);
                        }
                        if (jobj.has(PUBLISHERCODE)) {
                            publishercode = jobj.getString(PUBLISHERCODE);
                        }
                        if (jobj.has(MEDIACODE)) {
                            mediacode = jobj.getString(MEDIACODE);
                        }
                        if (jobj.has(SECTIONCODE)) {
                            sectioncode = jobj.getString(SECTIONCODE);
                        }
                        // Width "320" and height "50" give "320x50"; if both are missing the
                        // result is just "x".
                        bigsize = width + "x" + height;
                        AdEntry entry = new AdEntry("");
                        entry.setAdid(_adid);
                        entry.setZoneid(_zoneid);
                        entry.setCuid(_cuid);
                        entry.setUuid(uuid);
                        entry.setWidth(width);
                        entry.setHeight(height);
                        entry.setAdcode(adcode);
                        entry.setPubid(pubid);
                        entry.setAdtype(adtype);
                        entry.setAdvidx(advidx);
                        entry.setAreaidx(areaidx);
                        entry.setOrder(order);
                        entry.setbSize(bigsize);
                        entry.setPrice(price);
                        entry.setWeight(adweight);
                        entry.setPublishercode(publishercode);
                        entry.setMediacode(mediacode);
                        entry.setSectioncode(sectioncode);
                        entry.setRealzoneid(_realzoneid);
                        entry.setPassback(passback);

                        // checkAdapter adds the entry when its type belongs to an adapter group
                        // whose classes load; the switch below covers two other types, so an entry
                        // is added at most once.
                        checkAdapter(adtype, entry, list, false);

                        switch (adtype) {
                            case "ce56da00-1a18-11e9-9ed2-02c31b446301": //AdMob
                                // Entries of these two types are kept only when the consent check
                                // allows that type.
                                if (ConsentUtil.checkSupport(mContext, adtype)) {
                                    list.add(entry);
                                    LogUtil.write_Log("", "Basic add List");
                                    // Passback "prebanner" in any case also records the entry as
                                    // the pre-banner, while it stays in the list.
                                    if (PRE_BANNER_ID.equals(entry.getPassback().toLowerCase())) {
                                        mPreBannerInfo = entry;
                                    }
                                }
                                break;
                            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e": //Ad Manager
                                if (ConsentUtil.checkSupport(mContext, adtype)) {
                                    list.add(entry);
                                    LogUtil.write_Log("", "Basic add List");
                                    if (PRE_BANNER_ID.equals(entry.getPassback().toLowerCase())) {
                                        mPreBannerInfo = entry;
                                    }
                                }
                                break;
                        }
                    }
                    // An empty list throws, so the catch below flags it like any other failure.
                    if (list.size() < 1) {
                        LogUtil.write_Log("","adList null");
                        throw new Exception("AdViewTask size 0");
                    }

                } catch (Exception e)
                {
                    // Every parse failure sets both flags, so the list returned is empty and no
                    // network is called.
                    isHouseAd = true;
                    isCancelled = true;
                }
                // Clears entries added before the failure so a partial list is never used.
                if(isCancelled){
                    list.clear();
                }

                // Sorted by ascending order, so the entry with the smallest order value is tried
                // first.
                if (!list.isEmpty())
                    Collections.sort(list, new AdEntry.CompareOrderAsc());

                return list;

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(adList ->{

                    // For a failed run, cancel shows the house image or reports failure; the list
                    // is then empty and nothing else runs.
                    if(isCancelled) cancel();
                    if (!adList.isEmpty()){
                        try {
                            BaseAdView.this.adList = adList;

                            // Uses the current nFailCount, normally 0; an index past the end of
                            // the new list throws and is caught and logged below.
                            AdEntry entry = adList.get(nFailCount);
                            // From here on, mAdinfo is this entry, and loadHouseAd reads its size.
                            BaseAdView.this.mAdinfo = entry;

                            // The pre-banner is called before the main entry, at most once per
                            // interval across all instances, and the time is stamped right after
                            // the call.
                            if(mPreBannerInfo != null && allowPreBanner()) {
                                String prebannerAdType = mPreBannerInfo.getAdtype();
                                mPreBannerInfo.setPreBanner(true);
                                callAdNetwork(prebannerAdType, mPreBannerInfo);
                                mPreloadBannerLoadTime = new Date().getTime();
                            }

                            String adtype = entry.getAdtype();
                            callAdNetwork(adtype, entry);
                        } catch (Exception e){
                            LogUtil.write_Log("","AdViewTask execute onPostExecute Error : " + e.toString());
                            e.printStackTrace();
                        }
                    }
                    // The subscription is disposed once the result is handled.
                    backgroundTask.dispose();
                },e ->{
                    // Errors the callable does not catch itself also end in the house-ad path.
                    LogUtil.write_Log("","AdViewTask subscribe onError : " + e.toString());
                    isCancelled = true;
                    isHouseAd = true;
                    cancel();
                });
        }

        /**
         * Parses the supplied JSON the same way, but marks entries as cross-call, keeps the two
         * basic types and open-bidding entries without a consent check, and does not record a
         * pre-banner. With an open-bidding entry present it sorts with CompareFPDesc and runs
         * processNewAdList; otherwise it sorts by ascending order.
         */
        protected void executeByData() {

            backgroundTask = Single.fromCallable(()-> {

            List<AdEntry> list = new ArrayList<AdEntry>();
            try {
                if (_jsonobj==null) {
                    throw new Exception("AdViewTask jsonObj null");
                }
                if (!_jsonobj.getString("command").equals("ok")) {
                    throw new Exception("AdViewTask Not the ok command");
                }
                if(!_jsonobj.isNull("label_service")) {
                    JSONObject labelJson = _jsonobj.getJSONObject("label_service");
                }
                //label set
                mArpmLabel = new ARPMLabel();
                labelInfo = mArpmLabel.labelInfoParsing(_jsonobj);

                JSONObject obj = _jsonobj.getJSONObject("ads");
                String uuid = UUID.randomUUID().toString();
                Iterator<String> keys = obj.keys();
                for (; keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject jobj = obj.getJSONObject(key);
                    if (jobj.has(AREAIDX) && jobj.has(ORDER)) {
                        if (jobj.getInt(ORDER) == 1) {
                            _realzoneid = jobj.getString(AREAIDX);
                        }
                    }
                    // Reads the type with get, so an ad object without the type key throws and the
                    // whole list is dropped.
                    if ("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(jobj.get(ADTYPE))) {
                        _obareaidx = jobj.getString(AREAIDX);
                    }
                }

                for (keys = obj.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject jobj = obj.getJSONObject(key);
                    String adcode = "";
                    String pubid = "";
                    String adtype = "";
                    String advidx = "";
                    String areaidx = "";
                    int adweight = 0;
                    int order = 0;
                    String width = "";
                    String height = "";
                    String bigsize = "";
                    String price = "";
                    String mediacode = "";
                    String publishercode = "";
                    String sectioncode = "";
                    String passback = "";
                    if (jobj.has(ADCODE)) {
                        adcode = jobj.getString(ADCODE);
                    }
                    if (jobj.has(PUBID)) {
                        pubid = jobj.getString(PUBID);
                    }
                    if (jobj.has(PASSBACK)) {
                        passback = jobj.getString(PASSBACK);
                    }
                    if (jobj.has(ADTYPE)) {
                        adtype = jobj.getString(ADTYPE);
                    }
                    if (jobj.has(ADVIDX)) {
                        advidx = jobj.getString(ADVIDX);
                    }
                    if (jobj.has(AREAIDX)) {
                        areaidx = jobj.getString(AREAIDX);
                    }
                    if (jobj.has(ADWEIGHT)) {
                        adweight = jobj.getInt(ADWEIGHT);
                    }
                    if (jobj.has(ORDER)) {
                        order = jobj.getInt(ORDER);
                    }
                    if (jobj.has(WIDTH)) {
                        width = jobj.getString(WIDTH);
                    }
                    if (jobj.has(HEIGHT)) {
                        height = jobj.getString(HEIGHT);
                    }
                    if (jobj.has(PRICE)) {
                        price = jobj.getString(PRICE);
                    }
                    if (jobj.has(PUBLISHERCODE)) {
                        publishercode = jobj.getString(PUBLISHERCODE);
                    }
                    if (jobj.has(MEDIACODE)) {
                        mediacode = jobj.getString(MEDIACODE);
                    }
                    if (jobj.has(SECTIONCODE)) {
                        sectioncode = jobj.getString(SECTIONCODE);
                    }
                    bigsize = width + "x" + height;
                    AdEntry entry = new AdEntry("");
                    entry.setAdid(_adid);
                    entry.setZoneid(_zoneid);
                    entry.setCuid(_cuid);
                    entry.setUuid(uuid);
                    entry.setWidth(width);
                    entry.setHeight(height);
                    entry.setAdcode(adcode);
                    entry.setPubid(pubid);
                    entry.setAdtype(adtype);
                    entry.setAdvidx(advidx);
                    entry.setAreaidx(areaidx);
                    entry.setOrder(order);
                    entry.setbSize(bigsize);
                    entry.setPrice(price);
                    entry.setWeight(adweight);
                    entry.setPublishercode(publishercode);
                    entry.setMediacode(mediacode);
                    entry.setSectioncode(sectioncode);
                    entry.setRealzoneid(_realzoneid);
                    entry.setPassback(passback);
                    // Marks every entry from this path as cross-call.
                    entry.setCrossCall(true);

                    // With isCross true, checkAdapter adds entries but does not record a
                    // pre-banner.
                    checkAdapter(adtype, entry, list, true);

                    switch (adtype) {
                        case "ce56da00-1a18-11e9-9ed2-02c31b446301": //AdMob
                        case "41350b05-4415-44b2-8e17-b5fe52d1bd6e": //Ad Manager
                        case "e2678be7-2fbf-11ec-8e02-021baddf8c08": //Openbidding
                            LogUtil.write_Log("", "Basic add List");
                            list.add(entry);
                            break;
                    }
                }

                if (list.size() < 1) {
                    LogUtil.write_Log("","adList null");
                    throw new Exception("AdViewTask size 0");

                }
            } catch (Exception e)
            {
                isHouseAd = true;
                isCancelled = true;
            }
            if(isCancelled){
            list.clear();
            }

            if (!list.isEmpty()) {
                // The presence of an open-bidding entry chooses the sort and list processing.
                if (!_obareaidx.isEmpty()) {
                    Collections.sort(list, new AdEntry.CompareFPDesc());

                    list = AdEntry.processNewAdList(list);
                    LogUtil.write_Log("", "AdViewTask processNewAdList : " + list.size());
                } else {
                    Collections.sort(list, new AdEntry.CompareOrderAsc());
                }
                // Logs every final entry in order.
                Iterator<AdEntry> logIterator = list.iterator();
                while(logIterator.hasNext()){
                    AdEntry item = logIterator.next();
                    LogUtil.write_Log("", "AdViewTask log : " + item.toString());
                }
            }

            return list;

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(adList ->{
                    if(isCancelled) cancel();
                    if (!adList.isEmpty()){
                       try {
                           BaseAdView.this.adList = adList;

                           // Unlike execute, no pre-banner is tried; only the entry at nFailCount
                           // is called.
                           AdEntry entry = adList.get(nFailCount);
                           BaseAdView.this.mAdinfo = entry;

                           String adtype = entry.getAdtype();
                           callAdNetwork(adtype, entry);
                       } catch (Exception e){
                           LogUtil.write_Log("","AdViewTask executeByData onPostExecute Error : " + e.toString());
                           e.printStackTrace();
                       }
                   }
                    backgroundTask.dispose();
            },e ->{
                    LogUtil.write_Log("","AdViewTask subscribe onError :" + e.toString());
                    isCancelled = true;
                    isHouseAd = true;

                    cancel();
            });
        }

        /**
         * Does nothing unless the run failed. The byte image takes priority over the resource
         * image; nFailCount is reset only when a listener is set, and any exception is printed.
         */
        protected void cancel() {
            if (isHouseAd) {
                try {

                    LogUtil.write_Log("", "Fail Load AD");
                    if (uHouseImg != null || bHouseImg != 0) {
                        LogUtil.write_Log("", "Fail Load AD");
                        if (isUnity) {
                            loadHouseAdInUnity();
                        } else {
                            loadHouseAd();
                        }
                        if (AdViewListener != null) {
                            nFailCount = 0;
                            AdViewListener.onLoadAd("HouseAd");
                        }
                    } else {
                        if (AdViewListener != null) {
                            nFailCount = 0;
                            AdViewListener.onFailedAd();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the advertising id on an io thread, falling back to an empty string, then on the main
     * thread stores it in mAdinfo and ARPMLabel and starts a new AdViewTask kept in mAdViewTask.
     */
    private class AdidTask {
        io.reactivex.disposables.Disposable backgroundTask;
        protected void execute() {
                      
            backgroundTask = Single.fromCallable(()-> {

                String return_adid = "";
                try {
                    // A failure is only logged, so the request goes out with an empty id.
                    return_adid = Common.getADID(getContext());
                } catch (Exception e) {
                    LogUtil.write_Log("","ARPMLabel Adid Check Fail : " + e.getMessage());
                }
                return return_adid;

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(adid ->{

                BaseAdView.this.mAdinfo.setAdid(adid);
                ARPMLabel.setAdId(adid);

                // The URL is built from the current mAdinfo and the upper-cased device country, so
                // setCUID changes reach the server on the next run.
                BaseAdView.this.mAdViewTask = new AdViewTask(ConnectionUtil.makeUrl(BaseAdView.this.mAdinfo, info.getCountry().toUpperCase()), getContext(),BaseAdView.this.mAdinfo);
                mAdViewTask.execute();

                backgroundTask.dispose();

            },e ->{

                // Only logged; no house image or listener call follows.
                LogUtil.write_Log("","AdidTask api connection onError :" + e.toString());
            });
        }
    }

    /**
     * Resets mAdinfo to the given zone, copies adid and cuid, and parses the supplied JSON. The
     * task is held in a local variable, not the mAdViewTask field, so onPause does not dispose it.
     */
    public void executeDataTask(ad.helper.openbidding.adview.BaseAdView obh, AdEntry adIinfo,JSONObject jsonObject){

        this.setAdInfo(adIinfo.getZoneid());
        mAdinfo.setAdid(adIinfo.getAdid());
        mAdinfo.setCuid(adIinfo.getCuid());

        AdViewTask mAdViewTask = new AdViewTask(obh,mAdinfo,jsonObject);
        mAdViewTask.executeByData();
    }

    /**
     * Creating FcNetworkConnect and AdapterVersion checks whether each adapter group's classes are
     * present; if creation fails, that group's types are not added. In the non-cross path a
     * matching entry with passback "prebanner" is also recorded.
     */
    private void checkAdapter(String adtype, AdEntry entry, List<AdEntry> list, boolean isCross){

        try {
            FcNetworkConnect attach = new FcNetworkConnect();
            LogUtil.write_Log("", "Attach : " + "FCNetworkConnect");

            // The two branches add the same types; only the non-cross branch records the
            // pre-banner.
            if(!isCross){

                switch (adtype) {
                    case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
                    case "2e88609b-d916-11e9-9e1d-02c31b446301":
                    case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
                    case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
                    case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
                    case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
                        LogUtil.write_Log("", "FcAdapter add List");
                        list.add(entry);
                        if (PRE_BANNER_ID.equals(entry.getPassback().toLowerCase())) {
                            mPreBannerInfo = entry;
                        }
                        break;
                }
            } else {

                switch (adtype) {
                    case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
                    case "2e88609b-d916-11e9-9e1d-02c31b446301":
                    case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
                    case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
                    case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
                    case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
                        list.add(entry);
                        LogUtil.write_Log("", "FcAdapter add List");
                        break;
                }
            }
        }catch (Exception e){

            LogUtil.write_Log("", "Dettach FcAdapter : [" + e.getMessage() + "]");
        }
        catch (NoClassDefFoundError ex){

            LogUtil.write_Log("", "Dettach FcAdapter NoClassDefFoundError!");
        }

        // The second group is checked on its own, so a missing first group does not stop it.
        try {
            AdapterVersion attach_version = new AdapterVersion();
            LogUtil.write_Log("", "Attach : " + "FNCNetworkConnect");

            if(!isCross){

                switch (adtype) {
                    case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                    case "2d4833cf-330b-11e8-bbc3-02c31b446301":
                    case "c7923801-a94e-11ea-8e02-021baddf8c08":
                    case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
                    case "5e0ce4ec-57ec-4dbd-9703-dc330d027c40":
                    case "b0745bea-6069-11eb-8e02-021baddf8c08":
                        LogUtil.write_Log("", "FncAdapter add List");
                        list.add(entry);
                        if (PRE_BANNER_ID.equals(entry.getPassback().toLowerCase())) {
                            mPreBannerInfo = entry;
                        }
                        break;
                }
            } else {

                switch (adtype) {
                    case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
                    case "2d4833cf-330b-11e8-bbc3-02c31b446301":
                    case "c7923801-a94e-11ea-8e02-021baddf8c08":
                    case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
                    case "5e0ce4ec-57ec-4dbd-9703-dc330d027c40":
                    case "b0745bea-6069-11eb-8e02-021baddf8c08":
                        LogUtil.write_Log("", "FncAdapter add List");
                        list.add(entry);
                        break;
                }
            }
        }catch (Exception e){

            LogUtil.write_Log("", "Dettach FncAdapter");
        }
        catch (NoClassDefFoundError ex){

            LogUtil.write_Log("", "Dettach FncAdapter NoClassDefFoundError");
        }
    }

    /**
     * May be null when the view was built from a non-Activity context.
     */
    public Activity getCurrentActivity(){
        return this.mActivity;
    }

    /**
     * The application context when the Activity constructor was used.
     */
    public Context getCurrentContext(){
        return mContext;
    }

    /**
     * Takes effect the next time setPlaceCenter wraps an ad.
     */
    public void setFullBanner(boolean isFullBanner){
        this.isFullBanner = isFullBanner;
    }

    protected boolean isFullBanner(){
        return isFullBanner;
    }
}
