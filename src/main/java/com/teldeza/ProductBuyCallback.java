/*
 * Runs a one-time product purchase in two steps: success of this callback starts buyProduct on the
 * Onestore billing object, and ProductBuyResultCallback reports that purchase's outcome under
 * these ids.
 */
package com.teldeza;

//////////////////////////////////////////////////////////////////////////////////////////////////
//	ProductBuy
//////////////////////////////////////////////////////////////////////////////////////////////////
final class ProductBuyCallback implements PerpleSDKCallback
{
	final String productId, developerPayload;
	final int requestId, callbackId;

	ProductBuyCallback(String productId, String developerPayload, int requestId, int callbackId)
	{
		this.productId = productId; this.developerPayload = developerPayload;
		this.requestId = requestId; this.callbackId = callbackId;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.getOnestore().getMPerpleOnestoreBilling().buyProduct(productId, developerPayload, new ProductBuyResultCallback(this));
	}

	/**
	 * A failure here, before the purchase starts, is reported as "cancel" with the raw result.
	 */
	public void onFail(final String result)
	{
		PerpleSDK.callSDKResult(requestId, callbackId, "cancel", result);
	}
}
