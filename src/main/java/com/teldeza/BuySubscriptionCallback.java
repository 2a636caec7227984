/*
 * Runs a subscription purchase in two steps: success of this callback starts the Onestore billing
 * purchase, and a BuySubscriptionResultCallback reports that purchase's outcome under these ids.
 */
package com.teldeza;

//////////////////////////////////////////////////////////////////////////////////////////////////
//	BuySubscriptionProduct
//////////////////////////////////////////////////////////////////////////////////////////////////
final class BuySubscriptionCallback implements PerpleSDKCallback
{
	final String productId, developerPayload;
	final int requestId, callbackId;

	BuySubscriptionCallback(String productId, String developerPayload, int requestId, int callbackId)
	{
		this.productId = productId; this.developerPayload = developerPayload;
		this.requestId = requestId; this.callbackId = callbackId;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.getOnestore().getMPerpleOnestoreBilling().buySubscriptionProduct(productId, developerPayload, new BuySubscriptionResultCallback(this));
	}

	/**
	 * A failure here is reported as "cancel" with the raw result, and the purchase is never
	 * started.
	 */
	public void onFail(final String result)
	{
		PerpleSDK.callSDKResult(requestId, callbackId, "cancel", result);
	}
}
