/*
 * Links a Google credential to the Firebase user: onSuccess builds a credential from the result
 * and calls linkWithCredential, and LinkGoogleResultCallback reports the outcome under these ids.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

//////////////////////////////////////////////////////////////////////////////////////////////////
//	LinkGoogle
//////////////////////////////////////////////////////////////////////////////////////////////////
final class LinkGoogleCallback implements PerpleSDKCallback
{
	final int requestId, callbackId;

	LinkGoogleCallback(int requestId, int callbackId)
	{
		this.requestId = requestId; this.callbackId = callbackId;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.getFirebase().linkWithCredential("google.com", PerpleFirebase.getGoogleCredential(result), new LinkGoogleResultCallback(this));
	}

	public void onFail(final String result)
	{
		// Only the exact text "cancel" is reported as "cancel", with empty info; any other failure
		// text goes out as "fail".
		if(result.equals("cancel") == true)
		{
			PerpleSDK.callSDKResult(requestId, callbackId, "cancel", "");
		}
		else
		{
			PerpleSDK.callSDKResult(requestId, callbackId, "fail", result);
		}
	}
}
