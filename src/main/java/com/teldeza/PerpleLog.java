/*
 * Thin wrappers over android.util.Log: verbose, debug and warning output is written only while
 * PerpleSDK.IsDebug is true, and info and error messages are always logged.
 */
package com.teldeza;

import android.util.Log;

import org.json.JSONObject;

public class PerpleLog
{
	public static void v(String tag, String msg) { if(PerpleSDK.IsDebug) { Log.v(tag, msg); } }
	public static void d(String tag, String msg) { if(PerpleSDK.IsDebug) { Log.d(tag, msg); } }
	/**
	 * Logs the JSON text from obj.toString().
	 */
	public static void d(String tag, JSONObject obj) { if(PerpleSDK.IsDebug) { Log.d(tag, obj.toString()); } }
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void w(String tag, String msg) { if(PerpleSDK.IsDebug) { Log.w(tag, msg); } }
	public static void w(String tag, String msg, Exception e) { if(PerpleSDK.IsDebug) { Log.w(tag, msg, e); } }
	public static void e(String tag, String msg) { Log.e(tag, msg); }
}
