/*
 * Static logging helpers that send each message to Android's Log and also post it to a single
 * optional listener on the main thread. Every output path checks the shared log-enable flag of the
 * core logger first, so nothing is written or forwarded while it is off. The level methods d, e,
 * i, v and w append the caller's class, method and line, found from the stack trace. log and trace
 * skip Android's Log and only reach the listener, marked [L] or [T]. The api*Log helpers format
 * call, return and callback banners and pass them on through trace.
 */
package com.daldavel.module.hivepromotion.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

@SuppressWarnings("unused")
public class Logger {
	/**
	 * Base tag for every entry; a non-empty caller tag is appended as "HivePromotion_" + tag, and
	 * because the field is public and mutable, changing it alters all later keys.
	 */
	public static String TAG="HivePromotion";
	
	/**
	 * Only the Android Log write is gated here; the trace call applies the same gate itself, and
	 * its listener key becomes TAG + "_" + cls.
	 */
	public static void apiCallbackLog(String cls, String method, String msg) {
		String text = String.format("\n[API_CB] === %s ===\n%s\n\n", method, msg);
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true )
			Log.i( cls, text );
		trace( cls, text );
	}
	
	public static String apiCalledLog(String cls, String msg) {
		// Depth 2 skips getCallMethodName and this method, so the name is that of the code that
		// called apiCalledLog.
		String method = getCallMethodName(2);
		String text = String.format("\n[API_CALL] ===  %s ===\n%s\n\n", method, msg);
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true )
			Log.i( cls, text );
		trace( cls, text );
		// Returns the resolved "Class.method()" name to the caller.
		return method;
	}
	
	public static String apiReturnLog(String cls, String msg) {
		String method = getCallMethodName(2);
		String text = String.format("\n[API_RET] === %s ===\n%s\n\n", method, msg);
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true )
			Log.i( cls, text );
		trace( cls, text );
		return method;
	}

	/**
	 * Single shared sink read on the main thread when each posted message runs; setting a new one
	 * replaces the old.
	 */
	private static LoggerListener loggerListener = null;
	public interface LoggerListener {
		void onLogger(String tag, String msg);
	}
	public static void setLoggerListener(LoggerListener listener) {
		loggerListener = listener;
	}
	/**
	 * A message is posted even when no listener is set, and the null check runs only when the
	 * runnable executes, so a listener cleared before then drops queued messages.
	 */
	private static void callbackLoggerListener( final String tag, final String msg ) {
		Handler handler = new Handler( Looper.getMainLooper() );
		handler.post(new Runnable() {
			public void run() {
				if ( loggerListener != null )
					loggerListener.onLogger(tag, msg);
			}
		});
	}
	
	public static void d( String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			// A null message is logged as "(null)" instead of being concatenated as "null".
			if ( msg == null )
				msg = "(null)";
			// Source info is appended before both sinks, so the listener sees the same location
			// suffix as Log.
			msg += getCallSourceInfo();
			Log.d(TAG, msg );
			callbackLoggerListener(TAG, "[D] " + msg);
		}
	}
	public static void e( String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.e(TAG, msg );
			callbackLoggerListener(TAG, "[E] " + msg);
		}
	}
	public static void i( String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.i(TAG, msg );
			callbackLoggerListener(TAG, "[I] " + msg);
		}
	}
	public static void v( String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.v(TAG, msg );
			callbackLoggerListener(TAG, "[V] " + msg);
		}
	}
	public static void w( String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.w(TAG, msg );
			callbackLoggerListener(TAG, "[W] " + msg);
		}
	}

	public static void log( String msg ) {
		traceLog("L", "", msg );
	}
	public static void trace( String msg ) {
		traceLog("T", "", msg );
	}
	
	public static void log( String tag, String msg ) {
		traceLog("L", tag, msg );
	}
	public static void trace( String tag, String msg ) {
		traceLog("T", tag, msg );
	}
	
	public static void d( String tag, String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			// Example: tag "Http" gives key "HivePromotion_Http"; a null or empty tag falls back
			// to the bare TAG.
			String key = (tag != null && tag.length() > 0) ? TAG+"_" + tag : TAG;
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.d(key, msg );
			callbackLoggerListener(key, "[D] " + msg);
		}
	}
	public static void e( String tag, String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			String key = (tag != null && tag.length() > 0) ? TAG+"_" + tag : TAG;
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.e(key, msg );
			callbackLoggerListener(key, "[E] " + msg);
		}
	}
	public static void i( String tag, String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			String key = (tag != null && tag.length() > 0) ? TAG+"_" + tag : TAG;
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.i(key, msg );
			callbackLoggerListener(key, "[I] " + msg);
		}
	}
	public static void v( String tag, String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			String key = (tag != null && tag.length() > 0) ? TAG+"_" + tag : TAG;
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.v(key, msg );
			callbackLoggerListener(key, "[V] " + msg);
		}
	}
	public static void w( String tag, String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			String key = (tag != null && tag.length() > 0) ? TAG+"_" + tag : TAG;
			if ( msg == null )
				msg = "(null)";
			msg += getCallSourceInfo();
			Log.w(key, msg );
			callbackLoggerListener(key, "[W] " + msg);
		}
	}
	
	/**
	 * type is the one-letter marker ("L" or "T") placed in brackets before the message; no source
	 * info is appended on this path.
	 */
	private static void traceLog( String type, String tag, String msg ) {
		if ( com.prilerex.hivecore.Logger.INSTANCE.getLogEnable() == true ) {
			String key = (tag != null && tag.length() > 0) ? TAG+"_" + tag : TAG;
			if ( msg == null )
				msg = "(null)";
			callbackLoggerListener(key, "["+type+"] " + msg);
		}
	}
	
	/**
	 * stack[0] is this method itself, so depth counts frames above it. Class names are cut to
	 * their simple name, e.g. "com.x.Foo" gives "Foo.bar()"; if the stack is too short, a fixed
	 * placeholder is returned.
	 */
	public static String getCallMethodName( int depth ) {
		StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
		if ( stack.length < depth + 1 )
			return "unknown.unknown()";
		String cname = stack[depth].getClassName();
		cname = cname.substring( cname.lastIndexOf('.') + 1 );
		return cname + "." + stack[depth].getMethodName() + "()";
	}
	/**
	 * Index 2 skips this method and the level method that called it, giving that level method's
	 * caller. Output looks like " [Foo.bar() : 42]\rat com.x.Foo.bar(Foo.java:42)\n".
	 */
	public static String getCallSourceInfo() {
		StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
		if ( stack.length < 3  )
			return " [unknown]";
		String cname = stack[2].getClassName();
		cname = cname.substring( cname.lastIndexOf('.') + 1 );
		return " [" + cname
				+ "." + stack[2].getMethodName() + "()"
				+ " : " + stack[2].getLineNumber() + "]\r"
				+ "at " + stack[2].toString() + "\n"
				;
	}
	
	private static Boolean isRemoteDetailLogging = false;
	public static void httpRequestLog(int httpId, String url, String params, Object header, Object result)
	{
		if ( result instanceof byte[] ) {
			String text = String.format("\n=== Http Request ===\n[HTTP_%d] [%s]\n%s\n=== Http Headers ===\n%s\n=== Http Params ===\n%s\n\n", httpId, url, params, header, new String((byte[])result));
		} else {
       		String text = String.format("\n=== Http Request ===\n[HTTP_%d] [%s]\n%s\n=== Http Headers ===\n%s\n=== Http Params ===\n%s\n\n", httpId, url, params, header, result);
		}
	}
	
	public static void httpResponseSuccessLog(int httpId, String url, String params, String result)
	{
		String text = String.format("\n=== Http Response Success ===\n[HTTP_%d] [%s]\n%s\n%s\n\n", httpId, url, params, result);
	}
	
	public static void httpResponseFailLog(int httpId, String url, String params, String result)
	{
		String text = String.format("\n=== Http Response Fail ===\n[HTTP_%d] [%s]\n%s\n%s\n\n", httpId, url, params, result);
	}
}
