/*
 * Callbacks with empty defaults, so subclasses override only the events they need.
 */
package com.daldavel.hive.adkit;

public abstract class EventHandlers {
	public void onAdLoaded(){}
	public void onAdFailed(){}
	public void onAdClosed(){}
	public void onAdOpening(){}
	public void onAdClick(){}
	public void onAdReward(){}
}
