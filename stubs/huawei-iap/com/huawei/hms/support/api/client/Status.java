// Stand-in for Huawei HMS: a status code, optionally with a screen (resolution) the user must pass.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() { return statusCode; }
    public String getStatusMessage() { return statusMessage; }
    public boolean hasResolution() { return resolution != null; }

    /** Starts the resolution screen; its answer comes back through the activity's onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // This stub starts a plain Intent with startActivityForResult, where HMS holds a
        // PendingIntent and starts its IntentSender.
        if (resolution == null) throw new IntentSender.SendIntentException("no resolution");
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override public String toString() { return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}"; }
}
