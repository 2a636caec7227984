/*
 * Loads one InMobi banner into a host BaseAdView. loadAdView initializes the SDK with appId and a
 * consent JSON, and only a successful init callback runs createBanner, which sizes the banner,
 * places it in the host and calls q(). bannerListener then reports load success, failure and
 * clicks back to bannerView using the adEntry stored by loadAdView. destroy releases the banner
 * only if createBanner got far enough to build it.
 */
package ads.banner;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.Map;

import org.json.JSONObject;

import app.adapter.AdLogger;

public class InMobiNetwork {
    private static final String TAG = "f32a2be4-476b-4ddb-85dc-27e98e81e111";

    private BaseAdView bannerView;
    private InMobiBanner banner;
    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry;

    private JSONObject consentJson;
    private Context context;
    private String appId = null;
    private String placementId = null;

    public View loadAdView(BaseAdView adClass, AdEntry adEntry, ARPMEntry entry) {

        bannerView = adClass;
        this.arpmEntry = entry;
        this.adEntry = adEntry;
        context = bannerView.getCurrentContext();

        appId = adEntry.getAdcode();
        placementId = adEntry.getPubid();

        // The JSON always carries gdpr_consent_available as true; no Consent state is read here,
        // unlike the other banner loaders.
        consentJson = new JSONObject();
        try {
            consentJson.put("gdpr_consent_available", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InMobiSdk.init(context, appId, consentJson, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                // A non-null error from init is reported as TYPE_FAIL, and no banner is built.
                if (null != error) {
                    AdLogger.log(TAG, error.getMessage());
                    bannerView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                } else {
                    AdLogger.log(TAG, "InMobi Init Successful");
                    createBanner();
                }
            }
        });

        return banner;
    }

    private void createBanner() {

        try {
            // placementId must parse as a long; a null or non-numeric id throws into the catch and
            // becomes TYPE_FAIL.
            banner = new InMobiBanner(context, Long.parseLong(placementId));

            banner.setListener(bannerListener);

            float density = context.getResources().getDisplayMetrics().density;

            RelativeLayout.LayoutParams layoutParams;

            // Only "300x250" gives a 300 by 250 dp box, and any other size gets 320 by 50 dp,
            // rounded to pixels. At density 2.625 the default is 840 by 131 px.
            if (adEntry.getbSize().equals("300x250")) {
                layoutParams = new RelativeLayout.LayoutParams(Math.round(300 * density), Math.round(250 * density));
            }else{
                layoutParams = new RelativeLayout.LayoutParams(Math.round(320 * density), Math.round(50 * density));
            }
            banner.setLayoutParams(layoutParams);

            // The banner joins the host's layout before q() is called, so the success callback e
            // only reports and labels and adds no view.
            bannerView.addView(bannerView.setPlaceCenter(banner, adEntry));
            banner.q();

        } catch (Exception e) {
            AdLogger.log(TAG, "Exception error : " + e.getMessage());
            bannerView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /**
     * Three callbacks reach the host: a reports a click, c reports TYPE_FAIL with no no-fill
     * distinction, and e reports success and calls labelInBanner. The rest only log.
     */
    private BannerAdEventListener bannerListener = new BannerAdEventListener() {
        @Override
        public void a(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.a(inMobiBanner, map);
            AdLogger.log(TAG, "onAdClicked");
            bannerView.loadClicked(adEntry);
        }

        @Override
        public void b(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            super.b(inMobiBanner, adMetaInfo);
            AdLogger.log(TAG, "onAdFetchSuccessful");
        }

        @Override
        public void h(InMobiBanner inMobiBanner) {
            super.h(inMobiBanner);
            AdLogger.log(TAG, "onAdDismissed");
        }

        @Override
        public void i(InMobiBanner inMobiBanner) {
            super.i(inMobiBanner);
            AdLogger.log(TAG, "onAdDisplayed");
        }

        @Override
        public void k(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.k(inMobiBanner, map);
            AdLogger.log(TAG, "onRewardsUnlocked");
        }

        @Override
        public void l(InMobiBanner inMobiBanner) {
            super.l(inMobiBanner);
            AdLogger.log(TAG, "onUserLeftApplication");
        }

        @Override
        public void c(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.c(inMobiBanner, inMobiAdRequestStatus);
            AdLogger.log(TAG, "onAdLoadFailed");
            bannerView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        @Override
        public void e(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            super.e(inMobiBanner, adMetaInfo);
            AdLogger.log(TAG, "onAdLoadSucceeded");
            bannerView.loadSuccess(adEntry);
            bannerView.mArpmLabel.labelInBanner(arpmEntry, bannerView, "b45c4d16-fa13-11e9-9e1d-02c31b446301");
        }


    };

    /**
     * banner stays null when init failed or the InMobiBanner constructor threw, and then destroy
     * does nothing.
     */
    public void destroy() {
        if (banner != null) {
            banner.n();
        }
    }
}
