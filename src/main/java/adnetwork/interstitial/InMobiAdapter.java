/*
 * Loads an InMobi interstitial for a BaseInterstitial callback. loadAd stores the inputs, builds
 * init params with a GDPR flag, starts InMobiSdk.init with the adcode, and constructs inMobiAd for
 * the pubid with adListener. When initialization completes without error the init listener calls
 * inMobiAd.e(); an error is reported as FAIL. The adListener override that logs load success sets
 * nSuccesCode and asks the callback to show or load according to adOption.isDirect. Dismissal
 * closes, and load or display failure reports a failure. show acts only when inMobiAd exists and
 * the callback reports loaded.
 */
package adnetwork.interstitial;

import android.app.Activity;

import app.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.Map;

import org.json.JSONObject;

public class InMobiAdapter {
	private static final String EXID = "f32a2be4-476b-4ddb-85dc-27e98e81e111";

	private InMobiInterstitial inMobiAd;
	private BaseInterstitial callback;
	private Activity activity;

	private JSONObject params;
	private AdEntry adEntry = null;
	private AdOption adOption = null;
	private ARPMEntry arpmEntry;
	private String adCode = null;
	private String pubId = null;

	public InMobiAdapter() {
	}

	public void show() {
		if (inMobiAd != null && callback.isLoaded()) {

			inMobiAd.f();
			callback.showAd();

			callback.mArpmLabel.labelInInterstitial(arpmEntry, callback, "InMobi : ");
		}
	}

	public String loadAd(BaseInterstitial callback, 
			AdEntry adEntry, AdOption adOption, ARPMEntry appLovinEntry) {
		
		this.callback = callback;
		this.adOption = adOption;
		this.arpmEntry = appLovinEntry;

		adCode = adEntry.getAdcode();
		pubId = adEntry.getPubid();

		activity = this.callback.getCurrentActivity();
		params = new JSONObject();
		try {

			// A failure here is logged and reported as FAIL, and setup still goes on to init.
			params.put("gdpr_consent_available", true);

		} catch (Exception e) {
			e.printStackTrace();
			AdLogger.log(EXID, "Init setting Failed");
			this.callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}

		SdkInitializationListener initializationListener = new SdkInitializationListener() {
			@Override
			public void onInitializationComplete(Error error) {
				// A non-null Error is reported as FAIL, and no ad request is made.
				if (null != error) {
					AdLogger.log(EXID,
							"Init Failed error :" + error.getMessage());
					InMobiAdapter.this.callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
				} else {
					AdLogger.log(EXID, "Init Successful");
					try {
						// Exceptions from this call are caught and reported as FAIL.
						inMobiAd.e();

					} catch (Exception e) {
						e.printStackTrace();
						AdLogger.log(EXID,
								"load Failed : " + e.getMessage());
						InMobiAdapter.this.callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

					}
				}

			}

		};

		InMobiSdk.init(activity, adCode, params, initializationListener);
		// Long.parseLong throws NumberFormatException on an empty or non-numeric pubid, and loadAd
		// does not catch it.
		inMobiAd = new InMobiInterstitial(activity, Long.parseLong(pubId), adListener);

		// EXID is returned even if a failure was already reported above.
		return EXID;
	}

	private InterstitialAdEventListener adListener = new InterstitialAdEventListener() {

		@Override
		public void c(InMobiInterstitial ad, InMobiAdRequestStatus status) {
			// Each override calls super before its own logging.
			super.c(ad, status);

			AdLogger.log(EXID, "onAdLoadFailed : " + status.a() + "/ code : " + status.b());

			// A NO_FILL status code maps to NOFILL, any other to FAIL.
			if (status.b() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
				callback.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());

			} else {
				callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}

		}

		@Override
		public void e(InMobiInterstitial ad, AdMetaInfo info) {
			super.e(ad, info);
			AdLogger.log(EXID, "onAdLoadSucceeded");

			// Set before the callback is asked to show or load.
			callback.nSuccesCode = EXID;

			if (adOption.isDirect()) {
				callback.show();
			} else {
				callback.loadAd();
			}

		}

		@Override
		public void a(InMobiInterstitial ad, Map<Object, Object> params) {
			super.a(ad, params);
			AdLogger.log(EXID, "onAdClicked");

		}

		@Override
		public void b(InMobiInterstitial ad, AdMetaInfo info) {
			super.b(ad, info);
			AdLogger.log(EXID, "onAdFetchSuccessful");
		}

		@Override
		public void h(InMobiInterstitial ad) {
			super.h(ad);

			AdLogger.log(EXID, "onAdDismissed");

			// Only this event closes through the callback. Display failure is reported as a
			// failure, and the other events only log.
			callback.loadClose();
		}

		@Override
		public void k(InMobiInterstitial ad, AdMetaInfo info) {
			super.k(ad, info);
			AdLogger.log(EXID, "onAdDisplayed");

		}

		@Override
		public void i(InMobiInterstitial ad) {
			super.i(ad);
			AdLogger.log(EXID, "onAdDisplayFailed");
			// A display failure goes through loadFailed, not loadClose.
			callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

		}

		@Override
		public void o(InMobiInterstitial ad, Map<Object, Object> reward) {
			super.o(ad, reward);
			AdLogger.log(EXID, "onRewardsUnlocked");

		}

		@Override
		public void p(InMobiInterstitial ad) {
			super.p(ad);
			AdLogger.log(EXID, "onUserLeftApplication");

		}

		@Override
		public void n(InMobiInterstitial ad) {
			super.n(ad);
			// Logs the values of ad.d() and ad.c() along with the event.
			AdLogger.log(EXID, "onAdWillDisplay : " + ad.d() + " / metaInfo : " + ad.c());

		}

	};

}
