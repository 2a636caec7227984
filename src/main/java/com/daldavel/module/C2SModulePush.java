/*
 * Connects the push library to the module's call interface. String entry points parse JSON into a
 * C2SModuleArgument with Gson and hand it to the argument overloads, and those replace a null
 * completion with a handler that reports to the shared result delegate. Description reads and
 * updates push settings, Register schedules a local notification, and Unregister cancels one or
 * more notifications by id. Each operation works through push.libPush and returns input errors
 * directly. Otherwise it returns an empty error at once and posts its completion to the UI thread
 * of the most recent activity, so results arrive after the call returns.
 */
package com.daldavel.module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.daldavel.module.push.Push;
import com.galvivo.push.PushImpl.PushCallback;
import com.galvivo.HiveActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class C2SModulePush extends C2SModule {

	/**
	 * Push library handle that the static operations reach through push.libPush; both constructors
	 * set it.
	 */
	public Push libPush = null;

	/**
	 * Reads sender IDs from the argument's senderIdList array and passes them to the push library;
	 * a missing list passes null.
	 */
	public C2SModulePush(C2SModuleArgument arg) {
		boolean isStaging = arg.getBoolean("useStaging");
		boolean useJpush = arg.getBoolean("useJpush");
		boolean isAmazonPush = useJpush || arg.getBoolean("useAmazonPush");
		boolean useThirdPartyPush = !useJpush && !isAmazonPush && arg.getBoolean("useThirdPartyPush");
		Object[] senderIdList = (Object[])arg.getObject("senderIdList");
		String[] senderIds = null;
		if (senderIdList != null) {
			senderIds = new String[senderIdList.length];
			int senderIdIndex = 0;
			// Copying stops at the first element that is not a String and leaves the later slots
			// null, e.g. ["a", 5, "b"] gives {"a", null, null}.
			for (Object senderIdObject : senderIdList) {
				if (! (senderIdObject instanceof String)) {
					break;
				}
				senderIds[senderIdIndex] = (String)senderIdObject;
				++senderIdIndex;
			}
		}
		libPush = Push.getInstance(HiveActivity.INSTANCE.getRecentActivity());
		libPush.setExtendsSenderIDs(senderIds);
	}

	/**
	 * Gets the push library without setting any extra sender IDs.
	 */
	public C2SModulePush(boolean flag) {
		libPush = Push.getInstance(HiveActivity.INSTANCE.getRecentActivity());
	}

	public C2SModuleError initialize(C2SModuleArgument arg) {
		boolean isDebug = arg.getBoolean("showLog");
		// Installs the receive callback; the returned error object is empty, so initialization
		// reports success.
		libPush.registerCallbackHandler(new FnPushCallback());
		return new C2SModuleError();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// public extern API
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static C2SModuleError Description(String args) {
		// Each string entry point treats null or empty input as no arguments. A Gson parse failure
		// becomes an InvalidJsonFormat error, and the operation is not called.
		C2SModuleArgument arg = null;
		if (args != null && ! args.isEmpty()) {
			try {
				arg = gson.fromJson(args, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Description(arg, null);
	}

	public static C2SModuleError Register(String args) {
		C2SModuleArgument arg = null;
		if (args != null && ! args.isEmpty()) {
			try {
				arg = gson.fromJson(args, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Register(arg, null);
	}

	public static C2SModuleError Unregister(String args) {
		C2SModuleArgument arg = null;
		if (args != null && ! args.isEmpty()) {
			try {
				arg = gson.fromJson(args, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Unregister(arg, null);
	}

	public static C2SModuleError Description(String args, final C2SModuleCompletionHandler completion) {
		C2SModuleArgument arg = null;
		if (args != null && ! args.isEmpty()) {
			try {
				arg = gson.fromJson(args, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Description(arg, completion);
	}

	public static C2SModuleError Register(String args, final C2SModuleCompletionHandler completion) {
		C2SModuleArgument arg = null;
		if (args != null && ! args.isEmpty()) {
			try {
				arg = gson.fromJson(args, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Register(arg, completion);
	}

	public static C2SModuleError Unregister(String args, final C2SModuleCompletionHandler completion) {
		C2SModuleArgument arg = null;
		if (args != null && ! args.isEmpty()) {
			try {
				arg = gson.fromJson(args, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Unregister(arg, completion);
	}

	/**
	 * These overloads pass a null completion, which selects the default handler that reports
	 * through C2SModule.delegate.
	 */
	public static C2SModuleError Description(C2SModuleArgument arg) {
		return Description(arg, null);
	}

	public static C2SModuleError Register(C2SModuleArgument arg) {
		return Register(arg, null);
	}

	public static C2SModuleError Unregister(C2SModuleArgument arg) {
		return Unregister(arg, null);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// public static API with completion handler
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static C2SModuleError Description(C2SModuleArgument arg, final C2SModuleCompletionHandler completion) {

		// A null argument becomes an empty one, so no setting changes and the reply holds only the
		// current values.
		if(arg == null) {
			arg = new C2SModuleArgument();
		}

		// Without a caller handler, the result goes to the shared delegate tagged PushDescription.
		final C2SModuleCompletionHandler completionHandler = completion != null ? completion : new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument ret, C2SModuleError error) {
				C2SModule.delegate.C2SModuleResult(C2SModuleApi.PushDescription, ret, error);
			}
		};
		
		// Current settings are read first. Each key present in arg then overrides and stores its
		// value, so absent keys leave the library state as it was.
		boolean usePush = push.libPush.getPush() == 1;
		boolean operationGCM = push.libPush.getOperationRemotePushOnRunning();
		boolean operationLocal = push.libPush.getOperationLocalPushOnRunning();
		boolean useNotice = push.libPush.getAgreeNotice() == 1;
		boolean useNight = push.libPush.getAgreeNight() == 1;
		if (arg.containsKey("usePush")) {
			usePush = arg.getBoolean("usePush");
			push.libPush.setPush(usePush ? 1 : 0);
		}
		if (arg.containsKey("operationGCM")) {
			operationGCM = arg.getBoolean("operationGCM");
			push.libPush.setOperationRemotePushOnRunning(operationGCM);
		}
		if (arg.containsKey("operationLocal")) {
			operationLocal = arg.getBoolean("operationLocal");
			push.libPush.setOperationLocalPushOnRunning(operationLocal);
		}
		if (arg.containsKey("useNotice")) {
			useNotice = arg.getBoolean("useNotice");
		}
		if (arg.containsKey("useNight")) {
			useNight = arg.getBoolean("useNight");
		}
		// Notice and night consent are stored together, so setAgree runs on every call and writes
		// back the current values when neither key is given.
		push.libPush.setAgree(useNotice ? 1 : 0, useNight ? 1 : 0);

		arg.putData("usePush", usePush);
		// The remote and local flags are read back from the library after any update, not taken
		// from the local variables.
		arg.putData("operationGCM", push.libPush.getOperationRemotePushOnRunning());
		arg.putData("operationLocal", push.libPush.getOperationLocalPushOnRunning());
		arg.putData("useNotice", useNotice);
		arg.putData("useNight", useNight);
		String registrationId = push.libPush.getRegistrationId();
		arg.putData("pushToken", registrationId);
		// The reply reuses the caller's argument object with the settings and token added.
		final C2SModuleArgument ret = arg;
		final Runnable r = new Runnable() {
			public void run() {
				completionHandler.onComplete(ret, null);
			}
		};
		HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(r);

		return new C2SModuleError();
	}

	public static C2SModuleError Register(C2SModuleArgument arg, final C2SModuleCompletionHandler completion) {
		if(arg == null) {
			arg = new C2SModuleArgument();
		}

		final C2SModuleCompletionHandler handlerForCompletion = completion != null ? completion : new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument ret, C2SModuleError error) {
				C2SModule.delegate.C2SModuleResult(C2SModuleApi.PushRegister, ret, error);
			}
		};

		// pushId and after are required; when either is missing the error is returned directly and
		// the completion handler is never called.
		if (arg.getObject("pushId") == null) {
			return new C2SModuleError("pushId is missing", C2SModuleError.Code.InvalidArg);
		}
		if (arg.getObject("after") == null) {
			return new C2SModuleError("after is missing", C2SModuleError.Code.InvalidArg);
		}
		final int pushId = arg.getInteger("pushId");
		final long after = arg.getLong("after");
		final String title = arg.getString("title");
		final String message = arg.getString("message");
		final String sound = arg.getString("sound");
		final String bigMessage = arg.getString("bigMessage");
		final String ticker = arg.getString("ticker");
		final String type = arg.getString("type");
		final String icon = arg.getString("icon");
		final String active = arg.getString("active");
		final String broadcastAction = arg.getString("broadcastAction");
		final int bucketType = arg.getInteger("bucketType");
		final int bucketSize = arg.getInteger("bucketSize");
		final String bigPicture = arg.getString("bigPicture");
		final int iconColor = arg.getInteger("iconColor");
		final C2SModuleArgument ret = arg;

		// Bundle keys use the library's names, which differ from the argument names in spelling
		// and case, e.g. message becomes msg and bucketType becomes buckettype.
		Bundle bundle = new Bundle();
		bundle.putInt("noticeID", pushId);
		bundle.putString("title", title);
		bundle.putString("msg", message);
		bundle.putString("bigmsg", bigMessage);
		bundle.putString("ticker", ticker);
		bundle.putString("type", type);
		bundle.putString("icon", icon);
		bundle.putString("sound", sound);
		bundle.putString("active", active);
		bundle.putLong("after", after);
		bundle.putString("broadcastAction", broadcastAction);
		bundle.putInt("buckettype", bucketType);
		bundle.putInt("bucketsize", bucketSize);
		bundle.putString("bigpicture", bigPicture);
		JSONObject colorJson = new JSONObject();
		// iconColor is split into 8-bit channels and bits above 24 are dropped, e.g. 0x3366CC
		// gives r 51, g 102, b 204, stored as a JSON string.
		int red = (iconColor & 0xFF0000) >> 16;
		int green = (iconColor & 0xFF00) >> 8;
		int blue = iconColor & 0xFF;
		try {
			colorJson.put("r", red);
			colorJson.put("g", green);
			colorJson.put("b", blue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.putString("icon_color", colorJson.toString());
		
		push.libPush.registerLocalpush(bundle);

		// The completion echoes the input argument unchanged.
		final Runnable r = new Runnable() {
			public void run() {
				handlerForCompletion.onComplete(ret, null);
			}
		};
		HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(r);
		return new C2SModuleError();
	}

	public static C2SModuleError Unregister(C2SModuleArgument arg, final C2SModuleCompletionHandler completion) {
		if(arg == null) {
			arg = new C2SModuleArgument();
		}

		final C2SModuleCompletionHandler handlerForCompletion = completion != null ? completion : new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument ret, C2SModuleError error) {
				C2SModule.delegate.C2SModuleResult(C2SModuleApi.PushUnregister, ret, error);
			}
		};

		// pushId may hold one id or an array of ids, so it is read twice: once as a plain object,
		// and once cast to Object[], which throws for a single value and leaves pushIdList null.
		Object pushId = null;
		Object[] pushIdList = null;
		boolean isPushIdList = false;
		try {
			pushId = arg.getObject("pushId");
		} catch (ClassCastException e) {Log.d("Push", "Unregister pushId parse fail.");}
		try {
			pushIdList = (Object[])arg.getObject("pushId");
			if (pushIdList != null) {
				isPushIdList = pushIdList.length > 0;
			}
		} catch (ClassCastException e) {Log.d("Push", "Unregister pushIdList parse fail.");}
		if (pushId == null && pushIdList == null) {
			return new C2SModuleError("idList is missing", C2SModuleError.Code.InvalidArg);
		}
		// An empty array leaves the list flag false and falls to the single-id branch, where an
		// Object[] matches no case and yields an invalid-type error.
		if (isPushIdList) {
			if (! (pushIdList instanceof Object[])) {
				return new C2SModuleError("idList type is invalid", C2SModuleError.Code.InvalidArg);
			}
			// Numeric ids may arrive as Double or Float and are truncated with intValue, e.g. 12.0
			// and 12.7 both cancel id 12; any other element must be an Integer for the cast.
			for (Object idObject : pushIdList) {
				if (idObject instanceof Double) {
					push.libPush.unRegisterLocalpush(((Double)idObject).intValue());
				} else if (idObject instanceof Float) {
					push.libPush.unRegisterLocalpush(((Float)idObject).intValue());
				} else  {
					push.libPush.unRegisterLocalpush((Integer)idObject);
				}
			}
			final Object[] idListArr = pushIdList;
			final Runnable r = new Runnable() {
				public void run() {
					// The reply list is rebuilt on the UI thread, converting elements the same way
					// as the loop above.
					ArrayList<Integer> integerIdList = new ArrayList<Integer>();
					for (Object idObject : idListArr) {
						if (idObject instanceof Double) {
							integerIdList.add(((Double)idObject).intValue());
						} else if (idObject instanceof Float) {
							integerIdList.add(((Float)idObject).intValue());
						} else {
							integerIdList.add((Integer)idObject);
						}
					}
					// The reply always carries pushId as a list of ints, even for a single id.
					C2SModuleArgument ret = new C2SModuleArgument();
					ret.put("pushId", integerIdList);
					handlerForCompletion.onComplete(ret, null);
				}
			};
			HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(r);
		} else {
			// A single id may be an Integer, a Double truncated to int, or a numeric String; the
			// reply wraps it in a one-element array.
			if (pushId instanceof Integer) {
				push.libPush.unRegisterLocalpush((Integer)pushId);
				final Object idList = pushId;
				final Runnable r = new Runnable() {
					public void run() {
						C2SModuleArgument ret = new C2SModuleArgument();
						ret.put("pushId", new Object[] { (Integer)idList });
						handlerForCompletion.onComplete(ret, null);
					}
				};
				HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(r);
			} else if (pushId instanceof Double) {
				push.libPush.unRegisterLocalpush(((Double)pushId).intValue());
				final Object idList = pushId;
				final Runnable r = new Runnable() {
					public void run() {
						C2SModuleArgument ret = new C2SModuleArgument();
						ret.put("pushId", new Object[] { ((Double)idList).intValue() });
						handlerForCompletion.onComplete(ret, null);
					}
				};
				HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(r);
			} else if (pushId instanceof String) {
				// Integer.parseInt throws NumberFormatException for a non-numeric string such as
				// "abc", before any completion is posted.
				push.libPush.unRegisterLocalpush(Integer.parseInt((String)pushId));
				final Object idList = pushId;
				final Runnable r = new Runnable() {
					public void run() {
						C2SModuleArgument ret = new C2SModuleArgument();
						ret.put("pushId", new Object[] { Integer.parseInt((String)idList) });
						handlerForCompletion.onComplete(ret, null);
					}
				};
				HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(r);
			} else {
				// Any other single type is rejected without cancelling anything.
				return new C2SModuleError("idList type is invalid", C2SModuleError.Code.InvalidArg);
			}
		}

		return new C2SModuleError();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// GCM/Local Push callback
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private class FnPushCallback implements PushCallback {
		/**
		 * Both callbacks have empty bodies, so received remote and local pushes trigger no module
		 * action.
		 */
		public void onReceivedGCMPush(int accountNo, int pushNo) {
		}
		public void onReceivedLocalPush(int accountNo, int pushNo) {
		}
	}

	/**
	 * The module keeps no activity state, so every lifecycle hook below is empty.
	 */
	@Override
	public void onResumeInternal() {
	}

	@Override
	public void onPauseInternal() {
	}

	@Override
	public void onRestartInternal() {
	}

	@Override
	public void onStartInternal() {
	}

	@Override
	public void onStopInternal() {
	}

	@Override
	public void onDestroyInternal() {
	}

	@Override
	public void onNewIntentInternal(Intent intent) {
	}

	@Override
	public void onActivityResultInternal(final int requestCode, final int resultCode, final Intent data) {
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
	}

	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus) {
	}

}
