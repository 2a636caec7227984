/*
 * Wraps one Hive interstitial ad unit and reports each load or show outcome through an
 * SdkBinderCallback. The load and show methods answer at once when the ad state already decides
 * the result. Otherwise they post the SDK call to the main thread and park the callback in a
 * field. The ad events later complete that parked callback once and clear it, while the isLoading
 * flag stops a second load from starting until the loaded or failed event arrives.
 */
package com.teldeza.hive;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldavel.hive.adkit.EventHandlers;
import com.daldavel.hive.adkit.Interstitial;
import com.teldeza.PerpleSDK;
import com.teldeza.SdkBinderCallback;

public class HiveInterstitialAdUnit {
    private final String TAG = "HiveInterstitialAdUnit";

    private String mAdUnitId = "";							// Interstitial Ad Unit Id
    private Interstitial mInterstitial;						// Interstitial Ad Object
    private Handler mAppHandler;							// Handler

    /**
     * Each parked callback is set only inside a posted task and is nulled after its first use, so
     * one load or show reports at most once.
     */
    private SdkBinderCallback		mLoadSdkBinderCallBack;	// Interstitial Ad Load Callback
    private SdkBinderCallback		mShowSdkBinderCallBack;	// Interstitial Ad Show Callback

    /**
     * Volatile because the load method and the ad event handlers both write it, and callers of
     * loadInterstitialAd may read it from other threads.
     */
    private volatile boolean isLoading = false;				// Interstitial Ad Loading flag

    /* Hive Interstitial Ad Unit Constructor */
    HiveInterstitialAdUnit(String adUnitID) {
        // The handler is bound to the main looper, so posted tasks run on the UI thread whatever
        // thread calls load or show; the ad object is built once with the main activity PerpleSDK
        // holds at this moment.
        mAdUnitId = adUnitID;
        // Get Handler
        mAppHandler = new Handler(Looper.getMainLooper());
        // Create Interstitial Object
        mInterstitial = Interstitial.Initialize(PerpleSDK.getInstance().getMainActivity(), mAdUnitId, new EventHandlers() {
            @Override
            public void onAdOpening() {
                super.onAdOpening();
                Log.d(TAG, "Hive Interstitial Ad onAdOpening.");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "Hive Interstitial Ad onAdLoaded.");

                isLoading = false;
                // Loaded Callback
                if(mLoadSdkBinderCallBack != null) {
                    mLoadSdkBinderCallBack.onFinish("success", "");
                    mLoadSdkBinderCallBack = null;
                }
            }

            @Override
            public void onAdFailed() {
                super.onAdFailed();
                Log.d(TAG, "Hive Interstitial Ad onAdFailed.");

                isLoading = false;
                // Loaded Fail Callback
                if(mLoadSdkBinderCallBack != null) {
                    mLoadSdkBinderCallBack.onFinish("fail", "");
                    mLoadSdkBinderCallBack = null;
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "Hive Interstitial Ad onAdClosed.");

                // Closed Callback
                if(mShowSdkBinderCallBack != null) {
                    // A closed show always reports "success"; nothing here tells apart how the ad
                    // ended.
                    mShowSdkBinderCallBack.onFinish("success", "");
                    mShowSdkBinderCallBack = null;
                }
            }

            @Override
            public void onAdClick() {
                super.onAdClick();
                Log.d(TAG, "Hive Interstitial Ad onAdClick.");
            }
        });
    }

    /* Load Interstitial Ad Function */
    public synchronized void loadInterstitialAd(final SdkBinderCallback callback) {
        if(mInterstitial.isLoaded()) {
            callback.onFinish("success", "");
        }
        else if(isLoading) {
            // A caller arriving mid-load gets "loading" at once and its callback is never stored.
            // For example, with two quick calls the first gets the real outcome and the second
            // only "loading".
            callback.onFinish("loading", "Hive Interstitial Ad is loading.");
        }
        else {
            // The flag is set before posting, so calls made before the task runs see true.
            isLoading = true;
            mAppHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Assigned on the main thread just before LoadAd, so the callback is in place
                    // before the SDK can report.
                    mLoadSdkBinderCallBack = callback;
                    mInterstitial.LoadAd("load");
                }
            });
        }
    }

    /* Show Interstitial Ad Function */
    public void showInterstitialAd(final SdkBinderCallback callback) {
        // Not tied to isLoading: while a load is still pending, isLoaded is false, so the caller
        // gets "fail" at once.
        if(!mInterstitial.isLoaded()) {
            callback.onFinish("fail", "Hive Interstitial Ad is not loading.");
        }
        else {
            mAppHandler.post(new Runnable() {
                @Override
                public void run() {
                    mShowSdkBinderCallBack = callback;
                    mInterstitial.Show("show");
                }
            });
        }
    }
}
