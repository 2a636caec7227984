/*
 * Translates engine requests about local notifications, remote push settings and foreground
 * display settings into calls on com.galvivo.Push, replying through the ICallEngine passed in.
 * executeNative first requires an initialized activity, then runs every handler on that activity's
 * UI thread. The setter handlers build a domain object from a nested JSON object in jsonParam and
 * pass it on, or pass null when that object is absent or incomplete. Their listeners serialize the
 * returned object back under the same key, next to the createResponse fields. The three unregister
 * handlers send no reply.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.galvivo.plugin.HivePlugin.createResponse;

public class Push {
    /**
     * Shared by all listeners in this class to deliver reply strings to the engine; set once in
     * the constructor.
     */
    private ICallEngine callEngine;

    public Push(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * No method bypasses the activity check here; without an activity the request is only logged
     * and dropped. Unknown names post a runnable that does nothing, and the return value is always
     * empty.
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if (!HiveActivity.INSTANCE.isActivityInitialized()) {
            Logger.INSTANCE.d("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("registerLocalPush".equals(method)) {
                    registerLocalPush(targetObject, jsonParam);
                } else if ("unregisterLocalPush".equals(method)) {
                    unregisterLocalPush(targetObject, jsonParam);
                } else if ("unregisterLocalPushes".equals(method)) {
                    unregisterLocalPushes(targetObject, jsonParam);
                } else if ("unregisterAllLocalPushes".equals(method)) {
                    unregisterAllLocalPushes(targetObject, jsonParam);
                } else if ("getRemotePush".equals(method)) {
                    getRemotePush(targetObject, jsonParam);
                } else if ("setRemotePush".equals(method)) {
                    setRemotePush(targetObject, jsonParam);
                } else if ("setForegroundPush".equals(method)) {
                    setForegroundPush(targetObject, jsonParam);
                } else if ("getForegroundPush".equals(method)) {
                    getForegroundPush(targetObject, jsonParam);
                }
            }
        });

        return "";
    }

    /**
     * When the listener receives a null setting, the reply carries only the createResponse fields
     * and no "pushSetting" key. The two flags are written under "useForegroundRemotePush" and
     * "useForegroundLocalPush", the same keys setForegroundPush reads.
     */
    public String getForegroundPush(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.INSTANCE.getForegroundPush(new com.galvivo.Push.PushSettingListener() {
            @Override
            public void onPushSetting(ResultAPI result, com.galvivo.Push.PushSetting pushSetting) {
                JSONObject json = createResponse(result, jsonParam);

                JSONObject jsonPushSetting = new JSONObject();

                if (pushSetting != null) {
                    try {
                        jsonPushSetting.put("useForegroundRemotePush", pushSetting.isRemotePushEnabledWhileRunning());
                        jsonPushSetting.put("useForegroundLocalPush", pushSetting.isLocalPushEnabledWhileRunning());

                        json.put("pushSetting", jsonPushSetting);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String stringResult = json.toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }

    /**
     * The listener's remote push object is serialized with its own toJSON under "remotePush". A
     * null object leaves the key out.
     */
    public String getRemotePush(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.INSTANCE.getRemotePush(new com.galvivo.Push.RemotePushListener() {
            public void onPushToken(ResultAPI pushResultAPI, com.galvivo.Push.RemotePush remotePush) {
                JSONObject json = createResponse(pushResultAPI, jsonParam);

                if (remotePush != null) {
                    try {
                        json.put("remotePush", remotePush.toJSON());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String stringResult = json.toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }

    /**
     * All fifteen keys are read with strict getters in this order. The first missing or mistyped
     * one throws, and the catch ignores it, so the fields after it keep whatever a new LocalPush
     * holds. For example, without "bigmsg" the noticeID, title, msg and after are set, but ticker
     * through icon_color are not. Without a "localPush" object, an unfilled LocalPush is still
     * registered.
     */
    public String registerLocalPush(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.LocalPush localPush = new com.galvivo.Push.LocalPush();
        JSONObject jsonLocalPush = jsonParam.optJSONObject("localPush");

        if (jsonLocalPush != null) {
            try {
                localPush.setNoticeID(jsonLocalPush.getInt("noticeID"));
                localPush.setTitle(jsonLocalPush.getString("title"));
                localPush.setMsg(jsonLocalPush.getString("msg"));
                localPush.setAfter(jsonLocalPush.getLong("after"));
                localPush.setBigmsg(jsonLocalPush.getString("bigmsg"));
                localPush.setTicker(jsonLocalPush.getString("ticker"));
                localPush.setType(jsonLocalPush.getString("type"));
                localPush.setIcon(jsonLocalPush.getString("icon"));
                localPush.setSound(jsonLocalPush.getString("sound"));
                localPush.setActive(jsonLocalPush.getString("active"));
                localPush.setBroadcastAction(jsonLocalPush.getString("broadcastAction"));
                localPush.setBuckettype(jsonLocalPush.getInt("buckettype"));
                localPush.setBucketsize(jsonLocalPush.getInt("bucketsize"));
                localPush.setBigpicture(jsonLocalPush.getString("bigpicture"));
                localPush.setIcon_color(jsonLocalPush.getString("icon_color"));
            } catch (Exception e) {
            }
        }

        com.galvivo.Push.INSTANCE.registerLocalPush(localPush, new com.galvivo.Push.LocalPushListener() {
            // The listener's localPush parameter shadows the local variable, so the reply reflects
            // the object handed back by com.galvivo.Push, not the one built above.
            public void onRegisterLocalPush(ResultAPI pushResultAPI, com.galvivo.Push.LocalPush localPush) {
                JSONObject json = createResponse(pushResultAPI, jsonParam);

                if (localPush != null) {
                    try {
                        json.put("localPush", localPush.toJSON());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String stringResult = json.toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }

    public String setForegroundPush(final String targetObject, final JSONObject jsonParam) {
        // This stays null when "pushSetting" is absent or either boolean is missing, and that null
        // is passed on unchanged.
        com.galvivo.Push.PushSetting pushSetting = null;

        JSONObject jsonPushSetting = jsonParam.optJSONObject("pushSetting");

        if (jsonPushSetting != null) {
            try {
                // getBoolean also accepts the strings "true" and "false". Both values are read
                // before construction, so a setting with only one flag is never built.
                boolean useForegroundRemotePush = jsonPushSetting.getBoolean("useForegroundRemotePush");
                boolean useForegroundLocalPush = jsonPushSetting.getBoolean("useForegroundLocalPush");

                pushSetting = new com.galvivo.Push.PushSetting(useForegroundRemotePush, useForegroundLocalPush);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        com.galvivo.Push.INSTANCE.setForegroundPush(pushSetting, new com.galvivo.Push.PushSettingListener() {
            @Override
            public void onPushSetting(ResultAPI result, com.galvivo.Push.PushSetting pushSetting) {
                JSONObject json = createResponse(result, jsonParam);

                // The listener parameter shadows the outer pushSetting, so the reply describes the
                // setting returned by com.galvivo.Push.
                if (pushSetting != null) {
                    try {
                        JSONObject jsonPushSetting = new JSONObject();
                        jsonPushSetting.put("useForegroundRemotePush", pushSetting.isRemotePushEnabledWhileRunning());
                        jsonPushSetting.put("useForegroundLocalPush", pushSetting.isLocalPushEnabledWhileRunning());

                        json.put("pushSetting", jsonPushSetting);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String stringResult = json.toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }

    public String setRemotePush(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.RemotePush remotePush = null;
        // The nested object is converted in one step with Android.INSTANCE.fromJSON rather than
        // field by field. If "remotePush" is absent, null is passed to setRemotePush.
        JSONObject jsonLocalPush = jsonParam.optJSONObject("remotePush");

        if (jsonLocalPush != null) {
            remotePush = Android.INSTANCE.fromJSON(jsonLocalPush, com.galvivo.Push.RemotePush.class);
        }

        com.galvivo.Push.INSTANCE.setRemotePush(remotePush, new com.galvivo.Push.RemotePushListener() {
            public void onPushToken(ResultAPI pushResultAPI, com.galvivo.Push.RemotePush remotePush) {
                JSONObject json = createResponse(pushResultAPI, jsonParam);

                if (remotePush != null) {
                    try {
                        json.put("remotePush", remotePush.toJSON());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String stringResult = json.toString();
                callEngine.callEngine(targetObject, stringResult);
            }
        });

        return "";
    }


    /**
     * Ignores both arguments, and sends no reply to the engine.
     */
    public String unregisterAllLocalPushes(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.Push.INSTANCE.unregisterAllLocalPushes();

        return "";
    }

    public String unregisterLocalPush(final String targetObject, final JSONObject jsonParam) {
        // A missing or non-numeric "noticeID" becomes 0, which is then passed on as the id to
        // unregister.
        Integer noticeID = jsonParam.optInt("noticeID");
        com.galvivo.Push.INSTANCE.unregisterLocalPush(noticeID);

        return "";
    }

    public String unregisterLocalPushes(final String targetObject, final JSONObject jsonParam) {
        // Each entry is read with optInt, so [3, "x", 5] gives [3, 0, 5]. A missing array results
        // in an empty list being passed, not null.
        ArrayList<Integer> noticeIDList = new ArrayList<Integer>();
        JSONArray jsonNoticeIDs = jsonParam.optJSONArray("noticeIDs");

        if (jsonNoticeIDs != null) {
            for (int i = 0; i < jsonNoticeIDs.length(); i++) {
                noticeIDList.add(jsonNoticeIDs.optInt(i));
            }
        }

        com.galvivo.Push.INSTANCE.unregisterLocalPushes(noticeIDList);

        return "";
    }

}
