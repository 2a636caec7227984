/*
 * Loads a Vungle banner in two callback-driven stages and reports the outcome to a host ad view.
 * loadAdView stores its inputs, resets callbackDone and calls Vungle.init with the ad code. Init
 * success calls loadBannerAd, which builds adConfig with a size and hands pubId, adConfig and
 * loadCallback to a Vungle call. onAdLoad stores a VungleBanner built with playCallback and adds
 * it centered to the host view. playCallback reports success from onAdViewed or failure from
 * onError, and callbackDone lets only the first of these report.
 */
package ads.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;

import app.adapter.AdLogger;

public class VungleBannerAdapter{
	
	private BaseAdView adView = null;
	private Activity activity; 
	private Context context;
	private String adCode=null;
	private String pubId = null;
	/**
	 * Built in loadBannerAd and read again in onAdLoad, so both stages use the same instance.
	 */
	private com.vungle.warren.d adConfig;
	private VungleBanner vungleBanner;	
	private AdEntry adEntry = null; // 광고 정보
	private ARPMEntry arpmEntry = null; // 광고 정보
	private static final String LOG_TAG = "1e1947d2-eff2-11e9-9e1d-02c31b446301";
	/**
	 * Reset to false at each load; the first of onAdViewed or the play onError sets it, so only
	 * that one reports to the host view.
	 */
	private boolean callbackDone = false;
	
	public View loadAdView(BaseAdView adView, AdEntry adEntry, ARPMEntry arpmEntry) {
		this.adView = adView;
		this.adEntry = adEntry;
		this.arpmEntry= arpmEntry;
		this.activity = adView.getCurrentActivity();
		this.context = adView.getContext();
		this.adCode = adEntry.getAdcode();
		this.pubId = adEntry.getPubid();

		try {
			callbackDone = false;
			// Only the activity's presence is checked; init itself is given the view's context.
			if (adView.getCurrentActivity() == null) {
				throw new Exception("Vungle SDK requires an Activity context to load");
			}
            
			Vungle.init(adCode, context, new InitCallback() {
				@Override
				public void onSuccess() {
					AdLogger.log(LOG_TAG, "init onSuccess");
					// The banner stage runs only after init succeeds; an init failure reports
					// TYPE_FAIL below instead.
					loadBannerAd();
				}

				@Override
				public void onAutoCacheAdAvailable(String adCode) {
					AdLogger.log(LOG_TAG, "init onAutoCacheAdAvailable : " + adCode);
				}

				@Override
				public void onError(VungleException e) {
					AdLogger.log(LOG_TAG, "init onError : " + e.getLocalizedMessage());
					// Qualified so the fields are used rather than the loadAdView parameters of
					// the same names.
					VungleBannerAdapter.this.adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), VungleBannerAdapter.this.adEntry);
				}
			});

			
		} catch (Exception e) {
			AdLogger.log(LOG_TAG, "Exception loadAdView : " + e.getMessage());
			adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
		
		// Returns the vungleBanner field, which is assigned only in onAdLoad; results reach the
		// host view through the callbacks.
		return vungleBanner;
	}
	
	private void loadBannerAd() {
		try {
			adConfig = new com.vungle.warren.d();
			// 광고 사이즈 설정
			if (adEntry.getbSize().equals("300x250")) {
				adConfig.c(AdConfig.AdSize.VUNGLE_MREC);
			} else {
				adConfig.c(AdConfig.AdSize.BANNER);
			}

			// Load the banner ad
			com.vungle.warren.e.g(pubId, adConfig, loadCallback);
		
		} catch (Exception e) {
			AdLogger.log(LOG_TAG, "exception load fail : "+e.getMessage());
			adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
	}


	private LoadAdCallback loadCallback = new LoadAdCallback() {
		@Override
		public void onError(String id, VungleException e) {
			AdLogger.log(LOG_TAG,"LoadAdCallback onError : " + id + " / VungleException : " + e.getLocalizedMessage());
			// Exception code 1 is reported as TYPE_NOFILL, any other as TYPE_FAIL; load errors
			// neither check nor set callbackDone.
			if(e.getExceptionCode()==1){
				adView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
			}else{
				adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}
		}

		@Override
		public void onAdLoad(String id) {
			AdLogger.log(LOG_TAG,"onAdLoad : " + id);
			
			// When this check fails no banner is created and nothing reaches the host view from
			// this load.
			if(com.vungle.warren.e.c(pubId, adConfig.a())){
				vungleBanner = com.vungle.warren.e.e(pubId, adConfig, playCallback);
				vungleBanner.m(true);
				vungleBanner.p();
				// Success is not reported here; it waits for onAdViewed.
				adView.addView(adView.setPlaceCenter(vungleBanner, adEntry));
			}
		}
	};

	/**
	 * This callback can be used to track the state of an ad.
	 */
	private PlayAdCallback playCallback = new PlayAdCallback() {

		@Override
		public void onAdRewarded(String id) {
			AdLogger.log(LOG_TAG,"onAdRewarded : " + id);
		}

		@Override
		public void onAdStart(String id) {
			AdLogger.log(LOG_TAG,"onAdStart : " + id);
		}

		@Override
		public void onAdClick(String id) {
			AdLogger.log(LOG_TAG,"onAdClick : " + id);
			adView.loadClicked(adEntry);
		}

		@Override
		public void onError(String id, VungleException e) {
			AdLogger.log(LOG_TAG,"PlayAdCallback onError : " + id + " / VungleException : " + e.getLocalizedMessage());
			
			if(!callbackDone){
				if(e.getExceptionCode()==1){
					adView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
				}else{
					adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
				}
			}
			callbackDone = true;
		}

		@Override
		public void creativeId(String id) {
			AdLogger.log(LOG_TAG,"creativeId : " + id);
		}

		@Override
		public void onAdEnd(String id, boolean b, boolean b1) {
			AdLogger.log(LOG_TAG,"onAdEnd : " + id + " / complete : " + b + " / isCTAClicked : " + b1);
		}

		@Override
		public void onAdLeftApplication(String id) {
			AdLogger.log(LOG_TAG,"onAdLeftApplication : " + id);
		}

		@Override
		public void onAdViewed(String id) {
			AdLogger.log(LOG_TAG,"onAdViewed : " + id);
			if(!callbackDone){
				adView.loadSuccess(adEntry);
				adView.mArpmLabel.labelInBanner(arpmEntry, adView,LOG_TAG);
			}
			callbackDone = true;
		}

		@Override
		public void onAdEnd(String id) {
			AdLogger.log(LOG_TAG,"onAdEnd : "+id);
		}
	};
	
	public void destroy() {
		AdLogger.log(LOG_TAG, "onDestroy");
		// The null check covers destroy before onAdLoad has created a banner.
		if(vungleBanner != null){
			vungleBanner.l();
		}
	}
}
