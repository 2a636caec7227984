/*
 * Signs in to Firebase with a Google credential: onSuccess builds the credential from the result
 * and calls signInWithCredential, and SignInGoogleResultCallback reports the outcome under these
 * ids.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

//////////////////////////////////////////////////////////////////////////////////////////////////
//	SignInGoogle
//////////////////////////////////////////////////////////////////////////////////////////////////
final class SignInGoogleCallback implements PerpleSDKCallback
{
	final int requestId, callbackId;

	SignInGoogleCallback(int requestId, int callbackId)
	{
		this.requestId = requestId; this.callbackId = callbackId;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.getFirebase().signInWithCredential("google.com", PerpleFirebase.getGoogleCredential(result), new SignInGoogleResultCallback(this));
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
