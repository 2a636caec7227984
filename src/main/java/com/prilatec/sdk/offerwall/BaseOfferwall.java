/*
 * Loads and shows an offerwall ad through a network adapter picked from a server response, and
 * passes currency balance and spend results on to listeners. The constructor and load() each start
 * an AdidTask, which reads the advertising ID, builds the request URL and runs an OfferwallTask.
 * That task fetches a JSON ad list off the main thread, keeps only supported and consented
 * entries, and sorts them by order. Back on the main thread it either initialises the network SDK
 * or calls the adapter for the first entry. loadStatus gates load(), nFailCount walks adList on
 * failures, and the static isSDKInit is shared by every instance.
 */
package com.prilatec.sdk.offerwall;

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

import ad.bidmad.adapter.AdapterVersion;
import ad.mediation.adapter.core.offerwall.OfferwallNetworkAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaseOfferwall extends BaseAdLayout {
	
	// Tapjoy Adapter
	private OfferwallNetworkAdapter AdNetworkTapjoy = null;
	/**
	 * Options handed to the adapter on each load; load() clears the direct flag every call, and
	 * setChildDirected writes into the same object.
	 */
	protected AdOption adOpt = new AdOption();
	
	private Activity mActivity;
	private DeviceInfo info;
	private OfferwallTask mOfferwallTask;
	protected String directNo;
	private OfferwallAdListener offerwallAdListener = null;
	private OfferwallCurrencyListener offerwallCurrencyListener = null;
	private OfferwallInitListener offerwallInitListener = null;
	/**
	 * Index into adList of the entry being tried; AdidTask resets it to 0 before each fetch, and
	 * loadFailed resets it once the list is used up.
	 */
	private int nFailCount = 0;
	protected List<AdEntry> adList;
	/**
	 * Adtype string that show() switches on; AdidTask resets it to "-1", and while it holds that
	 * value show() calls nothing.
	 */
	public String nSuccesCode = "-1";
	/**
	 * Holds the name strings of ADS.LOADSTATUS and is compared with equals: load() moves IDLE to
	 * LOADING, loadAd() sets LOADED, and showing or any failure path sets IDLE again.
	 */
	private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
	private static boolean isSDKInit = false;
	/** Set when the fetch made by load() had to wait for the network SDK; initSDKSuccess then loads. */
	private boolean pendingLoad = false;
	protected ARPMEntry labelInfo;
	protected ARPMLabel mArpmLabel;
	protected AdEntry adinfo;

	public BaseOfferwall(final Activity activity, String unitId, OfferwallInitListener listener) {
		// The layout is built on the application context, while the Activity itself is kept for
		// getCurrentActivity. initUI runs first so that info exists when AdidTask's callback reads
		// info.getCountry() for the URL.
		super(activity.getApplicationContext());

		mActivity = activity;
		adinfo = new AdEntry(unitId);
		this.offerwallInitListener = listener;
		initUI();
		// loadStatus is still IDLE here, so this AdidTask captures forLoad false; its fetch can
		// initialise the SDK but never starts a load.
		initOfferwallSDK();
		
	}

    public Activity getCurrentActivity() {
        return mActivity;
    }

	/**
	 * The flag is static, so this is true once any instance's network SDK has reported success.
	 */
	public boolean isSDKInit() {
		return isSDKInit;
	}

	/**
	 * The result comes back asynchronously through onGetCurrencyBalanceSuccess or
	 * onGetCurrencyBalanceFail.
	 */
	public void getCurrencyBalance() {
		OfferwallNetworkAdapter.getCurrencyBalance(BaseOfferwall.this);
	}

    /**
     * A load that was waiting returns to IDLE and reports onFailedAd before the init listener
     * hears onInitFail, so a caller reacting to either can call load() again.
     */
    public void initSDKFail(String resultMsg) {
        pendingLoad = false;
        if (loadStatus.equals(ADS.LOADSTATUS.LOADING.getName())) {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            if (offerwallAdListener != null) {
                offerwallAdListener.onFailedAd();
            }
        }
        if (offerwallInitListener != null) {
            offerwallInitListener.onInitFail(resultMsg);
        }
    }

	/**
	 * The static flag is set before the listener runs, so a load() made from onInitSuccess goes
	 * straight to the network once its fetch completes.
	 */
	public void initSDKSuccess() {
		isSDKInit = true;
		// Only the load whose own fetch waited for the SDK starts here; the constructor's fetch
		// never loads, and a load fetched after this goes to the network by itself.
		boolean startLoad = pendingLoad && loadStatus.equals(ADS.LOADSTATUS.LOADING.getName());
		pendingLoad = false;
		if (offerwallInitListener != null) {
			offerwallInitListener.onInitSuccess();
		}
		if (startLoad) {
			// Clears old child views before the adapter loads, the same as the direct path in
			// OfferwallTask's subscriber.
			removeAllViews();
			callAdNetwork(adinfo.getAdtype());
		}
	}

	private void initOfferwallSDK() {
		new AdidTask(this).execute();
	}

	protected void initNetworkSDK() {
		OfferwallNetworkAdapter.initNetwork(BaseOfferwall.this, adinfo);
	}

	protected void initUI() {
		try {
			info = new DeviceInfo(getContext());
			info.getDeviceInfo();
			new ARPMLabel.AdidTask(this).execute();
		} catch (Exception e) {
			LogUtil.write_Log("","Bidmad BaseInterstitial initUI error : " + e.toString());
		}
		
	}

	public boolean isLoaded() {
		if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Example: from IDLE it moves to LOADING and starts an AdidTask with forLoad true. When the
	 * state is already LOADED, loadAd() re-reports the ad without fetching. While the state is
	 * LOADING the call does nothing.
	 */
	public void load() {

		try {
			adOpt.setDirect(false);

			if(loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
				loadStatus = ADS.LOADSTATUS.LOADING.getName();
				new AdidTask(this).execute();

			} else if(isLoaded()) {
				loadAd();
			}
		} catch (Exception e) {
			LogUtil.write_Log("","Bidmad BaseInterstitial load error : " + e.toString());
		}

	}

	/**
	 * One server fetch. isHouseAd and isCancelled are written on the io thread and read by the
	 * subscriber on the main thread.
	 */
	private class OfferwallTask {

		/**
		 * Keys read from each entry of the response's "ads" object.
		 */
		static final String ADTYPE = "adtype";
		static final String ADCODE = "adcode";
		static final String ADUNITID = "ad_unit_id";
		static final String PUBID = "pubid";
		static final String PASSBACK = "passback";
		static final String ADVIDX = "advidx";
		static final String AREAIDX = "areaidx";
		static final String ADWEIGHT = "adweight";
		static final String ORDER = "order";
		static final String WIDTH = "width";
		static final String HEIGHT = "height";
		static final String PRICE = "adv_price";


		private String _url;
		private boolean isHouseAd = false;
		private boolean isCancelled = false;
		private Context mContext = getContext();
		/** True for the fetch started by load(), false for the constructor's. */
		boolean forLoad = false;
		private String _zoneid = "";
		private String _realzoneid = "";
		private String _adid = "";
		private String _cuid = "";
		Disposable backgroundTask;

		/**
		 * The zone, ad id and cuid are read from the entry once, here, so later setCUID calls only
		 * reach the next fetch.
		 */
		public OfferwallTask(String url, AdEntry entry) {

			_url = url;
			_zoneid = entry.getZoneid();
			_adid = entry.getAdid();
			_cuid = entry.getCuid();

		}
		
		private void cancel() {

			// Only failures that flagged isHouseAd report anything; before the SDK is up the init
			// listener gets the failure (and a pending load fails with it), afterwards the ad
			// listener does and loading can start again from IDLE.
			if (isHouseAd) {
				try {
					LogUtil.write_Log("", "OfferwallTask onCancelled");

					if (!isSDKInit) {
						initSDKFail("Bidmad Server Connect Fail");
					} else {

					
						ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
						loadStatus = ADS.LOADSTATUS.IDLE.getName();
						if (offerwallAdListener != null) {
							offerwallAdListener.onFailedAd();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}

		protected void execute() {

			backgroundTask = Single.fromCallable(() -> {

				List<AdEntry> list = new ArrayList<>();
				try {

					// The response must be non-null and have command "ok"; each other case flags
					// isHouseAd and throws into the outer catch.
					JSONObject jsonObj = ConnectionUtil.getJSONFromUrl(_url);

					LogUtil.write_Log("", "AD_URL : " + _url);
					
					if (jsonObj != null) {
						
						if (jsonObj.getString("command").equals("ok")) {

							mArpmLabel = new ARPMLabel();
							labelInfo = mArpmLabel.labelInfoParsing(jsonObj);
							
							JSONObject adsObj = jsonObj.getJSONObject("ads");
							// One uuid is shared by every entry built from this response.
							String uuid = UUID.randomUUID().toString();
							Iterator<?> AdIterator = adsObj.keys();

							// First pass: _realzoneid becomes the areaidx of an entry whose order
							// is 1. If several match, the last one iterated wins; if none match,
							// it stays "". The second pass stamps it on every entry.
							while (AdIterator.hasNext()) {

								JSONObject adsInfo = (JSONObject) adsObj.getJSONObject((String) AdIterator.next());

								if (adsInfo.has(AREAIDX)) {
									if (adsInfo.has(ORDER)) {
										if (adsInfo.getInt(ORDER) == 1) {
											_realzoneid = adsInfo.getString(AREAIDX);
										}
									}
								}
							}

							Iterator<?> ad_it = adsObj.keys();

							while (ad_it.hasNext()) {

								JSONObject adInfo = (JSONObject) adsObj.getJSONObject((String) ad_it.next());
		
								// Missing keys default to "" (order to 0), so a partial entry is
								// still built and then filtered by adtype.
								String adcode = adInfo.has(ADCODE) ? adInfo.getString(ADCODE) : "";
								String pubid = adInfo.has(PUBID) ? adInfo.getString(PUBID) : "";
								String passback = adInfo.has(PASSBACK) ? adInfo.getString(PASSBACK) : "";
								String adtype = adInfo.has(ADTYPE) ? adInfo.getString(ADTYPE) : "";
								String advidx = adInfo.has(ADVIDX) ? adInfo.getString(ADVIDX) : "";
								String areaidx = adInfo.has(AREAIDX) ? adInfo.getString(AREAIDX) : "";
								String adweight = adInfo.has(ADWEIGHT) ? adInfo.getString(ADWEIGHT) : "";
								int order = adInfo.has(ORDER) ? adInfo.getInt(ORDER) : 0;
								String width = adInfo.has(WIDTH) ? adInfo.getString(WIDTH) : "";
								String height = adInfo.has(HEIGHT) ? adInfo.getString(HEIGHT) : "";
								String Price = adInfo.has(PRICE) ? adInfo.getString(PRICE) : "";

								AdEntry tempEntry = new AdEntry("");

								tempEntry.setAdid(_adid);
								tempEntry.setZoneid(_zoneid);
								tempEntry.setUuid(uuid);
								tempEntry.setCuid(_cuid);
								tempEntry.setWidth(width);
								tempEntry.setHeight(height);
								tempEntry.setAdcode(adcode);
								tempEntry.setPubid(pubid);
								tempEntry.setAdtype(adtype);
								tempEntry.setAdvidx(advidx);
								tempEntry.setAreaidx(areaidx);
								tempEntry.setOrder(order);
								tempEntry.setPrice(Price);

								tempEntry.setRealzoneid(_realzoneid);

								try {
									// instantiating the adapter class detects whether the adapter module is present
									AdapterVersion mAdapterVersion = new AdapterVersion();
									LogUtil.write_Log("","Attach : " + "FNCNetworkConnect");
									// Only entries with this adtype that ConsentUtil.checkSupport
									// accepts enter the list; other adtypes are dropped without a
									// log line.
									switch (adtype) {

										case "6c470ac8-6069-11eb-8e02-021baddf8c08":
											if (ConsentUtil.checkSupport(mContext,adtype)) {
												LogUtil.write_Log("", adtype + " add List");
												list.add(tempEntry);
											}
											break;
									}
								} catch (Exception e) {
									LogUtil.write_Log("","Dettach FncAdapter : [" + e.getMessage() + "]");
								} catch (NoClassDefFoundError e) {
									LogUtil.write_Log("","Dettach FncAdapter NoClassDefFoundError!");
								}
							}

							// An empty list counts as a failure: the throw is caught below, which
							// marks the task cancelled.
							if (list.size() < 1) {
								LogUtil.write_Log("", "adList null");
								isHouseAd = true;
								throw new Exception("OfferwallTask size 0");
							}
						} else {
							isHouseAd = true;
							throw new Exception("OfferwallTask Not the ok command");
						}
					} else {
						isHouseAd = true;
						throw new Exception("OfferwallTask jsonObj null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					isHouseAd = true;
					isCancelled = true;
				}

				// A failed run returns an empty list, even if entries were added before the error.
				if(isCancelled) {
					list.clear();
				}

				if(!list.isEmpty()) {
					Collections.sort(list, new AdEntry.CompareOrderAsc()); // ad order index asc

					Iterator<AdEntry> adIterator = list.iterator();
					while (adIterator.hasNext()) {
						LogUtil.write_Log("", "BaseOfferwall log : " + adIterator.next().toString());
					}
				}
				return list;
			}).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(adList -> {

						try {

							if (isCancelled) {
								cancel();
							} else {

								BaseOfferwall.this.adList = adList;

								// nFailCount was reset to 0 by AdidTask, so this takes the
								// lowest-order entry. Example: orders 3, 1, 2 sort to 1, 2, 3, and
								// the entry with order 1 is tried first.
								adinfo = BaseOfferwall.this.adList.get(nFailCount);
								// Before the network SDK is up a fetch only initialises it; a fetch
								// made by load() then loads from initSDKSuccess. Once isSDKInit is
								// true, later fetches go straight to the network.
								if (!isSDKInit) {
									if (forLoad) pendingLoad = true;
									initNetworkSDK();
								} else {
									removeAllViews();
									String adtype = adinfo.getAdtype();
									callAdNetwork(adtype);
								}
							}
						} catch (Exception e) {
							LogUtil.write_Log("","BaseOfferWall onPostExecute Error");
							e.printStackTrace();
						}

						backgroundTask.dispose();
					}, throwable -> {
						LogUtil.write_Log("", "BaseOfferWall subscribe onError : " + throwable.toString());

						isCancelled = true;
						isHouseAd = true;
						cancel();
					});
		}
	}
	
	/**
	 * Only the first call moves to LOADED and sends the load log, but onLoadAd fires on every
	 * call; this is how load() re-reports an ad that is already loaded.
	 */
	public void loadAd() {
		if(!isLoaded()) {
			loadStatus = ADS.LOADSTATUS.LOADED.getName();
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
		}
		
		if(offerwallAdListener != null) {
			offerwallAdListener.onLoadAd();
		}
	}

	/**
	 * Falls through the sorted list one entry at a time. Example: with 3 entries, failures at
	 * index 0 and 1 try entries 1 and 2. A third failure makes nFailCount 3, equal to the size, so
	 * the state goes to IDLE, a no-show log is sent, onFailedAd fires and the count returns to 0.
	 */
	public void loadFailed(String failName) {
		
		nFailCount++;
        removeAllViews();

		// Sent before adinfo moves on, so the failure log names the entry that failed.
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), failName, adinfo);
		if (nFailCount < adList.size()) {
			adinfo = adList.get(nFailCount);
			callAdNetwork(adinfo.getAdtype());
		} else {
			loadStatus = ADS.LOADSTATUS.IDLE.getName();
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
			if (offerwallAdListener != null) {
				offerwallAdListener.onFailedAd();
			}
			nFailCount = 0;
		}
	}

	public void loadClose() {
		if (offerwallAdListener != null) {
			LogUtil.write_Log("", "Bidmad offerwallAdListener : close");
			offerwallAdListener.onCloseAd();
		}
	}
	
	public void setChildDirected(boolean childDirected)
	{
		this.adOpt.setChildDirected(childDirected);
	}
	
	/**
	 * Takes effect for the next fetch, because OfferwallTask copies the cuid from adinfo when it
	 * is built.
	 */
	public void setCUID(String CUID) {
		adinfo.setCuid(CUID);
	}
	
	public void setOfferwallAdListener(OfferwallAdListener listener) {
		this.offerwallAdListener = listener;
	}

	public void setOfferwallCurrencyListener(OfferwallCurrencyListener listener) {
		this.offerwallCurrencyListener = listener;
	}
	
	public void show() {
		// Dispatches on the stored adtype; only the one listed adtype reaches the adapter's
		// show().
		switch(nSuccesCode) {
		
			case "6c470ac8-6069-11eb-8e02-021baddf8c08":
				AdNetworkTapjoy.show();
				break;
			
		}

	}
	
	public void showAd() {
		// Returning to IDLE means the next load() fetches a fresh list instead of re-reporting
		// this ad.
		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

		if (offerwallAdListener != null) {
			offerwallAdListener .onShowAd();
		}
	}

	public void spendCurrency(int spend) {
		// Results arrive through onSpendCurrencySuccess or onSpendCurrencyFail.
		OfferwallNetworkAdapter.spendCurrency(BaseOfferwall.this, spend);
	}

    public void onGetCurrencyBalanceFail(String resultMsg) {
        // Each currency callback is dropped without a log line when no currency listener is set.
        if (offerwallCurrencyListener != null) {
			LogUtil.write_Log("", "Bidmad onGetCurrencyBalanceFail");
			offerwallCurrencyListener.onGetCurrencyBalanceFail(resultMsg);
        }
    }

    public void onGetCurrencyBalanceSuccess(String currencyName, int balance) {
        if (offerwallCurrencyListener != null) {
			LogUtil.write_Log("", "Bidmad onGetCurrencyBalanceSuccess");
			offerwallCurrencyListener.onGetCurrencyBalanceSuccess(currencyName, balance);
        }
    }

    public void onSpendCurrencyFail(String resultMsg) {
        if (offerwallCurrencyListener != null) {
			LogUtil.write_Log("", "Bidmad onSpendCurrencyFail");
			offerwallCurrencyListener.onSpendCurrencyFail(resultMsg);
        }
    }

    public void onSpendCurrencySuccess(String currencyName, int spentCurrency) {
        if (offerwallCurrencyListener != null) {
			LogUtil.write_Log("", "Bidmad onSpendCurrencySuccess");
			offerwallCurrencyListener.onSpendCurrencySuccess(currencyName, spentCurrency);
        }
    }

	/**
	 * Callers pass adinfo's adtype. A request log is sent first. An unknown adtype fails the load
	 * at once (fail log, IDLE, onFailedAd) without moving to the next entry.
	 */
	private void callAdNetwork(String adid) {

		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);

		switch (adid) {

			case "6c470ac8-6069-11eb-8e02-021baddf8c08": {
				// A new adapter instance is made on every call and kept in the field that show()
				// uses.
				AdNetworkTapjoy = new OfferwallNetworkAdapter();
				AdNetworkTapjoy.load(this, adinfo, adOpt, labelInfo);
				break;
			}
			default: {
				ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
				loadStatus = ADS.LOADSTATUS.IDLE.getName();
				if (offerwallAdListener != null) {
					offerwallAdListener.onFailedAd();
				}
				break;
			}
		}
	}

	/*
	 * AD ID 초기화하는 타스크
	 */
	private class AdidTask {
		Disposable backgroundTask;
		final Object layout;
		// load() moves to LOADING before it starts its task; the constructor's task starts at IDLE.
		final boolean forLoad = loadStatus.equals(ADS.LOADSTATUS.LOADING.getName());
		public AdidTask(Object layout) {
			this.layout = layout;
		}

		protected void execute() {
			// The ADID is read on the io thread. If the lookup fails, the fetch still goes ahead
			// with an empty ADID.
			backgroundTask = Single.fromCallable(() -> {
				String Adid = "";
				try {
					Adid = Common.getADID(getContext());
				} catch (Exception e) {
					LogUtil.write_Log("","ARPMLabel Adid Check Fail : " + e.getMessage());
				}

				return Adid;
			}).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(adid -> {

						adinfo.setAdid(adid);

						// Reset before each fetch so the fallback starts at the first entry and
						// show() holds no code from an earlier load.
						nFailCount = 0;
						nSuccesCode = "-1";

						mOfferwallTask = new OfferwallTask(ConnectionUtil.makeUrl(
								adinfo, info.getCountry().toUpperCase()),
								adinfo);
						// Passes the flag on, so the subscriber knows whether to set pendingLoad
						// when the SDK still needs initialising.
						mOfferwallTask.forLoad = forLoad;

						mOfferwallTask.execute();
						backgroundTask.dispose();
					}, throwable -> {
						// On error only a log line is written and no OfferwallTask starts.
						LogUtil.write_Log("", "AdidLogApiTask subscribe onError : " + throwable.toString());
					});
		}
	}
}
