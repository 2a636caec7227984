/*
 * Accepts engine requests, but only checks for an initialized activity and posts a runnable with
 * an empty body to its UI thread. Every call returns an empty string, and nothing is sent through
 * callEngine.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;

import org.json.JSONObject;

public class SocialGoogle {
    private ICallEngine callEngine;

    public SocialGoogle(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if (!HiveActivity.INSTANCE.isActivityInitialized()) {
            Logger.INSTANCE.d("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            public void run() {
            }
        });

        return "";
    }
}
