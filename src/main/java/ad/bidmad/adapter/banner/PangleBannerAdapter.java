/*
 * Loads a Pangle banner for a BaseAdView in three asynchronous steps. load stores the entry and
 * view and starts SDK init with a GDPR flag taken from the user's consent. The init success
 * callback calls loadExpressAd, whose load callback renders the first returned ad; the rendered
 * view is then placed in the banner. Every outcome goes back through the adView callbacks
 * (loadFailed, loadSuccess, loadClicked), not through return values. The fields set in load are
 * read by all later callbacks, so load must run before any of them, and destroy releases the
 * rendered ad.
 */
package ad.bidmad.adapter.banner;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import ad.bidmad.adapter.AdLogger;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class PangleBannerAdapter {
    private BaseAdView adView;
    private ARPMEntry arpmEntry;
    private AdEntry adEntry = null;

    /**
     * Holds the ad taken from the load result; it stays null until a non-empty list arrives, which
     * is what destroy checks.
     */
    private TTNativeExpressAd expressAd;

    private String adCode = null;
    private String pubId = null;

    /**
     * Created in load on the calling thread's Looper, so the init failure report is posted back to
     * that thread instead of running wherever the SDK invokes fail.
     */
    private Handler handler;

    // Pangle SDK로 광고 Load
    private void loadExpressAd() {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(adView.getContext());
        // Width and height come from the entry as strings and must parse as floats, e.g. "320" and
        // "50" give an accepted size of 320 by 50; the slot id is pubId, not adCode.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(pubId)
                .setExpressViewAcceptedSize(Float.parseFloat(adEntry.getWidth()), Float.parseFloat(adEntry.getHeight()))
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onError : " + pubId);
                AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "errorMsg : " + message);
                // Error code 20001 is reported as no-fill; any other code is reported as a general
                // failure.
                if(code == 20001) adView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                else adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result counts as a general failure, not as no-fill.
                if(list == null || list.size() == 0) {
                    AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onNativeExpressAdLoad Null or size 0 : " + pubId);
                    adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    return;
                }

                // Only the first ad of the list is used; render() below leads to one of the two
                // render callbacks.
                expressAd = list.get(0);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdClicked.");
                        adView.loadClicked(adEntry);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdShow.");
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onRenderFail.");
                        adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }

                    // Success is reported only here, after rendering. A render failure is
                    // reported as a plain failure.
                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onRenderSuccess.");
                        adView.setBackgroundColor(Color.WHITE);
                        // The rendered view is centred in the banner before it is added, and the
                        // label is attached only after loadSuccess.
                        adView.addView(adView.setPlaceCenter(view, adEntry));
                        adView.loadSuccess(adEntry);
                        adView.mArpmLabel.labelInBanner(arpmEntry, adView, "640ab9f2-d8b8-11eb-8e02-021baddf8c08");
                    }
                });
                expressAd.render();
            }
        });
    }

    /**
     * Returns the view it was given right away, before any ad has loaded; the result arrives later
     * through that view's callbacks. Any exception during setup is logged and reported as a
     * general failure, and the view is still returned.
     */
    public View load(BaseAdView view, AdEntry _adEntry, ARPMEntry arpmEntry) {
        try {
            adView = view;
            adEntry = _adEntry;
            this.arpmEntry = arpmEntry;

            adCode = adEntry.getAdcode();
            pubId = adEntry.getPubid();

            handler = new Handler();

            TTAdConfig.Builder ttAdConfig = new TTAdConfig.Builder()
                    .appId(adCode)
                    .supportMultiProcess(false);

            Consent consent = new Consent(adView.getContext());
            // The GDPR flag is 0 only when info use is on and the consent status is UNUSE; e.g.
            // info use off gives 1 whatever the status is.
            if(consent.isInfoUse()) {
                if(consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    ttAdConfig.setGDPR(0);
                }else {
                    ttAdConfig.setGDPR(1);
                }
            }else {
                ttAdConfig.setGDPR(1);
            }

            TTAdSdk.init(adView.getContext(), ttAdConfig.build(), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int i, String s) {
                    AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Fail : [" + i + "][" + s + "]");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), _adEntry);
                        }
                    });
                }

                @Override
                public void success() {
                    AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Success : ");
                    // Success goes straight to loadExpressAd, which reads the adView, adEntry and
                    // pubId set above.
                    loadExpressAd();
                }
            });


        } catch (Exception e) {
            AdLogger.log("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "Exception loadAdview : " + e.getMessage());
            adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), _adEntry);
        }
        return adView;
    }

    public void destroy() {
        // Does nothing if no ad has been loaded yet.
        if(expressAd != null) {
            expressAd.destroy();
        }
    }
}
