/*
 * Loads one Unity Ads banner into a host ad view and reports the outcome to it. loadAdView stores
 * the view, entry and activity, and starts Unity Ads initialization when the SDK is not yet
 * initialized. It then sizes, creates and loads a BannerView for the pub id with the shared
 * listener. The listener centers the loaded banner in the host view and forwards success, clicks
 * and failures, and destroy releases the banner from the last load.
 */
package ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import app.adapter.AdLogger;

/**
 * 
 * UnityApater (Banner)
 */
public class UnityBannerAdapter {
	
	private BaseAdView adView = null;
	private Activity activity;
	private String adCode = null;
	private String pubId = null;
	private BannerView bannerView = null;
	private AdEntry adEntry = null; // 광고 정보
	private ARPMEntry arpmEntry = null; // 광고 정보

	/**
	 * Each callback calls the base Listener first, then reports to the adView and adEntry fields
	 * set by loadAdView.
	 */
	private BannerView.IListener bannerListener = new BannerView.Listener() {
		@Override
		public void onBannerLoaded(BannerView bannerAdView) {
			super.onBannerLoaded(bannerAdView);
			LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "banner AD loaded. getWidth = " + bannerAdView.getSize());	
			adView.addView(adView.setPlaceCenter(bannerAdView, adEntry));
			// The host view's background is made transparent once the banner has been added to it.
			adView.setBackgroundColor(Color.TRANSPARENT);
			adView.loadSuccess(adEntry);
			adView.mArpmLabel.labelInBanner(arpmEntry, adView, LOG_TAG);
		}

		@Override
		public void onBannerClick(BannerView bannerAdView) {
			super.onBannerClick(bannerAdView);
			LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onBannerClicked.");
			adView.loadClicked(adEntry);

		}

		@Override
		public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo bannerErrorInfo) {
			super.onBannerFailedToLoad(bannerAdView, bannerErrorInfo);
			LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onBannerFailedToLoad : " + bannerErrorInfo.errorMessage + bannerErrorInfo.errorCode);
			// Only NO_FILL is reported as TYPE_NOFILL; every other error code is reported as
			// TYPE_FAIL.
			if (BannerErrorCode.NO_FILL.equals(bannerErrorInfo.errorCode)) {
				adView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
			}else{
				adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}
		}

		@Override
		public void onBannerLeftApplication(BannerView bannerAdView) {
			super.onBannerLeftApplication(bannerAdView);
			LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onBannerLeftApplication.");
		}

	};

	private static final String LOG_TAG = "2e88609b-d916-11e9-9e1d-02c31b446301";

	/**
	 * Returns the host view passed in, whether loading starts or fails; the banner is added to it
	 * later in onBannerLoaded.
	 */
	public View loadAdView(BaseAdView adView, AdEntry adEntry, ARPMEntry arpmEntry) {
		try {
			activity = adView.getCurrentActivity();
			this.adEntry = adEntry;
			this.arpmEntry = arpmEntry;
			pubId = adEntry.getPubid();
			adCode = adEntry.getAdcode();
			this.adView = adView;

			// Fields are set before this check so the catch reports through this.adView and
			// this.adEntry.
			if (activity == null) {
				throw new Exception("UnityAds SDK requires an Activity context to load");
			}

			LogUtil.write_Log(LOG_TAG, "mActivity == null : " + (activity == null));
			LogUtil.write_Log(LOG_TAG, "UnityAds.isInitialized() : " + UnityAds.isInitialized());

			// The init listener only logs; nothing here waits for onInitializationComplete.
			if(!UnityAds.isInitialized()){
				UnityAds.initialize(activity.getApplicationContext(), adCode, new IUnityAdsInitializationListener() {
					@Override
					public void onInitializationComplete() {
						AdLogger.log(LOG_TAG,"onInitializationComplete");
					}

					@Override
					public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
						AdLogger.log(LOG_TAG,"onInitializationFailed");
					}
				});
			}

			// Checked again right after initialize; if the SDK still reports not initialized, the
			// catch reports TYPE_FAIL and no banner is created.
			if(!UnityAds.isInitialized()){
				throw new Exception("UnityAds Initialize Failed");
			}

			BannerView.IListener bannerListener = this.bannerListener;

			// adSize 기본값 320x50
			UnityBannerSize adSize = new UnityBannerSize(320, 50);
			// Only the exact string "300x250" switches to 300x250; any other value keeps 320x50,
			// and a null size throws into the catch.
			if (adEntry.getbSize().equals("300x250")) {
				LogUtil.write_Log(LOG_TAG, "UnityAds 300x250");
				adSize = new UnityBannerSize(300, 250);
			}else{
				LogUtil.write_Log(LOG_TAG, "UnityAds 320x50");
			}

			bannerView = new BannerView(activity, pubId,adSize);
			bannerView.setListener(bannerListener);
			bannerView.load();

		} catch (Exception e) {
			LogUtil.write_Log(LOG_TAG, "Exception loadAdview : " + e.getMessage());
			this.adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
		}

		return this.adView;
	}

	/**
	 * The null check covers destroy before any banner exists, e.g. after a load that threw.
	 */
	public void destroy() {
		LogUtil.write_Log(LOG_TAG, "onDestroy");
		if (bannerView != null) {
			bannerView.destroy();
		}
	}

}
