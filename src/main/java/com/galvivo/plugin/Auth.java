/*
 * Turns script calls into calls on the com.galvivo.Auth singleton. executeNative routes by method
 * name: getLoginType, getAccount and setEmergencyMode answer at once with a JSON string, while
 * every other known method runs on the UI thread of HiveActivity's recent activity and returns an
 * empty string. Those methods register listeners that later build a response with
 * HivePlugin.createResponse from the ResultAPI and jsonParam, add call-specific fields, and send
 * the JSON text through callEngine to the script function named by callbackScriptFunc. reset has
 * no listener, so it never replies.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.Permission;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;
import com.galvivo.base.DataModel;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auth {

    /**
     * Engine bridge that delivers each asynchronous reply as callEngine(callbackScriptFunc,
     * jsonString).
     */
    private ICallEngine callEngine;

    public Auth(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Passes selectedVid, or an empty string when it is missing, to Auth.bindLogin; the return
     * value is always empty, and the outcome reaches the script only through the listener.
     */
    public String bindLogin(final String callbackScriptFunc, final JSONObject jsonParam) {
        String selectedVid = jsonParam.optString("selectedVid");
        com.galvivo.Auth.INSTANCE.bindLogin(selectedVid,
                new com.galvivo.Auth.AuthLoginListener() {
                    @Override
                    public void onAuthLogin(ResultAPI resultAPI, com.galvivo.Auth.LoginType loginType, com.galvivo.Auth.Account currentAccount, com.galvivo.Auth.Account usedAccount) {
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        try {
                            // If the listener gets a null loginType, name() throws, the catch
                            // below absorbs it, and the reply then carries none of the three
                            // fields, because the two accounts are added after this line.
                            response.put("loginType", loginType.name());
                            if (currentAccount != null) {
                                // Each account is added only when it is non-null, so the script
                                // must treat both keys as optional.
                                response.put("currentAccount", currentAccount.toJSON());
                            }
                            if (usedAccount != null) {
                                response.put("usedAccount", usedAccount.toJSON());
                            }
                        } catch (Exception e) {
                        }
                        String jsonString = response.toString();
                        // callbackScriptFunc and jsonParam are captured from the outer call, so
                        // each reply goes to the function named in its own request.
                        callEngine.callEngine(callbackScriptFunc, jsonString);
                    }
                });
        return "";
    }

    public String checkMaintenance(final String callbackScriptFunc, final JSONObject jsonParam) {
        // optBoolean gives false when isShow is missing.
        Boolean isShow = jsonParam.optBoolean("isShow");
        com.galvivo.Auth.INSTANCE.checkMaintenance(isShow,
                new com.galvivo.Auth.AuthMaintenanceListener() {
                    @Override
                    public void onAuthMaintenance(ResultAPI resultAPI, com.galvivo.Auth.AuthMaintenanceInfo authMaintenanceInfo) {
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        // authMaintenanceInfo is added only when Auth supplies one, so a reply
                        // without it means that no info was passed.
                        if (authMaintenanceInfo != null) {
                            try {
                                response.put("authMaintenanceInfo", authMaintenanceInfo.toJSON());
                            } catch (JSONException e) {
                            }
                        }
                        String jsonString = response.toString();
                        callEngine.callEngine(callbackScriptFunc, jsonString);
                    }
                });
        return "";
    }

    /**
     * The three synchronous queries are matched first and run on the calling thread, so they work
     * even when no activity exists. Every other method needs HiveActivity to be initialised:
     * without it the call is logged and dropped with an empty return and no callback. A method
     * name that matches nothing also returns empty and does nothing.
     */
    public String executeNative(final String method, final String callbackScriptFunc, final JSONObject jsonParam) {
        if ("getLoginType".equals(method)) {
            return getLoginType(callbackScriptFunc, jsonParam);
        } else if ("getAccount".equals(method)) {
            return getAccount(callbackScriptFunc, jsonParam);
        } else if ("setEmergencyMode".equals(method)) {
            return setEmergencyMode(callbackScriptFunc, jsonParam);
        }
        // Checked before getRecentActivity, so runOnUiThread is never reached without an activity
        // to post to.
        if(!HiveActivity.INSTANCE.isActivityInitialized()) {
            com.galvivo.Logger.INSTANCE.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        // The inner methods' string results are discarded here; scripts get their answers only
        // from the listeners, and reset, which has none, sends no reply at all.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("initialize".equals(method)) {
                    initialize(callbackScriptFunc, jsonParam);
                } else if ("login".equals(method)) {
                    login(callbackScriptFunc, jsonParam);
                } else if ("showLoginSelection".equals(method)) {
                    showLoginSelection(callbackScriptFunc, jsonParam);
                } else if ("bindLogin".equals(method)) {
                    bindLogin(callbackScriptFunc, jsonParam);
                } else if ("logout".equals(method)) {
                    logout(callbackScriptFunc, jsonParam);
                } else if ("showTerms".equals(method)) {
                    showTerms(callbackScriptFunc, jsonParam);
                } else if ("showAdultConfirm".equals(method)) {
                    showAdultConfirm(callbackScriptFunc, jsonParam);
                } else if ("checkMaintenance".equals(method)) {
                    checkMaintenance(callbackScriptFunc, jsonParam);
                } else if ("reset".equals(method)) {
                    reset(callbackScriptFunc, jsonParam);
                } else if ("requestPermissionViewData".equals(method)) {
                    requestPermissionViewData(callbackScriptFunc, jsonParam);
                }
            }
        });
        return "";
    }

    public String getAccount(final String callbackScriptFunc, final JSONObject jsonParam) {
        // Synchronous; a null account leaves the getAccount key out of the response.
        DataModel resultModel = com.galvivo.Auth.INSTANCE.getAccount();
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        if (resultModel != null) {
            try {
                response.put("getAccount", resultModel.toJSON());
            } catch (Exception e) {
            }
        }
        return response.toString();
    }

    public String getLoginType(final String callbackScriptFunc, final JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // If getLoginType returns null, name() throws, the catch absorbs it, and the response
            // is returned without the getLoginType key.
            com.galvivo.Auth.LoginType loginType = com.galvivo.Auth.INSTANCE.getLoginType();
            response.put("getLoginType", loginType.name());
        } catch (Exception e) {
        }
        return response.toString();
    }

    public String initialize(final String callbackScriptFunc, final JSONObject jsonParam) {
        com.galvivo.Auth.INSTANCE.initialize(
                new com.galvivo.Auth.AuthInitializeListener() {
                    @Override
                    public void onAuthInitialize(ResultAPI resultAPI, com.galvivo.Auth.AuthInitResult initResult) {
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        try {
                            // A null initResult is replaced with a default AuthInitResult, so
                            // authInitResult is present even when Auth passes null.
                            if (initResult == null) {
                                initResult = new com.galvivo.Auth.AuthInitResult();
                            }
                            response.put("authInitResult", initResult.toJSON());
                        } catch (JSONException e) {
                        }
                        String jsonString = response.toString();
                        // The reply is sent even if toJSON threw a JSONException, in which case it
                        // lacks authInitResult.
                        callEngine.callEngine(callbackScriptFunc, jsonString);
                    }
                });
        return "";
    }

    public String login(final String callbackScriptFunc, final JSONObject jsonParam) {
        // The name is upper-cased with Locale.US so that locale rules such as Turkish dotless i
        // cannot break valueOf. An unknown name is logged and answered with INVALID_PARAM, and
        // login is not called.
        com.galvivo.Auth.LoginType loginType;
        try {
            // optString gives an empty string for a missing key, which valueOf also rejects, so a
            // missing loginType takes the same invalid-param path as an unknown one.
            loginType = com.galvivo.Auth.LoginType.valueOf(jsonParam.optString("loginType").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            com.galvivo.Logger.INSTANCE.e("Plugin", "Unknown loginType: " + jsonParam.optString("loginType"));
            // answerInvalidParam receives callEngine and callbackScriptFunc, and its return value
            // goes straight back to the caller in place of the usual empty string.
            return HivePlugin.answerInvalidParam(callEngine, callbackScriptFunc, jsonParam, ResultAPI.Code.AuthInvalidParamLoginType);
        }
        com.galvivo.Auth.INSTANCE.login(loginType,
                new com.galvivo.Auth.AuthLoginListener() {
                    @Override
                    public void onAuthLogin(ResultAPI resultAPI, com.galvivo.Auth.LoginType loginType, com.galvivo.Auth.Account currentAccount, com.galvivo.Auth.Account usedAccount) {
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        try {
                            // This loginType is the listener's parameter, which shadows the local
                            // variable, so the reply reports the type that Auth passes back, not
                            // the one requested.
                            response.put("loginType", loginType.name());
                            if (currentAccount != null) {
                                response.put("currentAccount", currentAccount.toJSON());
                            }
                            if (usedAccount != null) {
                                response.put("usedAccount", usedAccount.toJSON());
                            }
                        } catch (Exception e) {
                        }
                        String jsonString = response.toString();
                        callEngine.callEngine(callbackScriptFunc, jsonString);
                    }
                });
        return "";
    }

    public String logout(final String callbackScriptFunc, final JSONObject jsonParam) {
        com.galvivo.Auth.INSTANCE.logout(
                new com.galvivo.Auth.AuthLogoutListener() {
                    @Override
                    public void onAuthLogout(ResultAPI resultAPI) {
                        // The logout reply carries only what createResponse builds from the
                        // ResultAPI and jsonParam.
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        String jsonString = response.toString();
                        callEngine.callEngine(callbackScriptFunc, jsonString);
                    }
                });
        return "";
    }

    public String requestPermissionViewData(final String callbackScriptFunc, final JSONObject jsonParam) {
        // The reply nests the permission data under data, with contents, a permissions list and a
        // commons list; each entry holds contents, nativePermissionName, the permission category's
        // id and title.
        com.galvivo.Auth.INSTANCE.requestPermissionViewData(
                new Permission.PermissionViewDataListener() {
                    @Override
                    public void onPermissionViewData(ResultAPI resultAPI, Permission.PermissionViewData data) {
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        // dataJson is attached to the response only as the last step, so if
                        // anything throws while it is being built, such as a null list or
                        // category, the reply goes out with no data key rather than a partial one.
                        JSONObject dataJson = new JSONObject();
                        if (data != null) {
                            try {
                                dataJson.put("contents", data.getContents());
                                JSONArray permissionList = new JSONArray();
                                for (Permission.PermissionViewUnitData unitData : data.getPermissions()) {
                                    JSONObject unitDataJson = new JSONObject();
                                    unitDataJson.put("contents", unitData.getContents());
                                    unitDataJson.put("nativePermissionName", unitData.getNativePermissionName());
                                    // The category is sent as its numeric id from getId, not as a
                                    // name.
                                    unitDataJson.put("permissionCategory", unitData.getPermissionCategory().getId());
                                    unitDataJson.put("title", unitData.getTitle());
                                    permissionList.put(unitDataJson);
                                }
                                dataJson.put("permissions", permissionList);

                                JSONArray commonPermissionsList = new JSONArray();
                                // The commons list uses exactly the same four fields as the
                                // permissions list above.
                                for (Permission.PermissionViewUnitData unitData : data.getCommons()) {
                                    JSONObject unitDataJson = new JSONObject();
                                    unitDataJson.put("contents", unitData.getContents());
                                    unitDataJson.put("nativePermissionName", unitData.getNativePermissionName());
                                    unitDataJson.put("permissionCategory", unitData.getPermissionCategory().getId());
                                    unitDataJson.put("title", unitData.getTitle());
                                    commonPermissionsList.put(unitDataJson);
                                }
                                dataJson.put("commons", commonPermissionsList);
                                response.put("data", dataJson);
                            } catch (Exception e) {
                            }
                        }
                        String jsonString = response.toString();
                        callEngine.callEngine(callbackScriptFunc, jsonString);

                    }
                });
        return "";
    }

    public String reset(final String callbackScriptFunc, final JSONObject jsonParam) {
        // reset takes nothing from jsonParam and has no listener, so the script gets no callback
        // for it.
        com.galvivo.Auth.INSTANCE.reset();
        return "";
    }

    public String setEmergencyMode(final String callbackScriptFunc, final JSONObject jsonParam) {
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // Nothing is read from jsonParam; the boolean that Auth.setEmergencyMode returns is
            // sent back as isEmergencyMode, and the key is left out if the call throws.
            boolean isEmergencyMode = com.galvivo.Auth.INSTANCE.setEmergencyMode();
            response.put("isEmergencyMode", isEmergencyMode);
        } catch (Exception e) {
        }
        return response.toString();
    }

    public String showAdultConfirm(final String callbackScriptFunc, final JSONObject jsonParam) {
        com.galvivo.Auth.INSTANCE.showAdultConfirm(
                new com.galvivo.Auth.AuthAdultConfirmListener() {
                    @Override
                    public void onAuthAdultConfirm(ResultAPI resultAPI) {
                        // The reply carries only what createResponse builds from the ResultAPI and
                        // jsonParam.
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        String jsonString = response.toString();
                        callEngine.callEngine(callbackScriptFunc, jsonString);
                    }
                });
        return "";
    }

    public String showLoginSelection(final String callbackScriptFunc, final JSONObject jsonParam) {
        // optJSONObject gives null when a key is missing or is not an object, and that null is
        // passed to jsonToMap as is.
        JSONObject currentData = jsonParam.optJSONObject("currentData");
        JSONObject selectData = jsonParam.optJSONObject("selectData");

        Android android = Android.INSTANCE;
        Map<String, Object> currentDataMap = android.jsonToMap(currentData);
        Map<String, Object> selectDataMap = android.jsonToMap(selectData);

        com.galvivo.Auth.INSTANCE.showLoginSelection(currentDataMap, selectDataMap,
                new com.galvivo.Auth.AuthLoginListener() {
                    @Override
                    public void onAuthLogin(ResultAPI resultAPI, com.galvivo.Auth.LoginType loginType, com.galvivo.Auth.Account currentAccount, com.galvivo.Auth.Account usedAccount) {
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        try {
                            // As in login and bindLogin, a null loginType makes name() throw, and
                            // the reply then lacks all three fields.
                            response.put("loginType", loginType.name());
                            if (currentAccount != null) {
                                response.put("currentAccount", currentAccount.toJSON());
                            }
                            if (usedAccount != null) {
                                response.put("usedAccount", usedAccount.toJSON());
                            }
                        } catch (Exception e) {
                        }
                        String jsonString = response.toString();
                        callEngine.callEngine(callbackScriptFunc, jsonString);
                    }
                });
        return "";
    }

    public String showTerms(final String callbackScriptFunc, final JSONObject jsonParam) {
        com.galvivo.Auth.INSTANCE.showTerms(
                new com.galvivo.Auth.AuthShowTermsListener() {
                    @Override
                    public void onAuthShowTerms(ResultAPI resultAPI) {
                        // The reply carries only what createResponse builds from the ResultAPI and
                        // jsonParam.
                        JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                        String jsonString = response.toString();
                        callEngine.callEngine(callbackScriptFunc, jsonString);
                    }
                });
        return "";
    }
}
