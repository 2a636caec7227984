/*
 * Builds the JSON the SDK posts about the device and the app, and the per-event ad log built on
 * top of it. getDeviceInfo reads every value afresh and caches it in fields. getAdidLogData starts
 * from that object and adds the event and entry fields, and callApiForPost hands the result to
 * ConnectionUtil.
 */
package com.prilatec.sdk.userinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK tells its servers about the device and the app, and the event log it posts.
 */
public class DeviceInfo {
    private final Context mContext;
    private String os = "";
    private String model = "";
    private String country = "";
    private String language = "";
    private String packageName = "";
    private String appVersion = "";

    public DeviceInfo(Context context) {
        // Keeps the application context when there is one, so an Activity passed in is not held.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Reads the device and app details; later calls read them again. */
    public JSONObject getDeviceInfo() {
        os = "Android " + Build.VERSION.RELEASE;
        model = Build.MANUFACTURER + " " + Build.MODEL;
        // Uses the first of the configured locales, the user's top preference.
        Locale locale = mContext.getResources().getConfiguration().getLocales().get(0);
        country = locale.getCountry();
        language = locale.getLanguage();
        packageName = mContext.getPackageName();
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
            // A null versionName and a package lookup that throws both leave app_version as an
            // empty string.
            appVersion = pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            appVersion = "";
        }

        JSONObject device = new JSONObject();
        try {
            device.put("os", os);
            device.put("model", model);
            device.put("country", country);
            device.put("language", language);
            device.put("package", packageName);
            device.put("app_version", appVersion);
            device.put("sdk_version", Common.getSDKVersion());
        } catch (JSONException ignored) {
        }
        return device;
    }

    public String getCountry() {
        // A locale with no country leaves this field empty, so on such devices every call reads
        // all the values again.
        if (country.isEmpty()) getDeviceInfo();
        return country;
    }

    /** The event log of one ad event: which zone and network, what happened, on what device. */
    public JSONObject getAdidLogData(String adType, String logType, AdEntry entry) throws JSONException {
        JSONObject data = getDeviceInfo();
        // Example: getAdidLogData("interstitial", "nofill", entry) sends ad_type "interstitial"
        // and log_type "nofill" along with the device fields.
        data.put("ad_type", adType);
        data.put("log_type", logType);
        // Without an entry, the log carries only the device fields, ad_type, log_type and ai.
        if (entry != null) {
            data.put("zoneid", entry.getZoneid());
            data.put("realzoneid", entry.getRealzoneid());
            data.put("areaidx", entry.getAreaidx());
            data.put("adtype", entry.getAdtype());
            data.put("advidx", entry.getAdvidx());
            data.put("order", entry.getOrder());
            data.put("price", entry.getPrice());
            data.put("uuid", entry.getUuid());
            data.put("adid", entry.getAdid());
            data.put("cuid", entry.getCuid());
        }
        data.put("ai", Common.isGetAdid());
        return data;
    }

    /** Posts the data as JSON; returns the HTTP status, or "" when the post failed. */
    public String callApiForPost(String url, JSONObject data) {
        return ConnectionUtil.callApi(url, data);
    }
}
