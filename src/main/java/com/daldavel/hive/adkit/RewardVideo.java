/*
 * Wraps a BidmadRewardAd, forwarding each handled listener event to the caller's EventHandlers and
 * to the matching AdLog analytics method. LoadAd and Show store the placement before the SDK call,
 * so later event entries carry it. A completed ad is what counts as earning a reward.
 */
package com.daldavel.hive.adkit;

import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;

import com.prilatec.sdk.reward.RewardListener;

public class RewardVideo extends AdLog{
	private BidmadRewardAd rewardedAd = null;
	private EventHandlers callback = null;

	public static RewardVideo Initialize(Activity activity, String adUnitId, EventHandlers _callback) {
		return new RewardVideo(activity, adUnitId, _callback);
	}

	protected RewardVideo(Activity activity, String adUnitId, EventHandlers _callback) {
		super(adUnitId);

		mActivity = activity;
		callback = _callback;

		rewardedAd = new BidmadRewardAd(activity, adUnitId);

		// callback is used without null checks, so it must be non-null.
		rewardedAd.setRewardListener(new RewardListener() {
			@Override
			public void onLoadAd(String placement) {
				callback.onAdLoaded();
				AdLoaded();
			}

			@Override
			public void onFailedAd(String placement) {
				// Failures reach only the callback; no analytics entry is written for them.
				callback.onAdFailed();
			}

			@Override
			public void onShowAd(String placement) {
				callback.onAdOpening();
				AdOpening();
			}

			// Skipped and opened events are ignored; only onCompleteAd fires onAdReward and logs a
			// reward entry.
			@Override
			public void onSkippedAd(String placement) {
			}

			@Override
			public void onCompleteAd(String placement) {
				callback.onAdReward();
				UserEarnedReward();
			}

			@Override
			public void onClickAd(String placement) {
				callback.onAdClick();
				PaidEvent();
			}

			@Override
			public void onOpenAd(String placement) {
			}

			@Override
			public void onCloseAd(String placement) {
				callback.onAdClosed();
				AdClosed();
			}
		});
	}

	public void LoadAd(String myAdPlacementInfo) {
		adPlacementInfo = myAdPlacementInfo;
		rewardedAd.load();
	}

	public void Show(String myAdPlacementInfo) {
		adPlacementInfo = myAdPlacementInfo;
		rewardedAd.show();
	}

	public boolean isLoaded() {
		return rewardedAd.isLoaded();
	}
}
