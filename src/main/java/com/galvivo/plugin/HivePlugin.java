/*
 * Routes JSON requests from the engine to one plugin object per class name, all built once in the
 * constructor around the same ICallEngine. executeNative looks the plugin up by "class" and first
 * tries its generic executeNative(method, target, request), then a public method named by
 * "method". Reflection means each plugin needs only the matching signature. Exceptions thrown
 * inside a plugin are rethrown unwrapped, and an unknown class or method gets an INVALID_PARAM
 * reply built by createResponse. The map is filled once and only read afterwards.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.ResultAPI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's entry: it is made with the engine's ICallEngine and given one JSON request at a
 * time, {"class": "Auth", "method": "login", "target": engine object, "handler": engine handler,
 * ...the method's own fields}. Classes with executeNative get (method, target, request); the
 * others (Analytics, Configuration, Logger) are called by method name as m(target, request).
 * Synchronous calls return their JSON; asynchronous ones return "" and answer later through
 * callEngine(target, json).
 */
public class HivePlugin {
    /**
     * Keyed by the exact "class" string of a request. Lookup is case-sensitive, so "auth" finds
     * nothing.
     */
    private final Map<String, Object> plugins = new HashMap<String, Object>();

    public HivePlugin(ICallEngine callEngine) {
        plugins.put("Analytics", new Analytics(callEngine));
        plugins.put("Auth", new Auth(callEngine));
        plugins.put("Configuration", new Configuration(callEngine));
        plugins.put("DataStore", new DataStore(callEngine));
        plugins.put("IAPV4", new IAPV4(callEngine));
        plugins.put("Logger", new Logger(callEngine));
        plugins.put("PlatformHelper", new PlatformHelper(callEngine));
        plugins.put("ProviderGoogle", new ProviderGoogle(callEngine));
        plugins.put("Push", new Push(callEngine));
        plugins.put("SocialFacebook", new SocialFacebook(callEngine));
        plugins.put("SocialGoogle", new SocialGoogle(callEngine));
        plugins.put("SocialHive", new SocialHive(callEngine));
        plugins.put("SocialV4", new SocialV4(callEngine));
    }

    /**
     * The reply base: the request's handler, and the result when there is one.
     */
    /**
     * Answers target with INVALID_PARAM and code, for a request that names no known type; the
     * plugin's call then returns "".
     */
    static String answerInvalidParam(ICallEngine callEngine, String target, JSONObject request, ResultAPI.Code code) {
        // Sends the error through the engine callback instead of returning it, then returns "" as
        // an asynchronous call does. The engine therefore sees this answer only on the callback
        // path.
        callEngine.callEngine(target, createResponse(new ResultAPI(ResultAPI.Companion.getINVALID_PARAM(), code), request).toString());
        return "";
    }

    /**
     * Every reply carries the request's "handler" so the engine can route it. A null resultAPI
     * gives a reply holding only the handler, and a request without a handler gives a reply
     * without that key. A JSONException is swallowed and the partly filled object is returned.
     */
    public static JSONObject createResponse(ResultAPI resultAPI, JSONObject request) {
        JSONObject response = new JSONObject();
        try {
            response.put("handler", request.opt("handler"));
            if (resultAPI != null) {
                response.put("resultAPI", resultAPI.toJson());
            }
        } catch (JSONException e) {
        }
        return response;
    }

    /**
     * A request naming no known class or method is answered at once with INVALID_PARAM.
     */
    public String executeNative(String jsonRequest) throws JSONException {
        // A malformed string throws JSONException to the caller before any plugin is touched. A
        // missing class, method or target reads as "" through optString.
        JSONObject request = new JSONObject(jsonRequest);
        Object plugin = plugins.get(request.optString("class"));
        String method = request.optString("method");
        String target = request.optString("target");
        try {
            // An empty method skips both lookups and falls through to the INVALID_PARAM reply.
            if (plugin != null && !TextUtils.isEmpty(method)) {
                try {
                    // getMethod finds only public methods, inherited ones included, with exactly
                    // the parameters (String, String, JSONObject).
                    Method executeNative = plugin.getClass().getMethod("executeNative", String.class, String.class, JSONObject.class);
                    return (String) executeNative.invoke(plugin, method, target, request);
                } catch (NoSuchMethodException e) {
                    try {
                        // Fallback for plugins without executeNative: the request's method name
                        // must match a public method taking (String, JSONObject). For example,
                        // method "login" on such a plugin calls login(target, request).
                        return (String) plugin.getClass().getMethod(method, String.class, JSONObject.class).invoke(plugin, target, request);
                    } catch (NoSuchMethodException unknown) {
                    }
                }
            }
        } catch (InvocationTargetException e) {
            // Unwraps the plugin's own exception so the engine sees the original RuntimeException
            // or Error. Checked causes are wrapped in a RuntimeException.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            } else if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            // Raised when the found method cannot be accessed. It is rethrown unchecked because
            // executeNative declares only JSONException.
            throw new RuntimeException(e);
        }
        // Reached when the class is unknown, the method is empty, or neither lookup finds a match.
        // Unlike answerInvalidParam, this reply is returned directly rather than sent through the
        // callback, and it uses CommonUnknown.
        return createResponse(new ResultAPI(ResultAPI.Companion.getINVALID_PARAM(), ResultAPI.Code.CommonUnknown,
                "no such class or method: " + request.optString("class") + "." + method), request).toString();
    }
}
