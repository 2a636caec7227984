/*
 * Each request method hands a listener to the social layer and returns that layer's code at once.
 * Later, deliver fills in service, type, error_code and error_msg where the answer lacks them, and
 * posts the callback to the main looper. A one-element ret array is shared between the call and
 * its listener, so a negative code stops the callback even though the listener was invoked. Dialog
 * requests pick a HiveDialogType by matching the type string and return 0 once a type has matched.
 */
package com.daldavel.peppermint;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.social.SocialHiveImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Peppermint hub client of the legacy module, over the social layer that now serves the hub:
 * requests go to SocialHive.asyncRequest, SNS requests to SocialHive.socialRequest and dialogs to
 * SocialHive.showHiveDialog. A request returns 0 when it was queued; a negative value means it was
 * refused and its callback never runs. Callbacks run on the main thread with the hub's JSON, which
 * always carries "type" (the request path) and "error_code".
 */
public class Peppermint {
	private static final int HUB_E_INVALID = -9;
	private static final int HUB_E_SOCIAL_NOTSUP = -101;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Neither constructor uses its argument; both build the same client, holding only a
	 * main-thread handler.
	 */
	public Peppermint() {
	}

	public Peppermint(Activity activity) {
	}

	/**
	 * serverType: 0 live, 1 sandbox, 2 staging. Returns 0, or HUB_E_INVALID without an app id.
	 */
	public int initializeEx(String appId, int serverType) {
		// Both null and empty ids fail here, before the social layer is touched.
		if (TextUtils.isEmpty(appId)) {
			return HUB_E_INVALID;
		}
		SocialHiveImpl.INSTANCE.peppermintInitialize(appId, null, serverType);
		return 0;
	}

	public int asyncRequest(final String path, JSONObject data, final PeppermintCallback callback) {
		// An array rather than a plain local, so the anonymous listener can see the code assigned
		// after asyncRequest returns.
		final int[] ret = {0};
		ret[0] = SocialHive.INSTANCE.asyncRequest(path, data, new SocialHive.AsyncRequestListener() {
			@Override
			public void onComplete(ResultAPI result, JSONObject responseJsonData) {
				// path becomes the response's "type" when the hub's JSON has none.
				deliver(ret, null, path, result, responseJsonData, callback);
			}
		});
		return ret[0];
	}

	public int socialRequest(final String service, final String path, JSONObject data, final PeppermintCallback callback) {
		final int[] ret = {0};
		ret[0] = SocialHive.INSTANCE.socialRequest(service, path, data, new SocialHive.SocialRequestListener() {
			@Override
			public void onComplete(ResultAPI result, JSONObject responseJsonData) {
				// service is passed on so the answer carries it under "service", unless the hub
				// already set one.
				deliver(ret, service, path, result, responseJsonData, callback);
			}
		});
		return ret[0];
	}

	/**
	 * type is a SocialHive.HiveDialogType value ("home", "game", "message", ...), optionally followed
	 * by a path such as "message/view/<uid>"; data is passed to the page as additional info.
	 */
	public int showDialog(final String type, String data, final PeppermintCallback callback) {
		SocialHive.HiveDialogType dialogType = null;
		for (SocialHive.HiveDialogType candidate : SocialHive.HiveDialogType.values()) {
			// The first match in enum order wins. For example, "message/view/42" matches the value
			// "message" by prefix, while "messages" matches only if some value equals it exactly.
			if (type.equals(candidate.getValue()) || type.startsWith(candidate.getValue() + "/")) {
				dialogType = candidate;
				break;
			}
		}
		if (dialogType == null) {
			// Unknown types return -101 without opening anything, and no callback follows.
			return HUB_E_SOCIAL_NOTSUP;
		}
		showHiveDialog(dialogType, type, data, callback);
		return 0;
	}

	public int showDialogForChatbot(String data, final PeppermintCallback callback) {
		// Always returns 0; the type lookup is skipped because the chatbot type is fixed.
		showHiveDialog(SocialHive.HiveDialogType.CHATBOT, SocialHive.HiveDialogType.CHATBOT.getValue(), data, callback);
		return 0;
	}

	private void showHiveDialog(SocialHive.HiveDialogType dialogType, final String type, String data, final PeppermintCallback callback) {
		// ret is never assigned here and stays 0, so only a null callback stops a dialog result
		// from being delivered.
		final int[] ret = {0};
		SocialHive.INSTANCE.showHiveDialog(dialogType, "", data, new SocialHive.ShowHiveDialogListener() {
			@Override
			public void onShowHiveDialog(ResultAPI result) {
				deliver(ret, null, type, result, null, callback);
			}
		});
	}

	/**
	 * Completes the hub JSON and posts it to the main thread, unless the request was refused
	 * (ret[0] < 0), in which case the caller already got the error.
	 */
	private void deliver(final int[] ret, String service, String type, ResultAPI result, JSONObject responseJsonData, final PeppermintCallback callback) {
		// A listener may hand over no JSON, as the dialog path always does; an empty object is
		// then built so that type and error_code are still sent.
		final JSONObject response = responseJsonData != null ? responseJsonData : new JSONObject();
		try {
			if (service != null && !response.has("service")) {
				response.put("service", service);
			}
			// Existing keys win: a hub answer that already has "type" keeps it, and only missing
			// keys are added.
			if (!response.has("type")) {
				response.put("type", type);
			}
			// A response that already has error_code keeps its own code and its own error_msg, or
			// has none. Otherwise success writes 0 and failure writes the result's error code.
			if (!response.has("error_code")) {
				response.put("error_code", result.isSuccess() ? 0 : result.getErrorCode());
				response.put("error_msg", result.getMessage());
			}
		} catch (JSONException e) {
			// A JSON error is only logged; the callback still gets the response as far as it was
			// filled.
			e.printStackTrace();
		}

		// The JSON is completed on whatever thread the listener ran on, but the callback always
		// runs on the main looper.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// ret[0] is read when the runnable runs, not when it is posted.
				if (ret[0] < 0 || callback == null) {
					return;
				}
				callback.run(response);
			}
		});
	}
}
