/*
 * Wraps a BidmadInterstitialAd so that its listener events reach both the caller's EventHandlers
 * and the AdLog analytics methods. LoadAd and Show store the placement before calling the SDK, so
 * entries logged from later events carry the placement passed most recently.
 */
package com.daldavel.hive.adkit;

import ad.helper.openbidding.interstitial.BidmadInterstitialAd;

import android.app.Activity;

import com.prilatec.sdk.interstitial.InterstitialListener;

public class Interstitial extends AdLog{
	private BidmadInterstitialAd interstitialAd = null;
	private EventHandlers callback = null;

	public static Interstitial Initialize(Activity activity, String adUnitId, EventHandlers _callback) {
		return new Interstitial(activity, adUnitId, _callback);
	}

	protected Interstitial(Activity activity, String adUnitId, EventHandlers _callback) {
		super(adUnitId);

		mActivity = activity;
		callback = _callback;

		interstitialAd = new BidmadInterstitialAd(activity, adUnitId);

		// The listener calls callback without a null check, so a non-null callback must be
		// supplied.
		interstitialAd.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onLoadAd() {
				callback.onAdLoaded();
				AdLoaded();
			}

			@Override
			public void onFailedAd() {
				// Failures reach only the callback; no analytics entry is written for them.
				callback.onAdFailed();
			}

			@Override
			public void onShowAd() {
				callback.onAdOpening();
				AdOpening();
			}

			@Override
			public void onCloseAd() {
				callback.onAdClosed();
				AdClosed();
			}
		});
	}

	public void LoadAd(String myAdPlacementInfo) {
		adPlacementInfo = myAdPlacementInfo;
		interstitialAd.load();
	}

	public void Show(String myAdPlacementInfo) {
		adPlacementInfo = myAdPlacementInfo;
		interstitialAd.show();
	}

	public boolean isLoaded() {
		return interstitialAd.isLoaded();
	}
}
