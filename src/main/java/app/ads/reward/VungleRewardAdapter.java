/*
 * Loads and plays one Vungle rewarded placement for a BaseReward and passes the SDK's results to
 * it. loadAd stores the request in instance fields and initializes the SDK. Its success callback
 * starts the load, and the load callback either plays at once or hands the entry back to the
 * reward. show() plays the placement when the SDK says it can, and the play callback reports open,
 * click, reward, skip, close and errors to the same reward.
 */
package app.ads.reward;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import app.adapter.AdLogger;

public class VungleRewardAdapter {

    private static final String REQNUM = "1e1947d2-eff2-11e9-9e1d-02c31b446301";

    /**
     * Set by loadAd and read by every callback; a later loadAd on this instance replaces them.
     */
    private BaseReward reward;
    private Activity activity;
    private AdEntry entry = null;
    private ARPMEntry arpmEntry = null;
    private AdOption option = null;

    private String appId = null;
    private String placementId = null;

    /**
     * Every load error is reported as a plain failure. A successful load writes REQNUM into
     * nSuccesCode and then either plays at once for a direct request or hands the entry back
     * through reward.loadAd.
     */
    private final LoadAdCallback loadCallback = new LoadAdCallback() {

        @Override
        public void onError(String placementId, VungleException exception) {
            AdLogger.log(REQNUM, "onError : " + placementId + " / VungleException : " + exception.getLocalizedMessage());
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
        }

        @Override
        public void onAdLoad(String placementId) {
            AdLogger.log(REQNUM, "onAdLoad : " + placementId);
            reward.nSuccesCode = REQNUM;
            if (option.isDirect()) {
                reward.show();
            } else {
                reward.loadAd(entry);
            }
        }
    };

    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onError(String placementId, VungleException exception) {
            AdLogger.log(REQNUM, "onError : " + placementId + " / VungleException : " + exception.getLocalizedMessage());
            if (exception.getExceptionCode() == 1) { // NO_SERVE
                reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), entry);
            } else {
                reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
            }
        }

        @Override
        public void onAdViewed(String placementId) {
            AdLogger.log(REQNUM, "onAdViewed : " + placementId);
        }

        @Override
        public void onAdStart(String placementId) {
            AdLogger.log(REQNUM, "onAdStart : " + placementId);
        }

        @Override
        public void onAdClick(String placementId) {
            AdLogger.log(REQNUM, "onAdClick : " + placementId);
            reward.loadClicked(entry);
        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean ctaClicked) {
            AdLogger.log(REQNUM, "onAdEnd : " + placementId + " / complete : " + completed + " / isCTAClicked : " + ctaClicked);
            // A play that ends without completing is reported as a skip before the close; the CTA
            // flag is only logged.
            if (!completed) {
                reward.loadSkipped(entry);
            }
            reward.loadClosed(entry);
        }

        @Override
        public void creativeId(String creativeId) {
            AdLogger.log(REQNUM, "creativeId : " + creativeId);
            // The creative id callback is what reports the ad as opened; onAdStart and onAdViewed
            // only log.
            reward.loadOpened(entry);
        }

        @Override
        public void onAdRewarded(String placementId) {
            AdLogger.log(REQNUM, "onAdRewarded : " + placementId);
            // Completion is reported here, separately from the completed flag that onAdEnd
            // receives.
            reward.loadCompleted(entry);
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            AdLogger.log(REQNUM, "onAdLeftApplication : " + placementId);
        }

        @Override
        public void onAdEnd(String placementId) {
            // This one-argument end callback only logs; skip and close come from the
            // three-argument onAdEnd.
            AdLogger.log(REQNUM, "onAdEnd : " + placementId);
        }
    };

    /**
     * Loads only after confirming the SDK is initialized. If it is not, or an exception is thrown,
     * the request fails at once.
     */
    private void loadVungleAd() {
        try {
            if(Vungle.isInitialized()){
                Vungle.loadAd(placementId, loadCallback);
            }else {
                reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
            }
        } catch (Exception e) {
            AdLogger.log(REQNUM, "exception load fail : " + e.getMessage());
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
        }
    }

    /**
     * ad show
     */
    public void show() {

        // If the placement cannot play, the request is reported as a failure instead of playing.
        if (Vungle.canPlayAd(placementId)) {
            AdConfig config = new AdConfig();
            config.f(2);
            config.g(false);
            // Passes a fixed user id string and the texts for the prompt shown when the user tries
            // to close the rewarded ad early.
            Vungle.setIncentivizedFields("user_id", "Are your sure close Ad?", "you will be lost reward", "replay", "close");
            Vungle.playAd(placementId, config, playCallback);
            // showAd and the ARPM label run right after playAd is requested, before any play
            // callback arrives.
            reward.showAd(entry);
            reward.mArpmLabel.labelInReward(arpmEntry, reward, REQNUM);
        } else {
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
        }

    }

    /**
     * Vungle을 초기화하고 광고를 로드한다.
     *
     * @param reward     BaseReward
     * @param sporEntry  AdEntry
     * @param loadOption AdOption
     * @param arpmEntry  ARPMEntry
     * @return REQNUM
     */
    public String loadAd(BaseReward reward, AdEntry sporEntry, AdOption loadOption, ARPMEntry arpmEntry) {
        this.reward = reward;
        this.entry = sporEntry;
        this.option = loadOption;
        this.arpmEntry = arpmEntry;

        this.appId = sporEntry.getAdcode();
        this.placementId = sporEntry.getPubid();
        this.activity = reward.getCurrentActivity();

        // init is called on every load. Its onSuccess starts loadVungleAd, and an init error fails
        // the request.
        Vungle.init(this.appId, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                AdLogger.log(REQNUM, "init onSuccess");
                loadVungleAd();
            }

            @Override
            public void onError(VungleException exception) {
                AdLogger.log(REQNUM, "init onError : " + exception.getLocalizedMessage());
                VungleRewardAdapter.this.reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                // Auto-cache availability is only logged and does not count as a load.
                AdLogger.log(REQNUM, "init onAutoCacheAdAvailable : " + placementId);
            }
        });

        // REQNUM is returned at once; the result arrives later through the reward callbacks.
        return REQNUM;
    }
}
