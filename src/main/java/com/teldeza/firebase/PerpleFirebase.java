/*
 * Bridges provider tokens to Firebase Auth in two steps. First a static getXCredential builds the
 * credential and records the token; then signInWithCredential or linkWithCredential runs it and
 * answers the callback when the task completes. The addXLoginInfo methods later put the recorded
 * token into an answer JSON, so they reflect the latest getXCredential call for that provider, not
 * necessarily the one that produced the answer.
 */
package com.teldeza.firebase;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.teldeza.PerpleLog;
import com.teldeza.PerpleSDKCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase Auth for the game side: turns a provider's login token into a credential, signs in or
 * links with it and answers with the login-info JSON. Failures answer {"code", "subcode", "msg"}:
 * code "-1002" for a request Firebase refused (subcode its error code, such as
 * ERROR_CREDENTIAL_ALREADY_IN_USE), "-1001" for a link without a signed-in user.
 */
public class PerpleFirebase
{
	private static final String LOG_TAG = "PerpleFirebase";

	public static final String ERROR_NO_USER = "-1001";
	public static final String ERROR_FIREBASE = "-1002";

	// The provider login that made the last credential of each kind, added to the answers.
	private static JSONObject sGoogleLoginInfo = new JSONObject();
	/**
	 * Each starts as an empty JSON object, so adding login info before any credential of that kind
	 * adds {}.
	 */
	private static JSONObject sFacebookLoginInfo = new JSONObject();
	private static JSONObject sTwitterLoginInfo = new JSONObject();

	public static AuthCredential getGoogleCredential(String idToken)
	{
		sGoogleLoginInfo = loginInfo("idToken", idToken);
		// Google gets only the ID token; the access token argument is null.
		return GoogleAuthProvider.getCredential(idToken, null);
	}

	public static AuthCredential getFacebookCredential(String accessToken)
	{
		sFacebookLoginInfo = loginInfo("accessToken", accessToken);
		return FacebookAuthProvider.getCredential(accessToken);
	}

	public static AuthCredential getTwitterCredential(String token, String secret)
	{
		// For example, token "t" and secret "s" record {"token":"t","secret":"s"}.
		sTwitterLoginInfo = loginInfo("token", token);
		try
		{
			sTwitterLoginInfo.put("secret", secret);
		}
		catch(JSONException e)
		{
			PerpleLog.w(LOG_TAG, "twitter login info", e);
		}
		return TwitterAuthProvider.getCredential(token, secret);
	}

	public static String addGoogleLoginInfo(String info) { return addLoginInfo(info, "google", sGoogleLoginInfo); }

	public static String addFacebookLoginInfo(String info) { return addLoginInfo(info, "facebook", sFacebookLoginInfo); }

	public static String addTwitterLoginInfo(String info) { return addLoginInfo(info, "twitter", sTwitterLoginInfo); }

	public void signInWithCredential(final String providerId, AuthCredential credential, final PerpleSDKCallback callback)
	{
		answer(providerId, FirebaseAuth.getInstance().signInWithCredential(credential), callback);
	}

	public void linkWithCredential(final String providerId, AuthCredential credential, final PerpleSDKCallback callback)
	{
		// Linking needs a signed-in user. Without one it fails at once with code -1001 and an
		// empty subcode, and no Firebase task starts.
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user == null)
		{
			callback.onFail(getErrorInfo(ERROR_NO_USER, "", "no signed-in user to link " + providerId + " to"));
			return;
		}
		answer(providerId, user.linkWithCredential(credential), callback);
	}

	private static void answer(final String providerId, Task<AuthResult> task, final PerpleSDKCallback callback)
	{
		// The listener runs when the task completes, on the main thread since no executor is
		// given, and answers the callback exactly once.
		task.addOnCompleteListener(t -> {
			if(t.isSuccessful())
			{
				// The answer carries the user's uid and the providerId the caller passed, for
				// example {"uid":"u1","providerId":"google"}.
				callback.onSuccess(getLoginInfo(providerId, t.getResult().getUser()));
			}
			else
			{
				Exception e = t.getException();
				// Only FirebaseAuthException has an error code; other failures get an empty
				// subcode.
				String subcode = e instanceof FirebaseAuthException ? ((FirebaseAuthException)e).getErrorCode() : "";
				PerpleLog.d(LOG_TAG, providerId + " failed: " + e);
				// String.valueOf turns a missing exception or message into the text "null", so msg
				// is never absent.
				callback.onFail(getErrorInfo(ERROR_FIREBASE, subcode, String.valueOf(e != null ? e.getMessage() : null)));
			}
		});
	}

	private static String getLoginInfo(String providerId, FirebaseUser user)
	{
		JSONObject info = new JSONObject();
		try
		{
			info.put("uid", user.getUid());
			info.put("providerId", providerId);
		}
		catch(JSONException e)
		{
			PerpleLog.w(LOG_TAG, "login info", e);
		}
		return info.toString();
	}

	private static String getErrorInfo(String code, String subcode, String msg)
	{
		JSONObject info = new JSONObject();
		try
		{
			info.put("code", code);
			info.put("subcode", subcode);
			info.put("msg", msg);
		}
		catch(JSONException e)
		{
			PerpleLog.w(LOG_TAG, "error info", e);
		}
		return info.toString();
	}

	private static JSONObject loginInfo(String key, String value)
	{
		JSONObject info = new JSONObject();
		try
		{
			info.put(key, value);
		}
		catch(JSONException e)
		{
			PerpleLog.w(LOG_TAG, "login info", e);
		}
		return info;
	}

	/**
	 * For example, info {"uid":"u1"} with key "google" gives
	 * {"uid":"u1","google":{"idToken":"tok"}}. An existing field of that key is replaced, and info
	 * that does not parse comes back unchanged.
	 */
	private static String addLoginInfo(String info, String key, JSONObject loginInfo)
	{
		try
		{
			JSONObject obj = new JSONObject(info);
			obj.put(key, loginInfo);
			return obj.toString();
		}
		catch(JSONException e)
		{
			return info;
		}
	}
}
