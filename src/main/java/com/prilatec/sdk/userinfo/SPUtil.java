/*
 * Reads and writes single values in one SharedPreferences file per instance, opened in private
 * mode through the application context.
 */
package com.prilatec.sdk.userinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (ids, consent, adapter state) in the app's shared preferences, under the
 * SDK's file unless a file name is given.
 */
public class SPUtil {
    private static final String DEFAULT_NAME = "BidmadPreference";

    private final SharedPreferences prefs;

    public SPUtil(Context context) {
        this(context, DEFAULT_NAME);
    }

    public SPUtil(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getData(String key, String defValue) {
        // Reading a key stored under another type throws ClassCastException; a missing key returns
        // defValue.
        return prefs.getString(key, defValue);
    }

    public int getData(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getData(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setData(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background; each
        // setter commits its own edit.
        prefs.edit().putString(key, value).apply();
    }

    public void setData(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setData(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
