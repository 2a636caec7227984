/*
 * Wraps BaseRewardInterstitial for one position and forwards loading, showing, status and options
 * to it. The caller's listener is wrapped so that each onShowAd is passed on and then, while the
 * class-wide auto-reload flag is on, triggers a new load().
 */
package ad.helper.openbidding.rewardinterstitial;

import android.app.Activity;

import com.prilatec.sdk.rewardinterstitial.RewardInterstitialListener;

public class BidmadRewardInterstitialAd {

    /**
     * Static, so the flag is shared by every instance and is read at each onShowAd, not when the
     * listener is set.
     */
    private static boolean sAutoReload = true;
    BaseRewardInterstitial mRewardInterstitial;

    public static void setAutoReload(boolean autoReload) {
        sAutoReload = autoReload;
    }

    public BidmadRewardInterstitialAd(Activity context, String positionID) {
        mRewardInterstitial = new BaseRewardInterstitial(context);
        // The entry is created here, so setCUID is usable straight after construction.
        mRewardInterstitial.setAdInfo(positionID);
    }

    public boolean isLoaded() {
        return mRewardInterstitial.isLoaded();
    }

    public void load() {
        mRewardInterstitial.load();
    }

    public void setCUID(String cuid){
        mRewardInterstitial.setCUID(cuid);
    }

    public void setChildDirected(boolean flag){
        mRewardInterstitial.setChildDirected(flag);
    }

    public void setMute(boolean flag){
        mRewardInterstitial.setMute(flag);
    }

    /**
     * The given listener must be non-null, because every event is forwarded to it without a check.
     */
    public void setRewardInterstitialListener(final RewardInterstitialListener listener) {
        mRewardInterstitial.setRewardInterstitialListener(new RewardInterstitialListener() {
            @Override
            public void onLoadAd() {
                listener.onLoadAd();
            }

            @Override
            public void onShowAd() {
                listener.onShowAd();
                if (sAutoReload) {
                    // This starts a new request because the status is already back to IDLE when
                    // onShowAd fires, in both showAd and the SDK relay.
                    load();
                }
            }

            @Override
            public void onCompleteAd() {
                listener.onCompleteAd();
            }

            @Override
            public void onSkipAd() {
                listener.onSkipAd();
            }

            @Override
            public void onFailedAd() {
                listener.onFailedAd();
            }

            @Override
            public void onCloseAd() {
                listener.onCloseAd();
            }
        });
    }

    public void show() {
        mRewardInterstitial.show();
    }
}
