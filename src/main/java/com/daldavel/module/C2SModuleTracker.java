/*
 * Converts the tracking part of a module argument into one JSON settings object per provider,
 * publishes those objects to the configuration and to stored properties, and forwards tracking
 * calls to the analytics layer. Provider setup runs once, from the constructor, through the
 * private setTrackingArg. The static SendEvent and SetEnable entry points come in string, argument
 * and argument-plus-handler forms. String forms parse JSON with gson, argument-only forms pass a
 * null handler, and the full forms pick a completion that falls back to the module delegate. A
 * validation failure returns an error without running the completion; success runs the completion
 * with a null error.
 */
package com.daldavel.module;

import android.content.Intent;
import android.util.Log;

import com.prilerex.hivecore.Logger;
import com.galvivo.analytics.AnalyticsImpl;
import com.galvivo.base.Property;
import com.galvivo.configuration.ConfigurationImpl;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Beyond construction, the only instance state is pid and currentMarket, which this class only
 * stores and returns.
 */
public class C2SModuleTracker extends C2SModule {

    /**
     * Tag for the Android log line written by the constructor.
     */
    private static String TAG = "C2STracking";
    private static String TRACKING_UPDATE_CHECK = "trackingupdateeventcheck";

    /**
     * Stays null until setItemPid is called.
     */
    private String pid = null;
    /**
     * Stays 0 until setCurrentMarket is called.
     */
    private int currentMarket = 0;

    /**
     * A null argument skips provider setup entirely; otherwise every provider found in the
     * argument is published before the constructor returns.
     */
    public C2SModuleTracker(C2SModuleArgument arg) {
        super();
        Log.d(TAG, "C2SModuleTracker create.");
        setTrackingArg(arg);
    }

    /**
     * The lifecycle hooks below are empty, so after construction this module does its work only
     * through the static calls further down.
     */
    @Override
    public void onResumeInternal() {}

    @Override
    public void onPauseInternal() {}

    @Override
    public void onDestroyInternal() {}

    @Override
    public void onNewIntentInternal(Intent intent) {}

    @Override
    public void onStartInternal() {}

    @Override
    public void onRestartInternal() {}

    @Override
    public void onStopInternal() {}

    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * Clears nothing, so pid and currentMarket keep their values across a reset.
     */
    public void reset() {}

