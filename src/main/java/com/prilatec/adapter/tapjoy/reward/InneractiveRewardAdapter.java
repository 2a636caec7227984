/*
 * Wraps one Inneractive fullscreen rewarded ad behind load, show and destroy, and forwards its
 * outcomes to a BaseReward. load stores the reward, entry, option and ARPM entry in fields. It
 * starts the SDK again when it is not yet started or when its app id differs from the entry's
 * adcode, then replaces the ad spot and requests an ad with the entry's pubid. The request
 * listener sets loaded and reports the result. show attaches the shared eventsListener, and on
 * dismissal that listener reads the rewarded flag to report completed or skipped, so show only
 * plays an ad after a successful load.
 */
package com.prilatec.adapter.tapjoy.reward;

import android.content.Context;

import ad.bidmad.adapter.AdLogger;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class InneractiveRewardAdapter {

    /**
     * Returned by every load call, written to nSuccesCode on success and passed to labelInReward,
     * so the caller can tell which adapter produced the ad.
     */
    private static final String AD_GROUP_ID = "b0745bea-6069-11eb-8e02-021baddf8c08";

    private Context context = null;
    private AdEntry adEntry = null;
    private AdOption adOption = null;
    /**
     * Read by eventsListener when the ad is dismissed to choose between loadCompleted and
     * loadSkipped.
     */
    private boolean rewarded = false;
    /**
     * Set only by the request success callback and cleared before each request; show uses it to
     * tell a missing ad from an expired one.
     */
    private boolean loaded = false;
    /**
     * At most one spot is held: load destroys the previous one before creating a new one, and
     * destroy releases it.
     */
    private InneractiveAdSpot spot;
    private BaseReward reward = null;
    private ARPMEntry arpmEntry = null;

    /**
     * 보상형광고를 렌더링하는 함수
     */
    public void show() {
        AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Reward isReady : " + (spot != null && spot.isReady()));
        // isReady is checked on the spot itself, so an ad that loaded but has since become stale
        // is not shown.
        if( spot != null && spot.isReady()) {
            // load adds only a fullscreen unit controller to the spot, which is why this cast to
            // the fullscreen type is expected to hold.
            InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
            // Events are attached here rather than in load, so impressions, clicks and dismissals
            // are reported only for an ad that show actually played.
            unitController.setEventsListener(eventsListener);

            // A new content controller is built on each show; its listener only logs video
            // progress, completion and player errors.
            InneractiveFullscreenVideoContentController contentController = new InneractiveFullscreenVideoContentController();
            contentController.setEventsListener(new VideoContentListener() {
                @Override
                public void onProgress(int totalDuration, int skipOffset) {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "videoContentController: Got video content progress: total time = " + totalDuration + " position = " + skipOffset);
                }

                @Override
                public void onCompleted() {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "videoContentController: Got video content completed event");
                }

                @Override
                public void onPlayerError() {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "videoContentController: Got video content player error event");
                }
            });
            contentController.setOverlayOutside(false);
            unitController.addContentController(contentController);
            // The ad is shown on the activity the reward object reports as current.
            unitController.show(reward.getCurrentActivity());
        } else if (spot == null || !loaded){
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "The Reward ad is not ready.");
        } else if (!spot.isReady()) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "The Reward ad has expired.");
        }
        reward.showAd(adEntry);
        reward.mArpmLabel.labelInReward(arpmEntry, reward, AD_GROUP_ID);
    }

    /**
     * 광고데이터를 요청하는 함수
     *
     * @param reward
     * @param _AdEntry
     * @return 어댑터 식별 코드
     */
    public String load(BaseReward reward, final AdEntry _AdEntry, final AdOption _AdOption, ARPMEntry mArpmEntry) {
        try {
            this.reward = reward;
            adOption = _AdOption;
            adEntry = _AdEntry;
            arpmEntry = mArpmEntry;
            context = reward.getContext();

            final String _Adcode = _AdEntry.getAdcode();
            final String _Pubid = _AdEntry.getPubid();

            // Example: a previous load started the SDK with adcode A and this entry carries adcode
            // B, so the SDK is destroyed and started again with B. With the same adcode nothing is
            // started again.
            if( !InneractiveAdManager.wasInitialized() ||
                    !InneractiveAdManager.getAppId().equals(_Adcode)) {
                if( InneractiveAdManager.wasInitialized() ) {
                    InneractiveAdManager.destroy();
                }

                // The init listener only logs the status, and the ad request below is made right
                // after this call without waiting for it.
                InneractiveAdManager.initialize(reward.getContext(), _Adcode, new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                        AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Initialise status: " + status.toString());
                    }
                });
            }

            if( spot != null ) {
                spot.destroy();
                spot = null;
            }

            spot = InneractiveAdSpotManager.get().createSpot();
            InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();
            unitController.setRewardedListener(new InneractiveFullScreenAdRewardedListener() {
                @Override
                public void onAdRewarded(InneractiveAdSpot spot) {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdRewarded!");
                    // Set when the reward is granted and cleared on each new load, so only a
                    // rewarded view of the current ad is reported as completed.
                    rewarded = true;
                }
            });

            // The entry's pubid is the spot id used for the request.
            InneractiveAdRequest request = new InneractiveAdRequest(_Pubid);

            spot.addUnitController(unitController);
            // Both flags are reset before requestAd, so neither carries over from an earlier ad
            // into callbacks for this request.
            loaded = false;
            rewarded = false;

            spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Reward loaded successfully!");
                    loaded = true;
                    // nSuccesCode is set before loadAd is called, so the reward already has this
                    // adapter's id when it learns that an ad loaded.
                    InneractiveRewardAdapter.this.reward.nSuccesCode = AD_GROUP_ID;
                    InneractiveRewardAdapter.this.reward.loadAd(adEntry);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Failed loading Reward with error: " + inneractiveErrorCode);
                    // NO_FILL is reported as TYPE_NOFILL; every other error code is reported as
                    // TYPE_FAIL.
                    if(inneractiveErrorCode == InneractiveErrorCode.NO_FILL ) {
                        InneractiveRewardAdapter.this.reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    } else {
                        InneractiveRewardAdapter.this.reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }
            });

            spot.requestAd(request);
        } catch (Exception exception) {
            // Any exception during setup or the request is reported as TYPE_FAIL with the entry
            // passed in, and AD_GROUP_ID is still returned.
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "Exception loadReward : " + exception.getMessage());
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), _AdEntry);
        }

        return AD_GROUP_ID;
    }

    /**
     * A single listener instance reused by every show; its callbacks use the current reward,
     * adEntry and rewarded fields, so they report against the most recent load.
     */
    InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener = new InneractiveFullscreenAdEventsListenerWithImpressionData() {
        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot spot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdEnteredErrorState");
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot spot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdDismissed");

            // Example: the user closes the ad after onAdRewarded has fired, so completed is
            // reported; closing it earlier reports skipped. In both cases loadClosed follows.
            if( rewarded) {
                reward.loadCompleted(adEntry);
            } else {
                reward.loadSkipped(adEntry);
            }

            reward.loadClosed(adEntry);
        }

        @Override
        public void onAdClicked(InneractiveAdSpot spot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdClicked");
            reward.loadClicked(adEntry);
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot spot) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdWillCloseInternalBrowser");
        }

        @Override
        public void onAdImpression(InneractiveAdSpot spot) {
            // The overload without impression data only logs; loadOpened is reported from the
            // overload that carries impression data.
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdImpression");
        }

        @Override
        public void onAdImpression(InneractiveAdSpot spot, ImpressionData impressionData) {
            AdLogger.log("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdImpressionWithImpressionData - " + impressionData);
            reward.loadOpened(adEntry);
        }
    };

    /**
     * 자원 해제 함수:광고데이터를 Null처리
     */
    public void destroy() {
        // Only the spot is released; the other fields remain, so another load is needed before
        // show can play an ad.
        if (spot != null) {
            spot.destroy();
            spot = null;
        }
    }
}
