/*
 * Links a Twitter credential to the Firebase user: the result is split into a token and a secret
 * before linkWithCredential is called, and LinkTwitterResultCallback reports the outcome.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

final class LinkTwitterCallback implements PerpleSDKCallback
{
	final int requestId, callbackId;

	LinkTwitterCallback(int requestId, int callbackId)
	{
		this.requestId = requestId; this.callbackId = callbackId;
	}

	public void onSuccess(final String result)
	{
		// Expects "token;secret", so "abc;xyz" gives token abc and secret xyz; with no ';' in the
		// text, reading index 1 throws ArrayIndexOutOfBoundsException.
		String[] strAr = result.split(";");
		String _token = strAr[0];
		String _tokenSecret = strAr[1];

		PerpleSDK.getFirebase().linkWithCredential("twitter.com", PerpleFirebase.getTwitterCredential(_token, _tokenSecret), new LinkTwitterResultCallback(this));
	}

	public void onFail(final String result)
	{
		if(result.equals("cancel"))
		{
			PerpleSDK.callSDKResult(requestId, callbackId, "cancel", "");
		}
		else
		{
			PerpleSDK.callSDKResult(requestId, callbackId, "fail", result);
		}
	}
}
