/*
 * Reports the billing outcome of a product purchase with the ids held by its ProductBuyCallback,
 * and reports any failure as "cancel".
 */
package com.teldeza;

class ProductBuyResultCallback implements PerpleSDKCallback
{
	final ProductBuyCallback owner;

	ProductBuyResultCallback(ProductBuyCallback owner)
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
