/*
 * Writes debug lines only while debugging is on.
 */
package com.prilatec.sdk;

import android.util.Log;

/**
 * The SDK's log: written only while Common's debugging is on, under the SDK's log name with the
 * caller's tag (often a network id) in front of the message.
 */
public class LogUtil {

    public static void write_Log(String tag, String msg) {
        if (Common.isDEBUG()) {
            // Example: tag "X" and message "m" give "[X] m"; a null or empty tag gives just "m".
            Log.d(Common.LOG_NAME, (tag == null || tag.isEmpty() ? "" : "[" + tag + "] ") + msg);
        }
    }
}
