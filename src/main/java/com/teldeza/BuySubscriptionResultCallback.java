/*
 * Reports the billing outcome of a subscription purchase with the ids of the
 * BuySubscriptionCallback that created it, and maps any failure to "cancel".
 */
package com.teldeza;

class BuySubscriptionResultCallback implements PerpleSDKCallback
{
	final BuySubscriptionCallback owner;

	BuySubscriptionResultCallback(BuySubscriptionCallback owner)
	{
		this.owner = owner;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "success", result);
	}

	public void onFail(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "cancel", result);
	}
}
