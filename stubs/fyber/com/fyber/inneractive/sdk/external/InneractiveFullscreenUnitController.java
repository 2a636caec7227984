// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): the full-screen controller. Showing plays the ad through on the main thread:
// impression, video progress and completion, the reward (when a rewarded listener is set), dismissal; it shows once.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private static final int VIDEO_SECONDS = 15;
    private InneractiveFullscreenAdEventsListenerWithImpressionData listener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private final List<InneractiveFullscreenVideoContentController> contents = new ArrayList<>();

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData listener) {
        this.listener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController content) {
        contents.add(content);
    }

    public void show(Activity activity) {
        final InneractiveAdSpot s = spot;
        if (s == null || !s.isReady() || activity == null) return;
        s.consumed();
        // This stub reports the whole play-through in one main-thread task: impression, full
        // progress, completion, the reward and dismissal. In the SDK these follow real playback
        // and the user closing the ad.
        InneractiveAdManager.post(() -> {
            if (listener != null) {
                listener.onAdImpression(s);
                listener.onAdImpression(s, new ImpressionData("fullscreen"));
            }
            for (InneractiveFullscreenVideoContentController c : contents) {
                if (c.listener != null) {
                    c.listener.onProgress(VIDEO_SECONDS, VIDEO_SECONDS);
                    c.listener.onCompleted();
                }
            }
            if (rewardedListener != null) rewardedListener.onAdRewarded(s);
            if (listener != null) listener.onAdDismissed(s);
        });
    }
}
