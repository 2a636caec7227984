/*
 * Wraps one Hive rewarded video ad unit with the same load flow as the interstitial unit: an
 * immediate answer when the state is known, otherwise a posted SDK call and a parked callback that
 * the loaded or failed event completes. Showing differs because the reward event only sets
 * isRewarded. The close event turns that flag into the show result, "success" when a reward
 * arrived and "cancel" otherwise.
 */
package com.teldeza.hive;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldavel.hive.adkit.EventHandlers;
import com.daldavel.hive.adkit.RewardVideo;
import com.teldeza.PerpleSDK;
import com.teldeza.SdkBinderCallback;

public class HiveRewardAdUnit {
    private final String TAG = "HiveRewardAdUnit";

    private String mAdUnitId = ""; 							// Reward Ad Unit Id
    private RewardVideo mRewardVideo;						// Reward Ad
    private Handler mAppHandler;							// Handler
    /**
     * Volatile because it is written both by loadRewardedAd and by the event handlers, and callers
     * may read it from other threads.
     */
    private volatile boolean isLoading = false;				// Reward Ad Loading flag
    /**
     * Set by onAdReward, read and reset by onAdClosed, and reset again by showRewardAd before each
     * show.
     */
    private boolean isRewarded = false;						// Reward Ad Reward flag

    private SdkBinderCallback		mLoadSdkBinderCallBack;	// Reward Ad Load Result Callback
    private SdkBinderCallback		mShowSdkBinderCallBack;	// Reward Ad Show Result Callback

    /* Hive Reward Ad Unit Constructor */
    HiveRewardAdUnit(String adUnitID) {
        mAdUnitId = adUnitID;
        // Get Handler
        mAppHandler = new Handler(Looper.getMainLooper());
        // Create Reward Object
        mRewardVideo = RewardVideo.Initialize(PerpleSDK.getInstance().getMainActivity(), mAdUnitId, new EventHandlers() {
            @Override
            public void onAdOpening() {
                super.onAdOpening();
                Log.d(TAG, "Hive Reward Ad onAdOpening.");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "Hive Reward Ad onAdLoaded.");
                isLoading = false;
                // Loaded Callback
                if (mLoadSdkBinderCallBack != null) {
                    mLoadSdkBinderCallBack.onFinish("success", "");
                    mLoadSdkBinderCallBack = null;
                }
            }

            @Override
            public void onAdFailed() {
                super.onAdFailed();
                Log.d(TAG, "Hive Reward Ad onAdFailed.");
                isLoading = false;
                // Loaded Fail Callback
                if (mLoadSdkBinderCallBack != null) {
                    mLoadSdkBinderCallBack.onFinish("fail", "");
                    mLoadSdkBinderCallBack = null;
                }
            }

            @Override
            public void onAdReward() {
                super.onAdReward();
                Log.d(TAG, "Hive Reward Ad onAdReward.");
                // Only records the reward; the caller hears of it when the ad closes, not here.
                isRewarded = true;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "Hive Reward Ad onAdClosed.");
                // Closed Callback
                if (mShowSdkBinderCallBack != null) {
                    // For example, a user who closes the video before the reward event gets
                    // "cancel"; one who watches until the reward gets "success" on close.
                    if (isRewarded)
                        mShowSdkBinderCallBack.onFinish("success", "");
                    else
                        mShowSdkBinderCallBack.onFinish("cancel", "");
                    mShowSdkBinderCallBack = null;
                }
                // Reset even when no show callback is parked, so a reward from this showing cannot
                // carry over to the next one.
                isRewarded = false;
            }

            @Override
            public void onAdClick() {
                super.onAdClick();
                Log.d(TAG, "Hive Reward Ad onAdClick.");
            }
        });
    }

    /* Load Reward Ad Function */
    public synchronized void loadRewardedAd(final SdkBinderCallback callback) {
        if (mRewardVideo.isLoaded()) {
            callback.onFinish("success", "");
        } else if (isLoading) {
            // This caller's callback is dropped; only the caller that started the pending load
            // receives its result.
            callback.onFinish("loading", "Hive Reward Ad is loading.");
        } else {
            // The flag is set before posting, so calls made before the task runs see true.
            isLoading = true;
            mAppHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Stored on the main thread right before LoadAd, so the loaded or failed event
                    // finds it.
                    mLoadSdkBinderCallBack = callback;
                    mRewardVideo.LoadAd("load");
                }
            });
        }
    }

    /* Show Reward Ad Function */
    public void showRewardAd(final SdkBinderCallback callback) {
        if (!mRewardVideo.isLoaded()) {
            callback.onFinish("fail", "Hive Reward Ad is not loading.");
        } else {
            // Set Reward Flag
            isRewarded = false;
            mAppHandler.post(new Runnable() {
                @Override
                public void run() {
                    mShowSdkBinderCallBack = callback;
                    mRewardVideo.Show("show");
                }
            });
        }
    }
}
