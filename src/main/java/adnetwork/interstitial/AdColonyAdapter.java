/*
 * Requests an AdColony interstitial and reports the outcome to a BaseInterstitial callback.
 * loadInterstitial stores the callback, options and ARPM entry. It builds app options from the
 * consent and child-directed settings, configures AdColony with the adcode and requests an
 * interstitial for the pubid through colonyListener. The listener keeps the delivered ad in
 * colonyAd, then asks the callback to show or load according to adOption.isDirect; show acts only
 * after that. loadInterstitial has to run first, since the listener and show dereference callback
 * and adOption.
 */
package adnetwork.interstitial;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;

public class AdColonyAdapter {
	/**
	 * Returned by loadInterstitial even when setup fails, and written to callback.nSuccesCode when
	 * an ad arrives.
	 */
	private static final String EXID = "e0d7c94e-d391-11e9-9e1d-02c31b446301";

	private BaseInterstitial callback;

	private AdEntry adEntry = null;
	private AdOption adOption = null;
	private AdColonyInterstitial colonyAd;
	private ARPMEntry arpmEntry;
	private String adCode = null;
	private String pubId = null;

	public AdColonyAdapter() {
	}

	public void show() {
		// Does nothing until the listener has stored an ad in colonyAd.
		if (colonyAd != null) {
			colonyAd.S();
			callback.showAd();

			callback.mArpmLabel.labelInInterstitial(arpmEntry, callback,
					EXID);
		}
	}

	private AdColonyInterstitialListener colonyListener = new AdColonyInterstitialListener() {
		@Override
		public void f(AdColonyInterstitial arg0) {
			// request a fresh ad for the zone before closing the expired one
			if (pubId != null) {
				// Passing this sends the new request's results back into this same listener.
				AdColony.requestInterstitial(pubId, this);
			}
			LogUtil.write_Log(EXID, "onExpiring");

			callback.loadClose();
		}

		@Override
		public void e(AdColonyInterstitial ad) {
			LogUtil.write_Log(EXID, "OnClosed");
			callback.loadClose();
		}

		@Override
		public void i(AdColonyInterstitial arg0) {
			LogUtil.write_Log(EXID, "onRewardedVideoAdOpend");
		}

		@Override
		public void onRequestNotFilled(AdColonyZone noFillAd) {
			LogUtil.write_Log(EXID, "onRequestNotFilled : " + noFillAd.l());
			// A no-fill is reported with the NOFILL type, while setup exceptions use FAIL.
			callback.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());

		}

		@Override
		public void j(AdColonyInterstitial videoAd) {
			// Stored before the callback is notified, so show finds the ad if the callback calls
			// it right away.
			colonyAd = videoAd;
			callback.nSuccesCode = EXID;
			if (adOption.isDirect()) {
				callback.show();
			} else {
				callback.loadAd();
			}
			LogUtil.write_Log(EXID, "onRequestFilled");
		}
	};

	public String loadInterstitial(BaseInterstitial callback,
			AdEntry adEntry, AdOption adOption, ARPMEntry colonyEntry) {

		try {
			this.callback = callback;
			this.adOption = adOption;
			this.arpmEntry = colonyEntry;

			adCode = adEntry.getAdcode();
			pubId = adEntry.getPubid();

			Consent consent = new Consent(this.callback.getContext());
			// Without consent info the flags stay "0" and true; with it, gdprFlag becomes "1" and
			// useFlag is false only for status UNUSE.
			String gdprFlag = "0";
			boolean useFlag = true;

			if (consent.isInfoUse()) {
				gdprFlag = "1";
				useFlag = (consent.getGdprConsent()==Consent.GDPRConsentStatus.UNUSE?false:true);
			}
			
			AdColonyAppOptions appOptions = new AdColonyAppOptions()
					.k(true)
					.q("GDPR", useFlag)
					.p("GDPR", gdprFlag);

			if(adOption.isChildDirected()){
				appOptions.q("COPPA", true);
			}
			if (!TextUtils.isEmpty(this.adOption.getUserId())) {
				appOptions.s(this.adOption.getUserId());
				LogUtil.write_Log(EXID, "Use Callback-To-Callback 서버");
			} else {
				LogUtil.write_Log(EXID, "Don't Use Callback-To-Callback 서버");
			}
			// Configuration comes before the request in the same call.
			AdColony.configure(this.callback.getCurrentActivity(), appOptions, adCode);
			AdColony.requestInterstitial(pubId, colonyListener);

		} catch (Exception e) {
			// Any setup exception, such as one from a null entry, is reported as FAIL.
			LogUtil.write_Log(EXID, "Exception loadInterstitial : " + e.getMessage());
			this.callback.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}

		return EXID;
	}

}
