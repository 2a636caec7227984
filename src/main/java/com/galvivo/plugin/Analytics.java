/*
 * Turns script calls into calls on the com.galvivo.Analytics singleton. Each method reads its
 * arguments from jsonParam, calls the matching singleton method and answers synchronously: the two
 * queries return a JSON string from HivePlugin.createResponse with the result stored under the
 * method's own name, and the commands return an empty string.
 */
package com.galvivo.plugin;

import org.json.JSONObject;

public class Analytics {

    private ICallEngine callEngine;

    public Analytics(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String getRemainAnalyticsLogCount(final String callbackScriptFunc, final JSONObject jsonParam) {
        int resultInt = com.galvivo.Analytics.INSTANCE.getRemainAnalyticsLogCount();
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // put declares JSONException, so it is wrapped; if it fails, the response is returned
            // without the count.
            response.put("getRemainAnalyticsLogCount", resultInt);
        } catch (Exception e) {
        }
        return response.toString();
    }

    public String sendAnalyticsLog(final String callbackScriptFunc, final JSONObject jsonParam) {
        // optJSONObject gives null when logData is missing or is not an object, and that null is
        // passed on as is.
        JSONObject logData = jsonParam.optJSONObject("logData");
        boolean resultInt = com.galvivo.Analytics.INSTANCE.sendAnalyticsLog(logData);
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // The boolean from sendAnalyticsLog is stored under the key sendAnalyticsLog, despite
            // the local variable's name.
            response.put("sendAnalyticsLog", resultInt);
        } catch (Exception e) {
        }
        return response.toString();
    }

    public String sendEvent(final String callbackScriptFunc, final JSONObject jsonParam) {
        // optString gives an empty string when eventName is missing, and that empty name is still
        // sent.
        String eventName = jsonParam.optString("eventName");
        com.galvivo.Analytics.INSTANCE.sendEvent(eventName);
        return "";
    }

    public String sendUserEntryFunnelsLogs(final String callbackScriptFunc, final JSONObject jsonParam) {
        // Both values fall back to an empty string when missing.
        String funnelTrack = jsonParam.optString("funnelTrack");
        String optionTag = jsonParam.optString("optionTag");
        com.galvivo.Analytics.INSTANCE.sendUserEntryFunnelsLogs(funnelTrack, optionTag);
        return "";
    }

    public String setEnableTracker(final String callbackScriptFunc, final JSONObject jsonParam) {
        // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name, or
        // for the empty string that optString gives when trackingType is missing, and that
        // exception reaches the caller.
        com.galvivo.Analytics.TrackingType trackingType = com.galvivo.Analytics.TrackingType.valueOf(jsonParam.optString("trackingType"));
        // optBoolean gives false when isEnable is missing, so a call without it disables the
        // tracker.
        Boolean isEnable = jsonParam.optBoolean("isEnable");
        com.galvivo.Analytics.INSTANCE.setEnableTracker(trackingType, isEnable);
        return "";
    }

    public String setEnableTrackerWithName(final String callbackScriptFunc, final JSONObject jsonParam) {
        String name = jsonParam.optString("name");
        Boolean isEnable = jsonParam.optBoolean("isEnable");
        com.galvivo.Analytics.INSTANCE.setEnableTrackerWithName(name, isEnable);
        return "";
    }
}
