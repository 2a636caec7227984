/*
 * Loads and shows an AdColony rewarded ad for a BaseReward wrapper, passing open, click, close,
 * completion and skip events to it together with the AdEntry. load configures AdColony with
 * consent, child-directed and user ID options, registers a reward listener, and requests an ad
 * with adListener. adListener keeps the delivered ad in the interstitial field, which show and
 * requestAd read. The static adShowing flag is shared by every instance. show sets it, and the
 * close and expiring handlers clear it. While it is set, load refuses to run and reports
 * TYPE_FAIL.
 */
package app.ads.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;

public class AdColonyReward {
    private Activity activity;

    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry = null;
    private AdOption adOption = null;
    private BaseReward reward = null;

    private String appId = null;
    private String zoneId = null;

    private AdColonyInterstitial interstitial;
    private AdColonyAdOptions adContainer;

    /**
     * 광고 이용상태 유무
     */
    private static boolean adShowing = false;

    public AdColonyReward() {

    }

    public String load(BaseReward baseReward, AdEntry pAdEntry, AdOption pAdOption, ARPMEntry pArpmEntry) {
        this.activity = baseReward.getCurrentActivity();
        this.reward = baseReward;
        this.adOption = pAdOption;
        this.adEntry = pAdEntry;
        this.arpmEntry = pArpmEntry;

        try {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "isAdShowing : " + adShowing);
            if(!adShowing) {
                appId = pAdEntry.getAdcode();
                zoneId = pAdEntry.getPubid();

                LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "APP_ID : " + appId);
                LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "ZONE_ID : " + zoneId);

                // When info use is off, strGDPR stays "0" and isGDPR stays true. When it is on,
                // strGDPR becomes "1", and isGDPR turns false only for UNUSE. For example, info
                // use on with UNUSE status yields false with "1".
                boolean isGDPR = true;
                String strGDPR = "0";
                Consent _consent = new Consent(baseReward.getContext());
                if (_consent.isInfoUse()) {
                    strGDPR = "1";
                    Consent.GDPRConsentStatus consentState = _consent.getGdprConsent();
                    if (consentState == Consent.GDPRConsentStatus.UNUSE) {
                        isGDPR = false;
                    }
                }

                AdColonyAppOptions adColonyAdOptions = new AdColonyAppOptions().k(true).q("GDPR", isGDPR).p("GDPR", strGDPR);
                // The COPPA flag is added only for child-directed options; otherwise it is not set
                // at all.
                if (pAdOption.isChildDirected()) {
                    adColonyAdOptions.q("COPPA", true);
                }

                if (!TextUtils.isEmpty(pAdOption.getUserId())) {
                    adColonyAdOptions.s(pAdOption.getUserId());
                    LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Use Callback-To-Callback \uc11c\ubc84");
                } else {
                    LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Don't Use Callback-To-Callback \uc11c\ubc84");
                }

                // configure runs on every load that passes the adShowing check. The reward
                // listener registered next reads this instance's reward and adEntry fields, so
                // completion or skip reaches this wrapper.
                AdColony.configure(activity, adColonyAdOptions, appId);
                AdColony.setRewardListener(new AdColonyRewardListener() { //리워드 광고 완료 확인 리스너
                    @Override
                    public void onReward(com.adcolony.sdk.AdColonyReward adColonyReward) {
                        LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "AdColony onReward \ub9ac\uc6cc\ub4dc ");
                        if (adColonyReward.d()) {
                            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "OnCompleted");
                            reward.loadCompleted(adEntry);
                        } else {
                            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "OnSkipped");
                            reward.loadSkipped(adEntry);
                        }
                    }
                });

                AdColony.requestInterstitial(zoneId, adListener, adContainer);
            }else{
                // While an ad is showing, load throws into its own catch, so the caller gets
                // TYPE_FAIL with the entry and no second request is made.
                throw new Exception("AdColony Ads Showing");
            }
        } catch (Exception e) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Exception loadReward : " + e.getMessage());
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        // The returned identifier matches the log tag and the success code written when an ad is
        // delivered.
        return "e0d7c94e-d391-11e9-9e1d-02c31b446301";
    }

    /**
     * 리워드 광고 로드 확인 리스너
     */
    private AdColonyInterstitialListener adListener = new AdColonyInterstitialListener() {
        @Override
        public void j(AdColonyInterstitial adColonyInterstitial) {
            // The delivered ad is kept in the field that show and requestAd read. The success code
            // is set before the direct show or loadAd hand-off.
            interstitial = adColonyInterstitial;
            reward.nSuccesCode = "e0d7c94e-d391-11e9-9e1d-02c31b446301";

            if (adOption.isDirect()) //사용자가 바로 보여주기를 선택
                reward.show();
            else
                reward.loadAd(adEntry);
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRequestFilled");

        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRequestNotFilled : " + adColonyZone.l());
            // A zone that is not filled is reported as TYPE_NOFILL with the entry.
            reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
        }

        @Override
        public void i(AdColonyInterstitial adColonyAd) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRewardedVideoAdOpened");
            reward.loadOpened(adEntry);
        }

        @Override
        public void e(AdColonyInterstitial adColonyAd) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "OnClosed");
            // adShowing is cleared before loadClosed, so if that callback leads straight to
            // another load, the load is not refused.
            adShowing = false;
            reward.loadClosed(adEntry);
        }

        @Override
        public void f(AdColonyInterstitial adColonyAd) {
            // When zoneId is known, this handler re-requests the zone with the same listener, then
            // clears adShowing and reports the ad as closed.
            if (zoneId != null)
                AdColony.requestInterstitial(zoneId, this, adContainer);

            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301","onExpiring");
            adShowing = false;
            reward.loadClosed(adEntry);
        }

        @Override
        public void d(AdColonyInterstitial adColonyAd) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301","onClicked");
            reward.loadClicked(adEntry);
        }
    };

    /**
     * 리워드 광고 show
     */
    public void show() {
        // With no stored ad, show does nothing and adShowing stays false.
        if (interstitial != null) {
            // The flag is set before the ad is shown, so load calls made during display are
            // refused.
            adShowing = true;
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "isAdShowing Show: " + adShowing);
            interstitial.S();

            reward.showAd(adEntry);
            reward.mArpmLabel.labelInReward(arpmEntry, reward, "e0d7c94e-d391-11e9-9e1d-02c31b446301");
        }
    }

    // requests a new ad when none is loaded or the loaded one has expired
    public void requestAd() {
        // A request is made when no ad is stored or when F() on the stored ad returns true. zoneId
        // must already have been set by an earlier load.
        if (interstitial == null || interstitial.F()) {
            AdColony.requestInterstitial(zoneId, adListener, adContainer);
        }
    }

    public void onDestroy() {
    }

}
