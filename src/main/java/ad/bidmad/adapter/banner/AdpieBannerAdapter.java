/*
 * Loads an AdPie banner into a BaseAdView. If the AdPie SDK is not yet initialized, it is first
 * initialized with the entry's adcode, and the banner slot is then set from the entry's pubid. The
 * listener reports clicks, success and failures back to baseAdView. destroy releases the view and
 * clears the field, so a second destroy call does nothing.
 */
package ad.bidmad.adapter.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.gomfactory.adpie.sdk.AdView;

/**
 * AdpieBannerAdapter가 AdView Ad를 로드합니다.
 */
public class AdpieBannerAdapter {

    private BaseAdView baseAdView;
    private AdEntry adEntry = null;
    private Context context = null;
    private ARPMEntry arpmEntry;
    private AdView adView;
    private RelativeLayout relativeLayout = null;

    /**
     * Returns the new AdView, or the field's earlier value (null on a first call) if an exception
     * occurs before the view is created; load results arrive later through the listener.
     */
    public View loadAdpieBanner(BaseAdView adopBaseAdView, AdEntry adEntry, ARPMEntry arpmEntry) {
        try{

            // Declared inside the try block and captured by the listener, so every callback logs
            // under this tag.
            String uuId = "c7923801-a94e-11ea-8e02-021baddf8c08";
            baseAdView = adopBaseAdView;
            this.adEntry = adEntry;
            context = adopBaseAdView.getContext();
            this.arpmEntry = arpmEntry;

            // Initialization runs only once per process; later loads reuse the SDK state even if
            // their adcode differs.
            if(!com.gomfactory.adpie.sdk.AdPieSDK.getInstance().isInitialized()  ) {
                com.gomfactory.adpie.sdk.AdPieSDK.getInstance().initialize(baseAdView.getContext(), this.adEntry.getAdcode());
            }

            adView = new AdView(baseAdView.getContext());
            // The LayoutParams taken from the BaseAdView are set to full width and wrap-content
            // height, then given to the ad view.
            ViewGroup.LayoutParams viewLayoutParams = adopBaseAdView.getLayoutParams();
            viewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            viewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adView.setLayoutParams(viewLayoutParams);
            adView.setAdListener(new AdView.h() {
                @Override
                public void onAdClicked() {
                    baseAdView.loadClicked(AdpieBannerAdapter.this.adEntry);
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    AdLogger.log(uuId, "onAdFailedToLoad : " + error);
                    if(error == 100) {
                        baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), AdpieBannerAdapter.this.adEntry);
                    } else {
                        baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), AdpieBannerAdapter.this.adEntry);
                    }
                }

                @Override
                public void onAdLoaded() {
                    AdLogger.log(uuId, "onAdLoaded");
                    // The ad view is attached to baseAdView, centered, only after a successful
                    // load, and success is reported after it is attached.
                    baseAdView.addView(baseAdView.setPlaceCenter(adView, AdpieBannerAdapter.this.adEntry));
                    baseAdView.loadSuccess(AdpieBannerAdapter.this.adEntry);
                }
            });

            adView.setSlotId(this.adEntry.getPubid());
            adView.J();

        }catch (Exception e){
            String uuId = "c7923801-a94e-11ea-8e02-021baddf8c08";
            AdLogger.log(uuId, "Exception loadAdview : " + e.getMessage());
            baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }
        return adView;
    }
    public void destroy() {
        if(adView!=null)
        {
            adView.G();
            adView=null;
        }
    }
}
