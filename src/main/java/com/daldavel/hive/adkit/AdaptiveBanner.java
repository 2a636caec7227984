/*
 * Wraps a BidmadBannerAd as a banner aligned to the bottom of the activity, positioned in
 * density-independent units. LoadAd starts a load and puts the banner view inside a new
 * full-screen RelativeLayout added over the activity content. Show and Hide toggle visibility and
 * fire the matching callbacks, while the SDK listener reports loads, failures and clicks. View
 * work is posted to the UI thread through mActivity, and createLayout reads mLeft and mBottom each
 * time the position changes.
 */
package com.daldavel.hive.adkit;

import ad.helper.openbidding.adview.BidmadBannerAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.adview.AdViewListener;

public class AdaptiveBanner extends AdLog{
	private BidmadBannerAd bannerAd = null;
	private EventHandlers callback = null;
	private boolean bLoaded = false;
	private RelativeLayout relativeLayout = null;

	/**
	 * A negative mLeft means the banner is centred horizontally. Both values are in dp and are
	 * converted to pixels in createLayout.
	 */
	private int mLeft;
	private int mBottom;

	public static AdaptiveBanner Initialize(Activity activity, String adUnitId, int ad_width, EventHandlers _callback) {
		AdaptiveBanner adaptiveBanner = new AdaptiveBanner(activity, adUnitId, _callback);
		adaptiveBanner.setBottom(ad_width);

		return adaptiveBanner;
	}

	public static void LoadAd(AdaptiveBanner adaptiveBanner, String adPlacementInfo){
		if(adaptiveBanner != null) adaptiveBanner.LoadAd(adPlacementInfo);
	}
	public static void Show(AdaptiveBanner adaptiveBanner, String adPlacementInfo) {
		if(adaptiveBanner != null) adaptiveBanner.Show(adPlacementInfo);
	}
	public static void Hide(AdaptiveBanner adaptiveBanner) {
		if(adaptiveBanner != null) adaptiveBanner.Hide();
	}

	/**
	 * The banner starts centred at the very bottom (mLeft -1, mBottom 0) until setLeft or
	 * setBottom change it.
	 */
	public AdaptiveBanner(Activity activity, String adUnitId, EventHandlers _callback) {
		super(adUnitId);

		bannerAd = new BidmadBannerAd(activity, adUnitId);

		mActivity = activity;
		callback = _callback;

		bannerAd.setAdViewListener(new AdViewListener() {
			@Override
			public void onLoadAd(String placement) {
				// Never set back to false, so isLoaded stays true after the first successful load.
				bLoaded = true;

				if (callback != null)
					callback.onAdLoaded();

				AdLoaded();
			}

			@Override
			public void onFailedAd() {
				if (callback != null)
					callback.onAdFailed();
			}

			@Override
			public void onClickAd() {
				if (callback != null)
					callback.onAdClick();
				// A click is logged through PaidEvent, which writes a click entry.
				PaidEvent();
			}
		});

		mBottom = 0;
		mLeft = -1;
	}

	public void onResume() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerAd != null) bannerAd.onResume();
			}
		});
	}

	public void onPause() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerAd != null) bannerAd.onPause();
			}
		});
	}

	public void setCUID(String cuid) {
		bannerAd.setCUID(cuid);
	}

	public void setChildDirected(boolean value) {
		bannerAd.setChildDirected(value);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Pauses and detaches the view but keeps bannerAd, so a later LoadAd can attach it again.
	 */
	public void removeBanner() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerAd != null) {
					bannerAd.onPause();
					removeAdaptiveBanner();
				}
			}
		});
	}

	/**
	 * Must run on the UI thread. Detaches both the banner view and its wrapper layout, and does
	 * nothing for a view that has no parent.
	 */
	private void removeAdaptiveBanner() {
		View view = bannerAd.getView();
		if (view != null && view.getParent() != null) {
			ViewGroup _parent = (ViewGroup) view.getParent();
			_parent.removeView(view);
		}

		if (relativeLayout != null && relativeLayout.getParent() != null) {
			ViewGroup _parent = (ViewGroup) relativeLayout.getParent();
			_parent.removeView(relativeLayout);
		}
	}

	/**
	 * Removing the previous wrapper first keeps repeated loads from stacking layouts on the
	 * content view. The view is attached right after load(), without waiting for onLoadAd.
	 */
	private void loadWithY() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeAdaptiveBanner();

				if (bannerAd != null) {
					bannerAd.load();

					relativeLayout = new RelativeLayout(mActivity);
					RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

					View view = bannerAd.getView();
					view.setLayoutParams(createLayout());
					relativeLayout.addView(view);

					mActivity.addContentView(relativeLayout, relativeParam);
				}
			}
		});
	}

	private void showBannerView(){
		mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (bannerAd != null) bannerAd.getView().setVisibility(View.VISIBLE);
				if (relativeLayout != null) relativeLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideBannerView(){
		mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (bannerAd != null) bannerAd.getView().setVisibility(View.GONE);
				if (relativeLayout != null) relativeLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Example: at density 2.0 with mLeft 10 and mBottom 50, the banner gets a 20 px left margin
	 * and a 100 px bottom margin, aligned to the parent bottom. With mLeft -1 it is centred with
	 * no left margin.
	 */
	private RelativeLayout.LayoutParams createLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		float density = mActivity.getResources().getDisplayMetrics().density;
		
		if (mLeft < 0) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.leftMargin = 0;
		}else
			params.leftMargin = (int) (mLeft * density);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = (int) (mBottom * density);
		params.rightMargin = 0;
		params.topMargin = 0;
		
		return params;
	}

	public void LoadAd(String myAdPlacementInfo) {
		adPlacementInfo = myAdPlacementInfo;
		loadWithY();
	}

	/**
	 * Fires onAdOpening right after posting the visibility change and writes no analytics entry;
	 * Hide likewise fires only onAdClosed.
	 */
	public void Show(String myAdPlacementInfo) {
		adPlacementInfo = myAdPlacementInfo;
		showBannerView();

		if (callback != null)
			callback.onAdOpening();
	}

	public void Hide() {
		hideBannerView();

		if (callback != null)
			callback.onAdClosed();
	}

	public boolean isLoaded() {
		return bLoaded;			
	}

	/**
	 * Reports whether the view and all its ancestors are visible, not whether an ad has loaded.
	 */
	public boolean isShown() {
		return bannerAd.getView().isShown();
	}

	public void setInterval(int interval) {
		bannerAd.setInterval(interval);
	}

	/**
	 * Stores the offset, then reapplies layout params on the UI thread so an attached banner moves
	 * at once.
	 */
	public void setLeft(int left) {
		mLeft = left;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bannerAd.getView().setLayoutParams(createLayout());
			}
		});
	}

	public void setBottom(int bottom) {
		mBottom = bottom;
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bannerAd.getView().setLayoutParams(createLayout());
			}
		});
	}
}
