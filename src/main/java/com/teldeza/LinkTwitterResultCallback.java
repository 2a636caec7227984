/*
 * Maps a Twitter link outcome to a status, adding Twitter login info on success and when the
 * credential is already in use.
 */
package com.teldeza;

import com.teldeza.firebase.PerpleFirebase;

class LinkTwitterResultCallback implements PerpleSDKCallback
{
	final LinkTwitterCallback owner;

	LinkTwitterResultCallback(LinkTwitterCallback owner)
	{
		this.owner = owner;
	}

	public void onSuccess(final String result)
	{
		PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "success", PerpleFirebase.addTwitterLoginInfo(result));
	}

	public void onFail(final String result)
	{
		String code = PerpleSDK.getItemFromInfo(result, "code");
		String subCode = PerpleSDK.getItemFromInfo(result, "subcode");

		// Only code -1002 with subcode ERROR_CREDENTIAL_ALREADY_IN_USE gives "already_in_use";
		// every other failure is "fail" with the raw result.
		if(code.equals("-1002") && subCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE"))
		{
			PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "already_in_use", PerpleFirebase.addTwitterLoginInfo(result));
		}
		else
		{
			PerpleSDK.callSDKResult(owner.requestId, owner.callbackId, "fail", result);
		}
	}
}
