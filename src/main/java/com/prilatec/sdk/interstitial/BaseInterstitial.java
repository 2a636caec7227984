/*
 * Loads and shows an interstitial ad by running a waterfall over several ad network adapters.
 * load, or the deprecated start, fetches the advertising id on an RxJava io thread and builds a
 * request URL. InterstitialTask then downloads a JSON ad list, keeps the entries whose adapter is
 * present and allowed, sorts them and hands the first one to callAdNetwork. executeDataTask
 * follows the same path from JSON supplied by a helper object. processCallResult takes each
 * outcome and either marks the ad loaded or moves to the next list entry through loadFailed.
 * loadStatus, adinfo, adList and nFailCount are shared by all of these steps, and setAdInfo must
 * run before load or any setter that touches adinfo.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.prilatec.adapter.fnc.interstitial.AdopInterstitialLoader;
import com.prilatec.adapter.fnc.interstitial.AdpieInterstitialAdapter;
import com.prilatec.adapter.fnc.interstitial.CaulyInterstitialAdapter;
import com.prilatec.adapter.fnc.interstitial.FyberInterstitial;
import com.prilatec.adapter.fnc.interstitial.PangleInterstitial;
import com.prilatec.adapter.fnc.interstitial.TapjoyInterstitial;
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
import app.adapter.FcNetworkConnect;
import adnetwork.interstitial.AdColonyAdapter;
import adnetwork.interstitial.AppLovinAdapter;
import adnetwork.interstitial.InMobiAdapter;
import adnetwork.interstitial.IronSourceAdapter;
import adnetwork.interstitial.UnityInterstitial;
import adnetwork.interstitial.VungleInterstitial;
import ad.bidmad.adapter.AdapterVersion;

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
 * Extends BaseAdLayout, so it is a view container. removeAllViews runs before each adapter
 * attempt, and each adapter call except the _obhobj one receives this instance.
 */
public class BaseInterstitial extends BaseAdLayout {
	/**
	 * Admob setting
	 */
	private InterstitialGoogleAdMob AdNetworkGoogleAdMob = null;
	private InterstitialGoogleAdManager AdNetworkGoogleAdManager = null;


	/**
	 * Cauly setting
	 */
	private CaulyInterstitialAdapter AdNetworkCauly = null;

	/**
	 * Adop setting
	 */
	private AdopInterstitialLoader AdNetworkAdop = null;
	
	/**
	 * AdPie setting
	 */
	private AdpieInterstitialAdapter AdNetworkAdpie = null;


	/**
	 * pangle setting
	 */
	private PangleInterstitial AdNetworkPangle = null;

	/**
	 * fyber setting
	 */
	private FyberInterstitial AdNetworkFyber = null;

	/**
	 * tapjoy setting
	 */
	private TapjoyInterstitial AdNetworkTapjoy = null;



	private AdColonyAdapter AdNetworkAdColony = null;
	private UnityInterstitial AdNetworkUnity = null;
	private AppLovinAdapter AdNetworkApplovin = null;
	private InMobiAdapter AdNetworkInMobi = null;
	private IronSourceAdapter AdNetworkIronSource = null;
	private VungleInterstitial AdNetworkVungle = null; 

	/**
	 * Holds the latest waterfall request; each AdidTask run replaces it.
	 */
	private InterstitialTask mInterstitialTask;

	/**
	 * BidMad Setting
	 */
	private Activity mActivity;

	/**
	 * Waterfall for the current request, sorted before use. A finished task replaces it as a
	 * whole, and nFailCount indexes into it.
	 */
	protected List<AdEntry> adList;
	/**
	 * Entry currently being tried. It starts as the request entry from setAdInfo and is then
	 * swapped for list entries by the task, callAdNetwork and loadFailed. Load, show and failure
	 * logs report whichever entry it holds at that moment.
	 */
	protected AdEntry adinfo;
	protected AdOption adOpt = new AdOption();
    /**
     * Order filter read from the request entry. When it is non-empty it must parse as an int, and
     * only list entries whose order equals it are kept; for "2", only order-2 entries survive. An
     * empty value keeps every entry.
     */
    protected String directNo;
	private InterstitialListener InterstitialListener = null;
	/**
	 * Index into adList of the entry being tried. loadFailed increments it, and callAdNetwork may
	 * jump it to the weighted entry's position.
	 */
	private int nFailCount = 0;
	
	/**
	 * AdidTask and showAd reset this to "-1". show dispatches on it and does nothing while it
	 * matches no adapter id.
	 */
	public String nSuccesCode = "-1";
	private String _FillRate = "";

	public ARPMLabel mArpmLabel;
	protected ARPMEntry labelInfo;

	private DeviceInfo info;

	/**
	 * Only the data constructor of InterstitialTask sets this. The adtype routed to it is added to
	 * the list only by executeByData, so it only arrives through executeDataTask.
	 */
	private ad.helper.openbidding.interstitial.BaseInterstitial _obhobj = null;

	/**
	 * Holds one of the ADS.LOADSTATUS names: IDLE until load starts, LOADING while the request
	 * runs, LOADED after loadAd, and IDLE again after showAd, cancel, an unknown adtype or a fully
	 * failed waterfall. load acts only from IDLE or LOADED.
	 */
	private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

