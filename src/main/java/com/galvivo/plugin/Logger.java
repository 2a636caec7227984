/*
 * Gives the engine access to logging. The level methods read tag and msg from jsonParam and write
 * the pair through both com.galvivo.Logger and Android's Log. The query methods return a JSON
 * string built on HivePlugin.createResponse, synchronously on the calling thread.
 */
package com.galvivo.plugin;

import android.util.Log;

import org.json.JSONObject;

public class Logger {

    private ICallEngine callEngine;

    public Logger(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * optString turns a missing tag or msg into an empty string, and the same pair goes to both
     * loggers at debug level.
     */
    public String d(String method, JSONObject jsonParam) {
        String tag = jsonParam.optString("tag");
        String msg = jsonParam.optString("msg");
        com.galvivo.Logger.INSTANCE.d(tag, msg);
        Log.d(tag, msg);
        return "";
    }

    public String e(String method, JSONObject jsonParam) {
        String tag = jsonParam.optString("tag");
        String msg = jsonParam.optString("msg");
        com.galvivo.Logger.INSTANCE.e(tag, msg);
        Log.e(tag, msg);
        return "";
    }

    /**
     * Nests the core and service levels as enum names under logFilter. If the filter or either
     * level is null, the exception is caught and the response goes out without logFilter.
     */
    public String getLogFilter(String method, JSONObject jsonParam) {
        JSONObject jsonResult = HivePlugin.createResponse(null, jsonParam);
        com.prilerex.hivecore.Logger.LogFilter logFilter = com.galvivo.Logger.INSTANCE.getLogFilter();

        try {
            JSONObject jsonLogFilter = new JSONObject();
            jsonLogFilter.put("coreLog", logFilter.getCoreLog().name());
            jsonLogFilter.put("serviceLog", logFilter.getServiceLog().name());
            jsonResult.put("logFilter", jsonLogFilter);
        } catch (Exception e) { }
        return jsonResult.toString();
    }

    public String i(String method, JSONObject jsonParam) {
        String tag = jsonParam.optString("tag");
        String msg = jsonParam.optString("msg");
        com.galvivo.Logger.INSTANCE.i(tag, msg);
        Log.i(tag, msg);
        return "";
    }

    /**
     * Returns the current logging switch as a boolean under isActivateLogging in a synchronous
     * response.
     */
    public String isActivateLogging(String method, JSONObject jsonParam) {
        boolean isActivateLogging = com.galvivo.Logger.INSTANCE.isActivateLogging();
        JSONObject jsonResult = HivePlugin.createResponse(null, jsonParam);
        try {
            jsonResult.put("isActivateLogging", isActivateLogging);
        } catch (Exception e) { }
        return jsonResult.toString();
    }

    public String isToast(String method, JSONObject jsonParam) {
        boolean isToast = false; // toast output is always reported as off
        JSONObject jsonResult = HivePlugin.createResponse(null, jsonParam);
        try {
            jsonResult.put("isToast", isToast);
        } catch (Exception e) { }
        return jsonResult.toString();
    }

    /**
     * Uses the verbose level, v, on both loggers; d, i, w and e cover the other levels.
     */
    public String log(String method, JSONObject jsonParam) {
        String tag = jsonParam.optString("tag");
        String msg = jsonParam.optString("msg");
        com.galvivo.Logger.INSTANCE.v(tag, msg);
        Log.v(tag, msg);
        return "";
    }

    public String setIsToast(String method, JSONObject jsonParam) {
        boolean isToast = jsonParam.optBoolean("setIsToast", false);
        // the value is read but not applied
        return "";
    }

    /**
     * Both names must match LogType constants exactly; valueOf throws on an unknown or differently
     * cased name. The catch then drops the whole update, so neither level changes. A missing
     * logFilter object also changes nothing, and the return is always "".
     */
    public String setLogFilter(String method, JSONObject jsonParam) {
        JSONObject jsonLogFilter = jsonParam.optJSONObject("logFilter");
        if (jsonLogFilter != null) {
            try {
                com.prilerex.hivecore.Logger.LogType coreLog = com.prilerex.hivecore.Logger.LogType.valueOf(jsonLogFilter.getString("coreLog"));
                com.prilerex.hivecore.Logger.LogType serviceLog = com.prilerex.hivecore.Logger.LogType.valueOf(jsonLogFilter.getString("serviceLog"));

                com.prilerex.hivecore.Logger.LogFilter logFilter = new com.prilerex.hivecore.Logger.LogFilter();
                logFilter.setCoreLog(coreLog);
                logFilter.setServiceLog(serviceLog);
                // The filter is applied through com.prilerex.hivecore.Logger, while getLogFilter reads
                // through com.galvivo.Logger.
                com.prilerex.hivecore.Logger.INSTANCE.setLogFilter(logFilter);
            } catch (Exception e) { }
        }
        return "";
    }

    public String w(String method, JSONObject jsonParam) {
        String tag = jsonParam.optString("tag");
        String msg = jsonParam.optString("msg");
        com.galvivo.Logger.INSTANCE.w(tag, msg);
        Log.w(tag, msg);
        return "";
    }
}
