/*
 * Reports a Google sign-in outcome: success adds Google login info to the result, and every
 * failure, with no already-in-use check, is "fail" with the raw result.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

class SignInGoogleResultCallback implements PerpleSDKCallback
{
	final SignInGoogleCallback owner;

	SignInGoogleResultCallback(SignInGoogleCallback owner)
	{
		this.owner = owner;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "success", PerpleFirebase.addGoogleLoginInfo(result));
	}

	public void onFail(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "fail", result);
	}
}
