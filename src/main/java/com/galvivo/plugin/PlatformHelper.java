/*
 * Routes engine requests for sharing and runtime permissions to com.galvivo.PlatformHelper.
 * executeNative posts the call to the UI thread of the recent HiveActivity and returns an empty
 * string at once. Each method builds its input from jsonParam and registers a listener, which
 * sends a JSON response for targetObject through the callEngine passed to the constructor.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.platformhelper.PlatformShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper {
    private ICallEngine callEngine;

    public PlatformHelper(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        // Without an initialized activity the request is only logged, and the engine receives no
        // callback.
        if (!HiveActivity.INSTANCE.isActivityInitialized()) {
            com.galvivo.Logger.INSTANCE.e("Plugin", "HiveActivity.getRecentActivity() == null");
        } else {
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Names other than share and requestUserPermissions are ignored without a
                    // callback.
                    if ("share".equals(method)) {
                        PlatformHelper.this.share(targetObject, jsonParam);
                    } else if ("requestUserPermissions".equals(method)) {
                        PlatformHelper.this.requestUserPermissions(targetObject, jsonParam);
                    }
                }
            });
        }
        return "";
    }

    public String requestUserPermissions(String targetObject, JSONObject jsonParam) {
        JSONArray requestList = new JSONArray();
        List<String> list = new ArrayList<String>();
        // A missing or non-array requests key leaves the list empty, and an error partway keeps
        // the permissions copied so far; the singleton is called either way.
        try {
            JSONArray jsonList = jsonParam.getJSONArray("requests");
            for (int i = 0; i < jsonList.length(); i++) {
                list.add(jsonList.getString(i));
            }
        } catch (Exception e) { }
        com.galvivo.PlatformHelper.INSTANCE.requestUserPermissions(list, new com.galvivo.PlatformHelper.RequestUserPermissionsListener() {
            @Override
            public void onRequestUserPermissions(ResultAPI resultAPI, List<String> granted, List<String> denied) {
                JSONObject jsonResult = HivePlugin.createResponse(resultAPI, jsonParam);
                // granted and denied are copied in listener order. A null granted list throws
                // before either key is added; a null denied list leaves only granted in the
                // response.
                try {
                    JSONArray jsonGranted = new JSONArray();
                    for (String access : granted) {
                        jsonGranted.put(access);
                    }
                    jsonResult.put("granted", jsonGranted);
                    JSONArray jsonDenied = new JSONArray();
                    for (String access : denied) {
                        jsonDenied.put(access);
                    }
                    jsonResult.put("denied", jsonDenied);
                } catch (Exception e) { }
                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }

    public String share(String targetObject, JSONObject jsonParam) {
        // The JSON keys come from PlatformShare.Companion constants; a missing type reads as 0 and
        // a missing subject or text as an empty string.
        int shareType = jsonParam.optInt(PlatformShare.Companion.getSHARE_TYPE());
        String subject = jsonParam.optString(PlatformShare.Companion.getDATA_SUBJECT());
        String text = jsonParam.optString(PlatformShare.Companion.getDATA_TEXT());
        JSONArray jsonMedia = new JSONArray();
        String[] media = null;
        // Any JSONException, whether from a missing key or from a single element, replaces the
        // whole media array with an empty one, so setMedia always receives an array.
        try {
            jsonMedia = jsonParam.getJSONArray(PlatformShare.Companion.getDATA_MEDIA());
            media = new String[jsonMedia.length()];
            for (int i = 0; i < jsonMedia.length(); i++) {
                media[i] = jsonMedia.getString(i);
            }
        } catch(JSONException e) {
            media = new String[0];
        }

        PlatformShare platformShare = new PlatformShare();
        platformShare.setShareType(shareType);
        platformShare.setSubject(subject);
        platformShare.setText(text);
        platformShare.setMedia(media);
        com.galvivo.PlatformHelper.INSTANCE.share(platformShare, new com.galvivo.PlatformHelper.PlatformHelperListener() {
            @Override
            public void onShare(Boolean isSuccess) {
                // true maps to a default ResultAPI; false maps to one built from UNKNOWN with
                // CommonUnknown and an empty message. The raw flag is also echoed as isSuccess.
                JSONObject jsonResult = HivePlugin.createResponse(isSuccess ? new ResultAPI() : new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.CommonUnknown, ""), jsonParam);
                try {
                    jsonResult.put("isSuccess", isSuccess);
                } catch(Exception e) { }

                callEngine.callEngine(targetObject, jsonResult.toString());
            }
        });
        return "";
    }
}
