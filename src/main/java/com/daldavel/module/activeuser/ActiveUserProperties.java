/*
 * Reads two files from app-private storage into Properties: a shared static table filled by
 * loadProperties, and a fresh table on each DID lookup.
 */
package com.daldavel.module.activeuser;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The v1 ActiveUser key/value file, read once by the v4 migration; every read is a no-op until
 * loadProperties has been given a context. The DID is kept in a file of its own.
 */
public class ActiveUserProperties {
	private static Properties activeUserProp = new Properties();
	private static String activeUserPropName = "activeUser.props";
	private static String didPropName = "activeUserDid.props";

	private static Context context = null;

	/**
	 * A null context means loadProperties never received a non-null one, so null is returned
	 * whatever the table holds.
	 */
	public static String getProperty(String key) {
		if (context == null) {
			return null;
		}
		return activeUserProp.getProperty(key);
	}

	/**
	 * Adds the file's entries onto the in-memory table; a missing file leaves it as it was.
	 */
	public static void loadProperties(Context ctx) {
		if (ctx == null) {
			return;
		}
		// The application context is kept, not the context passed in.
		context = ctx.getApplicationContext();
		load(context, activeUserPropName, activeUserProp);
	}

	public static String getDIDProperty(Context ctx, String key) {
		// A new table is read on every call, so a missing file or key gives null.
		Properties didProp = new Properties();
		load(ctx, didPropName, didProp);
		return didProp.getProperty(key);
	}

	private static void load(Context ctx, String fileName, Properties properties) {
		FileInputStream in = null;
		try {
			in = ctx.openFileInput(fileName);
			// IO errors are swallowed, so a missing or unreadable file leaves the table unchanged.
			properties.load(in);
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
