/*
 * Exposes the settings held by com.galvivo.Configuration.INSTANCE to an engine that calls each
 * method by name with a JSON request. Most getters start from HivePlugin.createResponse(null,
 * request), add one key that usually repeats the method name, and return the JSON text. An
 * exception while reading is swallowed, so the caller then gets the base response without that
 * key. Most setters read one field of the request, pass it to the SDK and return an empty string.
 * getMetaData is the only method that uses the injected ICallEngine.
 */
package com.galvivo.plugin;

import com.prilerex.hivecore.Configuration.HIVELanguage;
import com.prilerex.hivecore.Configuration.ZoneType;
import com.galvivo.Permission;
import com.galvivo.ResultAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges engine calls to com.galvivo.Configuration.INSTANCE. Getters return a JSON string at once;
 * only getMetaData answers later through callEngine, under the name passed as its first argument.
 */
public class Configuration {
    /**
     * Set once by the constructor and used only by the listener inside getMetaData.
     */
    private ICallEngine callEngine;

    public Configuration(ICallEngine icallengine) {
        this.callEngine = icallengine;
    }

    /**
     * The method argument is not read by the getters. The response key repeats the method name so
     * the engine can pick the value out of the shared response shape.
     */
    public String getAgeGateU13(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet =  HivePlugin.createResponse(null, jsonobject);
        try {
            // If the SDK read throws, the catch below leaves "getAgeGateU13" out of the response
            // instead of failing the call.
            boolean flag = com.galvivo.Configuration.INSTANCE.getAgeGateU13();
            jsonobjectGet.put("getAgeGateU13", Boolean.valueOf(flag));
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getAnalyticsQueueLimit(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            int i = com.galvivo.Configuration.INSTANCE.getAnalyticsQueueLimit();
            jsonobjectGet.put("getAnalyticsQueueLimit", i);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getAnalyticsSendCycleSeconds(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            // The SDK value is put directly, so org.json serializes whatever numeric type the
            // getter returns.
            jsonobjectGet.put("getAnalyticsSendCycleSeconds", com.galvivo.Configuration.INSTANCE.getAnalyticsSendCycleSeconds());
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getAnalyticsSendLimit(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            int i = com.galvivo.Configuration.INSTANCE.getAnalyticsSendLimit();
            jsonobjectGet.put("getAnalyticsSendLimit", Integer.valueOf(i));
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getAppId(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String s = com.galvivo.Configuration.INSTANCE.getAppId();
            jsonobjectGet.put("getAppId", s);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getCompany(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String s = com.galvivo.Configuration.INSTANCE.getCompany();
            jsonobjectGet.put("getCompany", s);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    /**
     * Builds a nested object under "getConfiguration" from the SDK's snapshot map. org.json's put
     * removes a key when the value is null, so an entry missing from the map is absent from the
     * output rather than sent as null.
     */
    public String getConfiguration(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            JSONObject jsonobject1 = new JSONObject();
            com.galvivo.Configuration configuration = com.galvivo.Configuration.INSTANCE;
            Map<String, Object> configuration1 = configuration.getConfiguration();
            // The SDK version is not taken from the map; it comes from its own getter.
            jsonobject1.put("hiveSDKVersion", configuration.getHiveSDKVersion());
            jsonobject1.put("appId", configuration1.get("appId"));
            jsonobject1.put("serverId", configuration1.get("serverId"));
            jsonobject1.put("zone", configuration1.get("zone"));
            jsonobject1.put("useLog", configuration1.get("useLog"));
            jsonobject1.put("useAgeGateU13", configuration1.get("useAgeGateU13"));
            jsonobject1.put("gameLanguage", configuration1.get("gameLanguage"));
            jsonobject1.put("permissions", configuration1.get("permissions"));
            jsonobject1.put("company", configuration1.get("company"));
            jsonobject1.put("channel", configuration1.get("channel"));
            jsonobject1.put("market", configuration1.get("market"));
            jsonobject1.put("httpConnectTimeout", configuration1.get("httpConnectTimeout"));
            jsonobject1.put("httpReadTimeout", configuration1.get("httpReadTimeout"));
            jsonobject1.put("maxGameLogSize", configuration1.get("maxGameLogSize"));
            jsonobject1.put("trackers", configuration1.get("trackers"));
            jsonobject1.put("systemUI", configuration1.get("systemUI"));
            jsonobjectGet.put("getConfiguration", jsonobject1);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getHiveCertificationKey(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String s = com.galvivo.Configuration.INSTANCE.getHiveCertificationKey();
            jsonobjectGet.put("getHiveCertificationKey", s);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getHiveCountry(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String s = com.galvivo.Configuration.INSTANCE.getHiveCountry();
            jsonobjectGet.put("getHiveCountry", s);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getHiveSDKVersion(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String s = com.galvivo.Configuration.INSTANCE.getHiveSDKVersion();
            jsonobjectGet.put("getHiveSDKVersion", s);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    /**
     * The key is "hiveThemeType", the same field setHiveTheme reads, and the value is the enum
     * constant name. The string can therefore be fed back to setHiveTheme unchanged.
     */
    public String getHiveTheme(String s, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            // A null theme makes name() throw, and the catch then leaves the key out.
            com.galvivo.ui.Configuration.HiveTheme hivetheme = com.galvivo.Configuration.INSTANCE.getHiveTheme();
            jsonobjectGet.put("hiveThemeType", hivetheme.name());
        } catch(Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getHiveTimeZone(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String s = com.galvivo.Configuration.INSTANCE.getHiveTimeZone();
            jsonobjectGet.put("getHiveTimeZone", s);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getHttpConnectTimeout(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            int i = com.galvivo.Configuration.INSTANCE.getHttpConnectTimeout();
            jsonobjectGet.put("getHttpConnectTimeout", i);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getHttpReadTimeout(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            int i = com.galvivo.Configuration.INSTANCE.getHttpReadTimeout();
            jsonobjectGet.put("getHttpReadTimeout", i);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getMaxGameLogSize(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            int i = com.galvivo.Configuration.INSTANCE.getMaxGameLogSize();
            jsonobjectGet.put("getMaxGameLogSize", i);
        } catch (Exception ignored) {
        }
        return jsonobjectGet.toString();
    }

    /**
     * key falls back to an empty string and forceReload to false when they are absent.
     * targetObject names the engine receiver that gets the later reply.
     */
    public String getMetaData(String targetObject, JSONObject jsonobject) {
        String key = jsonobject.optString("key");
        boolean forceReload = jsonobject.optBoolean("forceReload", false);
        com.galvivo.Configuration.INSTANCE.getMetaData(key, forceReload, new com.galvivo.Configuration.GetMetaDataListener() {
            public void onGetMetaData(ResultAPI resultApi, String s) {
                // The reply combines the SDK's ResultAPI with the original request. If adding
                // "value" fails, the stack trace is printed and the reply is still sent without
                // it.
                JSONObject jsonobjectGet = HivePlugin.createResponse(resultApi, jsonobject);
                try {
                    jsonobjectGet.put("value", s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String s1 = jsonobjectGet.toString();
                Configuration.this.callEngine.callEngine(targetObject, s1);
            }
        });
        // The empty string carries no data; the metadata arrives only through callEngine.
        return "";
    }

    /**
     * Starts from LanguageEN. A missing "language" falls back to "failed", and unless a
     * HIVELanguage code equals that string, English is kept.
     */
    public String getPermissionViewData(String method, JSONObject jsonobject) {
        com.prilerex.hivecore.Configuration.HIVELanguage hivelanguage = HIVELanguage.LanguageEN;
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        String language = jsonobject.optString("language", "failed");
        HIVELanguage[] values = HIVELanguage.values();
        // The scan stops at the first value whose code equals the request. Because the "id" test
        // sits inside the loop, the request "id" resolves to LanguageIN unless the very first
        // value's code is "id".
        for (HIVELanguage v : values) {
            if (v.getValue().equals(language)) {
                hivelanguage = v;
                break;
            }

            if (language.equals("id")) { // 예외 언어는 id를 Hive에서 인식 할수 있도록 처리
                hivelanguage = HIVELanguage.LanguageIN;
                break;
            }
        }
        // If the SDK returns null, the response goes out without "data".
        Permission.PermissionViewData data = com.galvivo.Configuration.INSTANCE.getPermissionViewData(hivelanguage);
        JSONObject datas = new JSONObject();
        if (data != null) {
            try {
                datas.put("contents", data.getContents());

                // Each unit becomes an object holding contents, nativePermissionName, the
                // category's id and title. The commons list below is serialized in the same shape.
                JSONArray jsonArray = new JSONArray();
                List<Permission.PermissionViewUnitData> permissions = data.getPermissions();
                for (Permission.PermissionViewUnitData unitData : permissions) {
                    JSONObject unitObject = new JSONObject();
                    unitObject.put("contents", unitData.getContents());
                    unitObject.put("nativePermissionName", unitData.getNativePermissionName());
                    unitObject.put("permissionCategory", unitData.getPermissionCategory().getId());
                    unitObject.put("title", unitData.getTitle());
                    jsonArray.put(unitObject);
                }
                datas.put("permissions", jsonArray);

                JSONArray commonArray = new JSONArray();
                List<Permission.PermissionViewUnitData> commons = data.getCommons();
                for (Permission.PermissionViewUnitData unitData : commons) {
                    JSONObject unitObject = new JSONObject();
                    unitObject.put("contents", unitData.getContents());
                    unitObject.put("nativePermissionName", unitData.getNativePermissionName());
                    unitObject.put("permissionCategory", unitData.getPermissionCategory().getId());
                    unitObject.put("title", unitData.getTitle());
                    commonArray.put(unitObject);
                }
                datas.put("commons", commonArray);
                // "data" is attached only after both arrays are built. An exception in either
                // loop, such as a null category, therefore leaves "data" out entirely rather than
                // sending half of it.
                jsonobjectGet.put("data", datas);
            } catch (Exception ignored) {
            }
        }
        return jsonobjectGet.toString();
    }

    /**
     * Copies the permission map into an object keyed by each type's toString. Each value is cast
     * to Boolean; a value of another type throws ClassCastException, which is swallowed, and
     * "getPermissions" is then missing altogether.
     */
    public String getPermissions(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            Map<com.galvivo.Configuration.HIVEPermissionType, Object> map = com.galvivo.Configuration.INSTANCE.getPermissions();
            JSONObject jsonobject1 = new JSONObject();
            for (Object o : map.keySet()) {
                com.galvivo.Configuration.HIVEPermissionType hivepermissiontype = (com.galvivo.Configuration.HIVEPermissionType) o;
                Boolean boolean1 = (Boolean) map.get(hivepermissiontype);
                jsonobject1.put(hivepermissiontype.toString(), boolean1);
            }
            jsonobjectGet.put("getPermissions", jsonobject1);
        } catch (Exception ignored) {
        }
        return jsonobjectGet.toString();
    }

    public String getQQAppId(String s, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String qqa = com.galvivo.Configuration.INSTANCE.getQqAppId();
            jsonobjectGet.put("getQQAppId", qqa);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getReferenceSDKVersion(String s, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String referenceSDKVersion = com.galvivo.Configuration.INSTANCE.getReferenceSDKVersion();
            jsonobjectGet.put("getReferenceSDKVersion", referenceSDKVersion);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getServerId(String s, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            String serverid = com.galvivo.Configuration.INSTANCE.getServerId();
            jsonobjectGet.put("getServerId", serverid);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getSystemUI(String s, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            int systemui = com.galvivo.Configuration.INSTANCE.getSystemUI();
            jsonobjectGet.put("getSystemUI", systemui);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String getUseLog(String method, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            boolean flag = com.galvivo.Configuration.INSTANCE.getUseLog();
            jsonobjectGet.put("getUseLog", Boolean.valueOf(flag));
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    /**
     * Sends the zone's enum name, the form setZone accepts after upper-casing. A null zone makes
     * name() throw, and the key is left out.
     */
    public String getZone(String s, JSONObject jsonobject) {
        JSONObject jsonobjectGet = HivePlugin.createResponse(null, jsonobject);
        try {
            ZoneType zonetype = com.galvivo.Configuration.INSTANCE.getZone();
            jsonobjectGet.put("getZone", zonetype.name());
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    /**
     * optBoolean yields false when "setAgeGateU13" is absent or not a boolean, so a malformed
     * request passes false to the SDK.
     */
    public String setAgeGateU13(String method, JSONObject jsonobject) {
        Boolean getAgeGateU13 = Boolean.valueOf(jsonobject.optBoolean("setAgeGateU13"));
        com.galvivo.Configuration.INSTANCE.setAgeGateU13(getAgeGateU13.booleanValue());
        return "";
    }

    /**
     * optInt yields 0 for a missing or non-numeric field, and that 0 is passed on unchanged. The
     * other integer setters below behave the same way.
     */
    public String setAnalyticsQueueLimit(String s, JSONObject jsonobject) {
        s = "";
        int analyticsQueueLimit = jsonobject.optInt("setAnalyticsQueueLimit");
        com.galvivo.Configuration.INSTANCE.setAnalyticsQueueLimit(analyticsQueueLimit);
        return s;
    }

    public String setAnalyticsSendCycleSeconds(String s, JSONObject jsonobject) {
        s = "";
        // The value is read as a double with default 0.0 and narrowed to float, so extra precision
        // is lost; for example 0.1 becomes about 0.1000000015.
        float analyticsSendCycleSeconds = (float) jsonobject.optDouble("setAnalyticsSendCycleSeconds", 0.0);
        com.galvivo.Configuration.INSTANCE.setAnalyticsSendCycleSeconds(analyticsSendCycleSeconds);
        return s;
    }

    public String setAnalyticsSendLimit(String s, JSONObject jsonobject) {
        s = "";
        int analyticsSendLimit = jsonobject.optInt("setAnalyticsSendLimit");
        com.galvivo.Configuration.INSTANCE.setAnalyticsSendLimit(analyticsSendLimit);
        return s;
    }

    public String setAppId(String s, JSONObject jsonobject) {
        s = "";
        // optString gives "" when the field is missing, and that empty string reaches the SDK. The
        // same holds for the other string setters.
        String appId = jsonobject.optString("setAppId");
        com.galvivo.Configuration.INSTANCE.setAppId(appId);
        return s;
    }

    public String setCompany(String s, JSONObject jsonobject) {
        s = "";
        String company = jsonobject.optString("setCompany");
        com.galvivo.Configuration.INSTANCE.setCompany(company);
        return s;
    }

    /**
     * configType must equal a HiveConfigType constant name exactly, because valueOf is
     * case-sensitive. An unknown or missing type throws IllegalArgumentException; it is printed
     * and nothing is set. value defaults to "".
     */
    public String setConfigurations(String method,  JSONObject jsonobject) {
        String type = jsonobject.optString("configType");
        String value = jsonobject.optString("value");
        try {
            com.galvivo.Configuration.HiveConfigType hiveConfigType = com.galvivo.Configuration.HiveConfigType.valueOf(type);
            com.galvivo.Configuration.INSTANCE.setConfigurations(hiveConfigType, value);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * The reply is a fresh JSONObject rather than createResponse, so it carries only the echoed
     * language. If the SDK call throws, the result is "{}".
     */
    public String setGameLanguage(String s, JSONObject jsonobject) {
        String gameLanguage = jsonobject.optString("setGameLanguage");
        JSONObject jsonobjectGet = new JSONObject();
        try {
            com.galvivo.Configuration.INSTANCE.setGameLanguage(gameLanguage);
            jsonobjectGet.put("setGameLanguage", gameLanguage);
        } catch (Exception exception) {
        }
        return jsonobjectGet.toString();
    }

    public String setHiveCertificationKey(String s, JSONObject jsonobject) {
        s = "";
        // The key is read from "appKey", not from a field named after the method.
        String key = jsonobject.optString("appKey");
        com.galvivo.Configuration.INSTANCE.setHiveCertificationKey(key);
        return s;
    }

    public String setHiveCommunityUrl(String s, JSONObject jsonobject) {
        s = "";
        String url = jsonobject.optString("hiveCommunityUrl");
        com.galvivo.Configuration.INSTANCE.setHiveCommunityUrl(url);
        return s;
    }

    public String setHiveOrientation(String s, JSONObject jsonobject) {
        s = "";
        String orientation = jsonobject.optString("hiveOrientation");
        com.galvivo.Configuration.INSTANCE.setHiveOrientation(orientation);
        return s;
    }

    public String setHivePermissionViewOn(String s, JSONObject jsonobject) {
        s = "";
        // isOn is false when the field is absent.
        boolean isOn = jsonobject.optBoolean("isOn");
        com.galvivo.Configuration.INSTANCE.setHivePermissionViewOn(isOn);
        return s;
    }

    public String setHiveTheme(String s, JSONObject jsonobject) {
        s = "";
        String theme = jsonobject.optString("hiveThemeType");
        // valueOf needs the exact constant name, as produced by getHiveTheme. An empty or unknown
        // name throws IllegalArgumentException out of this method before the SDK is called.
        com.galvivo.ui.Configuration.HiveTheme hivetheme = com.galvivo.ui.Configuration.HiveTheme.valueOf(theme);
        com.galvivo.Configuration.INSTANCE.setHiveTheme(hivetheme);
        return s;
    }

    public String setHttpConnectTimeout(String s, JSONObject jsonobject) {
        s = "";
        int httpConnectTimeout = jsonobject.optInt("setHttpConnectTimeout");
        com.galvivo.Configuration.INSTANCE.setHttpConnectTimeout(httpConnectTimeout);
        return s;
    }

    public String setHttpReadTimeout(String s, JSONObject jsonobject) {
        s = "";
        int httpReadTimeout = jsonobject.optInt("setHttpReadTimeout");
        com.galvivo.Configuration.INSTANCE.setHttpReadTimeout(httpReadTimeout);
        return s;
    }

    public String setMaxGameLogSize(String s, JSONObject jsonobject) {
        s = "";
        int maxGameLogSize = jsonobject.optInt("setMaxGameLogSize");
        com.galvivo.Configuration.INSTANCE.setMaxGameLogSize(maxGameLogSize);
        return s;
    }


    public String setPermissions(String s, JSONObject jsonobject) {
        s = "";
        Map map = new HashMap();
        try {
            // "setPermissions" holds a JSON object encoded as a string and is parsed a second time
            // here. getString throws JSONException when the field is missing, and a bad value can
            // throw midway. The catch below then leaves the map empty or partly filled, and it is
            // still passed to the SDK.
            JSONObject permissionObject = new JSONObject(jsonobject.getString("setPermissions"));
            Iterator<String> iterator = permissionObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                // Each key must be a HIVEPermissionType constant name. An unknown key throws
                // IllegalArgumentException, which the JSONException catch does not handle.
                // getBoolean accepts true and false or the strings "true" and "false".
                map.put(com.galvivo.Configuration.HIVEPermissionType.valueOf(key), permissionObject.getBoolean(key));
            }
        } catch (JSONException exception) {
        }
        com.galvivo.Configuration.INSTANCE.setPermissions(map);
        return s;
    }

    public String setServerId(String s, JSONObject jsonobject) {
        s = "";
        String serverId = jsonobject.optString("setServerId");
        com.galvivo.Configuration.INSTANCE.setServerId(serverId);
        return s;
    }

    public String setSystemUI(String s, JSONObject jsonobject) {
        s = "";
        int systemUIFlag = jsonobject.optInt("setSystemUI");
        com.galvivo.Configuration.INSTANCE.setSystemUI(systemUIFlag);
        return s;
    }
    public String setUseLog(String method, JSONObject jsonobject) {
        String s1 = "";
        Boolean setUseLog = Boolean.valueOf(jsonobject.optBoolean("setUseLog"));
        com.galvivo.Configuration.INSTANCE.setUseLog(setUseLog);
        return s1;
    }

    public String setZone(String s, JSONObject jsonobject) {
        s = "";
        String zone = jsonobject.optString("setZone");
        // Locale.US keeps the upper-casing independent of the device locale, which for instance
        // maps "i" differently under a Turkish locale; "abc" becomes "ABC". An empty or unknown
        // zone then makes valueOf throw IllegalArgumentException to the caller.
        zone = zone.toUpperCase(Locale.US);
        com.galvivo.Configuration.INSTANCE.setZone(ZoneType.valueOf(zone));
        return s;
    }

    /**
     * Same shape as setGameLanguage: the language is echoed under "updateGameLanguage", or "{}" is
     * returned if the SDK call throws.
     */
    public String updateGameLanguage(String s, JSONObject jsonobject) {
        String updateGameLanguage = jsonobject.optString("updateGameLanguage");
        JSONObject jsonobjectGet = new JSONObject();
        try {
            com.galvivo.Configuration.INSTANCE.updateGameLanguage(updateGameLanguage);
            jsonobjectGet.put("updateGameLanguage", updateGameLanguage);
        } catch (Exception ignored) {
        }
        return jsonobjectGet.toString();
    }

    public String updateServerId(String method, JSONObject jsonobject) {
        String method1 = "";
        // A missing field gives an empty string, which is still forwarded to the SDK.
        String updateServerId = jsonobject.optString("updateServerId");
        com.galvivo.Configuration.INSTANCE.updateServerId(updateServerId);
        return method1;
    }
}
