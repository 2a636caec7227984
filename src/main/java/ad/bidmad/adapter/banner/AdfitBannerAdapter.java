/*
 * Loads an AdFit banner into a BaseAdView and turns AdFit's listener callbacks into BaseAdView
 * click, success and failure reports. loadAdfitBanner stores the view and entries in fields
 * because the callbacks run later and read them from there. destroy releases the banner created by
 * the most recent load. A setup failure, such as a missing Activity, is reported through the same
 * loadFailed path as a failure from the SDK.
 */
package ad.bidmad.adapter.banner;

import android.app.Activity;
import android.view.View;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

public class AdfitBannerAdapter {
    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry;
    private BannerAdView bannerAdView = null;
    private BaseAdView baseAdView;

    /**
     * Returns the created BannerAdView, or null if the exception path runs before it is built,
     * e.g. when there is no current Activity; the load result arrives later through the listener.
     */
    public View loadAdfitBanner(BaseAdView adView, AdEntry adEntry, ARPMEntry arpmEntry)
    {
        baseAdView = adView;
        this.adEntry = adEntry;
        this.arpmEntry = arpmEntry;
        try {
            Activity context = baseAdView.getCurrentActivity();
            if( context == null) {
                throw new Exception("Adfit SDK requires an Activity context to load");
            }
            // The AdFit view is built from the current Activity, not from the BaseAdView's plain
            // context.
            bannerAdView = new BannerAdView(context);
            bannerAdView.setClientId(adEntry.getAdcode());
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    String uuId = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";
                    AdLogger.log(uuId, "banner AD clicked.");
                    baseAdView.loadClicked(AdfitBannerAdapter.this.adEntry);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    // The failed banner is destroyed before the failure is reported, so it is
                    // never added to baseAdView.
                    bannerAdView.destroy();
                    String uuId = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";
                    AdLogger.log(uuId, "banner onAdFailed : " + errorMessage(errorCode));
                    // 302: no ad
                    if(errorCode == 302) {
                        baseAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), AdfitBannerAdapter.this.adEntry);
                    } else {
                        baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), AdfitBannerAdapter.this.adEntry);
                    }
                }

                @Override
                public void onAdLoaded() {
                    String uuId = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";
                    AdLogger.log(uuId, "banner AD loaded.");
                    // The banner is added to baseAdView only after it has an ad; it is then
                    // labelled, and only then is success reported.
                    baseAdView.addView(baseAdView.setPlaceCenter(bannerAdView, AdfitBannerAdapter.this.adEntry));
                    baseAdView.mArpmLabel.labelInBanner(AdfitBannerAdapter.this.arpmEntry, baseAdView, uuId);
                    baseAdView.loadSuccess(AdfitBannerAdapter.this.adEntry);
                }
            });
            bannerAdView.loadAd();
        } catch (Exception e ) {
            String uuId = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";
            AdLogger.log(uuId, "Exception loadAdview : " + e.getMessage());
            baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }
        return bannerAdView;
    }

    public void destroy() {
        if( bannerAdView !=null ) {
            bannerAdView.destroy();
        }
    }

    /**
     * Maps the known AdFit error codes to log text; any other code yields an empty string, so the
     * log line ends right after the colon.
     */
    private String errorMessage(int errorCode) {
        String message = "";

        switch (errorCode) {
            case 202:
                message = "Ad request failed";
                break;
            case 301:
                message = "Invalid ad response received";
                break;
            case 501:
                message = "Failed to load ad";
                break;
            case 302:
                message = "No Ad";
                break;
            case 601:
                message = "Error inside SDK";
                break;
        }

        return message;
    }
}
