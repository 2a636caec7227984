// Stand-in for the Singular SDK (served only from Singular's own repository): keeps the session state and the events it was given.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Singular {
    private static SingularConfig config;
    private static String fcmDeviceToken;
    private static String customUserId;
    private static boolean under13;
    private static String installReferrer;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private Singular() {}

    public static boolean init(Context context, SingularConfig singularConfig) {
        if (context == null || singularConfig == null) return false;
        config = singularConfig;
        log("init " + singularConfig.apiKey);
        return true;
    }

    public static void setFCMDeviceToken(String token) {
        fcmDeviceToken = token;
    }

    public static boolean event(String name) {
        return event(name, new Object[0]);
    }

    /** Arguments come as key/value pairs after the event name. */
    public static boolean event(String name, Object... args) {
        if (config == null || name == null) return false;
        if (args.length % 2 != 0) return false;
        String entry = args.length == 0 ? name : name + " " + Arrays.toString(args);
        // Unlike the Singular SDK, which sends events on to Singular's servers, this stub only
        // appends them to the in-memory events list and logs them when logging is on.
        events.add(entry);
        log("event " + entry);
        return true;
    }

    public static void setCustomUserId(String userId) {
        customUserId = userId;
    }

    public static void unsetCustomUserId() {
        customUserId = null;
    }

    public static void trackingUnder13() {
        under13 = true;
    }

    static void setInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    private static void log(String message) {
        if (config != null && config.enableLogging) Log.d("Singular", message);
    }
}