	/**
	 * The Context-only constructors leave mActivity null, so getCurrentActivity and the AdWeight
	 * call both receive null.
	 */
	@Deprecated
	public BaseInterstitial(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initUI();
	}

	@Deprecated
	public BaseInterstitial(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	@Deprecated

	public BaseInterstitial(Context context) {
		super(context);
		initUI();
	}


	/**
	 * Passes the application context to the view base class and keeps the activity separately for
	 * AdWeight and getCurrentActivity.
	 */
	public BaseInterstitial(Activity activity) {
		super(activity.getApplicationContext());
		this.mActivity = activity;
		initUI();
	}

	/**
	 * Fetches the advertising id off the main thread. Back on the main thread, it starts a fresh
	 * InterstitialTask with that id.
	 */
	private class AdidTask {
		final Object layout;
		io.reactivex.disposables.Disposable backgroundTask;

		public AdidTask(Object layout) {
			this.layout = layout;
		}

		protected void execute() {
			// Common.getADID runs on an io thread. Any exception yields an empty id instead of
			// failing the Single, so the request still goes out.
			backgroundTask = Single.fromCallable(()-> {
				String adid = "";
				try {
					adid = Common.getADID(getContext());
				} catch (Exception e) {
					LogUtil.write_Log("","ARPMLabel Adid Check Fail : "+e.getMessage());
				}

				return adid;
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(adid -> {

						adinfo.setAdid(adid);
						// Resets the waterfall counter and the success code before each new
						// request, so execute's subscriber reads index 0 rather than a previous
						// run's index.
						nFailCount = 0;
						nSuccesCode = "-1";
						// The request URL is built from adinfo and the upper-cased device country,
						// which relies on info having been set by initUI.
						mInterstitialTask = new BaseInterstitial.InterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
						mInterstitialTask.execute();
						// The subscription disposes itself after its single success value.
						backgroundTask.dispose();
					},e->{
						LogUtil.write_Log("", "AdidLogApiTask subscribe onError : " + e.toString());
					});
		}

	}

	/**
	 * BidMad Core Loading Module
	 */
	private class InterstitialTask {

		/**
		 * JSON field names read from each object under "ads" in the server response.
		 */
		final static String ADTYPE_2 = "adtype";
		final static String AREAIDX = "areaidx";
		final static String ADCODE = "adcode";
		final static String ADVIDX = "advidx";
		final static String ADWEIGHT = "adweight";
		final static String PASSBACK = "passback";
		final static String HEIGHT = "height";
		final static String WIDTH = "width";
		final static String ORDER = "order";
		final static String PUBID = "pubid";
		final static String PRICE = "adv_price";
		final static String ADUNITID = "ad_unit_id";
		io.reactivex.disposables.Disposable backgroundTask;

		/**
		 * isHouseAd gates cancel: only when it is set does cancel log the failure, reset
		 * loadStatus and notify the listener. Every caught error sets it.
		 */
		private boolean isHouseAd = false;
		private boolean isCancelled = false;

		private Context mContext;
		private String _url;
		private String _zoneid = "";
		private String _adid = "";
		private String _cuid ="";
		private String _realzoneid = "";
		private String _obareaidx ="";
		private JSONObject _jsonobj;

		/**
		 * URL path: execute later downloads the ad list from this URL.
		 */
		public InterstitialTask(String url, AdEntry info) {
			this.mContext = getContext();
			this._url = url;
			this._zoneid = info.getZoneid();
			this._adid = info.getAdid();
			this._cuid = info.getCuid();
		}

		/**
		 * Data path: the JSON is already in hand. The helper object is stored on the outer
		 * instance so that callAdNetwork and show can reach it.
		 */
		public InterstitialTask(ad.helper.openbidding.interstitial.BaseInterstitial obhobj,AdEntry info, JSONObject jsonobj){
			this.mContext = getContext();
			_jsonobj = jsonobj;
			_zoneid = info.getZoneid();
			_adid = info.getAdid();
			_cuid = info.getCuid();
			_obhobj = obhobj;
		}

		/**
		 * Reached from the subscriber when isCancelled is set, or when the Single errors. It sends
		 * a TYPE_FAIL log for adinfo, returns loadStatus to IDLE so load can be retried, and calls
		 * onFailedAd.
		 */
		protected void cancel() {
			if(isHouseAd) {
				try {
					LogUtil.write_Log("","Fail Load AD");
					ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
					loadStatus = ADS.LOADSTATUS.IDLE.getName();
					if(InterstitialListener != null) {
						InterstitialListener.onFailedAd();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Downloads and parses the ad list on an io thread. On the main thread it then stores the
		 * list and starts the first adapter. Every exception inside the callable is caught, so
		 * failures arrive as an empty list with isCancelled set rather than through onError.
		 */
		protected void execute(){
			backgroundTask = Single.fromCallable(()-> {

				JSONObject jsonObj;
				List<AdEntry> adList = new ArrayList<>();
				try {
					jsonObj = ConnectionUtil.getJSONFromUrl(_url);
					LogUtil.write_Log("", "AD_URL : " + _url);
					// A null response and a non-ok command both end in the catch below, which
					// marks the task cancelled.
					if (jsonObj == null) {
						throw new Exception("InterstitialTask jsonObj null");
					} else {
						if (!jsonObj.getString("command").equals("ok")) {
							isHouseAd = true;
							throw new Exception("InterstitialTask Not the ok command");
						}
						// Label info parsed from the whole response is kept on the outer instance
						// and passed to the adapter calls as labelInfo.
						mArpmLabel = new ARPMLabel();
						labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

						final JSONObject adsObj = jsonObj.getJSONObject("ads");
						// All entries built from this response share one UUID.
						String uuid = UUID.randomUUID().toString();
						Iterator<?> iterator = adsObj.keys();
						// First pass: finds the areaidx of the entry with order 1, which is then
						// copied into every entry as realzoneid. With several order-1 entries the
						// last one iterated wins; with none, realzoneid stays empty.
						while (iterator.hasNext()) {
							final JSONObject adObj = adsObj.getJSONObject(iterator.next().toString());
							if (adObj.has(InterstitialTask.AREAIDX) && adObj.has(InterstitialTask.ORDER) && adObj.getInt(InterstitialTask.ORDER) == 1) {
								_realzoneid = adObj.getString(InterstitialTask.AREAIDX);
							}
						}

						// Second pass: turns each ad object into an AdEntry. Absent string fields
						// default to empty, and an absent weight or order defaults to 0.
						final Iterator<String> jsonKeys = jsonObj.getJSONObject("ads").keys();
						while (jsonKeys.hasNext()) {
							final JSONObject jsonChild = jsonObj.getJSONObject("ads").getJSONObject(jsonKeys.next());
							final String adcode = jsonChild.has(InterstitialTask.ADCODE) ? jsonChild.getString(InterstitialTask.ADCODE) : "";
							final String pubid =  jsonChild.has(InterstitialTask.PUBID) ? jsonChild.getString(InterstitialTask.PUBID) : "";
							final String passback =  jsonChild.has(InterstitialTask.PASSBACK) ? jsonChild.getString(InterstitialTask.PASSBACK) : "";
							// adid, zoneid and cuid come from the request entry, not from the ad
							// object.
							final String adid = _adid;
							final String adtype = jsonChild.has(InterstitialTask.ADTYPE_2) ? jsonChild.getString(InterstitialTask.ADTYPE_2) : "";
							final String advidx =  jsonChild.has(InterstitialTask.ADVIDX) ? jsonChild.getString(InterstitialTask.ADVIDX) : "";
							final String areaidx =  jsonChild.has(InterstitialTask.AREAIDX) ? jsonChild.getString(InterstitialTask.AREAIDX) : "";
							final String cuid = _cuid;
							final int weight =  jsonChild.has(InterstitialTask.ADWEIGHT) ? jsonChild.getInt(InterstitialTask.ADWEIGHT) : 0;
							final int order = jsonChild.has(InterstitialTask.ORDER) ? jsonChild.getInt(InterstitialTask.ORDER) : 0;
							final String width = jsonChild.has(InterstitialTask.WIDTH) ? jsonChild.getString(InterstitialTask.WIDTH) : "";
							final String height = jsonChild.has(InterstitialTask.HEIGHT) ? jsonChild.getString(InterstitialTask.HEIGHT) : "";
							final String adv_price = jsonChild.has(InterstitialTask.PRICE) ? jsonChild.getString(InterstitialTask.PRICE) : "";

							AdEntry info = new AdEntry("");
							info.setAdid(adid);
							info.setZoneid(_zoneid);
							info.setCuid(cuid);
							info.setUuid(uuid);
							info.setWidth(width);
							info.setHeight(height);
							info.setAdcode(adcode);
							info.setPubid(pubid);
							info.setAdtype(adtype);
							info.setAdvidx(advidx);
							info.setAreaidx(areaidx);
							info.setWeight(weight);
							info.setOrder(order);
							info.setPrice(adv_price);
							info.setRealzoneid(_realzoneid);

							// checkAdapter adds the entry if its adtype belongs to one of its two
							// adapter groups. The switch below covers the two ids that
							// callAdNetwork sends to its first two cases. An adtype in none of
							// these is dropped.
							checkAdapter(mContext, adtype, info, adList, false);

							switch (adtype) {
								case "ce56da00-1a18-11e9-9ed2-02c31b446301":
								case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
									// An entry is kept only when ConsentUtil.checkSupport allows
									// its adtype, and it must then pass the directNo filter. A
									// non-numeric directNo throws into the catch, which cancels
									// the whole task.
									if (ConsentUtil.checkSupport(mContext, adtype)) {
										if (!directNo.equals("")) {
											if (info.getOrder() == Integer.parseInt(directNo)) adList.add(info);
										} else {
											adList.add(info);
										}

										LogUtil.write_Log("", "Basic add List");
									}
									break;
							}
						}

						// A list that is empty after filtering counts as a failure and marks the
						// task for cancel.
						if (adList.size() < 1) {
							LogUtil.write_Log("", "adList null");
							isHouseAd = true;
							throw new Exception("InterstitialTask size 0");
						}

					}

				} catch (Exception ignored){
					// Every caught exception marks the task cancelled. The list is cleared below,
					// so the subscriber only runs cancel.
					isHouseAd = true;
					isCancelled = true;
				}
				if(isCancelled){
					adList.clear();
				}

				if(!adList.isEmpty()){
					// Ascending order sets the waterfall sequence; callAdNetwork takes nFailCount
					// from the chosen entry's position in this list, not from its order value.
					Collections.sort(adList, new AdEntry.CompareOrderAsc());
					for (AdEntry adEntry : adList) {
						LogUtil.write_Log("", "BaseInterstitial log : " + adEntry.toString());
					}
				}

				return adList;
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(adList -> {
						// cancel runs only for failed tasks. Because a cancelled task returns an
						// empty list, the branch below is skipped for it.
						if(isCancelled){
							cancel();
						}
						if(!adList.isEmpty()) {
							try {

								BaseInterstitial.this.adList = adList;
								// AdidTask reset nFailCount to 0 before this task started, so this
								// is the lowest-order entry. callAdNetwork may then move on to the
								// weighted entry.
								adinfo = adList.get(nFailCount);
								removeAllViews();
								String adtype = adinfo.getAdtype();

								callAdNetwork(adtype);
							} catch (Exception e) {
								LogUtil.write_Log("", "InterstitialTask onPostExecute Error");
								e.printStackTrace();
							}
						}

						backgroundTask.dispose();
					},throwable -> {
						LogUtil.write_Log("", "InterstitialTask subscribe onError : " + throwable.toString());
						isCancelled = true;
						isHouseAd = true;
						cancel();
					});
		}
		/**
		 * Same flow as execute, but from JSON supplied through executeDataTask. Entries are
		 * flagged as cross-call, checkAdapter skips its consent and directNo checks for them, and
		 * the adtype routed to _obhobj is accepted as well.
		 */
		protected void executeByData(){

			backgroundTask = Single.fromCallable(()-> {

				List<AdEntry> adList = new ArrayList<>();
				try {
					if (_jsonobj == null) {
						throw new Exception("InterstitialTask jsonObj null");
					} else {
						if (!_jsonobj.getString("command").equals("ok")) {
							isHouseAd = true;
							throw new Exception("InterstitialTask Not the ok command");
						}
						mArpmLabel = new ARPMLabel();
						labelInfo = mArpmLabel.labelInfoParsing(_jsonobj);

						final JSONObject adsObj = _jsonobj.getJSONObject("ads");
						String uuid = UUID.randomUUID().toString();
						Iterator<?> iterator = adsObj.keys();
						while (iterator.hasNext()) {
							final JSONObject adObj = adsObj.getJSONObject(iterator.next().toString());
							if (adObj.has(InterstitialTask.AREAIDX) && adObj.has(InterstitialTask.ORDER) && adObj.getInt(InterstitialTask.ORDER) == 1) {
								_realzoneid = adObj.getString(InterstitialTask.AREAIDX);
							}
							// remember the area of the open bidding object handler entry
							if("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adObj.get(ADTYPE_2))){
								_obareaidx = adObj.getString(AREAIDX);
							}
						}

						final Iterator<String> jsonKeys = adsObj.keys();
						while (jsonKeys.hasNext()) {
							final JSONObject jsonChild = adsObj.getJSONObject(jsonKeys.next());
							final String adcode = jsonChild.has(InterstitialTask.ADCODE) ? jsonChild.getString(InterstitialTask.ADCODE) : "";
							final String pubid =  jsonChild.has(InterstitialTask.PUBID) ? jsonChild.getString(InterstitialTask.PUBID) : "";
							final String passback =  jsonChild.has(InterstitialTask.PASSBACK) ? jsonChild.getString(InterstitialTask.PASSBACK) : "";
							final String adid = _adid;
							final String adtype = jsonChild.has(InterstitialTask.ADTYPE_2) ? jsonChild.getString(InterstitialTask.ADTYPE_2) : "";
							final String advidx =  jsonChild.has(InterstitialTask.ADVIDX) ? jsonChild.getString(InterstitialTask.ADVIDX) : "";
							final String areaidx =  jsonChild.has(InterstitialTask.AREAIDX) ? jsonChild.getString(InterstitialTask.AREAIDX) : "";
							final String cuid = _cuid;
							final int weight =  jsonChild.has(InterstitialTask.ADWEIGHT) ? jsonChild.getInt(InterstitialTask.ADWEIGHT) : 0;
							final int order = jsonChild.has(InterstitialTask.ORDER) ? jsonChild.getInt(InterstitialTask.ORDER) : 0;
							final String width = jsonChild.has(InterstitialTask.WIDTH) ? jsonChild.getString(InterstitialTask.WIDTH) : "";
							final String height = jsonChild.has(InterstitialTask.HEIGHT) ? jsonChild.getString(InterstitialTask.HEIGHT) : "";
							final String adv_price = jsonChild.has(InterstitialTask.PRICE) ? jsonChild.getString(InterstitialTask.PRICE) : "";

							AdEntry info = new AdEntry("");
							info.setAdid(adid);
							info.setZoneid(_zoneid);
							info.setCuid(cuid);
							info.setUuid(uuid);
							info.setWidth(width);
							info.setHeight(height);
							info.setAdcode(adcode);
							info.setPubid(pubid);
							info.setAdtype(adtype);
							info.setAdvidx(advidx);
							info.setAreaidx(areaidx);
							info.setWeight(weight);
							info.setOrder(order);
							info.setPrice(adv_price);
							info.setRealzoneid(_realzoneid);
							info.setCrossCall(true);

							checkAdapter(mContext, adtype, info, adList, true);

							switch (adtype) {
								case "ce56da00-1a18-11e9-9ed2-02c31b446301":
								case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
								case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
									// Unlike execute, these ids are added without a consent check
									// or the directNo filter.
									adList.add(info);
									LogUtil.write_Log("", "Basic add List");
									break;
							}
						}

						if (adList.size() < 1) {
							LogUtil.write_Log("", "adList null");
							throw new Exception("InterstitialTask size 0");
						}

					}

				} catch (Exception ignored){
					isHouseAd = true;
					isCancelled = true;
				}
				if(isCancelled){
					adList.clear();
				}

				if(!adList.isEmpty()){

					// When the response contained an entry for the _obhobj adtype, the list is
					// sorted with CompareFPDesc and rebuilt by AdEntry.processNewAdList. Otherwise
					// it keeps ascending order, as in execute.
					if(!_obareaidx.isEmpty()){
						Collections.sort(adList, new AdEntry.CompareFPDesc());
						adList = AdEntry.processNewAdList(adList);
						LogUtil.write_Log("", "BaseInterstitial processNewAdList : " + adList.size());
					}
					else {
						Collections.sort(adList, new AdEntry.CompareOrderAsc());
					}
					for (AdEntry adEntry : adList) {
						LogUtil.write_Log("", "BaseInterstitial log : " + adEntry.toString());
					}
				}

				return adList;
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(adList -> {
						if(isCancelled){
							cancel();
						}
						if(!adList.isEmpty()) {
							try {
								BaseInterstitial.this.adList = adList;
								// This path does not go through AdidTask, so the counter is reset
								// here before index 0 is picked.
								nFailCount = 0;
								adinfo = adList.get(nFailCount);
								removeAllViews();
								String adtype = adinfo.getAdtype();
								callAdNetwork(adtype);
							} catch (Exception e) {
								LogUtil.write_Log("", "InterstitialTask onPostExecute Error");
								e.printStackTrace();
							}
						}
						backgroundTask.dispose();

					},throwable -> {
						LogUtil.write_Log("", "InterstitialTask subscribe onError : " + throwable.toString());
						isCancelled = true;
						isHouseAd = true;
						cancel();
					});

		}
	}


	/**
	 * Entry point for JSON supplied from outside. It creates a fresh request entry for the zone,
	 * copies adid and cuid from addata, and runs the task without a URL download. loadStatus is
	 * not changed here.
	 */
	public void executeDataTask(ad.helper.openbidding.interstitial.BaseInterstitial obhobj,AdEntry addata, JSONObject jsondata){
		setAdInfo(addata.getZoneid());
		adinfo.setAdid(addata.getAdid());
		adinfo.setCuid(addata.getCuid());
		new InterstitialTask(obhobj,adinfo, jsondata).executeByData();
	}



	public Activity getCurrentActivity() {
		return mActivity;
	}

	/**
	 * Called by every constructor. It collects device info, which later supplies the request
	 * country, and starts ARPMLabel.AdidTask with this instance. Exceptions are only logged, so
	 * info may stay null.
	 */
	protected void initUI() {
		try {
			info = new DeviceInfo(getContext());
			info.getDeviceInfo();

			new ARPMLabel.AdidTask(BaseInterstitial.this).execute();

		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad BaseInterstitial initUI error : " + e.toString());
		}
	}


    /**
     * Validate if an Ad is available to be shown.
     */
	public boolean isLoaded() {
		// True only after loadAd has run; showAd clears it.
		if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) return true;
		else return false;
	}

	/**
	 * Non-direct request. From IDLE it moves to LOADING and starts the advertising-id fetch. When
	 * already LOADED, it only replays onLoadAd through loadAd. While LOADING, a second call does
	 * nothing.
	 */
	public void load() {
		
		try {
			adOpt.setDirect(false);
			if(loadStatus.equals(ADS.LOADSTATUS.IDLE.getName()))
			{
				loadStatus = ADS.LOADSTATUS.LOADING.getName();
				AdidTask mAdidTask = new AdidTask(BaseInterstitial.this);
				mAdidTask.execute();
			} 
			else if(isLoaded()){
				loadAd(); //only while the adapter is loaded
			} 
		} catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial load error : " + e.toString());
		}

	}

    /**
     * Marks the load complete. The TYPE_LOAD log and the status change happen only on the first
     * call of each load, while onLoadAd fires on every call, including replays from load.
     */
    public void loadAd() {
		_FillRate ="";
    	if (!isLoaded()) {
			loadStatus = ADS.LOADSTATUS.LOADED.getName();	//load complete
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(),  ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
		}
		if (InterstitialListener != null) {
			InterstitialListener.onLoadAd();
		}
	}
    
    public void setInterstitialListener(InterstitialListener listener) {
        this.InterstitialListener = listener;
    }
    
	/**
	 * Only forwards the close to the listener; it does not change loadStatus.
	 */
	public void loadClose() {
		if (this.InterstitialListener != null) {			
			this.InterstitialListener.onCloseAd();
		}
	}
	

	/**
	 * Advances the waterfall: it logs the failed entry with the given log type, then tries the
	 * next list entry if one remains. Example with three entries: weighting picked index 1, its
	 * failure moves to index 2, and a second failure makes nFailCount 3. That equals the list
	 * size, so the load ends as no-fill, status returns to IDLE, onFailedAd fires and the counter
	 * resets to 0.
	 */
	public void loadFailed(String logType) {
		++this.nFailCount;
		// Clears any view an earlier adapter attached before the next adapter starts.
		removeAllViews();
		
		//Send failed status to server
		LogUtil.write_Log("bidmad", adinfo.toString());
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(),  logType, adinfo);
		
		
		if (nFailCount < adList.size()) {
    		this.adinfo = adList.get(nFailCount);
    		String adtype = adinfo.getAdtype();

    		// nFailCount is now at least 1, so callAdNetwork skips weighting and sends a TYPE_REQ
    		// log before calling the adapter.
    		callAdNetwork(adtype);
    	} else {
			loadStatus = ADS.LOADSTATUS.IDLE.getName();
			//Send no fill status to server if all mediation fails
    		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(),  ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

			if (InterstitialListener != null) {
				InterstitialListener.onFailedAd();
			}
			
			//Reset failure counter
    		nFailCount = 0;
    		return;
    	}		
	}

	/**
	 * Receives an adapter outcome. A status equal to the TYPE_LOAD name completes the load; any
	 * other status becomes the log type for the failure and triggers the next attempt.
	 */
	public void processCallResult(String status, AdEntry info) {
		if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(status)) {
			loadAd();
		} else {
			//If failed try next ad unit
			loadFailed(status);
		}
	}	
    /**
     * BidMad Setting Start
     */
    private void callAdNetwork(String _adtype) {    	
		if (nFailCount < 1) {	//First call is forwarded to AdWeight before issuing request, succeeding calls are immediately sent as log

			// The returned entry replaces adinfo. A null result ends the waterfall in the else
			// branch below.
			AdEntry weightEntry = new AdWeight(mActivity, adList, ADS.ADTYPE.TYPE_INTERSTITIAL.getName()).applyWeight(adinfo, 0);
			LogUtil.write_Log("AdWeight","getOrder : " + adinfo.getOrder());
			if (weightEntry != null) {
				adinfo = weightEntry;
				LogUtil.write_Log("AdWeight","weightEntry getOrder : " + adinfo.getOrder());

				// The adapter is chosen from the weighted entry's adtype, not from the one passed
				// in.
				_adtype = adinfo.getAdtype();
				// Aligns the fail counter with the chosen entry's position, so a later failure
				// continues with the entry after it.
				nFailCount = adList.indexOf(adinfo);	//Pump up the fail count according to ad number
			} else {
				// Example with three entries: nFailCount becomes 2, and loadFailed raises it to 3,
				// equal to the list size, so the no-fill path runs at once.
				nFailCount = adList.size() - 1;
				adinfo = adList.get(nFailCount);
				//No weighted entry: report failure for the last ad unit
				loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
				return;
			}
		} else {
			//Send request status to server
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(),  ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
		}

		// each adtype id selects an ad network adapter
    	switch (_adtype) {
    		case "ce56da00-1a18-11e9-9ed2-02c31b446301" :
    		{
				// Each case creates a fresh adapter in its field, replacing the one from an
				// earlier attempt. show later calls the field that matches nSuccesCode.
				AdNetworkGoogleAdMob = new InterstitialGoogleAdMob();
				AdNetworkGoogleAdMob.loadInterstitial(BaseInterstitial.this, adinfo, adOpt, labelInfo);
				break;
    		}
			case "41350b05-4415-44b2-8e17-b5fe52d1bd6e" :
			{
				AdNetworkGoogleAdManager = new InterstitialGoogleAdManager();
				AdNetworkGoogleAdManager.loadInterstitial(BaseInterstitial.this, adinfo, adOpt, labelInfo);
				break;
			}
    		case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63" :
    		{
				AdNetworkCauly = new CaulyInterstitialAdapter();
				AdNetworkCauly.load(BaseInterstitial.this, adinfo, adOpt, labelInfo);
				break;
    		}
    		case "2d4833cf-330b-11e8-bbc3-02c31b446301" :
    		{
				AdNetworkAdop = new AdopInterstitialLoader();
				AdNetworkAdop.load(BaseInterstitial.this, adinfo, adOpt, labelInfo);
				break;
    		}
    		case "c7923801-a94e-11ea-8e02-021baddf8c08" :
    		{
				AdNetworkAdpie = new AdpieInterstitialAdapter();
				AdNetworkAdpie.load(BaseInterstitial.this, adinfo, adOpt, labelInfo);
				break;
    		}
    		case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
    		{
				AdNetworkPangle = new PangleInterstitial();
				AdNetworkPangle.loadInterstitial(BaseInterstitial.this, adinfo, adOpt, labelInfo);
    			break;
    		}
    		case "b0745bea-6069-11eb-8e02-021baddf8c08" :
    		{
				AdNetworkFyber = new FyberInterstitial();
				AdNetworkFyber.loadInterstitial(BaseInterstitial.this, adinfo, adOpt, labelInfo);
    			break;
    		}
			case "6c470ac8-6069-11eb-8e02-021baddf8c08" :
			{
				AdNetworkTapjoy = new TapjoyInterstitial();
				AdNetworkTapjoy.loadInterstitial(BaseInterstitial.this, adinfo, adOpt, labelInfo);
				break;
			}
    		case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
    		{
    			AdNetworkAdColony = new AdColonyAdapter();
    			AdNetworkAdColony.loadInterstitial(BaseInterstitial.this, adinfo, adOpt, labelInfo);
    			break;
    		}
    		case "2e88609b-d916-11e9-9e1d-02c31b446301":
    		{
    			AdNetworkUnity = new UnityInterstitial();
    			AdNetworkUnity.load(BaseInterstitial.this, adinfo, adOpt, labelInfo);
    			break;
    		}
    		case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
    		{
    			AdNetworkApplovin = new AppLovinAdapter();
    			AdNetworkApplovin.loadAd(BaseInterstitial.this, adinfo, adOpt, labelInfo);
    			break;
    		}
    		case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
    		{
    			AdNetworkInMobi = new InMobiAdapter();
    			AdNetworkInMobi.loadAd(BaseInterstitial.this, adinfo, adOpt, labelInfo);
    			break;
    		}
    		case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
    		{
    			AdNetworkIronSource = new IronSourceAdapter();
    			AdNetworkIronSource.loadAd(BaseInterstitial.this, adinfo, adOpt, labelInfo);
    			break;
    		}
    		case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
    		{
    			AdNetworkVungle = new VungleInterstitial();
    			AdNetworkVungle.load(BaseInterstitial.this, adinfo, adOpt, labelInfo);
    			break;
    		}
			// _obhobj is set only through executeDataTask, and execute never adds this adtype.
			case "e2678be7-2fbf-11ec-8e02-021baddf8c08": {
				_obhobj.callOBHAd(adinfo);
				break;
			}
    		// An unknown adtype ends the load without trying later entries: it sends a TYPE_FAIL
    		// log, sets IDLE and calls onFailedAd.
    		default:
    		{
				ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(),  ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
				
				loadStatus = ADS.LOADSTATUS.IDLE.getName();
				
				if (InterstitialListener != null){
					InterstitialListener.onFailedAd();
				}
        		break;
    		}
    	}
    }
    
    /**
     * These private setters write into adinfo, so their values are lost when setAdInfo creates a
     * new entry.
     */
    private void setKeyword(String keyword) {
    	adinfo.setKeyword(keyword);
    }
    
    private void setAge(int age) {
    	adinfo.setAge(age);
    }
        
    private void setGender(String gender) {
    	adinfo.setGender(gender);
    }

    /**
     * Requires setAdInfo to have run first. A later setAdInfo or executeDataTask replaces adinfo
     * and drops this value.
     */
    public void setCUID(String cuid) {
		adinfo.setCuid(cuid);
	}

	/**
	 * adOpt is created once and passed to the adapter calls, so options set here persist across
	 * loads.
	 */
	public void setMute(boolean mute) {
		adOpt.setMute(mute);
	}

	public void setChildDirected(boolean isChildDirected) {
		adOpt.setChildDirected(isChildDirected);
	}

	/**
	 * Clears the loaded state and the success code before reporting the show, so isLoaded becomes
	 * false and the next load starts from IDLE.
	 */
	public void showAd() {
		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		nSuccesCode = "-1";

		//Send show status to server
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(),  ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

		if (InterstitialListener != null){
			InterstitialListener.onShowAd();
		}
	}

	/**
	 * Same state handling as load, except that it sets adOpt direct to true.
	 */
	@Deprecated
	public void start() {

		try {
			adOpt.setDirect(true);
			if(loadStatus.equals(ADS.LOADSTATUS.IDLE.getName()))
			{
				loadStatus = ADS.LOADSTATUS.LOADING.getName();
				AdidTask mAdidTask = new AdidTask(BaseInterstitial.this);
				mAdidTask.execute();
			} 
			else if(isLoaded()){
				loadAd(); //only while the adapter is loaded
			} 
		} catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial start error : " + e.toString());
		}
	}

	/**
	 * Shows the ad through the adapter recorded in nSuccesCode. The value "-1", or any id that
	 * matches no case, shows nothing. Unlike showAd, this does not change loadStatus.
	 */
	public void show() {
		_FillRate ="";

		switch (nSuccesCode) {

			case "ce56da00-1a18-11e9-9ed2-02c31b446301" :
			{
				AdNetworkGoogleAdMob.Show();
				break;
			}
			case "41350b05-4415-44b2-8e17-b5fe52d1bd6e" :
			{
				AdNetworkGoogleAdManager.Show();
				break;
			}
			case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63" :
			{
				AdNetworkCauly.show();
				break;
			}
			case "2d4833cf-330b-11e8-bbc3-02c31b446301" :
			{
				AdNetworkAdop.showAd();
				break;
			}
			case "c7923801-a94e-11ea-8e02-021baddf8c08" :
			{
				AdNetworkAdpie.show();
				break;
			}
			case "b0745bea-6069-11eb-8e02-021baddf8c08":
			{
				AdNetworkFyber.show();
				break;
			}
			case "6c470ac8-6069-11eb-8e02-021baddf8c08":
			{
				AdNetworkTapjoy.show();
				break;
			}
			case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
			{
				AdNetworkPangle.show();
				break;
			}
			case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
			{
				AdNetworkAdColony.show();
				break;
			}
			case "2e88609b-d916-11e9-9e1d-02c31b446301":
			{
				AdNetworkUnity.show();
				break;
			}
			case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
			{
				AdNetworkApplovin.show();
				break;
			}
			case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
			{
				AdNetworkInMobi.show();
				break;
			}
			case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
			{
				AdNetworkIronSource.show();
				break;
			}
			case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
			{
				AdNetworkVungle.show();
				break;
			}
			case "e2678be7-2fbf-11ec-8e02-021baddf8c08": {
				_obhobj.show();
				break;
			}
		}
	}

    /**
     * BidMad adapter Check
     */
    private void checkAdapter(Context context, String adtype, AdEntry info, List<AdEntry> list, boolean isCrossCall) {

    	// Constructing FcNetworkConnect checks that this adapter group can be loaded. If it throws
    	// NoClassDefFoundError, the catch below skips adding any of the group's ids.
    	try {
    		new FcNetworkConnect();
    		LogUtil.write_Log("", "Attach : " + "FCNetworkConnect");
    		// For normal requests an entry needs consent support and must pass the directNo
    		// filter. Cross-call entries are added without either check.
    		if (!isCrossCall) {
				switch (adtype) {
					case "2e88609b-d916-11e9-9e1d-02c31b446301":
					case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
					case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
					case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
					case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
					case "defa83bc-d2e0-11ea-8e02-021baddf8c08":

						if (ConsentUtil.checkSupport(context, adtype)) {
							// A non-numeric directNo throws NumberFormatException here. The catch
							// below handles it, so the entry is simply not added.
							if (!directNo.equals("")) {
								if (info.getOrder() == Integer.parseInt(directNo)) list.add(info);
							} else {
								list.add(info);
							}
							LogUtil.write_Log("", "FcAdapter add List");
						}
						break;
				}
			} else {
				switch (adtype) {
					case "2e88609b-d916-11e9-9e1d-02c31b446301":
					case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
					case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
					case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
					case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
					case "defa83bc-d2e0-11ea-8e02-021baddf8c08":

						list.add(info);
						LogUtil.write_Log("", "FcAdapter add List");
						break;
				}

			}
		} catch (Exception e) {
    		e.getMessage();
    		LogUtil.write_Log("", "Dettach FcAdapter");
		} catch (NoClassDefFoundError e) {
			e.getMessage();
			LogUtil.write_Log("", "Dettach FcAdapter NoClassDefFoundError!");
		}

    	// The second group is probed the same way through AdapterVersion. The two groups are
    	// checked independently, so one group that cannot be loaded does not drop the other
    	// group's entries.
    	try {
    		new AdapterVersion();
    		LogUtil.write_Log("", "Attach : " + "FNCNetworkConnect");
			if (!isCrossCall) {
				switch (adtype) {
					case "b0745bea-6069-11eb-8e02-021baddf8c08":
					case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
					case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
					case "c7923801-a94e-11ea-8e02-021baddf8c08":
					case "2d4833cf-330b-11e8-bbc3-02c31b446301":
					case "6c470ac8-6069-11eb-8e02-021baddf8c08":

						if (ConsentUtil.checkSupport(context, adtype)) {
							LogUtil.write_Log("", "FncAdapter add List");
							if (!directNo.equals("")) {
								if (info.getOrder() == Integer.parseInt(directNo)) list.add(info);
							} else {
								list.add(info);
							}
						}
						break;
				}
			} else {
				switch (adtype) {
					case "b0745bea-6069-11eb-8e02-021baddf8c08":
					case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
					case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
					case "c7923801-a94e-11ea-8e02-021baddf8c08":
					case "2d4833cf-330b-11e8-bbc3-02c31b446301":
					case "6c470ac8-6069-11eb-8e02-021baddf8c08":
							list.add(info);
							LogUtil.write_Log("", "FncAdapter add List");
							break;
				}


			}

		} catch (Exception e) {
    		e.getMessage();
        	LogUtil.write_Log("", "Dettach FncAdapter");
		} catch (NoClassDefFoundError e) {
			e.getMessage();
			LogUtil.write_Log("", "Dettach FncAdapter NoClassDefFoundError");
		}
    }
	/**
	 * Starts a new request entry for the zone, replacing adinfo together with any values set on
	 * it, and reads the directNo filter from the new entry. It must be called before load and
	 * before the setters.
	 */
	public void setAdInfo(String zoneid) {
		adinfo = new AdEntry(zoneid);
		directNo = adinfo.getDirectNo();
	}

}
