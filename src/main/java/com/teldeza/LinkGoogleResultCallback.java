/*
 * Maps a Google link outcome to a status, adding Google login info to the result on success and in
 * both already-in-use cases.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

class LinkGoogleResultCallback implements PerpleSDKCallback
{
	final LinkGoogleCallback owner;

	LinkGoogleResultCallback(LinkGoogleCallback owner)
	{
		this.owner = owner;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "success", PerpleFirebase.addGoogleLoginInfo(result));
	}

	public void onFail(final String result)
	{
		String code = PerpleSDK.getItemFromInfo(result, "code");
		String subCode = PerpleSDK.getItemFromInfo(result, "subcode");
		// Both -1002 subcodes, ERROR_CREDENTIAL_ALREADY_IN_USE and ERROR_EMAIL_ALREADY_IN_USE, map
		// to the same "already_in_use" report, so the caller cannot tell them apart; any other
		// code or subcode is "fail" with the raw result.
		if(code.equals("-1002") == true && subCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE") == true)
		{
			PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "already_in_use", PerpleFirebase.addGoogleLoginInfo(result));
		}
		else if(code.equals("-1002") == true && subCode.equals("ERROR_EMAIL_ALREADY_IN_USE") == true)
		{
			PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "already_in_use", PerpleFirebase.addGoogleLoginInfo(result));
		}
		else
		{
			PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "fail", result);
		}
	}
}
