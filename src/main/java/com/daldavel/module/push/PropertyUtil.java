/*
 * One Properties table is held in static fields, so every instance and every static call share it.
 * getInstance stores the application context, loadProperty then merges the file from app-private
 * storage into the table, and getProperty reads from it. Calls made before any context arrives
 * return null or do nothing.
 */
package com.daldavel.module.push;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The v1 push module's key/value file, read once by the v4 migration; every read is a no-op until
 * getInstance has been given a context.
 */
public class PropertyUtil {
	private static PropertyUtil instance = null;
	private static Properties pushProp = new Properties();
	private static String pushPropName = "push.props";

	private static Context context = null;

	private PropertyUtil() {
	}

	/**
	 * Only the first context is kept, as its application context.
	 */
	public static synchronized PropertyUtil getInstance(Context ctx) {
		// Once set, the context is never replaced, so the file is always read through the first
		// application context even if later callers pass another one.
		if (context == null && ctx != null) {
			context = ctx.getApplicationContext();
		}
		if (instance == null) {
			instance = new PropertyUtil();
		}
		return instance;
	}

	public static String getProperty(String key) {
		// An unknown key also gives null, so a caller can't tell "not yet initialised" from "not
		// in the file".
		if (context == null) {
			return null;
		}
		return pushProp.getProperty(key);
	}

	/**
	 * Adds the file's entries onto the in-memory table; a missing file leaves it as it was.
	 */
	public static void loadProperty() {
		if (context == null) {
			return;
		}
		FileInputStream in = null;
		try {
			in = context.openFileInput(pushPropName);
			pushProp.load(in);
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException exc) {
				}
			}
		}
	}
}
