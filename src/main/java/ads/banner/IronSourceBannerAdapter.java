/*
 * Fetches one IronSource banner for a host ad view and reports the outcome back to it. loadAdView
 * stores the view, entry, pub id and activity in fields, initializes the SDK for the banner unit
 * and sets child-directed metadata. It then calls createAndLoadBanner, which picks a size, creates
 * the layout, attaches the listener, starts a timer and requests the banner. The listener and the
 * timer report to the host view through loadFailed, loadSuccess and loadClicked; either load
 * callback cancels the timer, and so does a load exception. pause, resume and destroy act on the
 * activity and layout that loadAdView stored.
 */
package ads.banner;

import android.app.Activity;
import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.Timer;
import java.util.TimerTask;

import app.adapter.AdLogger;

public class IronSourceBannerAdapter {

	private AdEntry adEntry = null;
	private IronSourceBannerLayout bannerLayout;
	private BaseAdView adView = null;
	private Activity activity;
	private String adCode = null;
	private String pubId = null;
	private ARPMEntry arpmEntry=null;

	/**************************************************
	 * 타임타웃 설정
	 **************************************************/
	private TimerTask tTask;
	private Timer tTimer;
	/**
	 * Delay in milliseconds for Timer.schedule: if no load callback cancels the timer within 5000
	 * ms, the task reports TYPE_FAIL.
	 */
	private static final long TIMEOUT_LOAD = 5000;
	private static final String LOG_TAG = "defa83bc-d2e0-11ea-8e02-021baddf8c08";

	/**
	 * Attached in createAndLoadBanner; callbacks read the adView, adEntry, bannerLayout and
	 * arpmEntry fields that loadAdView sets before any load starts.
	 */
	private BannerListener mLisListener = new BannerListener() {

		@Override
		public void onBannerAdClicked() {
			AdLogger.log(LOG_TAG, "onBannerAdClicked");
			adView.loadClicked(adEntry);
		}

		@Override
		public void onBannerAdLeftApplication() {
			AdLogger.log(LOG_TAG, "onBannerAdLeftApplication");
		}

		@Override
		public void onBannerAdLoadFailed(IronSourceError e) {
			AdLogger.log(LOG_TAG, "onBannerAdLoadFailed error : " + e.getErrorCode());
			// Cancelling first keeps the timer from reporting a second failure for this load.
			destroyTimeout();
			// 606: no fill
			if (e.getErrorCode() == 606) {
				adView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
				return;
			} else {
				adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}
		}

		@Override
		public void onBannerAdLoaded() {
			AdLogger.log(LOG_TAG, "onBannerAdLoaded");
			destroyTimeout();
			// The host view centers and adds the layout before success is reported, and only then
			// is the label added.
			adView.addView(adView.setPlaceCenter(bannerLayout, adEntry));
			adView.loadSuccess(adEntry);
			adView.mArpmLabel.labelInBanner(arpmEntry, adView, LOG_TAG);
		}

		@Override
		public void onBannerAdScreenDismissed() {
			AdLogger.log(LOG_TAG, "onBannerAdScreenDismissed");
		}

		@Override
		public void onBannerAdScreenPresented() {
			AdLogger.log(LOG_TAG, "onBannerAdScreenPresented");
		}

	};

	private void createAndLoadBanner() {
		try {
			ISBannerSize bSize;
			// Only the exact string "300x250" selects RECTANGLE; any other value falls back to
			// BANNER, and a null size throws into the catch below.
			if (adEntry.getbSize().equals("300x250")) {
				bSize = ISBannerSize.RECTANGLE;
			} else {
				bSize = ISBannerSize.BANNER;
			}

			bannerLayout = IronSource.createBanner(activity, bSize);

			if (bannerLayout != null) {
				bannerLayout.setBannerListener(mLisListener);
			}
			// Started before loadBanner so that even a callback delivered during that call finds a
			// timer to cancel.
			startTimeout();
			IronSource.loadBanner(bannerLayout, pubId);
		} catch (Exception e) {
			AdLogger.log(LOG_TAG, "ironSourceLoad Exception : " + e.getMessage());
			destroyTimeout();
			adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}

	}

    /**************************************************
     * 타임타웃, 타이머를 세팅합니다
     **************************************************/
	private void startTimeout() {

		// The task runs on the Timer's own thread, so the failure is posted to the activity's UI
		// thread before the view is touched.
		tTask = new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
						AdLogger.log(LOG_TAG, "timer failed");
					}
				});
			}
		};
		tTimer = new Timer();
		tTimer.schedule(tTask, TIMEOUT_LOAD);
	}

	/**************************************************
	 * 타임타웃, 타이머 관련 사용한 객체를 해제합니다
	 **************************************************/
	private void cancelTimeout() {
		// Fields are nulled after cancelling, so calling this again, as both callbacks and the
		// catch may, does nothing further.
		if (tTask != null) {
			tTask.cancel();
			tTask = null;
		}
		if (tTimer != null) {
			tTimer.cancel();
			tTimer.purge();
			tTimer = null;
		}
	}

	/**************************************************
	 * 타임타웃, 타이머 관련 사용중인 객체를 해제합니다
	 **************************************************/
	private void destroyTimeout() {
		cancelTimeout();
	}

	/**
	 * Returns bannerLayout, which is null if an exception comes before createBanner; failures are
	 * reported through adView.loadFailed instead of thrown, and the load result arrives later
	 * through the listener.
	 */
	public View loadAdView(BaseAdView adView, AdEntry adEntry, ARPMEntry arpmEntry) {
		try {
			this.adView = adView;
			this.adEntry = adEntry;
			this.arpmEntry=arpmEntry;
			this.activity = adView.getCurrentActivity();
			this.adCode = adEntry.getAdcode();
			this.pubId = adEntry.getPubid();

			// Fields are assigned before this check so the catch can still report through
			// this.adView and this.adEntry.
			if (activity == null) {
				throw new Exception("IronSource SDK requires an Activity context to initialize");
			}

			String advertisingId = IronSource.getAdvertiserId(activity);
			// SupersonicConfig 객체를 가져오기
			SupersonicConfig supersonicConfig = SupersonicConfig.getConfigObj();
			// 클라이언트 측 콜백 기능을 활성화
			supersonicConfig.setClientSideCallbacks(true);
			// set the IronSource user id
			IronSource.setUserId(advertisingId);

			IronSource.init(activity, adCode, IronSource.AD_UNIT.BANNER);
			if (adView.adOpt.isChildDirected()) {
				IronSource.setMetaData("is_child_directed", "true");
			} else {
				IronSource.setMetaData("is_child_directed", "false");
			}
			// Checked after init: an empty pub id throws and is reported as TYPE_FAIL before any
			// banner is created.
			if (pubId.equals("")) {
				throw new Exception("ZoneId is Empty");
			}

			createAndLoadBanner();
		} catch (Exception e) {
			LogUtil.write_Log(LOG_TAG, "Exception loadAdview : " + e.getMessage());
			this.adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
		}
		return bannerLayout;
	}

	public void destroy() {
		IronSource.destroyBanner(bannerLayout);
	}

	public void pause() {
		IronSource.onPause(activity);
	}

	public void resume() {
		IronSource.onResume(activity);
	}

}
