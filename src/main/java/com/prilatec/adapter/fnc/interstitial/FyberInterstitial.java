/*
 * Loads and shows one interstitial through the Inneractive (Fyber Marketplace) SDK for a
 * BaseInterstitial, which receives every reported outcome. loadInterstitial stores the caller's
 * objects in fields, initializes the SDK again if needed, replaces any earlier ad spot with a new
 * one that holds a fullscreen controller, and requests an ad. The request listener then reports
 * success through loadAd or failure through loadFailed. show is meant to follow a successful load:
 * it attaches eventsListener to the spot's selected controller and displays the ad, and that
 * listener reports dismissal through loadClose. The spot and the adLoaded flag are the state that
 * the load and show paths share.
 */
package com.prilatec.adapter.fnc.interstitial;

import android.content.Context;

import ad.bidmad.adapter.AdLogger;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

public class FyberInterstitial {

    private BaseInterstitial interstitial;
    private AdEntry adEntry = null;
    private AdOption adOption = null;
    /**
     * Current ad spot, replaced on each load and read by show; it stays null until the first load
     * creates it.
     */
    private InneractiveAdSpot spot;
    /**
     * Set false before each request and true only in the success callback; show uses it to tell an
     * ad that expired apart from one that never loaded.
     */
    private boolean adLoaded = false;
    private Context context;
    private ARPMEntry arpmEntry;

    /**
     * Returns the same constant tag whether the request started or an exception was caught; the
     * load result arrives later through the callbacks, not through this return value.
     */
    public String loadInterstitial(BaseInterstitial interstitial, AdEntry adEntry, AdOption adOpt,ARPMEntry arpmEntry) {

        try {
            this.interstitial = interstitial;
            this.adOption = adOpt;
            this.adEntry = adEntry;
            this.arpmEntry = arpmEntry;
            this.context = interstitial.getContext();

            // The SDK is initialized when it never was, or when it was set up with an app id other
            // than this entry's ad code. For example, an entry with code A followed by one with
            // code B destroys the A setup and initializes with B, while matching ids reuse the
            // existing setup. The init status is only logged, and the request below does not wait
            // for that callback.
            if (!InneractiveAdManager.wasInitialized() || !InneractiveAdManager.getAppId().equals(adEntry.getAdcode())) {
                if (InneractiveAdManager.wasInitialized()) {
                    InneractiveAdManager.destroy();
                }
                InneractiveAdManager.initialize(interstitial.getContext(), adEntry.getAdcode(), new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized(FyberInitStatus fyberInitStatus) {
                        AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Initialise status: " + fyberInitStatus.toString());
                    }
                });
            }

            // A spot from an earlier load is destroyed before a new one is created, so at most one
            // spot per adapter instance stays alive.
            if (spot != null) {
                spot.destroy();
                spot = null;
            }

            // step 1: create spot
            spot = InneractiveAdSpotManager.get().createSpot();

            // step 2: create controller
            InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();


            // step 3: create request
            InneractiveAdRequest request = new InneractiveAdRequest(adEntry.getPubid());
            // step 4: add controller to spot
            spot.addUnitController(unitController);

            // Cleared before requesting, so adLoaded reflects only the spot created in this call.
            adLoaded = false;
            // step 5: add spot listener
            spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Interstitial loaded successfully!");
                    adLoaded = true;
                    // The success code is assigned before loadAd, so it is already set when loadAd
                    // runs.
                    FyberInterstitial.this.interstitial.nSuccesCode = "b0745bea-6069-11eb-8e02-021baddf8c08";
                    FyberInterstitial.this.interstitial.loadAd(); // 미디에이션 로그.
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Failed loading interstitial! with error: " + inneractiveErrorCode);
                    // NO_FILL is reported with the no-fill log type; every other error code is
                    // reported as a general failure.
                    if(inneractiveErrorCode == InneractiveErrorCode.NO_FILL)
                    	FyberInterstitial.this.interstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    else
                    	FyberInterstitial.this.interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            });

            // step 6: request ad
            spot.requestAd(request);
        } catch (Exception e) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Exception loadInterstitial : " + e.getMessage());
            // An exception anywhere in setup is reported as a general failure, so the caller gets
            // loadFailed instead of a thrown exception.
            interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "b0745bea-6069-11eb-8e02-021baddf8c08";
    }

    public void show() {
        // Readiness is checked at show time because a loaded ad can stop being ready before
        // display. The cast is valid because the only controller added in loadInterstitial is a
        // fullscreen one.
        if (spot != null && spot.isReady()) {
            InneractiveFullscreenUnitController fullScreenUc = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
            // Step 8: Register to fullscreen events using the `setEventsListener` method
            fullScreenUc.setEventsListener(eventsListener);
            // Step 9: Display the ad using the `show` method
            fullScreenUc.show(interstitial.getCurrentActivity());
        } else {
            // Is is also possible that during the wait time, the ad may have expired.
            if (spot != null && adLoaded) {
                // Reached when the spot exists and its load succeeded but the ad is no longer
                // ready, which is logged as expiry; a missing spot, or a load that has not
                // succeeded, takes the not-ready branch.
                if (!spot.isReady()) {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "The Interstitial ad has expired.");
                }
            } else {
                AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "The Interstitial ad is not ready.");
            }
            
        }
        interstitial.showAd(); // 미디에이션 로그.
        interstitial.mArpmLabel.labelInInterstitial(arpmEntry, interstitial, "b0745bea-6069-11eb-8e02-021baddf8c08");
    }

    /**
     * Registered on the controller only in show, so these callbacks fire only for an ad that was
     * displayed; every callback except onAdDismissed only logs.
     */
    InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener = new InneractiveFullscreenAdEventsListenerWithImpressionData() {
        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdImpression");
        }


        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdImpressionWithImpressionData - " + impressionData);
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdClicked");
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdWillCloseInternalBrowser");
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdEnteredErrorState");
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdDismissed");

            // Dismissal is the only display event passed on to the BaseInterstitial; clicks and
            // the error state are only logged.
            interstitial.loadClose();
        }


    };
}
