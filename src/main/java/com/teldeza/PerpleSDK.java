/*
 * Runs Google, Facebook and Twitter logins and ONE store purchases for the engine, whose calls
 * arrive as static methods tagged with requestId and callbackId. Each static method goes through
 * the instance MainActivity creates in onCreate, so none may run before it. A login keeps its
 * callback, starts the provider's flow on the main activity, and hands the token or a fail text to
 * the callback. Google and Facebook answer through onActivityResult, which MainActivity must
 * forward.
 */
package com.teldeza;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.teldeza.firebase.PerpleFirebase;
import com.teldeza.onestore.PerpleOnestore;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Collections;

import org.json.JSONObject;

/**
 * The game side's facade: holds the main activity and reports each result to the engine, which
 * registers its listener with setEngineListener (the engine's native side is not part of this tree).
 */
public class PerpleSDK
{
	public static boolean IsDebug = false;

	/**
	 * Set by the constructor, so the last PerpleSDK made wins; every static call dereferences it.
	 */
	private static PerpleSDK sInstance;
	/**
	 * Null until setEngineListener runs; results reported before then are logged and dropped.
	 */
	private static EngineListener sEngineListener;

	/**
	 * The request code that marks an activity result as Google sign-in in onActivityResult.
	 */
	private static final int RC_GOOGLE_SIGN_IN = 9001;

	private final Activity mMainActivity;
	private final PerpleFirebase mFirebase;
	private final PerpleOnestore mOnestore;
	/**
	 * Only one Google login can be pending: a second login before the first result replaces this,
	 * and the first callback is never answered.
	 */
	private PerpleSDKCallback mGoogleLoginCallback;
	/**
	 * Created on the first Facebook login and reused after that; until then onActivityResult
	 * ignores every result that is not a Google sign-in.
	 */
	private CallbackManager mFacebookCallbackManager;

	/** The engine's end of callSDKResult. */
	public interface EngineListener
	{
		void onSDKResult(int requestId, int callbackId, String status, String info);
	}

	public PerpleSDK(Activity activity)
	{
		mMainActivity = activity;
		mFirebase = new PerpleFirebase();
		mOnestore = new PerpleOnestore(activity);
		sInstance = this;
	}

	public static PerpleFirebase getFirebase()
	{
		return sInstance.mFirebase;
	}

	public static PerpleOnestore getOnestore()
	{
		return sInstance.mOnestore;
	}

	// Firebase sign-in and link: the provider's login hands its token to the chain, which reports
	// to the engine under requestId/callbackId.

	public static void signInGoogle(int requestId, int callbackId) { sInstance.loginGoogle(new SignInGoogleCallback(requestId, callbackId)); }

	public static void signInFacebook(int requestId, int callbackId) { sInstance.loginFacebook(new SignInFacebookCallback(requestId, callbackId)); }

	public static void signInTwitter(int requestId, int callbackId) { sInstance.loginTwitter(new SignInTwitterCallback(requestId, callbackId)); }

	public static void linkGoogle(int requestId, int callbackId) { sInstance.loginGoogle(new LinkGoogleCallback(requestId, callbackId)); }

	public static void linkFacebook(int requestId, int callbackId) { sInstance.loginFacebook(new LinkFacebookCallback(requestId, callbackId)); }

	public static void linkTwitter(int requestId, int callbackId) { sInstance.loginTwitter(new LinkTwitterCallback(requestId, callbackId)); }

	// ONE store purchases: the store is readied first, then the chain buys.

	public static void onestoreBuyProduct(String productId, String developerPayload, int requestId, int callbackId)
	{
		// The product, payload and ids travel inside the callback, since startSetup takes only the
		// callback.
		getOnestore().getMPerpleOnestoreBilling().startSetup(new ProductBuyCallback(productId, developerPayload, requestId, callbackId));
	}

	public static void onestoreBuySubscriptionProduct(String productId, String developerPayload, int requestId, int callbackId)
	{
		getOnestore().getMPerpleOnestoreBilling().startSetup(new BuySubscriptionCallback(productId, developerPayload, requestId, callbackId));
	}

