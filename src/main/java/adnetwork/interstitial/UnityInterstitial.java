/*
 * Loads and shows a Unity Ads interstitial for a BaseInterstitial wrapper, turning the SDK's
 * callbacks into the wrapper's loadFailed, show, loadAd, showAd and loadClose calls. load must run
 * first. It stores the wrapper, entry, option and ARPM entry in fields and applies GDPR consent.
 * It then loads at once if the SDK is already initialized, or initializes the SDK and loads from
 * the completion callback. loadListener records the success code and either shows at once or hands
 * back to the wrapper, depending on adOption.isDirect(). show depends on the activity, zoneId and
 * adOption fields that load set.
 */
package adnetwork.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityInterstitial {
    private Activity activity;

    private String appId = null;
    private String zoneId = null;

    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry = null;
    private AdOption adOption = null;

    private BaseInterstitial interstitial = null;

    private boolean initialized = false;

    public String load(BaseInterstitial baseInterstitial, AdEntry pAdEntry, AdOption pAdOption, ARPMEntry pArpmEntry) {

        try {
            this.interstitial = baseInterstitial;
            this.adOption = pAdOption;
            this.adEntry = pAdEntry;
            this.arpmEntry = pArpmEntry;
            // The activity comes from the wrapper, not from a parameter, and show reuses it both
            // for the player metadata context and as the host passed to UnityAds.show.
            this.activity = interstitial.getCurrentActivity();

            // The entry's adcode serves as the Unity game ID for initialization, and its pubid as
            // the placement ID later passed to both UnityAds.load and UnityAds.show.
            appId = pAdEntry.getAdcode();
            zoneId = pAdEntry.getPubid();

            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "APP_ID : " + appId);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "ZONE_ID : " + zoneId);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "mActivity : " + activity);

            // Consent is set from the wrapper's context before any initialize or load call below
            // is made.
            ConsentUtil.setUnityAdsGdpr(baseInterstitial.getContext());

            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "UnityAds.isInitialized() : " + UnityAds.isInitialized());

            // If the SDK is already initialized, initialization is skipped and the placement loads
            // right away. Otherwise loading waits for onInitializationComplete, and a failed
            // initialization reports TYPE_FAIL without load ever being called.
            if (UnityAds.isInitialized()) {
                loadUnityAd();
            } else {
                UnityAds.initialize(activity.getApplicationContext(), appId, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onInitializationComplete");
                        initialized = true;
                        loadUnityAd();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onInitializationFailed : " + s);
                        interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                });
            }

        } catch (Exception e) {
            // Any exception raised while reading the entry or starting initialization is reported
            // to the wrapper as TYPE_FAIL instead of propagating, and the method still returns
            // normally.
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Exception loadinterstitial : " + e.getMessage());
            interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        // The returned string is the same identifier used as the log tag and stored as nSuccesCode
        // after a successful load.
        return "2e88609b-d916-11e9-9e1d-02c31b446301";
    }

    /**
     * Unity 인터스티셜 로드 하여 준비 되었을때
     */
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {

        @Override
        public void onUnityAdsAdLoaded(String s) {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "interstitial onUnityAdsAdLoaded");
            // nSuccesCode is assigned before the direct show or loadAd hand-off, so it is already
            // in place when either call runs.
            interstitial.nSuccesCode = "2e88609b-d916-11e9-9e1d-02c31b446301";

            if (adOption.isDirect()) //사용자가 바로 보여주기를 선택
                interstitial.show();
            else
                interstitial.loadAd();
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String s) {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "interstitial onUnityAdsError error[" + unityAdsLoadError + "]:" + s);
            // Only NO_FILL maps to TYPE_NOFILL; every other load error is reported as TYPE_FAIL.
            if (unityAdsLoadError.equals(UnityAds.UnityAdsLoadError.NO_FILL))
                interstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            else
                interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

        }
    };

    /**
     * UnityAds 초기화 후 광고 로드
     */
    private void loadUnityAd() {
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "loadUnityAdsAd");
        UnityAds.load(zoneId, loadListener);
    }

    public void show() {
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "interstitial Show");

        // Without a wrapper stored by load, show returns silently. With one, it assumes adOption
        // and activity were also set by load.
        if (interstitial != null) {
            //unity add - Mediator to Mediator
            if (!TextUtils.isEmpty(adOption.getUserId())) {
                PlayerMetaData playerMetaData = new PlayerMetaData(activity.getApplicationContext());
                playerMetaData.setServerId(adOption.getUserId());
                playerMetaData.commit();
            } else {
                LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Set User disabled !!! ");
                LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Don't Use Callback-To-Callback ");
            }

            UnityAds.show(activity, zoneId, new IUnityAdsShowListener() {

                @Override
                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowFailure : " + s1);
                    interstitial.loadClose();
                }

                @Override
                public void onUnityAdsShowStart(String s) {
                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowStart");
                }

                @Override
                public void onUnityAdsShowClick(String s) {
                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowClick");
                }

                // Completion and show failure close through the wrapper; start and click are only
                // logged.
                @Override
                public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowComplete");
                    interstitial.loadClose();
                }
            });

            // showAd and the ARPM label run directly after the show request, without waiting for
            // onUnityAdsShowStart.
            interstitial.showAd();
            interstitial.mArpmLabel.labelInInterstitial(arpmEntry, interstitial, "2e88609b-d916-11e9-9e1d-02c31b446301");

        }
    }

}
