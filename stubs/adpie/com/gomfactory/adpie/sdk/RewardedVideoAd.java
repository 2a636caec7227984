// Stand-in for the AdPie SDK (com.gomfactory.adpie:adpie-sdk): a rewarded video. Showing plays it through on the main thread: started, then
// finished COMPLETED; it shows once.
package com.gomfactory.adpie.sdk;

import android.content.Context;

import com.gomfactory.adpie.sdk.videoads.FinishState;

public class RewardedVideoAd {
    public interface RewardedVideoAdListener {
        void onRewardedVideoLoaded();

        void onRewardedVideoFailedToLoad(int errorCode);

        void onRewardedVideoClicked();

        void onRewardedVideoStarted();

        void onRewardedVideoFinished(FinishState finishState);
    }

    private final String slotId;
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public RewardedVideoAd(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final int error = AdPieSDK.check(slotId);
        AdPieSDK.post(() -> {
            loaded = error == 0;
            if (listener == null) return;
            if (loaded) listener.onRewardedVideoLoaded();
            else listener.onRewardedVideoFailedToLoad(error);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdPieSDK.post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoFinished(FinishState.COMPLETED);
        });
    }
}
