/*
 * Reports a Facebook sign-in outcome: success adds Facebook login info to the result, and every
 * failure, with no already-in-use check, is "fail" with the raw result.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

class SignInFacebookResultCallback implements PerpleSDKCallback
{
	final SignInFacebookCallback owner;

	SignInFacebookResultCallback(SignInFacebookCallback owner)
	{
		this.owner = owner;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "success", PerpleFirebase.addFacebookLoginInfo(result));
	}

	public void onFail(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "fail", result);
	}
}
