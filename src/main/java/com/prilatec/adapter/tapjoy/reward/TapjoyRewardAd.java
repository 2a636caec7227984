/*
 * Adapts a Tapjoy placement to the BaseReward callbacks. loadAd connects Tapjoy using the entry's
 * adcode. On success it starts a five-second timeout and requests content for a placement named by
 * the entry's pubid. The placement listener cancels the timeout and reports loaded or failed, and
 * the show, click, dismiss and video callbacks are forwarded to the reward listener. A static map
 * shared by all instances blocks a second load for a pubId while one is held, and onStart and
 * onStop release and restore that hold. onStart, onStop and the callbacks use the listener that
 * loadAd sets, so loadAd has to run first.
 */
package com.prilatec.adapter.tapjoy.reward;

import androidx.annotation.NonNull;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import ad.bidmad.adapter.AdLogger;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class TapjoyRewardAd {
    // Placement names whose ad is loaded and not yet dismissed, while its screen is not stopped
    private static HashMap<String, String> loadedZoneIds = new HashMap<>();

    private TJPlacement placement;
    private BaseReward rewardListener;
    private AdOption adOption = null;
    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry;
    private boolean videoCompleted = false;
    private String zoneId = "";
    private String pubId = "";
    // Whether this instance's loaded ad put pubId in loadedZoneIds and is not yet dismissed
    private boolean holdsPubId = false;

    private TimerTask timeoutTask;
    private Timer timeoutTimer;

    public TapjoyRewardAd() {

    }

    /**
     * Runs only after a successful connect. If Tapjoy does not report itself connected, or any
     * step throws, the load is reported as failed instead.
     */
    private void loadReward() {
        try {
            if(Tapjoy.isConnected()) {

                // Consent and the child-directed flag are applied before the placement request is
                // made.
                ConsentUtil.setTapjoyGdpr(rewardListener.getContext());
                if (adOption.isChildDirected()) {
                    TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
                }

                Tapjoy.setActivity(rewardListener.getCurrentActivity());
                // pubId serves as the placement name. The video listener is attached before
                // requestContent so that video events from this request reach it.
                placement = Tapjoy.getPlacement(pubId, placementListener);
                placement.setVideoListener(videoListener);
                placement.requestContent();
            } else {
                rewardListener.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        } catch (Exception e) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Exception loadReward : " + e.getMessage());
            rewardListener.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /**
     * Stores the entry data and returns the fixed code at once. The load result arrives later
     * through the reward listener, from either the connect listener or the placement listener.
     */
    public String loadAd(BaseReward reward, AdEntry entry, AdOption entryOption, ARPMEntry arpmEntry) {
        String succesCode = "6c470ac8-6069-11eb-8e02-021baddf8c08";
        rewardListener = reward;
        adOption = entryOption;
        adEntry = entry;
        this.arpmEntry = arpmEntry;
        zoneId = entry.getAdcode();
        pubId = entry.getPubid();

        AdLogger.log(succesCode, "loadedZoneIdMap = " + (loadedZoneIds.get(pubId)!=null));

        // Refuses a second load while an ad for the same pubId is loaded and not yet dismissed in
        // any instance whose screen is not stopped, since the map is static.
        if (loadedZoneIds.get(pubId) != null) {
            AdLogger.log(succesCode, "Tapjoy ad was loaded with the same ZoneID.");
            rewardListener.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        } else {
            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            // Turns on Tapjoy SDK logging through the connect flags.
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            // The adcode stored in zoneId is the key passed to connect, and the connection is made
            // with the application context.
            Tapjoy.connect(rewardListener.getCurrentActivity().getApplicationContext(), zoneId, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    AdLogger.log(succesCode, "onConnectSuccess");

                    // The timeout starts before the request, so the five seconds cover both the
                    // content request and its response.
                    startTimeout();
                    loadReward();
                }

                @Override
                public void onConnectFailure() {
                    AdLogger.log(succesCode, "onConnectFailure");
                    rewardListener.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            });
        }

        // The same code is returned whether the load was refused or started.
        return succesCode;
    }

    public void onStart() {
        Tapjoy.onActivityStart(rewardListener.getCurrentActivity());
        // A loaded ad that is not yet dismissed holds its pubId again when its screen comes back.
        if (holdsPubId) {
            loadedZoneIds.put(pubId, pubId);
        }
    }

    public void onStop() {
        Tapjoy.onActivityStop(rewardListener.getCurrentActivity());
        // The pubId is freed while the screen is stopped, so a screen that is left with its ad
        // unshown does not refuse every later load for that placement.
        if (holdsPubId) {
            loadedZoneIds.remove(pubId);
        }
    }

    public void showAd() {
        String successCode = "6c470ac8-6069-11eb-8e02-021baddf8c08";

        // An ad is shown only when a placement exists and its content is ready. Otherwise nothing
        // is shown and no callback is made.
        boolean showBool = placement != null && placement.isContentReady();

        AdLogger.log(successCode, "Show : " + showBool);

        if(placement != null && placement.isContentReady()) {
            placement.showContent();
            // Show and the ARPM label are reported right after showContent is called.
            rewardListener.showAd(adEntry);
            rewardListener.mArpmLabel.labelInReward(arpmEntry, rewardListener, successCode);
        }
    }

    // Fails the load if no response arrives within five seconds
    private void startTimeout() {
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the failure is posted to the UI
                // thread.
                rewardListener.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rewardListener.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                });
            }
        };

        // Each load gets its own Timer, and the 5000L delay is in milliseconds.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(timeoutTask, 5000L);
    }

    /**
     * Cancels and clears both the task and the timer. A later callback then sees timeoutTask as
     * null and does not treat itself as timed out.
     */
    private void stopTimer() {
        AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Call stopTimer");

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if(timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(@NonNull TJPlacement tjPlacement) {
            String successCode = "6c470ac8-6069-11eb-8e02-021baddf8c08";
            AdLogger.log(successCode, "onRequestSuccess placemnet name : " + tjPlacement.getName());

            // TimerTask.cancel returns false once the task has run. If the timeout fired at 5 s
            // and the response came at 6 s, the failure was already reported and the handler
            // returns. If the response came at 2 s, cancel returns true and loading goes on.
            boolean timedOut = timeoutTask != null && !timeoutTask.cancel();
            stopTimer();
            if (timedOut) {
                return;
            }
            // A request that succeeds but has no content still counts as a failed load.
            if(!tjPlacement.isContentAvailable()) {
                rewardListener.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rewardListener.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                });

            } else {
                AdLogger.log(successCode, "ContentAvailable");


                rewardListener.nSuccesCode = successCode;
                // Marks the pubId as taken so other loads for it are refused. holdsPubId lets
                // onStart and onStop restore or free the mark for this instance.
                loadedZoneIds.put(pubId, pubId);
                holdsPubId = true;
                rewardListener.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loaded callback is posted to the UI thread, like the failure above.
                        rewardListener.loadAd(adEntry);
                    }
                });
            }
        }

        @Override
        public void onRequestFailure(@NonNull TJPlacement tjPlacement, @NonNull TJError tjError) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onRequestFailure : " + tjError.code + " / msg : " + tjError.message);
            // A failure after the timeout has already been reported is not reported again.
            boolean timedOut = timeoutTask != null && !timeoutTask.cancel();
            stopTimer();
            if (timedOut) {
                return;
            }

            // This failure is reported directly on the calling thread, not posted to the UI
            // thread.
            rewardListener.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        @Override
        public void onContentReady(@NonNull TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentReady");
        }

        @Override
        public void onContentShow(@NonNull TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentShow");

            rewardListener.loadOpened(adEntry);
        }

        @Override
        public void onContentDismiss(@NonNull TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onContentDismiss");

            // videoCompleted is set only by onVideoComplete. A dismiss without it is reported as a
            // skip before the close.
            if(!videoCompleted) {
                rewardListener.loadSkipped(adEntry);
            }

            rewardListener.loadClosed(adEntry);
            // Frees the pubId so the same placement can be loaded again, and clears the hold so
            // onStart does not put it back.
            loadedZoneIds.remove(pubId);
            holdsPubId = false;
        }

        @Override
        public void onPurchaseRequest(@NonNull TJPlacement tjPlacement, @NonNull TJActionRequest tjActionRequest, @NonNull String s) {
            // Purchase and reward requests are only logged and are not forwarded.
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onPurchaseRequest RequestId : " + tjActionRequest.getRequestId() + " / s : " + s);

        }

        @Override
        public void onRewardRequest(@NonNull TJPlacement tjPlacement, @NonNull TJActionRequest tjActionRequest, @NonNull String s, int i) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onRewardRequest RequestId:" + tjActionRequest.getRequestId() + " / s " + s + "/ i : " + i);
        }

        @Override
        public void onClick(@NonNull TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementListener onClick");
            rewardListener.loadClicked(adEntry);
        }
    };

    TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(@NonNull TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoStart");
        }

        @Override
        public void onVideoError(@NonNull TJPlacement tjPlacement, @NonNull String s) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoError : " + s);

            // A video error is reported through the same failure callback as a failed load.
            rewardListener.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        @Override
        public void onVideoComplete(@NonNull TJPlacement tjPlacement) {
            AdLogger.log("6c470ac8-6069-11eb-8e02-021baddf8c08", "TJPlacementVideoListener onVideoComplete");

            // Setting the flag before reporting completion keeps a later dismiss from also being
            // reported as a skip.
            videoCompleted = true;
            rewardListener.loadCompleted(adEntry);
        }
    };
}
