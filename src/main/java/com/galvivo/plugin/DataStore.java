/*
 * Routes engine requests to com.galvivo.DataStore.INSTANCE. executeNative hops onto the UI thread
 * of the most recent activity and dispatches by method name to set, get, getMyData or
 * getUsersData. Each of these starts an SDK call. Its listener later builds a response from the
 * ResultAPI and the original request, adds any payload and sends the JSON text to targetObject.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges engine calls to com.galvivo.DataStore.INSTANCE. Every operation replies asynchronously
 * through callEngine to targetObject and returns "" at once.
 */
public class DataStore {
    /**
     * Shared by every listener, which reaches it through DataStore.this.
     */
    private final ICallEngine callEngine;

    public DataStore(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Returns before any work runs. When the activity is not initialized, the error is logged and
     * the request is dropped, so the engine gets no reply at all. A method name outside the four
     * cases is ignored silently.
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonobject) {
        com.galvivo.HiveActivity hiveactivity = HiveActivity.INSTANCE;
        if(!hiveactivity.isActivityInitialized()) {
            com.galvivo.Logger.INSTANCE.e("Plugin", "HiveActivity.getRecentActivity() == null");
        } else {
            // The dispatch is posted to the activity's UI thread, so the SDK call starts after
            // executeNative has already returned.
            hiveactivity.getRecentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if ("set".equals(method))
                        DataStore.this.set(targetObject, jsonobject);
                    else if ("get".equals(method))
                        DataStore.this.get(targetObject, jsonobject);
                    else if ("getMyData".equals(method))
                        DataStore.this.getMyData(targetObject, jsonobject);
                    else if ("getUsersData".equals(method))
                        DataStore.this.getUsersData(targetObject, jsonobject);
                }
            });
        }
        return "";
    }

    public String get(String targetObject, JSONObject jsonobject) {
        String key = jsonobject.optString("key");
        com.galvivo.DataStore.INSTANCE.get(key, new com.galvivo.DataStore.DataStoreGetListener() {
            public void onDataStoreGet(ResultAPI resultApi, String s) {
                JSONObject jsonobjectGet = HivePlugin.createResponse(resultApi, jsonobject);
                // "data" is added only when the SDK delivers a non-null string; otherwise the
                // reply holds just the base response.
                if (s != null) {
                    try {
                        jsonobjectGet.put("data", s);
                    } catch (Exception exception) {
                    }
                }
                String s1 = jsonobjectGet.toString();
                DataStore.this.callEngine.callEngine(targetObject, s1);
            }
        });
        return "";
    }

    public String getMyData(String targetObject, JSONObject jsonobject) {
        com.galvivo.DataStore.INSTANCE.getMyData(new com.galvivo.DataStore.DataStoreMyDataListener() {
            public void onDataStoreMyData(ResultAPI resultApi, Map<String, String> map) {
                JSONObject jsonobjectGet = HivePlugin.createResponse(resultApi, jsonobject);
                JSONObject jsonobject1 = new JSONObject();
                try {
                    for (String s : map.keySet()) {
                        String s1 = (String) map.get(s);
                        jsonobject1.put(s, s1);
                    }
                    // The map is flattened into a JSON object and then stored as its string form,
                    // so the engine must parse "myData" a second time. A null map throws inside
                    // the try, and the reply goes out without "myData".
                    jsonobjectGet.put("myData", jsonobject1.toString());
                } catch (Exception exception) {
                }
                String s2 = jsonobjectGet.toString();
                DataStore.this.callEngine.callEngine(targetObject, s2);
            }
        });
        return "";
    }

    public String getUsersData(String targetObject, JSONObject jsonobject) {
        String key = jsonobject.optString("key");
        com.galvivo.DataStore.INSTANCE.getUsersData(key, new com.galvivo.DataStore.DataStoreUsersDataListener() {
            public void onDataStoreUsersData(ResultAPI resultApi, String s, Map<Long, String> map) {
                JSONObject jsonobjectGet = HivePlugin.createResponse(resultApi, jsonobject);
                JSONObject jsonobject1 = new JSONObject();
                try {
                    jsonobjectGet.put("key", s);
                    // Long user ids become string keys because JSON object keys are strings, e.g.
                    // 12345L becomes "12345". The result is again nested as text, under
                    // "usersData".
                    for (Long long1 : map.keySet()) {
                        String s1 = (String) map.get(long1);
                        jsonobject1.put(long1.toString(), s1);
                    }

                    jsonobjectGet.put("usersData", jsonobject1.toString());
                } catch (Exception exception) {
                }
                String s2 = jsonobjectGet.toString();
                DataStore.this.callEngine.callEngine(targetObject, s2);
            }
        });
        return "";
    }

    public String set(String targetObject, JSONObject jsonobject) {
        String key = jsonobject.optString("key");
        String value = jsonobject.optString("value");
        String data = jsonobject.optString("data");
        // An empty or missing "data" stores the single key/value pair. Otherwise "data" is read as
        // a JSON object holding several pairs, and key and value are ignored.
        if (TextUtils.isEmpty(data)) {
            com.galvivo.DataStore.INSTANCE.set(key, value, new com.galvivo.DataStore.DataStoreSetListener() {
                public void onDataStoreSet(ResultAPI resultApi) {
                    JSONObject jsonobjectGet = HivePlugin.createResponse(resultApi, jsonobject);
                    String s1 = jsonobjectGet.toString();
                    DataStore.this.callEngine.callEngine(targetObject, s1);
                }
            });
        } else {
            JSONObject dataObject;
            try {
                dataObject = new JSONObject(data);
            } catch (Exception ignored) {
                // Malformed data falls back to an empty object, so the SDK is still called, with
                // an empty map.
                dataObject = new JSONObject();
            }
            Map<String, String> dataMap = new HashMap<String, String>();
            Iterator<String> iterator = dataObject.keys();

            while (iterator.hasNext()) {
                String key1 = iterator.next();
                // optString turns non-string values into text; for example {"a":1} stores a mapped
                // to "1".
                String key2 = dataObject.optString(key1);
                dataMap.put(key1, key2);
            }

            com.galvivo.DataStore.INSTANCE.set(dataMap, new com.galvivo.DataStore.DataStoreSetListener() {
                public void onDataStoreSet(ResultAPI resultApi) {
                    JSONObject jsonobjectGet = HivePlugin.createResponse(resultApi, jsonobject);
                    String s1 = jsonobjectGet.toString();
                    DataStore.this.callEngine.callEngine(targetObject, s1);
                }
            });
        }
        return "";
    }
}
