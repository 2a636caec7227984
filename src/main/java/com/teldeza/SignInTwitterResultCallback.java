/*
 * Reports a Twitter sign-in outcome: success adds Twitter login info to the result, and every
 * failure, with no already-in-use check, is "fail" with the raw result.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

class SignInTwitterResultCallback implements PerpleSDKCallback
{
	final SignInTwitterCallback owner;

	SignInTwitterResultCallback(SignInTwitterCallback owner)
	{
		this.owner = owner;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "success", PerpleFirebase.addTwitterLoginInfo(result));
	}

	public void onFail(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "fail", result);
	}
}
