/*
 * Base class for the ad wrappers that turns ad lifecycle events into analytics log entries. Each
 * instance creates a fresh session key when constructed and registers itself in a static map keyed
 * by ad unit id. Subclasses set mActivity and adPlacementInfo. Each event method sends the unit
 * id, key, fixed network name and current placement to HIVEAnalyticsLogPlugin.AdLog.
 */
package com.daldavel.hive.adkit;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdLog {
	protected Activity mActivity;
	/**
	 * Only the first instance for a given ad unit id is stored; later instances with the same id
	 * are not added.
	 */
	protected static Map<String, AdLog> Ads = new HashMap<String, AdLog>();

	private static String TAG = "AdLog";
	private static String adNetwork = "admob";
	/**
	 * Created once per instance, so all events from one wrapper share the same key.
	 */
	private String adSessionKey;
	protected String adUnitId;
	protected String adPlacementInfo;
	public String AdTypeName() { return ""; }

	protected AdLog(String myAdUnitId) {
		adUnitId = myAdUnitId;
		adSessionKey = HIVEAnalyticsLogPlugin.CreateUniqueSessionKey();

		if (Ads.containsKey(myAdUnitId) == false)
			Ads.put(myAdUnitId, this);
	}

	@Override
	public void finalize() {
		if (adUnitId != null) {
			if (Ads.containsKey(adUnitId) == true)
				Ads.remove(adUnitId);
		}
	}

	protected void Log(String msg) {
		Log.d(TAG, msg);
	}

	public void AdLoaded() {
		Log("AdLoaded event received");
		HIVEAnalyticsLogPlugin.AdLog("load", adUnitId, adSessionKey, adNetwork, adPlacementInfo, null, 0);
	}

	public void AdClosed() {
		Log("AdClosed event received");
		HIVEAnalyticsLogPlugin.AdLog("closed", adUnitId, adSessionKey, adNetwork, adPlacementInfo, null, 0);
	}

	public void AdOpening() {
		Log("AdOpening event received");
		HIVEAnalyticsLogPlugin.AdLog("open", adUnitId, adSessionKey, adNetwork, adPlacementInfo, null, 0);
	}

	public void PaidEvent() {
		Log("PaidEvent event received");
		HIVEAnalyticsLogPlugin.AdLog("click", adUnitId, adSessionKey, adNetwork, adPlacementInfo, null, 0);
	}

	public void UserEarnedReward() {
		Log("UserEarnedReward event received");
		// Reward entries carry an empty reward type and an amount of 0; the plugin adds these
		// fields only for the reward event type.
		HIVEAnalyticsLogPlugin.AdLog("reward", adUnitId, adSessionKey, adNetwork, adPlacementInfo, "", 0);
	}
}
