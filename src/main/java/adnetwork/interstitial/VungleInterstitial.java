/*
 * Loads and shows a Vungle interstitial for a BaseInterstitial wrapper. load stores the wrapper,
 * entry, option and ARPM entry, then calls Vungle.init each time. The init success callback runs
 * loadVungleAd, which requests the placement with playListener. playListener records the success
 * code and either shows at once or returns control through loadAd, depending on
 * adOption.isDirect(). show plays the ad with adListener: its three-argument onAdEnd closes
 * through loadClose, and its error callback reports a failure.
 */
package adnetwork.interstitial;

import android.app.Activity;
import android.content.Context;

import app.adapter.AdLogger;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterstitial {
	private Context context;
	private Activity activity;
	private BaseInterstitial interstitial;

	private AdEntry adEntry = null;
	private ARPMEntry arpmEntry = null;
	private AdOption adOption = null;

	private String appId = null;
	private String placementId = null;

	public String load(BaseInterstitial baseInterstitial, AdEntry pAdEntry, AdOption pAdOption, ARPMEntry pArpmEntry) {
		this.interstitial = baseInterstitial;
		this.adEntry = pAdEntry;
		this.adOption = pAdOption;
		this.arpmEntry = pArpmEntry;

		// adcode serves as the Vungle app ID and pubid as the placement ID used by loadAd,
		// canPlayAd and playAd.
		appId = pAdEntry.getAdcode();
		placementId = pAdEntry.getPubid();
		activity = baseInterstitial.getCurrentActivity();
		context = baseInterstitial.getContext();

		// Loading starts only from onSuccess; an init error reports TYPE_FAIL and no load request
		// is made.
		Vungle.init(appId, context, new InitCallback() {
			@Override
			public void onAutoCacheAdAvailable(String placementReferenceID) {
				// Auto-cache availability is only logged and neither starts a load nor marks
				// success.
				AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "Vungle init onAutoCacheAdAvailable : " + placementReferenceID);
			}

			@Override
			public void onSuccess() {
				AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "Vungle init onSuccess");
				loadVungleAd();
			}

			@Override
			public void onError(VungleException exception) {
				AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "Vungle init onError : " + exception.getLocalizedMessage());
				interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		});

		// The identifier is returned at once, before init or loading finish; the outcome reaches
		// the wrapper later through the callbacks.
		return "1e1947d2-eff2-11e9-9e1d-02c31b446301";
	}

	/**
	 * Load callback passed to Vungle.loadAd: onAdLoad marks success and hands off, while onError
	 * reports TYPE_FAIL whatever the exception.
	 */
	private final LoadAdCallback playListener = new LoadAdCallback() {
	@Override
		public void onAdLoad(String placementReferenceID) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdLoad : " + placementReferenceID);
		interstitial.nSuccesCode = "1e1947d2-eff2-11e9-9e1d-02c31b446301";
		if (adOption.isDirect()) //사용자가 바로 보여주기를 선택
			interstitial.show();
		else
			interstitial.loadAd();
	}

	@Override
	public void onError(String placementID, VungleException exception) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onError : " + placementID + " / VungleException : " + exception.getLocalizedMessage());
		interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
	}
};

	private final PlayAdCallback adListener = new PlayAdCallback() {

	@Override
	public void onAdViewed(String placementReferenceID) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdViewed : " + placementReferenceID);
	}

	@Override
	public void onAdStart(String placementReferenceID) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdStart : " + placementReferenceID);
	}

	@Override
	public void onAdClick(String placementReferenceID) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdClick : " + placementReferenceID);
	}

	@Override
	public void onAdEnd(String placementReferenceID, boolean hasWatchedAd, boolean isCTAClicked) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdEnd : " + placementReferenceID + " / complete : " + hasWatchedAd + " / isCTAClicked : " + isCTAClicked);
		// Only this three-argument onAdEnd closes through loadClose; the single-argument overload
		// below is just logged.
		interstitial.loadClose();
	}

	@Override
	public void creativeId(String placementReferenceID) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "creativeId : " + placementReferenceID);
	}

	@Override
	public void onAdRewarded(String placementReferenceID) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdRewarded : " + placementReferenceID);
	}

	@Override
	public void onAdLeftApplication(String placementReferenceID) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdLeftApplication : " + placementReferenceID);
	}

	@Override
	public void onAdEnd(String placementReferenceID) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onAdEnd : " + placementReferenceID);
	}

	@Override
	public void onError(String placementReferenceID, VungleException exception) {
		AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "onError : " + placementReferenceID + " / VungleException : " + exception.getLocalizedMessage());

		// Exception code 1 is reported as TYPE_NOFILL and any other code as TYPE_FAIL, through
		// loadFailed even though this listener is attached at play time.
		if (exception.getExceptionCode() == 1) {
			interstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
		} else {
			interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
		}
	};

	private void loadVungleAd() {
		try {
			// If the SDK reports it is not initialized, no request is made and TYPE_FAIL is
			// reported. Exceptions thrown by loadAd are also turned into TYPE_FAIL.
			if (Vungle.isInitialized()) {
				Vungle.loadAd(placementId, playListener);
			} else {
				interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		} catch (Exception e) {
			AdLogger.log("1e1947d2-eff2-11e9-9e1d-02c31b446301", "exception load fail : " + e.getMessage());
			interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	public void show() {
		// When the placement has no playable ad, show reports TYPE_FAIL through loadFailed instead
		// of playing.
		if (Vungle.canPlayAd(placementId)) {
			AdConfig adConfig = new AdConfig();
			adConfig.f(2);

			Vungle.playAd(placementId, adConfig, adListener);

			// showAd and the ARPM label follow the playAd request directly, without waiting for
			// onAdStart.
			interstitial.showAd();
			interstitial.mArpmLabel.labelInInterstitial(arpmEntry, interstitial, "1e1947d2-eff2-11e9-9e1d-02c31b446301");
		} else {
			interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

}
