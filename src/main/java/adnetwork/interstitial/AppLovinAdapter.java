/*
 * Loads an AppLovin interstitial for a BaseInterstitial callback and limits the wait to five
 * seconds. loadAd stores the inputs and fails at once on an empty adcode. Otherwise it gets an SDK
 * instance, applies consent and age-restriction settings, starts the timeout and initializes the
 * SDK; completion calls requestAd, which builds the dialog with four listeners and loads the next
 * ad for the pubid zone. Load results pass through cancelTimeout, which stops the timer and tells
 * whether it already fired, so a result after the timeout report is not passed on. show renders
 * loadedAd only while dialog exists and the callback reports loaded.
 */
package adnetwork.interstitial;

import android.app.Activity;

import app.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

public class AppLovinAdapter {
	/**
	 * Returned by loadAd unless the adcode is empty, and stored as callback.nSuccesCode when an ad
	 * arrives.
	 */
	private static final String EXID = "b45c4d16-fa13-11e9-9e1d-02c31b446301";

	private BaseInterstitial callback;
	private Activity activity;
	private AdEntry adEntry = null;
	private AdOption adOption = null;
	private AppLovinSdk sdk;
	private AppLovinInterstitialAdDialog dialog;
	private AppLovinAd loadedAd;
	private ARPMEntry arpmEntry;
	private Timer timer;
	private TimerTask timeoutTask;

	private String adCode = null;
	private String pubId = null;

	public AppLovinAdapter() {
	}

	public void show() {

		// The timeout clears dialog, so an ad arriving after it cannot be shown through here.
		if (dialog == null || !callback.isLoaded()) {
			return;
		}

		dialog.showAndRender(loadedAd);
		callback.showAd();

		callback.mArpmLabel.labelInInterstitial(arpmEntry, callback, "AppLovin : ");
	}

	public String loadAd(BaseInterstitial callback, AdEntry adEntry,
			AdOption adOption, ARPMEntry appLovinEntry) {

		this.callback = callback;
		this.adOption = adOption;
		this.arpmEntry = appLovinEntry;

		adCode = adEntry.getAdcode();
		pubId = adEntry.getPubid();

		activity = this.callback.getCurrentActivity();

		// Rejected before any SDK instance or timer exists, so nothing needs cancelling; an empty
		// string is returned instead of EXID.
		if (adCode.equals("")) {
			LogUtil.write_Log(EXID,
					"appLovinAdLoad loadFailed unUsable App id");
			this.callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			return "";
		}

		AppLovinSdkSettings settings = new AppLovinSdkSettings(activity.getApplicationContext());
		sdk = AppLovinSdk.getInstance(adCode, settings, activity.getApplicationContext());
		
		Consent consent = new Consent(callback.getContext());
		AppLovinPrivacySettings appLovinPrivacySettings = new AppLovinPrivacySettings();
		
		// User consent is true only when consent info is used and its status is not UNUSE; every
		// other case passes false.
		if(consent.isInfoUse()) {
			if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
				appLovinPrivacySettings.setHasUserConsent(false,activity.getApplicationContext());
			} else {
				appLovinPrivacySettings.setHasUserConsent(true,activity.getApplicationContext());
			}
		} else {
			appLovinPrivacySettings.setHasUserConsent(false,activity.getApplicationContext());
		}

		if(this.adOption.isChildDirected()) {
			appLovinPrivacySettings.setIsAgeRestrictedUser(true, activity.getApplicationContext());
		}else {
			appLovinPrivacySettings.setIsAgeRestrictedUser(false, activity.getApplicationContext());
		}
		
		// Started before initializeSdk, so the five seconds cover initialization as well as the ad
		// load.
		startTimeout();

		sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(final AppLovinSdkConfiguration config) {
				LogUtil.write_Log(EXID, "onsdkInitialized ");
				requestAd();
			}
		});

		return EXID;
	}

	public AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {

		@Override
		public void adReceived(final AppLovinAd ad) {
			loadedAd = ad;

			LogUtil.write_Log(EXID, "interstitial AD loaded");

			// A false result means the timeout has not reported, so the callback is told; after a
			// timeout the ad is still kept in loadedAd but nothing is reported.
			if (!cancelTimeout()) {
				callback.nSuccesCode = EXID;
				if (adOption.isDirect()) {
					callback.show();
				} else {
					callback.loadAd();
				}

			}

		}

		@Override
		public void failedToReceiveAd(final int errorCode) {
			LogUtil.write_Log(EXID, "onAdLoadFailed errorCode: " + errorCode);

			// The code maps 204 to NOFILL and any other error code to FAIL.
			if (errorCode == 204) {
				notifyFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
			} else {
				notifyFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}

		}
	};

	public AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {

		@Override
		public void adDisplayed(final AppLovinAd ad) {
			LogUtil.write_Log("AppLovin : ", "onAdDisplayed");
		}

		@Override
		public void adHidden(final AppLovinAd ad) {
			LogUtil.write_Log(EXID, "onAdHidden");
			// Only hiding closes through the callback; the display, click and video listeners just
			// log.
			callback.loadClose();
		}
	};

	public AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {

		@Override
		public void adClicked(final AppLovinAd ad) {
			LogUtil.write_Log("AppLovin : ", "onAdClicked");
		}
	};

	public AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {

		@Override
		public void videoPlaybackBegan(final AppLovinAd ad) {
			LogUtil.write_Log(EXID, "videoPlaybackBegan");
		}

		@Override
		public void videoPlaybackEnded(final AppLovinAd ad,
				final double percentViewed, final boolean fullyWatched) {
			LogUtil.write_Log(EXID, "videoPlaybackEnded");
		}
	};

	private void requestAd() {

		try {
			// An empty zone id goes through notifyFailed, which also stops the timer.
			if (!pubId.equals("")) {

				// The dialog gets all four listeners, and the same loadListener also receives the
				// zone load result.
				dialog = AppLovinInterstitialAd.create(sdk, activity);
				dialog.setAdLoadListener(loadListener);
				dialog.setAdDisplayListener(displayListener);
				dialog.setAdClickListener(clickListener);
				dialog.setAdVideoPlaybackListener(videoListener);

				sdk.getAdService().loadNextAdForZoneId(pubId, loadListener);

			} else {
				LogUtil.write_Log(EXID, "interstitial loadFailed unUsuable Zoneid");

				notifyFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		} catch (Exception e) {
			LogUtil.write_Log(EXID, "interstitial loadFailed : "
					+ e.getMessage());
			notifyFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	private void notifyFailed(String nofill) {
		// Skips the report when the timeout already sent one, so a late error does not fail the
		// same load a second time.
		if (!cancelTimeout()) {
			callback.loadFailed(nofill);
		}
	}

	/**
	 * Written only by the timeout task; cancelTimeout returns it so load results can tell whether
	 * a failure was already reported.
	 */
	private boolean timedOut = false;

	// Reports a failed load if no ad arrives within 5 seconds.
	private void startTimeout() {
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				// A TimerTask runs on the Timer's own background thread, so the report is posted
				// to the activity's UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						timedOut = true;
						// Clearing dialog makes show return early for this load.
						dialog = null;
						callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
						AdLogger.log(EXID, "timer failed");
					}
				});
			}
		};
		timer = new Timer();
		// Runs once after 5000 ms unless cancelTimeout cancels it first.
		timer.schedule(timeoutTask, 5000);
	}

	// Stops the timeout; returns true if it had already fired.
	private boolean cancelTimeout() {
		// Fields are nulled after cancelling, so later calls skip straight to returning the flag;
		// Timer.cancel also ends the timer's thread.
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		return timedOut;
	}
}
