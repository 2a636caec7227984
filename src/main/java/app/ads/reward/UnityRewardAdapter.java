/*
 * Loads and shows one Unity Ads rewarded placement for a BaseReward and passes the SDK's results
 * to it. loadAd stores the request in instance fields, applies GDPR consent, initializes the SDK
 * if needed and then loads the placement. The load listener either shows at once or hands the
 * entry back to the reward. show() sets the player's server id when a user id is given, plays the
 * placement and reports start, completion, skip and close to the same reward. Every callback reads
 * the fields set by the latest loadAd, so show() must follow a loadAd on the same instance.
 */
package app.ads.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityRewardAdapter {

    /**
     * Used as the tag on every log line, written into nSuccesCode when the ad loads, and returned
     * from loadAd.
     */
    private static final String REQNUM = "2e88609b-d916-11e9-9e1d-02c31b446301";

    /**
     * Set by loadAd and read by all the listeners below; a later loadAd on this instance replaces
     * them.
     */
    private BaseReward reward;
    private AdEntry entry = null;
    private ARPMEntry arpmEntry = null;
    private AdOption option = null;
    private Activity activity;

    /**
     * appId comes from the entry's adcode and is used only to initialize the SDK. placementId
     * comes from its pubid and is used for both load and show.
     */
    private String appId = null;
    private String placementId = null;

    private boolean initialized = false;

    /**
     * 2. UnityAds Value To Load및 show
     */
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            LogUtil.write_Log(REQNUM, "onUnityAdsAdLoaded");
            reward.nSuccesCode = REQNUM;
            // A direct request plays at once. Otherwise reward.loadAd hands the loaded entry back,
            // so the reward can call show() later.
            if (option.isDirect()) {
                reward.show();
            } else {
                reward.loadAd(entry);
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            LogUtil.write_Log(REQNUM, "Reward onUnityAdsError error[" + unityAdsLoadError + "]:" + message);
            // NO_FILL is reported as no-fill and every other load error as a plain failure.
            if (unityAdsLoadError.equals(UnityAds.UnityAdsLoadError.NO_FILL)) {
                reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), entry);
            } else {
                reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
            }
        }
    };

    private void loadUnityAd() {
        LogUtil.write_Log(REQNUM, "loadUnityAdsAd");
        // The load runs asynchronously, and its outcome arrives through loadListener.
        UnityAds.load(this.placementId, this.loadListener);
    }

    /**
     * 4. Unity Ad 노출.
     */
    public void show() {
        LogUtil.write_Log(REQNUM, "Reward Show");
        // Before any loadAd, reward is null and the call does nothing.
        if (reward != null) {
            // 유저에 대한 콜백을 제공하기 위해 userId를 서버 ID로 설정한다.
            if (!TextUtils.isEmpty(option.getUserId())) {
                PlayerMetaData playerMetaData = new PlayerMetaData(activity.getApplicationContext());
                playerMetaData.setServerId(option.getUserId());
                // The metadata is committed before UnityAds.show is called, so the server id is
                // set before this showing starts.
                playerMetaData.commit();
            } else {
                LogUtil.write_Log(REQNUM, "Set User disabled !!! ");
                LogUtil.write_Log(REQNUM, "Don't Use Callback-To-Callback ");
            }

            // Only COMPLETED and SKIPPED map to reward callbacks, and loadClosed follows any end
            // state. A show failure is logged and then reported as a close.
            UnityAds.show(this.activity,this.placementId, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                    LogUtil.write_Log(REQNUM, "onUnityAdsShowFailure : " + message);
                    reward.loadClosed(entry);
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    LogUtil.write_Log(REQNUM, "onUnityAdsShowStart");
                    reward.loadOpened(entry);
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    // Clicks are only logged; no click is reported to the reward.
                    LogUtil.write_Log(REQNUM, "onUnityAdsShowClick");
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    LogUtil.write_Log(REQNUM, "onUnityAdsShowComplete");
                    if (UnityAds.UnityAdsShowCompletionState.COMPLETED == unityAdsShowCompletionState) {
                        LogUtil.write_Log(REQNUM, "onUnityAdsShowComplete COMPLETED ");
                        reward.loadCompleted(entry);
                    } else if (UnityAds.UnityAdsShowCompletionState.SKIPPED == unityAdsShowCompletionState) {
                        LogUtil.write_Log(REQNUM, "onUnityAdsShowComplete SKIPPED ");
                        reward.loadSkipped(entry);
                    }
                    reward.loadClosed(entry);
                }
            });

            // These run right after the show is requested, before any show callback arrives.
            reward.showAd(entry);
            reward.mArpmLabel.labelInReward(arpmEntry, reward, REQNUM);
        }
    }

    /**
     * 로딩함수.
     *
     * @param reward    BaseReward
     * @param entry     AdEntry
     * @param option    AdOption
     * @param arpmEntry ARPMEntry
     * @return REQNUM
     */
    public String loadAd(BaseReward reward, AdEntry entry, AdOption option, ARPMEntry arpmEntry) {
        try {
            this.reward = reward;
            this.option = option;
            this.entry = entry;
            this.arpmEntry = arpmEntry;
            this.activity = reward.getCurrentActivity();

            this.appId = entry.getAdcode();
            this.placementId = entry.getPubid();

            LogUtil.write_Log(REQNUM, "APP_ID : " + appId);
            LogUtil.write_Log(REQNUM, "ZONE_ID : " + placementId);
            LogUtil.write_Log(REQNUM, "mActivity : " + this.activity);

            ConsentUtil.setUnityAdsGdpr(reward.getContext());

            LogUtil.write_Log(REQNUM,"UnityAds.isInitialized() : "+UnityAds.isInitialized());
            // If an earlier request already initialized the SDK, the load starts at once.
            // Otherwise it waits for onInitializationComplete.
            if(UnityAds.isInitialized()){
                loadUnityAd();
            }else {
                UnityAds.initialize(this.activity.getApplicationContext(),this.appId, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        LogUtil.write_Log(REQNUM, "onInitializationComplete");
                        initialized = true;
                        loadUnityAd();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                        LogUtil.write_Log(REQNUM, "onInitializationFailed : " + message);
                        // If initialization fails, the request ends as a plain failure and no load
                        // is tried.
                        UnityRewardAdapter.this.reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), UnityRewardAdapter.this.entry);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during setup is reported to the stored reward as a plain failure.
            LogUtil.write_Log(REQNUM, "Exception loadReward : " + e.getMessage());
            this.reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.entry);
        }
        // REQNUM is returned whatever happens; results come only through the reward callbacks.
        return REQNUM;
    }

}
