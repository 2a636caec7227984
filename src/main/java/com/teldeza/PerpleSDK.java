package com.teldeza;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The game side's facade: holds the main activity and reports each result to the engine, which
 * registers its listener with setEngineListener (the engine's native side is not part of this tree).
 */
public class PerpleSDK
{
	public static boolean IsDebug = false;

	private static PerpleSDK sInstance;
	private static EngineListener sEngineListener;

	private final Activity mMainActivity;

	/** The engine's end of callSDKResult. */
	public interface EngineListener
	{
		void onSDKResult(int requestId, int callbackId, String status, String info);
	}

	public PerpleSDK(Activity activity)
	{
		mMainActivity = activity;
		sInstance = this;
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
			return new JSONObject(info).optString(key, "");
		}
		catch(Exception e)
		{
			return "";
		}
	}
}
