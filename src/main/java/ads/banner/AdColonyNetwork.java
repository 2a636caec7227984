/*
 * Loads one AdColony banner into a host BaseAdView: loadAdView derives consent values, builds app
 * options, configures the SDK with adCode and requests a view for pubId. The shared
 * adColonyListener later fills the host or reports failure. Results reach the host only through
 * bannerView's loadSuccess, loadFailed and loadClicked, so loadAdView must set bannerView and
 * adEntry before any callback fires. destroy acts only on a view that k has stored.
 */
package ads.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;

import app.adapter.AdLogger;

public class AdColonyNetwork {
    private static final String TAG = "e0d7c94e-d391-11e9-9e1d-02c31b446301";

    private BaseAdView bannerView;
    private AdColonyAdView adColonyView;

    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry;

    private String adCode = null;
    private String pubId = null;

    public View loadAdView(BaseAdView adClass, AdEntry adEntry, ARPMEntry arpmEntry) {

        try {
            bannerView = adClass;
            this.adEntry = adEntry;
            this.arpmEntry = arpmEntry;

            adCode = adEntry.getAdcode();
            pubId = adEntry.getPubid();

            // Consent gives three outcomes: info in use with status UNUSE yields false with "1",
            // info in use with any other status yields true with "1", and info not in use yields
            // true with "0". Both values go under the "GDPR" key below.
            boolean isGDPR = true;
            String sGdpr = "1";
            Consent consent = new Consent(bannerView.getContext());
            if (consent.isInfoUse()) {
                if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    isGDPR = false;
                } else {
                    isGDPR = true;
                }
            } else {
                sGdpr = "0";
                isGDPR = true;
            }

            AdColonyAppOptions options = new AdColonyAppOptions()
                    .k(true)
                    .q("GDPR", isGDPR)
                    .p("GDPR", sGdpr);
            if(adClass.adOpt.isChildDirected()) {
                options.q("COPPA",true);
            }
            if (!TextUtils.isEmpty(bannerView.adOpt.getUserId())) {
                options.s(bannerView.adOpt.getUserId());
                LogUtil.write_Log(TAG,"Use Callback-To-Callback 서버");
            }else {
                LogUtil.write_Log(TAG,"Don't Use Callback-To-Callback 서버");
            }


            // An Activity context uses the Activity overload. Every other context is cast to
            // Application, so a different Context subclass throws here and ends in the catch as
            // TYPE_FAIL.
            Context context = bannerView.getCurrentContext();
            boolean isInit = false;
            if (context instanceof Activity) {
                isInit = AdColony.configure((Activity) context, options, adCode);
            } else {
                isInit = AdColony.configure((Application) context, options, adCode);
            }


            if (isInit) {
                AdColonyAdSize size = null;
                // Only the exact text "300x250" selects AdColonyAdSize.a. Any other text picks b,
                // and a null size throws into the catch.
                if (adEntry.getbSize().equals("300x250")) {
                    size = AdColonyAdSize.a;
                }else{
                    size = AdColonyAdSize.b;
                }
                AdColony.requestAdView(pubId, adColonyListener, size);
            } else {
                // A false configure result is turned into an exception so it shares the single
                // failure report in the catch below.
                throw new Exception("AdColony Initialize Failed");
            }
        } catch (Exception e) {
            AdLogger.log(TAG, "Exception loadAdView : " + e.getMessage());
            bannerView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        // bannerView is returned whether or not the request succeeded; the ad itself is added
        // later by the listener.
        return bannerView;
    }

    /**
     * Callbacks arrive after requestAdView returns. k keeps the delivered view for destroy,
     * centers it in bannerView, reports success and then calls labelInBanner.
     */
    private AdColonyAdViewListener adColonyListener = new AdColonyAdViewListener() {
        public void k(AdColonyAdView ad) {
            LogUtil.write_Log(TAG, "banner AD loaded");
            adColonyView = ad;
            bannerView.addView(bannerView.setPlaceCenter(adColonyView, adEntry));
            bannerView.loadSuccess(adEntry);
            bannerView.mArpmLabel.labelInBanner(arpmEntry, bannerView, TAG);
        }

        // An unfilled zone is reported as TYPE_NOFILL rather than TYPE_FAIL.
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            LogUtil.write_Log(TAG, "onRequestNotFilled zone id : " + zone.l());
            bannerView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
        }


        public void g(AdColonyAdView ad) {
            super.g(ad);
            LogUtil.write_Log(TAG, "banner AD onClick");
        }

        public void h(AdColonyAdView ad) {
            super.h(ad);
            LogUtil.write_Log(TAG, "banner AD onClose");
        }

        // Of the view callbacks, only i reports a click to bannerView; g, h and j only log.
        public void i(AdColonyAdView ad) {
            super.i(ad);
            LogUtil.write_Log(TAG, "banner AD onLeftApplication");
            bannerView.loadClicked(adEntry);
        }

        public void j(AdColonyAdView ad) {
            super.j(ad);
            LogUtil.write_Log(TAG, "banner AD onOpen");
        }
    };

    /**
     * adColonyView stays null until k runs, so destroy does nothing when no ad was delivered.
     */
    public void destroy() {
        if (adColonyView != null) {
            adColonyView.h();
        }
    }
}