    /*
     {
         "event":"name",
         "revenue":{
             "title":"0",
             "description":"0",
             "itemCount":0,
             "currency":"usd",
             "price":"3.0",
             "transactionId":"transactionId"
         }
     }
     */
    public static C2SModuleError SendEvent(String str) {
        // Null or empty text leaves arg null; the argument overload then substitutes an empty
        // argument, whose missing "event" name yields InvalidArg rather than InvalidJsonFormat.
        C2SModuleArgument arg = null;
        if (str != null && !str.isEmpty()) {
            try {
                arg = gson.fromJson(str, C2SModuleArgument.class);
            } catch (Exception e) {
                // Any parse exception is reported with its message as InvalidJsonFormat, and no
                // analytics call is made.
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SendEvent(arg);
    }

    // Keys are tracking provider names, values are their enable flags.
    public static C2SModuleError SetEnable(String str) {
        // Parses the same way as SendEvent; empty text ends in the "module name is missing" error,
        // because the substituted empty argument has no keys.
        C2SModuleArgument arg = null;
        if (str != null && !str.isEmpty()) {
            try {
                arg = gson.fromJson(str, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SetEnable(arg);
    }

    private void setTrackingArg(C2SModuleArgument arg){

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArrayParent = new JSONArray();
        JSONObject jsonObjectSingular;
        JSONObject jsonObjectAdjust;
        JSONObject jsonObjectPartytrack;
        JSONObject jsonObjectAppsFlyer;

        if( arg != null) {
            try {

                // If this conversion throws, the outer catch logs the failure and setTrackers is
                // never called.
                JSONObject jsonObjectBcount = arg.toJSONObject();

                jsonObjectSingular = null;

                // For Singular, "apiKey" becomes "@id" and "secretKey" becomes "@key"; an absent
                // input key just leaves the output key out.
                if (jsonObjectBcount.has("Singular")) {

                // The object is created before the try, so a failure part way keeps whatever was
                // put so far and is still published below. For example, if "Singular" holds a
                // string instead of an object, optJSONObject returns null, the has call throws,
                // and only {"@name":"Singular"} is published.
                jsonObjectSingular = new JSONObject();

                    try {
                    jsonObjectSingular.put("@name", "Singular");
                    JSONObject jsonObjectBcountSingulat = jsonObjectBcount.optJSONObject("Singular");

                    if (jsonObjectBcountSingulat.has("apiKey")) {
                        jsonObjectSingular.put("@id", jsonObjectBcountSingulat.optString("apiKey"));
                    }
                    if (jsonObjectBcountSingulat.has("secretKey")) {
                        jsonObjectSingular.put("@key", jsonObjectBcountSingulat.optString("secretKey"));
                    }
                    // "Matching" must be a JSON object. Each of its pairs becomes {"@name": key,
                    // "@value": value}, with optString turning non-string values into text.
                    if( jsonObjectBcountSingulat.has("Matching") && jsonObjectBcountSingulat.optJSONObject("Matching") != null) {
                        JSONObject jsonObjectSingularEvents = new JSONObject();
                        JSONArray jsonArraySingularEvent = new JSONArray();

                        boolean installEvent = false;
                        JSONObject jsonObjectBcountSingulatEvent = jsonObjectBcountSingulat.optJSONObject("Matching");
                        Iterator iterator = jsonObjectBcountSingulatEvent.keys();

                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONObject jsonObjectValueSingularEvent = new JSONObject();
                            jsonObjectValueSingularEvent.put("@name", key);
                            jsonObjectValueSingularEvent.put("@value", jsonObjectBcountSingulatEvent.optString(key));

                            // The match is exact and case-sensitive, so a key spelled "install"
                            // does not count and a separate Install entry is still added.
                            if( key.equals("Install"))
                                installEvent = true;
                            jsonArraySingularEvent.put(jsonObjectValueSingularEvent);
                        }

                        // Example: Matching {"p1":"v1"} gives the event array
                        // [{"@name":"p1","@value":"v1"},{"@name":"Install","@value":"install"}].
                        if( !installEvent) {
                            try {
                                JSONObject jsonObjectValueInstallSingularEvent = new JSONObject();
                                jsonObjectValueInstallSingularEvent.put("@name", "Install");
                                jsonObjectValueInstallSingularEvent.put("@value", "install");
                                jsonArraySingularEvent.put(jsonObjectValueInstallSingularEvent);
                            } catch (Exception e) {
                                Logger.INSTANCE.w("[C2SModuleTracker] setTrackingArg, Singular setting Install event exception : " + e.toString());
                            }
                        }

                        // Without a "Matching" object, the provider gets no "events" key at all.
                        jsonObjectSingularEvents.put("event", jsonArraySingularEvent);
                        jsonObjectSingular.put("events", jsonObjectSingularEvents);
                        Logger.INSTANCE.v("[C2SModuleTracker] setTrackingArg, singularEventJson : " + jsonObjectSingularEvents.toString());
                    }
                }
                catch( Exception e) {
                    Logger.INSTANCE.w("[C2SModuleTracker] setTrackingArg, Singular data parse exception : " +  e.toString());
                }
                }

                jsonObjectAdjust = null;

                // For Adjust, only "appToken" is read, as "@key"; no "@id" is set and no Install
                // entry is added.
                if (jsonObjectBcount.has("Adjust")) {

                    jsonObjectAdjust = new JSONObject();

                    try {
                        jsonObjectAdjust.put("@name", "Adjust");
                        JSONObject jsonObjectBcountAdjust = jsonObjectBcount.optJSONObject("Adjust");

                        if (jsonObjectBcountAdjust.has("appToken")) {
                            jsonObjectAdjust.put("@key", jsonObjectBcountAdjust.optString("appToken"));
                        }

                        if( jsonObjectBcountAdjust.has("Matching") && jsonObjectBcountAdjust.optJSONObject("Matching") != null) {

                            JSONObject jsonObjectAdjustEvents = new JSONObject();
                            JSONArray jsonArrayAdjusteEvent = new JSONArray();

                            JSONObject jsonObjectBcountAdjustEvent = jsonObjectBcountAdjust.optJSONObject("Matching");
                            Iterator iterator = jsonObjectBcountAdjustEvent.keys();

                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                JSONObject jsonObjectValueAdjustEvent = new JSONObject();
                                jsonObjectValueAdjustEvent.put("@name", key);
                                jsonObjectValueAdjustEvent.put("@value", jsonObjectBcountAdjustEvent.optString(key));
                                jsonArrayAdjusteEvent.put(jsonObjectValueAdjustEvent);
                            }

                            jsonObjectAdjustEvents.put("event", jsonArrayAdjusteEvent);
                            jsonObjectAdjust.put("events", jsonObjectAdjustEvents);
                            Logger.INSTANCE.v("[C2SModuleTracker] setTrackingArg, adjustEventJson : " + jsonObjectAdjustEvents.toString());
                        }
                    }
                    catch( Exception e) {
                        Logger.INSTANCE.w("[C2SModuleTracker] setTrackingArg, Adjust data parse exception : " +  e.toString());
                    }
                }

                jsonObjectPartytrack = null;

                // For Partytrack, "appID" becomes "@id" and "appKey" becomes "@key"; like Adjust,
                // it gets no default Install entry.
                if (jsonObjectBcount.has("Partytrack")) {

                    jsonObjectPartytrack = new JSONObject();

                    try {
                        jsonObjectPartytrack.put("@name", "Partytrack");
                        JSONObject jsonObjectBcountPartytrack = jsonObjectBcount.optJSONObject("Partytrack");

                        if (jsonObjectBcountPartytrack.has("appID")) {
                            jsonObjectPartytrack.put("@id", jsonObjectBcountPartytrack.optString("appID"));
                        }
                        if (jsonObjectBcountPartytrack.has("appKey")) {
                            jsonObjectPartytrack.put("@key", jsonObjectBcountPartytrack.optString("appKey"));
                        }
                        if( jsonObjectBcountPartytrack.has("Matching") && jsonObjectBcountPartytrack.optJSONObject("Matching") != null) {
                            JSONObject jsonObjectPartytrackEvents = new JSONObject();
                            JSONArray jsonArrayPartytrackEvent = new JSONArray();

                            JSONObject jsonObjectBcountPartytrackEvent = jsonObjectBcountPartytrack.optJSONObject("Matching");
                            Iterator iterator = jsonObjectBcountPartytrackEvent.keys();

                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                JSONObject jsonObjectValuePartytrackEvent = new JSONObject();
                                jsonObjectValuePartytrackEvent.put("@name", key);
                                jsonObjectValuePartytrackEvent.put("@value", jsonObjectBcountPartytrackEvent.optString(key));
                                jsonArrayPartytrackEvent.put(jsonObjectValuePartytrackEvent);
                            }

                            jsonObjectPartytrackEvents.put("event", jsonArrayPartytrackEvent);
                            jsonObjectPartytrack.put("events", jsonObjectPartytrackEvents);
                            Logger.INSTANCE.v("[C2SModuleTracker] setTrackingArg, partytrackEventJson : " + jsonObjectPartytrackEvents.toString());
                        }
                    }
                    catch( Exception e) {
                        Logger.INSTANCE.w("[C2SModuleTracker] setTrackingArg, Partytrack data parse exception : " +  e.toString());
                    }
                }

                jsonObjectAppsFlyer = null;

                if (jsonObjectBcount.has("AppsFlyer")) {

                    jsonObjectAppsFlyer = new JSONObject();

                    try {
                        jsonObjectAppsFlyer.put("@name", "AppsFlyer");
                        // "@id" is a fixed literal here, not a value read from the input.
                        jsonObjectAppsFlyer.put("@id", "unused");

                        JSONObject jsonObjectBcountAppsFlyer = jsonObjectBcount.optJSONObject("AppsFlyer");

                        if (jsonObjectBcountAppsFlyer.has("itunesConnectAppId")) {
                            jsonObjectAppsFlyer.put("@itunesConnectAppId", jsonObjectBcountAppsFlyer.optString("itunesConnectAppId"));
                        }

                        // 오타 대응
                        if (jsonObjectBcountAppsFlyer.has("itunseConnectAppId")) {
                            // Both spellings are copied independently, so input that has both
                            // produces both output keys.
                            jsonObjectAppsFlyer.put("@itunseConnectAppId", jsonObjectBcountAppsFlyer.optString("itunseConnectAppId"));
                        }

                        // "key" becomes "@key", which maskKey hides in the debug logs below.
                        if (jsonObjectBcountAppsFlyer.has("key")) {
                            jsonObjectAppsFlyer.put("@key", jsonObjectBcountAppsFlyer.optString("key"));
                        }


                        if( jsonObjectBcountAppsFlyer.has("Matching") && jsonObjectBcountAppsFlyer.optJSONObject("Matching") != null) {
                            JSONObject jsonObjectAppsFlyerEvents = new JSONObject();
                            JSONArray jsonArrayAppsFlyerEvent = new JSONArray();

                            boolean installEvent = false;
                            JSONObject jsonObjectBcountAppsFlyerEvent = jsonObjectBcountAppsFlyer.optJSONObject("Matching");
                            Iterator iterator = jsonObjectBcountAppsFlyerEvent.keys();

                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                JSONObject jsonObjectValueAppsFlyerEvent = new JSONObject();
                                jsonObjectValueAppsFlyerEvent.put("@name", key);
                                jsonObjectValueAppsFlyerEvent.put("@value", jsonObjectBcountAppsFlyerEvent.optString(key));

                                if( key.equals("Install"))
                                    installEvent = true;
                                jsonArrayAppsFlyerEvent.put(jsonObjectValueAppsFlyerEvent);
                            }

                            // The default AppsFlyer Install entry uses the value "Install",
                            // capitalised, unlike Singular's lowercase "install".
                            if( !installEvent) {
                                try {
                                    JSONObject jsonObjectValueInstallAppsFlyerEvent = new JSONObject();
                                    jsonObjectValueInstallAppsFlyerEvent.put("@name", "Install");
                                    jsonObjectValueInstallAppsFlyerEvent.put("@value", "Install");
                                    jsonArrayAppsFlyerEvent.put(jsonObjectValueInstallAppsFlyerEvent);
                                } catch (Exception e) {
                                    Logger.INSTANCE.w("[C2SModuleTracker] setTrackingArg, AppsFlyer setting Install event exception : " + e.toString());
                                }
                            }

                            jsonObjectAppsFlyerEvents.put("event", jsonArrayAppsFlyerEvent);
                            jsonObjectAppsFlyer.put("events", jsonObjectAppsFlyerEvents);
                            Logger.INSTANCE.v("[C2SModuleTracker] setTrackingArg, appsFlyerEventJson : " + jsonObjectAppsFlyerEvents.toString());
                        }
                    }
                    catch( Exception e) {
                        Logger.INSTANCE.w("[C2SModuleTracker] setTrackingArg, AppsFlyer data parse exception : " +  e.toString());
                    }
                }

                // Publishing order is Singular, Adjust, Partytrack, AppsFlyer. Each built object
                // goes into the tracker array, into the configuration under its provider name, and
                // into a property named "trackerSDKV1" plus that name.
                if( jsonObjectSingular != null) {
                    jsonArrayParent.put(jsonObjectSingular);
                    ConfigurationImpl.INSTANCE.setProvidersWithTracker("Singular", jsonObjectSingular.toString());

                    Property.Companion.getINSTANCE().setValue("trackerSDKV1Singular", jsonObjectSingular.toString(), Property.PropertySaveOption.SaveEmptyString);

                    Logger.INSTANCE.d("[C2SModuleTracker] setTrackingArg, singularJson : " + maskKey(jsonObjectSingular));
                }

                if( jsonObjectAdjust != null) {
                    jsonArrayParent.put(jsonObjectAdjust);
                    ConfigurationImpl.INSTANCE.setProvidersWithTracker("Adjust", jsonObjectAdjust.toString());
                    Property.Companion.getINSTANCE().setValue("trackerSDKV1Adjust", jsonObjectAdjust.toString(), Property.PropertySaveOption.SaveEmptyString);
                    Logger.INSTANCE.d("[C2SModuleTracker] setTrackingArg, adjustJson : " + maskKey(jsonObjectAdjust));
                }

                if( jsonObjectPartytrack != null) {
                    jsonArrayParent.put(jsonObjectPartytrack);
                    // The configuration name and the property key use "PartyTrack", whereas the
                    // object's own "@name" is "Partytrack".
                    ConfigurationImpl.INSTANCE.setProvidersWithTracker("PartyTrack", jsonObjectPartytrack.toString());
                    Property.Companion.getINSTANCE().setValue("trackerSDKV1PartyTrack", jsonObjectPartytrack.toString(), Property.PropertySaveOption.SaveEmptyString);
                    Logger.INSTANCE.d("[C2SModuleTracker] setTrackingArg, partytrackJson : " + maskKey(jsonObjectPartytrack));
                }

                if( jsonObjectAppsFlyer != null) {
                    jsonArrayParent.put(jsonObjectAppsFlyer);
                    ConfigurationImpl.INSTANCE.setProvidersWithTracker("AppsFlyer", jsonObjectAppsFlyer.toString());
                    Property.Companion.getINSTANCE().setValue("trackerSDKV1AppsFlyer", jsonObjectAppsFlyer.toString(), Property.PropertySaveOption.SaveEmptyString);

                    Logger.INSTANCE.d("[C2SModuleTracker] setTrackingArg, appsFlyerJson : " + maskKey(jsonObjectAppsFlyer));
                }

                // This runs even when no provider key was present, in which case it receives an
                // empty array.
                ConfigurationImpl.INSTANCE.setTrackers(jsonArrayParent);
            }
            catch(Exception e) {
                // Any provider that was already published before an exception reached here stays
                // published.
                Logger.INSTANCE.w("[C2SModuleTracker] setTrackingArg, exception : " +  e.toString());
            }
        }
    }

    // Copy of the tracker JSON with its key masked, for logging.
    private static String maskKey(JSONObject json) {
        try {
            JSONObject copy = new JSONObject(json.toString());
            if (copy.has("@key")) {
                copy.put("@key", "***");
            }
            return copy.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public int getCurrentMarket() {
        return currentMarket;
    }

    public String getItemPid() {
        return pid;
    }

    /**
     * Plain stored values; nothing in this class reads them other than the two getters.
     */
    public void setCurrentMarket( int currentMarket) {
        this.currentMarket = currentMarket;
    }

    public void setItemPid( String pid) {
        this.pid = pid;
    }

    /**
     * Same parsing as the handler-less form; the handler is passed through unchanged to the
     * argument overload.
     */
    public static C2SModuleError SendEvent(String str, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        if (str != null && !str.isEmpty()) {
            try {
                arg = gson.fromJson(str, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SendEvent(arg, handler);
    }

    /**
     * Same parsing as SendEvent; the handler goes to the argument overload, where null selects the
     * delegate completion.
     */
    public static C2SModuleError SetEnable(String str, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        if (str != null && !str.isEmpty()) {
            try {
                arg = gson.fromJson(str, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SetEnable(arg, handler);
    }

    public static C2SModuleError SendEvent(C2SModuleArgument arg) {
        // The null handler makes the full overload report the result to the delegate under
        // TrackingSendEvent.
        return SendEvent(arg, null);
    }

    public static C2SModuleError SetEnable(C2SModuleArgument arg) {
        // The null handler makes the full overload report the result to the delegate under
        // TrackingSetEnable.
        return SetEnable(arg, null);
    }

    /**
     * Requires an "event" name, then sends either a plain event or, when a "revenue" object is
     * present, a revenue event built from its fields.
     */
    public static C2SModuleError SendEvent(C2SModuleArgument arg, C2SModuleCompletionHandler handler) {

        // The completion handler is chosen here and, as elsewhere in the module, receives the
        // result of an accepted call on the UI thread; a refused call is reported only through the
        // returned error.
        C2SModuleCompletionHandler completion = null;
        if (handler != null) {
            completion = handler;
        } else {
            completion = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.TrackingSendEvent, arg, error);
                }
            };
        }

        String event = null;
        // Replacing null with an empty argument lets the lookups below run; that empty argument
        // then fails the event-name check.
        if (arg == null) {
            arg = new C2SModuleArgument();
        }

        event = arg.getString("event");
        // Returned before any analytics call and before the completion runs.
        if (event == null) {
            return new C2SModuleError("Tracking event name is missing", C2SModuleError.Code.InvalidArg);
        }

        // When revenue is present, only sendRevenueEvent is called; the event name is checked
        // above but is not passed along.
        Object objectRevenue = arg.getObject("revenue");
        if (objectRevenue == null) {
            AnalyticsImpl.INSTANCE.sendEvent(event);
        }
        else {
            try {
                // The revenue value must be a C2SModuleArgument. Any other type throws
                // ClassCastException, which the catch maps to the missing-revenue error.
                JSONObject jsonObject = ((C2SModuleArgument) objectRevenue).toJSONObject();

                // title, description, itemCount, currency and price are all required. A missing
                // one throws JSONException, the catch returns InvalidArg, and no revenue event is
                // sent.
                String title = jsonObject.getString("title");
                String description = jsonObject.getString("description");
                int itemCount = jsonObject.getInt("itemCount");
                String currency = jsonObject.getString("currency");
                String price = jsonObject.getString("price");

                AnalyticsImpl.AnalyticsRevenue revenue = new AnalyticsImpl.AnalyticsRevenue();
                revenue.setTitle(title);
                revenue.setDescription(description);
                revenue.setItemCount(itemCount);
                revenue.setCurrency(currency);
                revenue.setPrice(price);

                // isNull is true both for an absent key and for JSON null, so transactionId is
                // optional and refId is left unset without it.
                if (!jsonObject.isNull("transactionId")) {
                    String refId = jsonObject.getString("transactionId");
                    revenue.setRefId(refId);
                }

                AnalyticsImpl.INSTANCE.sendRevenueEvent(revenue);
            } catch (Exception e) {
                return new C2SModuleError("Tracking revenue info is missing", C2SModuleError.Code.InvalidArg);
            }
        }

        // Reached only after the analytics call returned without throwing; the completion receives
        // the possibly substituted argument.
        C2SModuleCompletionHandlerList.Run(completion, arg, null);
        // A no-argument error object marks success for the caller.
        return new C2SModuleError();
    }

    /**
     * Treats every key of the argument as a provider name and applies its boolean value. An
     * argument with no keys is refused before anything is applied.
     */
    public static C2SModuleError SetEnable(C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        C2SModuleCompletionHandler completion = null;
        if (handler != null) {
            completion = handler;
        } else {
            completion = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.TrackingSetEnable, arg, error);
                }
            };
        }

        if (arg == null) {
            arg = new C2SModuleArgument();
        }

        // Reached by null or empty text and by "{}", all of which leave an argument with no keys.
        if (arg.keySet().size() == 0) {
            return new C2SModuleError("Tracking module name is missing.", C2SModuleError.Code.InvalidArg);
        }

        boolean key = false;

        // Each entry is applied separately. For example, {"Adjust":true,"Singular":false} makes
        // two setEnableProvider calls, one with true and one with false.
        for (String moduleName : arg.keySet()) {
            key = arg.getBoolean(moduleName);
            AnalyticsImpl.INSTANCE.setEnableProvider(moduleName, key);
        }

        // Runs only after every key has been applied.
        C2SModuleCompletionHandlerList.Run(completion, arg, null);
        return new C2SModuleError();
    }
}
