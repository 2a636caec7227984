/*
 * Runs a reward-ad waterfall: load parses the "ads" object of the given JSON on an io thread into
 * AdEntry items, keeps only listed adtypes whose adapter classes are present, sorts them, and on
 * the main thread passes the first pick to callAdNetwork, which creates the matching adapter and
 * starts its load. The nested WaterfallRewardListener is installed on the BaseReward as its bridge
 * listener; it forwards events to the app's RewardListener and, on each failure, moves nFailCount
 * to the next entry in adList until the list runs out. show dispatches to the adapter selected by
 * mReward.nSuccesCode, and onResume and onPause forward lifecycle calls to some of the created
 * adapters. load has to run before show, because an adapter field is set only once callAdNetwork
 * has created it.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;
import android.content.Context;

import com.prilatec.adapter.tapjoy.reward.AtomRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.GomRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.InneractiveRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.AdopRewardAdapter;
import com.prilatec.adapter.tapjoy.reward.PangleRewardAdapter2;
import com.prilatec.adapter.tapjoy.reward.TapjoyRewardAd;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.defined.ADS.ADTYPE;
import com.prilatec.sdk.defined.ADS.LOADSTATUS;
import com.prilatec.sdk.defined.ADS.LOGTYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import app.adapter.FcNetworkConnect;
import app.ads.reward.AdColonyReward;
import app.ads.reward.AppLovinRewardAd;
import app.ads.reward.InMobiRewardAd;
import app.ads.reward.IronSourceRewardAdapter;
import app.ads.reward.UnityRewardAdapter;
import app.ads.reward.VungleRewardAdapter;
import ad.bidmad.adapter.AdapterVersion;

import static com.prilatec.sdk.LogUtil.write_Log;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WaterFallReward {
	private Context mContext;
	private Activity mActivity;
	/**
	 * The entry being tried right now; it is replaced on each waterfall step, and every listener
	 * callback reports this entry's zone id.
	 */
	protected AdEntry adinfo;
	/**
	 * Sorted candidates built by the background task; it stays null until that task delivers a
	 * non-empty list on the main thread.
	 */
	protected List<AdEntry> adList;
	private RewardListener listener;
	protected ARPMLabel mArpmLabel;
	
	/**
	 * Adapter instances are kept in fields so that show, onResume and onPause can reach the
	 * instance that ran the load.
	 */
	private RewardGoogleAdMob AdnetworkGoogleAdMob = null;
	private RewardGoogleAdManager AdNetworkGoogleAdManager = null;
	private AtomRewardAdapter AdNetworkAdop = null;
	private AdopRewardAdapter AdNetworkAdopNew = null;
	private PangleRewardAdapter2 AdNetworkPangle = null;
	private InneractiveRewardAdapter AdNetworkFyber = null;
	private TapjoyRewardAd AdNetworkTapjoy = null;
	private GomRewardAdapter AdNetworkAdpie = null;
	private AdColonyReward AdNetworkAdColony = null;
	private UnityRewardAdapter AdNetworkUnityAds = null;
	private AppLovinRewardAd AdNetworkApplovin = null;
	private InMobiRewardAd AdNetworkInMobi = null;
	private IronSourceRewardAdapter AdNetworkIronSource = null;
	private VungleRewardAdapter AdNetworkVungle = null;

	private BaseReward mReward = null;
	/**
	 * Holds two things at once: the index in adList of the entry being tried and the count of
	 * failures so far. Zero marks the first attempt of a run.
	 */
	private int nFailCount = 0;
	
	private JSONObject jObj = null;
	private ad.helper.openbidding.reward.BaseReward openBiddingReward = null;
	
	public WaterFallReward(BaseReward reward, JSONObject jsONobject) {
		mReward = reward;
		jObj = jsONobject;
		mContext = mReward.getContext();
		mActivity = mReward.getCurrentActivity();
		adinfo = mReward.adinfo;
		listener = mReward.getRewardListener();
		// Routes the adapters' callbacks through this object's listener, so failures move along
		// the waterfall instead of going straight to the app.
		reward.mBridgemRewardListener = new WaterfallRewardListener();
	}
	
	/**
	 * Same as the first constructor, but also keeps an open-bidding reward; without it, the
	 * open-bidding adtype fails at once in callAdNetwork.
	 */
	public WaterFallReward(BaseReward reward, JSONObject jsONobject,ad.helper.openbidding.reward.BaseReward obhreward) {
		mReward = reward;
		jObj = jsONobject;
		openBiddingReward = obhreward;
		mContext = mReward.getContext();
		mActivity = mReward.getCurrentActivity();
		adinfo = mReward.adinfo;
		listener = mReward.getRewardListener();
		reward.mBridgemRewardListener = new WaterfallRewardListener();
	}
	
	class WaterfallRewardListener implements BridgeRewardListener{
		
		@Override
		public void loadAd(AdEntry entry) {
			// Only the first successful load marks the reward LOADED and sends the TYPE_LOAD log.
			// The app listener is still notified on every call.
			if (!mReward.isLoaded()) {
				mReward.loadStatus = LOADSTATUS.LOADED.getName();
				ConnectionUtil.send_Log(mReward.getContext(), ADTYPE.TYPE_REWARD.getName(), LOGTYPE.TYPE_LOAD.getName(),adinfo);
			}
				
			if(listener != null) {
				listener.onLoadAd(adinfo.getZoneid());
			}
		}

		@Override
		public void loadClicked() {
			if(listener != null) {
				listener.onClickAd(adinfo.getZoneid());
			}
		}

		@Override
		public void loadClosed() {
			if(listener != null) {
				listener.onCloseAd(adinfo.getZoneid());
			}
		}

		@Override
		public void loadCompleted() {
			if(listener != null) {
				listener.onCompleteAd(adinfo.getZoneid());
			}	
		}

		@Override
		public void loadFailed(String logType, AdEntry entry) {
			nFailCount++;
			if (nFailCount < adList.size()) {
				WaterFallReward.this.adinfo = adList.get(nFailCount);
				// The next entry gets no weighting step, because nFailCount is now at least 1;
				// callAdNetwork only sends a TYPE_REQ log for it.
				callAdNetwork(WaterFallReward.this.adinfo.getAdtype());
			} else {
				// Resetting to zero lets a later load start again from the top with a fresh
				// weighted pick.
				nFailCount = 0;
				ConnectionUtil.send_Log(mActivity, ADTYPE.TYPE_REWARD.getName(),LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
				
				mReward.loadStatus = LOADSTATUS.IDLE.getName();
				if(listener != null) {
					listener.onFailedAd(adinfo.getZoneid());
				}
			}
		}

		@Override
		public void loadOpened() {				
			if(listener != null) {
				listener.onOpenAd(adinfo.getZoneid());
			}		
		}

		@Override
		public void loadSkipped() {
			if(listener != null) {
				listener.onSkippedAd(adinfo.getZoneid());
			}
		}

		@Override
		public void showAd() {
			if(listener != null) {
				listener.onShowAd(adinfo.getZoneid());
			}	
		}
	}

	/**
	 * The task runs asynchronously. Only exceptions thrown while setting it up are caught here,
	 * and they are only logged, so the app listener hears nothing from this path.
	 */
	public void load() {
		try {
			new WarTerFallTask(jObj, adinfo).execute();
		}catch (Exception e) {
			write_Log("", "Bidmad WaterFallReward load error : "+e.toString());
		}	
	}
	
	private class WarTerFallTask {
		/**
		 * JSON keys read from each object inside "ads".
		 */
		static final String PUBID = "pubid";
		static final String ADCODE = "adcode";
		static final String PASSBACK = "passback";
		static final String ADTYPE = "adtype";
		static final String ADVIDX = "advidx";
		static final String AREAIDX = "areaidx";
		static final String ADWEIGHT = "adweight";
		static final String ORDER = "order";
		static final String PRICE = "adv_price";
		static final String REGION = "region";
		static final String WIDTH = "width";
		static final String HEIGHT = "height";
		static final String ADUNITID = "ad_unit_id";
		
		/**
		 * Kept so the subscriber can dispose of its own subscription once the result is handled.
		 */
		io.reactivex.disposables.Disposable backgroundTask;
		
		/**
		 * Reports failure to the reward only when a parse error or an empty list set isHouseAd;
		 * the error is passed with a null entry.
		 */
		protected void cancel() {
			if (isHouseAd) {
				try {
					write_Log("", "Fail Load AD");
					mReward.loadFailed(LOGTYPE.TYPE_FAIL.getName(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private boolean isHouseAd = false;
		private boolean isCancelled = false;
		
		private JSONObject _jsonObj;
		private String _zoneid = "";
		private String _adid = "";
		private String _cuid = "";
		private String _realzoneid = "";
		private String _obareaidx = "";
		
		/**
		 * Copies zone, ad and cu ids from the caller's entry so that every generated AdEntry
		 * carries them.
		 */
		public WarTerFallTask(JSONObject jsonObj, AdEntry entry) {
			_jsonObj = jsonObj;
			_zoneid = entry.getZoneid();
			_adid = entry.getAdid();
			_cuid = entry.getCuid();
		}
		
		protected void execute() {
			// The callable runs on an io thread and returns the sorted list. Any exception inside
			// it is caught and turns into an empty list with isCancelled set, rather than a stream
			// error.
			backgroundTask = Single.fromCallable(() -> {
				List<AdEntry> adList = new ArrayList<AdEntry>();
				try {
					JSONObject ads = WarTerFallTask.this._jsonObj.getJSONObject("ads");
					
					// A single uuid is shared by all entries of one waterfall run.
					String uuid = UUID.randomUUID().toString();
					
					// First pass: finds the areaidx of the entry with order 1 to use as the real
					// zone id, and notes whether an open-bidding entry exists. If several entries
					// have order 1, the last one iterated wins. If none does, the real zone id
					// stays empty.
					Iterator<?> keys = ads.keys();
					while (keys.hasNext()) {
						JSONObject ad = ads.getJSONObject((String) keys.next());
						if (ad.has(AREAIDX) && ad.has(ORDER)) {
							int ADV_ORDER = ad.getInt(ORDER);
							if (ADV_ORDER == 1) {
								WarTerFallTask.this._realzoneid = ad.getString(AREAIDX);
							}
						}
						// JSONObject.get throws when the adtype key is absent, so an ad without
						// adtype makes the whole run fail through the catch below.
						if("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(ad.get(ADTYPE))) {
							WarTerFallTask.this._obareaidx = ad.getString(AREAIDX);
						}
					}
					
					// Second pass: builds one AdEntry per ad object. Keys that are missing fall
					// back to empty strings or 0.
					keys = ads.keys();
					while (keys.hasNext()) {
						JSONObject ad = ads.getJSONObject((String) keys.next());
						
						String adcode = "";
						String pubid = "";
						String passback = "";
						String adtype = "";
						String advidx = "";
						String areaidx = "";
						
						int adweight = 0;
						int order = 0;
						
						String width = "";
						String height = "";
						String price = "";
						String region = "";
													
						
						if (ad.has(ADCODE)) {
							adcode = ad.getString(ADCODE);
						}
						
						if (ad.has(PUBID)) {
							pubid = ad.getString(PUBID);
						}
						
						if (ad.has(PASSBACK)) {
							passback = ad.getString(PASSBACK);
						}
						
						if (ad.has(ADTYPE)) {
							adtype = ad.getString(ADTYPE);
						}
						
						if (ad.has(ADVIDX)) {
							advidx = ad.getString(ADVIDX);
						}
						
						if (ad.has(AREAIDX)) {
							areaidx = ad.getString(AREAIDX);
						}
						
						if (ad.has(ADWEIGHT)) {
							adweight = ad.getInt(ADWEIGHT);
						}
						
						if (ad.has(ORDER)) {
							order = ad.getInt(ORDER);
						}
						
						if (ad.has(WIDTH)) {
							width = ad.getString(WIDTH);
						}
						
						if (ad.has(HEIGHT)) {
							height = ad.getString(HEIGHT);
						}
						
						if (ad.has(PRICE)) {
							price = ad.getString(PRICE);
						}
						
						if (ad.has(REGION)) {
							region = ad.getString(REGION);
						}
											
						AdEntry adInfo = new AdEntry("");
						adInfo.setAdid(WarTerFallTask.this._adid);
						adInfo.setUuid(uuid);
						adInfo.setZoneid(WarTerFallTask.this._zoneid);
						adInfo.setCuid(WarTerFallTask.this._cuid);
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
						adInfo.setRegion(region);		
						adInfo.setRealzoneid(WarTerFallTask.this._realzoneid);
						adInfo.setPassback(passback);
						adInfo.setCrossCall(true);
						
						// checkAdapter adds entries for adapter-module adtypes, and the switch
						// below adds the three base adtypes. These sets do not overlap, so each ad
						// is added at most once, and an ad of any other adtype is dropped.
						checkAdapter(adtype, adInfo, adList);
						if (!adtype.isEmpty()) {
							switch (adtype) {
								case "ce56da00-1a18-11e9-9ed2-02c31b446301":
								case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
								case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
									adList.add(adInfo);
									write_Log("", "Basic add List in");
									break;
							}
						}
					}
					
					// An empty list is treated as a failure so the catch sets both flags and
					// cancel reports it.
					if (adList.size() < 1) {
						write_Log("", "adList null");
						throw new Exception("WarTerFallTask size 0");
					}
				} catch (Exception e) {
					isHouseAd = true;
					isCancelled = true;
					e.printStackTrace();
				}
				
				// Discards any entries collected before an exception, so a partial list is never
				// used.
				if (isCancelled) {
					adList.clear();
				}

				if(!adList.isEmpty()) {
					// When an open-bidding entry is present, the list is sorted with CompareFPDesc
					// and then replaced by the result of AdEntry.processNewAdList. Otherwise it is
					// only sorted with CompareOrderAsc.
					if(!WarTerFallTask.this._obareaidx.isEmpty()) {
						Collections.sort(adList, new AdEntry.CompareFPDesc());
						adList = AdEntry.processNewAdList(adList);
						write_Log("", "WaterFallRewardTask processNewAdList : " + adList.size());
					}else {
						Collections.sort(adList, new AdEntry.CompareOrderAsc());
					}
					
					for(AdEntry ade : adList) {
						write_Log("", "BaseReward log : "+ade.toString());
					}
				}
				
				return adList;
			
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(adList -> {
				// A failed parse reaches here as an empty list with isCancelled set, so cancel
				// reports the failure before the early return below.
				if (isCancelled) {
					cancel();
				}
				
				if (adList.isEmpty()) {
					backgroundTask.dispose();
					return;
				}

				try {
					// The list is published only on the main thread, where the listener callbacks
					// that read it also run.
					WaterFallReward.this.adList = adList;
					
					write_Log("", "onPostExecute adList size : " + WaterFallReward.this.adList.size());
					
					// nFailCount is 0 when a run starts, so the first sorted entry is the starting
					// point; callAdNetwork may then swap it for a weighted pick.
					adinfo = WaterFallReward.this.adList.get(nFailCount);
					String adtype = adinfo.getAdtype();
					write_Log(adtype, "Adcode : "+ (adinfo != null ? adinfo.getAdcode() : adinfo));
											
					callAdNetwork(adtype);
				} catch (Exception e) {
					write_Log("", "WaterFallRewardTask onPostExecute Error");
					e.printStackTrace();
				}
				backgroundTask.dispose();
			}, e -> {
				write_Log("", "WaterFallRewardTask subscribe onError : "+e.toString());
				isCancelled = true;
				isHouseAd = true;
				cancel();
			});
		}
	}

	/**
	 * Probes for two optional adapter modules by creating a class from each. If a class cannot
	 * load, entries of that module's adtypes are never added, so they drop out of the waterfall
	 * and the other module is still probed.
	 */
	private void checkAdapter(String adtype, AdEntry adInfo, List<AdEntry> adList) {
		try {
			// Throws NoClassDefFoundError when this adapter module is not bundled
			FcNetworkConnect mFcNetworkConnect = new FcNetworkConnect();
			String mFcNetworkConnectName = "FCNetworkConnect";
			write_Log("", "Attach : " + mFcNetworkConnectName);
			
			boolean isFCATDType = false;
			if (!adtype.isEmpty()) {
				switch (adtype) {
					case "2e88609b-d916-11e9-9e1d-02c31b446301":
					case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
					case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
					case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
					case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
					case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
						isFCATDType = true;
						break;
		        }
			}
			
			if (isFCATDType) {
				adList.add(adInfo);
				write_Log("", "FcAdapter add List");
			}
		} catch (Exception e) {
			e.getMessage();
			write_Log("", "Dettach FcAdapter");
		} catch (NoClassDefFoundError e) {
			e.getMessage();
			write_Log("", "Dettach FcAdapter NoClassDefFoundError!");
		}
		
		try {
			// Throws NoClassDefFoundError when this adapter module is not bundled
			AdapterVersion mFncNetworkConnect = new AdapterVersion();
			String mFncNetworkConnectName = "FNCNetworkConnect";
			write_Log("", "Attach : " + mFncNetworkConnectName);

			boolean isFNCATDType = false;
			if (!adtype.isEmpty()) {
				switch (adtype) {
					case "143e7311-4538-11e9-9e1d-02c31b446301":
					case "b0745bea-6069-11eb-8e02-021baddf8c08":
					case "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63":
					case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
					case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08":
					case "c7923801-a94e-11ea-8e02-021baddf8c08":
					case "2d4833cf-330b-11e8-bbc3-02c31b446301":
					case "6c470ac8-6069-11eb-8e02-021baddf8c08":
					case "5e0ce4ec-57ec-4dbd-9703-dc330d027c40":
						isFNCATDType = true;
						break;
		        }
			}

			if (isFNCATDType) {
				write_Log("", "FncAdapter add List");
				adList.add(adInfo);
			}
		} catch (Exception e) {
			e.getMessage();
			write_Log("", "Dettach FncAdapter");
		} catch (NoClassDefFoundError e) {
			e.getMessage();
			write_Log("", "Dettach FncAdapter NoClassDefFoundError");
		}
	}
	
	/**
	 * Starts the load for one entry. On the first attempt, AdWeight may replace the entry. Every
	 * case then creates or reuses the adapter for adtype and passes it the reward, the entry,
	 * mReward.adOpt and mReward.labelInfo.
	 */
	private void callAdNetwork(String adtype) {
		write_Log("", "callAdNetwork");
		if (nFailCount < 1) {
			// The weighting step runs only when nFailCount is 0, that is, on the first attempt of
			// a run.
			AdWeight weightAdList = new AdWeight(mActivity, adList, ADTYPE.TYPE_REWARD.getName());
			AdEntry weightEntry = weightAdList.applyWeight(adinfo, 0);
			write_Log("AdWeight", "getOrder : " + adinfo.getOrder());
			if (null != weightEntry) {
				write_Log("AdWeight", "weightEntry getOrder : " + weightEntry.getOrder());
				adinfo = weightEntry;
				adtype = adinfo.getAdtype();
				// The waterfall continues from the weighted pick's position in adList. If the pick
				// is at index 2, nFailCount becomes 2 and the next failure tries index 3.
				nFailCount = adList.indexOf(adinfo);
			} else {
				// With no weighted pick, the index jumps to the last entry before loadFailed is
				// called. If that failure reaches the bridge listener, the count rises to the size
				// and the waterfall ends: with 3 entries, the index is set to 2 and the next
				// failure makes it 3.
				nFailCount = adList.size()-1;
				adinfo = adList.get(nFailCount);
				mReward.loadFailed(LOGTYPE.TYPE_FAIL.getName(), adinfo);
				return;
			}
		} else {
			// Later attempts skip the weighting and only send a TYPE_REQ log for the entry being
			// tried.
			ConnectionUtil.send_Log(mActivity, ADTYPE.TYPE_REWARD.getName(), LOGTYPE.TYPE_REQ.getName(),adinfo);
		}
		
		if (!adtype.isEmpty()) {
			switch (adtype) {
				case "143e7311-4538-11e9-9e1d-02c31b446301":
         			AdNetworkAdop = new AtomRewardAdapter();
         			AdNetworkAdop.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
         			break;
				case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08":
					AdNetworkAdopNew = new AdopRewardAdapter();
					AdNetworkAdopNew.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
					break;
        		case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
         			AdNetworkPangle = new PangleRewardAdapter2();
         			AdNetworkPangle.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
         			break;
        		case "b0745bea-6069-11eb-8e02-021baddf8c08":
        			// Some adapters are reused once created, while others are built again on each
        			// attempt, which replaces the instance that show would use.
        			if (AdNetworkFyber == null) {
        				AdNetworkFyber = new InneractiveRewardAdapter();
        			}
        			AdNetworkFyber.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
        		case "6c470ac8-6069-11eb-8e02-021baddf8c08":
        			AdNetworkTapjoy = new TapjoyRewardAd();
        			AdNetworkTapjoy.loadAd(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
        		case "c7923801-a94e-11ea-8e02-021baddf8c08":
        			AdNetworkAdpie = new GomRewardAdapter();
        			AdNetworkAdpie.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break; 
        		case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
                    AdNetworkAdColony = new AdColonyReward();
                    AdNetworkAdColony.load(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
        		case "2e88609b-d916-11e9-9e1d-02c31b446301":
        			if (AdNetworkUnityAds == null) {
        				AdNetworkUnityAds = new UnityRewardAdapter();
        			}
        			AdNetworkUnityAds.loadAd(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
        		case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
        			if (AdNetworkApplovin == null) {
        				AdNetworkApplovin = new AppLovinRewardAd();
        			}
        			AdNetworkApplovin.requestAd(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
        		case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
        			AdNetworkInMobi = new InMobiRewardAd();
        			AdNetworkInMobi.requestAd(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
        		case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
        			AdNetworkIronSource = new IronSourceRewardAdapter();
        			AdNetworkIronSource.loadAd(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
        		case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
        			AdNetworkVungle = new VungleRewardAdapter();
        			AdNetworkVungle.loadAd(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
				case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
					// The open-bidding entry loads through the open-bidding reward given to the
					// second constructor. If none was given, the entry fails at once and the
					// waterfall moves on.
					if(openBiddingReward != null)
						openBiddingReward.callOBHAd(adinfo);
					else
						mReward.loadFailed(LOGTYPE.TYPE_FAIL.getName(), adinfo);
					break;
        		case "ce56da00-1a18-11e9-9ed2-02c31b446301":
        			AdnetworkGoogleAdMob = new RewardGoogleAdMob();
        			AdnetworkGoogleAdMob.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
        		case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
        			AdNetworkGoogleAdManager = new RewardGoogleAdManager();
        			AdNetworkGoogleAdManager.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
        			break;
			}
		}
	}
	
	public void show() {
		// Dispatches on mReward.nSuccesCode, compared against the same adtype codes that
		// callAdNetwork uses, to the adapter field created for that code; a code that matches no
		// case does nothing.
		switch (mReward.nSuccesCode) {
		case "143e7311-4538-11e9-9e1d-02c31b446301":
			AdNetworkAdop.onAdLoaded();
			break;
			case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08":
				AdNetworkAdopNew.onAdLoaded();
				break;
		case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
			AdNetworkPangle.show();
			break;
		case "b0745bea-6069-11eb-8e02-021baddf8c08":		
			AdNetworkFyber.show();
			break;
		case "6c470ac8-6069-11eb-8e02-021baddf8c08":
			AdNetworkTapjoy.showAd();
			break;
		case "c7923801-a94e-11ea-8e02-021baddf8c08":
			AdNetworkAdpie.showVideo();
			break;
		case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
			AdNetworkAdColony.show();
			break;
		case "2e88609b-d916-11e9-9e1d-02c31b446301":
			AdNetworkUnityAds.show();
			break;
		case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
			AdNetworkApplovin.showAd();
			break;
		case "f32a2be4-476b-4ddb-85dc-27e98e81e111":
			AdNetworkInMobi.showAd();
			break;
		case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
			AdNetworkIronSource.show();
			break;
		case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
			AdNetworkVungle.show();
			break;
			case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
				openBiddingReward.show();
				break;
		case "ce56da00-1a18-11e9-9ed2-02c31b446301":
			AdnetworkGoogleAdMob.Show();
			break;
		case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
			AdNetworkGoogleAdManager.Show();
			break;
		}
	}
	
	public void onResume() {
		// Only four adapter fields receive lifecycle calls, and only when an Activity was captured
		// at construction; the remaining adapters are not notified.
		if (mActivity != null) {
			if (AdNetworkGoogleAdManager != null) {
				AdNetworkGoogleAdManager.onResume();
			}
			
			if (AdNetworkAdop != null) {
				AdNetworkAdop.resume();
			}
			
			if(AdNetworkIronSource != null) {
				AdNetworkIronSource.onResume();
			}
			if (AdNetworkTapjoy != null) {
				AdNetworkTapjoy.onStart();
			}
		}
	}
	
	/**
	 * Forwards the pause to created adapters. None is destroyed, so a loaded ad can still be shown
	 * after onResume.
	 */
	public void onPause() {
		// Mirrors onResume with the same four adapters, calling the matching pause or stop method
		// on each.
		if (mActivity != null) {
			if (AdNetworkGoogleAdManager != null) {
				AdNetworkGoogleAdManager.onPause();
			}

			if (AdNetworkAdop != null) {
				AdNetworkAdop.pause();
			}
						
			if(AdNetworkIronSource != null) {
				AdNetworkIronSource.onPause();
			}
			
			if (AdNetworkTapjoy != null) {
				AdNetworkTapjoy.onStop();
			}
		}
	}
}
