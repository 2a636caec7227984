/*
 * Loads and shows an ironSource interstitial through the static IronSource API for a
 * BaseInterstitial callback. The static initialized flag gates requests across instances: loadAd
 * reports FAIL at once while it is set or the pubid is empty. Otherwise it sets the advertiser id
 * as user id, initializes with the adcode, sets child-directed metadata, registers its listener,
 * sets the flag and loads. When the ad is ready the listener looks up the placement for the pubid
 * and asks the callback to show or load; close, load failure and show failure clear the flag.
 */
package adnetwork.interstitial;

import android.app.Activity;

import app.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.InterstitialPlacement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSourceAdapter {
	/**
	 * Returned by loadAd on every path, including failures, and stored as callback.nSuccesCode
	 * when an ad is ready.
	 */
	private static final String EXID = "defa83bc-d2e0-11ea-8e02-021baddf8c08";

	private BaseInterstitial callback;
	private Activity activity;
	private AdEntry adEntry = null;
	private AdOption adOption = null;
	private ARPMEntry arpmEntry;
	private InterstitialPlacement placement;
	private String adCode = null;
	private String pubId = null;
	// Set while an interstitial request is in progress, shared by all instances.
	static boolean initialized = false;

	public IronSourceAdapter() {
	}

	public void show() {
		// Needs both the looked-up placement and the SDK's own readiness.
		if (placement != null && IronSource.isInterstitialReady()) {

			IronSource.showInterstitial(placement.getPlacementName());
			callback.showAd();

			callback.mArpmLabel.labelInInterstitial(arpmEntry, callback, EXID);
		}
	}

	public String loadAd(BaseInterstitial callback, AdEntry adEntry, AdOption adOption, ARPMEntry arpmEntry) {
		this.callback = callback;
		this.adEntry = adEntry;
		this.adOption = adOption;
		this.arpmEntry = arpmEntry;

		adCode = adEntry.getAdcode();
		pubId = adEntry.getPubid();

		activity = this.callback.getCurrentActivity();

		try {

			// Example: while one adapter's request is pending, a second adapter's loadAd reports
			// FAIL without calling the SDK. A null pubid throws here and also ends as FAIL.
			if (initialized||pubId.equals("")) {
				this.callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			} else {
				final String AdvertisingID = IronSource.getAdvertiserId(activity);

				SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

				IronSource.setUserId(AdvertisingID);
				IronSource.init(activity, adCode);

				if (this.adOption.isChildDirected()) {
					// The setting is sent as the string "true" or "false" under is_child_directed.
					IronSource.setMetaData("is_child_directed", "true");
				} else {
					IronSource.setMetaData("is_child_directed", "false");
				}

				// The listener is registered and the flag set before loadInterstitial, so load
				// events reach this instance's callback.
				IronSource.setInterstitialListener(interstitialListener);
				initialized = true;
				IronSource.loadInterstitial();

			}
		} catch (Exception e) {
			this.callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

		}

		return EXID;
	}

	InterstitialListener interstitialListener = new InterstitialListener() {
		@Override
		public void onInterstitialAdClicked() {
			AdLogger.log(EXID, "onInterstitialAdClicked");

		}

		@Override
		public void onInterstitialAdClosed() {
			AdLogger.log(EXID, "onInterstitialAdClosed");
			// Clearing the flag lets the next loadAd call request again. A ready ad keeps the flag
			// set until it is closed or fails to show.
			initialized = false;
			callback.loadClose();

		}

		@Override
		public void onInterstitialAdLoadFailed(IronSourceError error) {
			AdLogger.log(EXID, "onInterstitialAdLoadFailed error : " + error.getErrorMessage());
			initialized = false;

			// The code maps 1158 to NOFILL and other error codes to FAIL.
			if (error.getErrorCode() == 1158) {
				AdLogger.log(EXID, "onInterstitialAdLoadFailed NO_FILL");
				callback.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());

			} else {
				AdLogger.log(EXID, "onInterstitialAdLoadFailed FAIL");
				callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

			}

		}

		@Override
		public void onInterstitialAdOpened() {
			AdLogger.log(EXID, "onInterstitialAdOpened");

		}

		@Override
		public void onInterstitialAdReady() {
			AdLogger.log(EXID, "onInterstitialAdReady");

			callback.nSuccesCode = EXID;

			// The placement is looked up by pubid only once the ad is ready; show needs it
			// non-null.
			placement = IronSource.getInterstitialPlacementInfo(pubId);

			if (adOption.isDirect()) {
				callback.show();
			} else {
				callback.loadAd();
			}

		}

		
		@Override
		public void onInterstitialAdShowFailed(IronSourceError error) {
			AdLogger.log(EXID, "onInterstitialAdShowFailed error : " + error.getErrorCode() + " / " + error.getErrorMessage());
			// A show failure clears the flag and is reported through loadFailed rather than
			// loadClose.
			initialized = false;
			callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

		}

		@Override
		public void onInterstitialAdShowSucceeded() {

			AdLogger.log(EXID, "onInterstitialAdShowSucceeded");
		}

	};

}
