/*
 * Signs in to Firebase with a Facebook credential: onSuccess builds the credential from the result
 * and calls signInWithCredential, and SignInFacebookResultCallback reports the outcome under these
 * ids.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

//////////////////////////////////////////////////////////////////////////////////////////////////
//	SignInFacebook
//////////////////////////////////////////////////////////////////////////////////////////////////
final class SignInFacebookCallback implements PerpleSDKCallback
{
	final int requestId, callbackId;

	SignInFacebookCallback(int requestId, int callbackId)
	{
		this.requestId = requestId; this.callbackId = callbackId;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.getFirebase().signInWithCredential("facebook.com", PerpleFirebase.getFacebookCredential(result), new SignInFacebookResultCallback(this));
	}

	public void onFail(final String result)
	{
		// Only the exact text "cancel" is reported as "cancel", with empty info; any other failure
		// text is passed on as "fail".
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