	/** Google sign-in answers the ID token; the result comes through onActivityResult. */
	private void loginGoogle(PerpleSDKCallback callback)
	{
		// Stored before the sign-in activity starts, because its result comes back later through
		// onActivityResult.
		mGoogleLoginCallback = callback;
		// Asking for an ID token with the web client ID is what makes account.getIdToken() return
		// a token rather than null.
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(mMainActivity.getString(R.string.default_web_client_id))
				.build();
		mMainActivity.startActivityForResult(GoogleSignIn.getClient(mMainActivity, options).getSignInIntent(), RC_GOOGLE_SIGN_IN);
	}

	/** Facebook login answers the access token. */
	private void loginFacebook(final PerpleSDKCallback callback)
	{
		if(mFacebookCallbackManager == null)
		{
			mFacebookCallbackManager = CallbackManager.Factory.create();
		}
		// The callback is registered before the login starts; Facebook delivers the result through
		// mFacebookCallbackManager, which onActivityResult feeds.
		LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult result) { callback.onSuccess(result.getAccessToken().getToken()); }

			@Override
			public void onCancel() { callback.onFail("cancel"); }

			@Override
			public void onError(FacebookException error) { callback.onFail(error.toString()); }
		});
		LoginManager.getInstance().logInWithReadPermissions(mMainActivity, Collections.singletonList("public_profile"));
	}

	/** Twitter login answers "token;secret". */
	private void loginTwitter(final PerpleSDKCallback callback)
	{
		new TwitterAuthClient().authorize(mMainActivity, new Callback<TwitterSession>()
		{
			@Override
			public void success(Result<TwitterSession> result)
			{
				TwitterAuthToken authToken = result.data.getAuthToken();
				// For example, token "abc" and secret "xyz" give "abc;xyz"; the receiver splits
				// them at the semicolon.
				callback.onSuccess(authToken.token + ";" + authToken.secret);
			}

			@Override
			public void failure(TwitterException exception)
			{
				// Every TwitterAuthException is reported as "cancel", like the other providers'
				// cancels; any other failure sends its text.
				callback.onFail(exception instanceof TwitterAuthException ? "cancel" : exception.toString());
			}
		});
	}

	/** The main activity hands its activity results here (Google sign-in, Facebook login). */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The Google branch needs both its request code and a pending callback. Any other result,
		// including a Google one with no callback, goes to Facebook if a manager exists.
		if(requestCode == RC_GOOGLE_SIGN_IN && mGoogleLoginCallback != null)
		{
			PerpleSDKCallback callback = mGoogleLoginCallback;
			// Cleared before answering, so the callback runs once and a login started from inside
			// it can store a new callback.
			mGoogleLoginCallback = null;
			try
			{
				// getResult throws ApiException when sign-in failed, which sends control to the
				// catch.
				GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
				callback.onSuccess(account.getIdToken());
			}
			catch(ApiException e)
			{
				// A user cancel becomes "cancel", matching Facebook and Twitter; any other status
				// sends the exception text.
				callback.onFail(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? "cancel" : e.toString());
			}
		}
		else if(mFacebookCallbackManager != null)
		{
			mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static PerpleSDK getInstance()
	{
		return sInstance;
	}

	public Activity getMainActivity()
	{
		return mMainActivity;
	}

	public static void setEngineListener(EngineListener listener)
	{
		sEngineListener = listener;
	}

	public static void callSDKResult(int requestId, int callbackId, String status, String info)
	{
		// Logs every result with its info, even when no listener is set to receive it.
		PerpleLog.d("PerpleSDK", "callSDKResult " + requestId + "/" + callbackId + " " + status + " " + info);
		if(sEngineListener != null)
		{
			sEngineListener.onSDKResult(requestId, callbackId, status, info);
		}
	}

	/** Returns the field of the JSON info, or "" when the info or the field is missing. */
	public static String getItemFromInfo(String info, String key)
	{
		try
		{
			// For example, info {"a":"x","n":5} gives "x" for key "a", "5" for key "n" and "" for
			// key "b"; info that fails to parse, null included, gives "".
			return new JSONObject(info).optString(key, "");
		}
		catch(Exception e)
		{
			return "";
		}
	}
}
