/*
 * Maps a Facebook link outcome to a status, adding Facebook login info to the result on success
 * and when the credential is already in use.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

class LinkFacebookResultCallback implements PerpleSDKCallback
{
	final LinkFacebookCallback owner;

	LinkFacebookResultCallback(LinkFacebookCallback owner)
	{
		this.owner = owner;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "success", PerpleFirebase.addFacebookLoginInfo(result));
	}

	public void onFail(final String result)
	{
		String code = PerpleSDK.getItemFromInfo(result, "code");
		String subCode = PerpleSDK.getItemFromInfo(result, "subcode");
		// Only code -1002 together with subcode ERROR_CREDENTIAL_ALREADY_IN_USE yields
		// "already_in_use"; every other failure is "fail" with the raw result.
		if(code.equals("-1002") == true && subCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE") == true)
		{
			PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "already_in_use", PerpleFirebase.addFacebookLoginInfo(result));
		}
		else
		{
			PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "fail", result);
		}
	}
}
