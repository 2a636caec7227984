/*
 * Loads and shows one Tapjoy placement for a BaseInterstitial, with the request guarded by a
 * 5-second timeout. loadInterstitial connects to Tapjoy using the entry's ad code as the app id.
 * On connect success it starts the timer and calls requestContent, which applies GDPR and
 * child-directed settings, binds the current activity, and requests the placement named by the
 * entry's pub id. placementListener settles the load from the request result while racing the
 * timer. show displays the content once the placement reports it ready, and dismissal is passed on
 * as loadClose.
 */
package com.prilatec.adapter.fnc.interstitial;

import ad.bidmad.adapter.AdLogger;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class TapjoyInterstitial {

    private BaseInterstitial interstitial;
    private AdEntry adEntry = null;
    private AdOption adOption = null;
    private ARPMEntry arpmEntry;

    private String appId = "";
    private String placementName = "";

    /**
     * Created in requestContent and null before that; show checks both that it exists and that it
     * is ready before displaying.
     */
    private TJPlacement placement;

    private boolean contentAvailable = false;

    /**
     * The timer fields are set only between startTimer and stopTimer. stopTimer nulls both, so a
     * later result that finds timerTask null is not treated as timed out.
     */
    private Timer timer;
    private TimerTask timerTask;

    public String loadInterstitial(BaseInterstitial interstitial, AdEntry adEntry, AdOption adOpt,ARPMEntry arpmEntry) {
        this.interstitial = interstitial;
        this.adOption = adOpt;
        this.adEntry = adEntry;
        this.arpmEntry = arpmEntry;

        this.appId = adEntry.getAdcode();
        this.placementName = adEntry.getPubid();

        // Tapjoy Request
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        // Connect uses the current activity's application context, so an activity must exist at
        // load time. The timer starts only after connect succeeds, so time spent connecting does
        // not count toward the 5 seconds.
        Tapjoy.connect(this.interstitial.getCurrentActivity().getApplicationContext(), appId, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onConnectSuccess");
                startTimer();
                requestContent();
            }

            @Override
            public void onConnectFailure() {
                AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onConnectFailure");
                // A connect failure is reported directly, and no timer is running yet, so no
                // timeout failure follows it.
                TapjoyInterstitial.this.interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        });

        // The constant tag is returned at once; the connection and load results arrive later
        // through the callbacks.
        return "6c470ac8-6069-11eb-8e02-021baddf8c08";
    }

    public void show() {
        AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy Show()");
        // Readiness is checked at call time, so show before the content is ready does nothing and
        // records no show event.
        if (placement != null && placement.isContentReady()) {
            placement.showContent();
            interstitial.showAd(); // 미디에이션 로그.
            interstitial.mArpmLabel.labelInInterstitial(arpmEntry, interstitial, "6c470ac8-6069-11eb-8e02-021baddf8c08");
        }
    }


    public void requestContent() {
        try {
            // requestContent is public, so the connection is checked here rather than assumed from
            // the connect callback.
            if (Tapjoy.isConnected()) {

                ConsentUtil.setTapjoyGdpr(interstitial.getContext());

                if (adOption.isChildDirected())
                    TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
                if (adOption.isChildDirected())
                    TJPrivacyPolicy.getInstance().setBelowConsentAge(true);

                // The current activity is handed to Tapjoy before the placement is created and
                // requested.
                Tapjoy.setActivity(interstitial.getCurrentActivity());

                // Create the TJPlacement using the placement name.
                placement = Tapjoy.getPlacement(placementName, placementListener);

                // And set the TJPlacementVideoListener listener for the placement.
                placement.setVideoListener(videoListener);

                // The result arrives in placementListener while the timer started on connect is
                // still pending.
                placement.requestContent();

            } else {
                AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy interstitialLoad() Tapjoy.isConnected() failed!!");
                interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Exception loadInterstitial : " + e.getMessage());
            interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRequestSuccess placemnet name : " + tjPlacement.getName());

            // Stopping the timer first keeps a late timeout from reporting failure after this
            // result; a result after the timeout has already been reported is dropped.
            boolean timedOut = timerTask != null && !timerTask.cancel();
            stopTimer();
            if (timedOut) {
                return;
            }

            // A successful request with no available content is still reported as a failure, and
            // both outcomes are posted to the UI thread.
            if (tjPlacement.isContentAvailable() == true) {
                AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "ContentAvailable");
                contentAvailable = true;

                interstitial.nSuccesCode = "6c470ac8-6069-11eb-8e02-021baddf8c08";
                interstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.loadAd();// 미디에이션 로그.
                    }
                });
            } else {
                interstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                });
            }

        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08",
                    "TJPlacementListener onRequestFailure : " + tjError.code + " / msg : " + tjError.message);
            // Uses the same cancel check as onRequestSuccess, so only one of the timeout and the
            // request failure reaches loadFailed. Unlike the success path, this failure is
            // reported on the callback's own thread.
            boolean timedOut = timerTask != null && !timerTask.cancel();
            stopTimer();
            if (timedOut) {
                return;
            }

            interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentDismiss");

            // Dismissal is the only placement display event passed on to the BaseInterstitial; the
            // other callbacks here only log.
            interstitial.loadClose();
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentShow");
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onClick");
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onRewardRequest RequestId:" + tjActionRequest.getRequestId() + " / s "
                    + s + "/ i : " + i);
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onPurchaseRequest RequestId : " + tjActionRequest.getRequestId()
                    + " / s : " + s);
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentReady");
        }
    };

    // Setup the TJPlacementVideoListener for the placement
    TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoStart");
        }

        @Override
        public void onVideoComplete(TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoComplete");
        }

        @Override
        public void onVideoError(TJPlacement tjPlacement, String s) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoError : " + s);
        }
    };

    // Fails the load if no request result arrives within 5 seconds
    private void startTimer() {
        // On timeout a failure is posted to the UI thread; a request result that comes later is
        // dropped by the placement listener.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                interstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                });
            }
        };
        timer = new Timer();
        // The delay is 5000 ms. For example, a connect success at time t fails the load at t+5 s
        // unless a request result cancels the task first.
        timer.schedule(timerTask, 5000);
    }

    /**
     * Works when no timer is pending because both fields are null-checked. Cancelling the Timer
     * also ends its background thread, and nulling the fields is what the listeners' timerTask
     * check relies on.
     */
    private void stopTimer() {
        AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Call stopTimer");
        if (timerTask != null) {
            // The return value of cancel is ignored here; the listeners call cancel themselves
            // before stopTimer to learn whether the task already ran.
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
