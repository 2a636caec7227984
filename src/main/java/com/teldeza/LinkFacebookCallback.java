/*
 * Links a Facebook credential to the Firebase user: onSuccess builds a credential from the result
 * and calls linkWithCredential, and LinkFacebookResultCallback reports the outcome under these
 * ids.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

//////////////////////////////////////////////////////////////////////////////////////////////////
//	LinkFacebook
//////////////////////////////////////////////////////////////////////////////////////////////////
final class LinkFacebookCallback implements PerpleSDKCallback
{
	final int requestId, callbackId;

	LinkFacebookCallback(int requestId, int callbackId)
	{
		this.requestId = requestId; this.callbackId = callbackId;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.getFirebase().linkWithCredential("facebook.com", PerpleFirebase.getFacebookCredential(result), new LinkFacebookResultCallback(this));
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
