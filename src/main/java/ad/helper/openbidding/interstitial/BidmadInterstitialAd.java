/*
 * Gives the app one interstitial per zone by wrapping a BaseInterstitial and passing every call
 * straight through. The constructor sets the zone before anything else, so setCUID and load are
 * valid right after construction.
 */
package ad.helper.openbidding.interstitial;

import android.app.Activity;

import com.prilatec.sdk.interstitial.InterstitialListener;

/** The app-facing interstitial of a zone (unit id). */
public class BidmadInterstitialAd {
    private final BaseInterstitial mInterstitial;

    public BidmadInterstitialAd(Activity activity, String unitId) {
        mInterstitial = new BaseInterstitial(activity);
        // This meets BaseInterstitial's need for an entry before setCUID or load.
        mInterstitial.setAdInfo(unitId);
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mInterstitial.setInterstitialListener(listener);
    }

    public void setCUID(String cuid) {
        mInterstitial.setCUID(cuid);
    }

    public void setChildDirected(boolean flag) {
        mInterstitial.setChildDirected(flag);
    }

    public void setMute(boolean flag) {
        mInterstitial.setMute(flag);
    }

    public void load() {
        mInterstitial.load();
    }

    public boolean isLoaded() {
        return mInterstitial.isLoaded();
    }

    public void show() {
        mInterstitial.show();
    }
}
