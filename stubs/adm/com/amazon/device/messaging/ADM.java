// Stand-in for Amazon Device Messaging (ADM): registration of this app for pushes, on Amazon devices only.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import java.util.UUID;

/**
 * Keeps the registration id of this app and reports each change to the app's
 * {@link ADMMessageReceiver} as a REGISTRATION broadcast, the way the device's ADM client does.
 */
public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "com.amazon.device.messaging.standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** ADM runs on Amazon's own devices only. */
    public boolean isSupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public String getRegistrationId() {
        return prefs().getString(KEY_REGISTRATION_ID, null);
    }

    public void startRegister() {
        Intent intent = new Intent(ACTION_REGISTRATION);
        if (!isSupported()) {
            intent.putExtra(EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
        } else {
            String id = getRegistrationId();
            if (id == null) {
                // The id is made on the device from a random UUID and kept in shared preferences;
                // the real ADM client gets it from Amazon's ADM service.
                id = "amzn1.adm-registration.v3." + UUID.randomUUID();
                prefs().edit().putString(KEY_REGISTRATION_ID, id).apply();
            }
            intent.putExtra(EXTRA_REGISTRATION_ID, id);
        }
        send(intent);
    }

    public void startUnregister() {
        String id = getRegistrationId();
        if (id == null) return;
        prefs().edit().remove(KEY_REGISTRATION_ID).apply();
        send(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
    }

    private void send(Intent intent) {
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
