/*
 * Loads a Fyber (Inneractive) banner into a BaseAdView. loadFyberBanner makes sure the SDK is
 * initialized with the entry's adcode, replaces any earlier ad spot with a new one carrying a
 * banner unit controller, and requests an ad for the pubid. The shared requestListener checks that
 * each response belongs to the current spot, binds the ad into baseAdView, and registers an events
 * listener that reports clicks and, on an impression with impression data, success. Request
 * failures and setup exceptions are reported to baseAdView as no-fill or fail.
 */
package ad.bidmad.adapter.banner;

import android.app.Activity;
import android.view.View;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

/**
 * Fyber BannerAdapter가 AdView Ad를 로드합니다.
 */

public class FyberBannerAdapter {

    private BaseAdView baseAdView;
    /**
     * Holds the current ad spot. It is replaced on each load, set to null by destroy, and compared
     * with the spot that each response arrives for.
     */
    private InneractiveAdSpot spot;
    private AdEntry adEntry;
    private ARPMEntry arpmEntry;
    /**
     * Shared by every load; it reads the fields when a callback runs, so it works with the latest
     * baseAdView, adEntry and spot.
     */
    InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener(){
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {

            String uuId = "b0745bea-6069-11eb-8e02-021baddf8c08";
            AdLogger.log(uuId, "onInneractiveSuccessfulAdRequest");

            // Check if the ad spot maintained or it has changed.
            if(inneractiveAdSpot != spot ) {
                String dataRecieved = "Wrong Banner Spot : Recevied - " + inneractiveAdSpot + ", Actual -" + spot;
                AdLogger.log(uuId, dataRecieved);
                // A response for a spot that has since been replaced or destroyed is reported as a
                // failure and its ad is not bound, e.g. when a second load replaces spot before
                // the first request returns.
                baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                return;
            }

            // The cast relies on loadFyberBanner having added an InneractiveAdViewUnitController
            // to each spot it creates.
            InneractiveAdViewUnitController adViewController = (InneractiveAdViewUnitController) inneractiveAdSpot.getSelectedUnitController();
            InneractiveAdViewEventsListenerWithImpressionData impressionDataEventListener = new InneractiveAdViewEventsListenerWithImpressionData() {
                // This plain impression callback only logs; success is reported by the impression
                // callback that carries impression data.
                @Override
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                    AdLogger.log(uuId, "onAdImpression");

                }

                @Override
                public void onAdClicked(InneractiveAdSpot adSpot) {
                    AdLogger.log(uuId, "onAdClicked");
                    //ad clicked event
                    baseAdView.loadClicked(adEntry);
                }

                @Override
                public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                    AdLogger.log(uuId, "onAdWillOpenExternalApp");

                }

                @Override
                public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                    AdLogger.log(uuId, "onAdWillCloseInternalBrowser");
                    //close internal browser event
                }

                @Override
                public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                    AdLogger.log(uuId, "onAdEnteredErrorState");
                }

                @Override
                public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                    AdLogger.log(uuId, "onAdExpanded");
                }

                @Override
                public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                    AdLogger.log(uuId, "onAdResized");
                }

                @Override
                public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                    AdLogger.log(uuId, "onAdCollapsed");
                }

                // Success is reported here, when an impression arrives with impression data, not
                // when the ad request succeeds.
                @Override
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionDataInterface) {
                    AdLogger.log(uuId, "onAdImpressionWithImpressionData");
                    //ad impression event
                    baseAdView.loadSuccess(adEntry);
                }
            };

            adViewController.setEventsListener(impressionDataEventListener); // register the events listener

            // attach the ad to view
            adViewController.bindView(baseAdView);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            String uuId = "b0745bea-6069-11eb-8e02-021baddf8c08";
            AdLogger.log(uuId, "onInneractiveFailedAdRequest error : " + inneractiveErrorCode);
            // NO_FILL is reported as no-fill; every other error code is reported as a plain
            // failure.
            if(inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                baseAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    /**
     * BannerAdView를 로드하여 View를 리턴합니다.
     * @param mBaseAdView BaseAdView
     * @param adEntry adcode
     * @param arpmEntry arpmInfo
     * @return view 로드된 View
     */
    public View loadFyberBanner(BaseAdView mBaseAdView, AdEntry adEntry, ARPMEntry arpmEntry) {
        baseAdView = mBaseAdView;
        this.arpmEntry = arpmEntry;
        this.adEntry = adEntry;

        try {
            Activity currentContext = mBaseAdView.getCurrentActivity();

            if (currentContext == null) {
                throw new Exception("Fyber SDK requires an Activity context to load");
            }
            // Initializes when the SDK was never initialized or was initialized with a different
            // app id, and destroys any existing instance first. The init status is only logged and
            // does not hold back the request below.
            if (!(InneractiveAdManager.wasInitialized() && InneractiveAdManager.getAppId().equals(adEntry.getAdcode()))) {

                if (InneractiveAdManager.wasInitialized()) {
                    InneractiveAdManager.destroy();
                }

                InneractiveAdManager.initialize(baseAdView.getContext(), adEntry.getAdcode(), new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized(final FyberInitStatus status) {
                        AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Initialise status: " + status.toString());
                    }
                });
            }

            // Destroys the spot from an earlier load so this adapter has one live spot; a late
            // response for the old spot then fails the check in requestListener.
            if (spot != null) {
                spot.destroy();
            }
            spot = InneractiveAdSpotManager.get().createSpot();

            //Create a Banner Controller and Add it to the Spot Object
            InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
            spot.addUnitController(controller);

            InneractiveAdRequest request = new InneractiveAdRequest(adEntry.getPubid());

            // The listener is attached before requestAd, so the request has a listener to report
            // to.
            spot.setRequestListener(requestListener);

            spot.requestAd(request);

        } catch (Exception e) {
            String uuId = "b0745bea-6069-11eb-8e02-021baddf8c08";
            AdLogger.log(uuId, "Exception loadAdView : " + e.getMessage());
            baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        // Returns the BaseAdView itself, since a successful ad is bound into it rather than
        // returned as a separate view.
        return baseAdView;
    }

    /**
     * Setting spot to null means a late response no longer matches spot and is reported as a
     * failure.
     */
    public void destroy(){
        if( spot !=null ){
            spot.destroy();
            spot=null;
        }
    }
}
