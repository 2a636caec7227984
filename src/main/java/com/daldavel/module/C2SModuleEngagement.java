/*
 * Bridges a promotion SDK's engagement events, coupon redemption and scheme handling to the
 * module's delegate as C2SModuleArgument results. SetReady registers a listener whose events go
 * through engagementStartAndEndProc, which builds a parameter dictionary at START, caches it in
 * engageStartArg and reuses it at END before reporting through delegate. ConsumeCoupon only
 * proceeds after SetReady, and it reports asynchronously by pushing a handler onto
 * completionHandlerList and popping it in the coupon callback. ProcessScheme queues schemes with
 * their handlers while no instance exists, and the constructor replays that queue. All state is
 * static, so every instance and call shares it.
 */
package com.daldavel.module;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.manager.ModuleEngagement;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.promotion.PromotionImpl;
import com.galvivo.userengagement.UserEngagementCoupon;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

public class C2SModuleEngagement extends C2SModule {
    private static final String UA_COMPANION_READY = "ua_companion_ready";
    /**
     * Replaced on each SetReady call and handed to PromotionImpl, so the SDK holds the most
     * recently built listener.
     */
    private static Promotion.EngagementListener engagementListener;
    /**
     * Parallel to handlersToBeProcessed: storeSchemeAndHandler adds to both together, so the nth
     * scheme belongs with the nth handler.
     */
    private static Queue<C2SModuleArgument> schemesToBeProcessed = new LinkedList<C2SModuleArgument>();
    private static Queue<C2SModuleCompletionHandler> handlersToBeProcessed = new LinkedList<C2SModuleCompletionHandler>();
    private static int resultConsumeCoupon = 0;
    /**
     * Set only by SetReady; ConsumeCoupon fails with FailOperation while it is false.
     */
    private static boolean readyToDoEngagement = false;
    /**
     * Parameter dictionary saved when a START event arrives and read back for the matching END
     * event; an END before any START sees null here.
     */
    private static C2SModuleArgument engageStartArg = null;
    private final static String LOG_TAG = "C2SModule";

    /**
     * Builds the object sent to the delegate. startArg is the type/params dictionary from
     * getEngagementParamArg, and argument is the event payload (null at START). At START the
     * result wraps the dictionary under engagementArg and caches it; at END it is a copy of the
     * payload, plus engagementArg for non-EVENT types, or the cached game dictionary for EVENT.
     */
    private static C2SModuleArgument attachResultToEngagementParamDictionary(
            Promotion.EngagementEventType apiType, Promotion.EngagementEventState state, C2SModuleArgument argument, C2SModuleArgument startArg) {
        LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement attachResultToEngagementParamDictionary");
        C2SModuleArgument engagementParamArg = startArg;
        if (engagementParamArg == null) {
            engagementParamArg = new C2SModuleArgument();
        } else {
            // A game-host EVENT start has its nested params flattened. Example: params {host:game,
            // scheme:s, path:/p, param:"a=1&b=2"} become {host:game, scheme:s, path:/p,
            // query:{a:"1", b:"2"}}.
            if (state == Promotion.EngagementEventState.START && apiType == Promotion.EngagementEventType.EVENT) {
                try {
                    C2SModuleArgument paramArg = (C2SModuleArgument)engagementParamArg.get("params");
                    String host = paramArg.getString("host");
                    if (host.equals("game")) {
                        C2SModuleArgument converArg = new C2SModuleArgument();
                        // a partially filled converted argument is kept if filling fails
                        engagementParamArg = converArg;
                        converArg.putData("host",paramArg.getString("host"));
                        converArg.putData("scheme", paramArg.getString("scheme"));
                        converArg.putData("path", paramArg.getString("path"));
                        String param = paramArg.getString("param");
                        converArg.putData("query",getParamsToKeyAndValue(param));
                    }
                } catch (Exception e) {
                    LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement attachResultToEngagementParamDictionary exception1 : " + e.toString());
                }
            }
        }

        // At START the caller passes null here, so the START result is always a fresh wrapper
        // holding engagementArg.
        C2SModuleArgument containEngagementParamArg = argument;
        if (containEngagementParamArg == null) {
            containEngagementParamArg = new C2SModuleArgument();
            containEngagementParamArg.put("engagementArg", engagementParamArg);
        } else {
            // Non-EVENT payloads lose their scheme key before copying, and this removal changes
            // the caller's argument object itself.
            if (apiType != Promotion.EngagementEventType.EVENT && containEngagementParamArg.containsKey("scheme")) {
                containEngagementParamArg.remove("scheme");
            }
            containEngagementParamArg = new C2SModuleArgument(containEngagementParamArg);
        }
        if (state == Promotion.EngagementEventState.START) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement attachResultToEngagementParamDictionary, cache start arg");
            // The field ends up holding engagementParamArg itself, so for a game host it is the
            // flattened form with host at the top level, which the END branch below reads.
            engageStartArg = new C2SModuleArgument();
            engageStartArg = engagementParamArg;
        } else if (state == Promotion.EngagementEventState.END) {
            if (apiType == Promotion.EngagementEventType.EVENT) {
                if (engageStartArg != null) {
                    try {
                        // A cached dictionary that was not flattened keeps host inside params; if
                        // reading or comparing host throws, the result falls back to a new
                        // argument built from the payload.
                        String host = engageStartArg.getString("host");
                        if (host.equals("game")) {
                            LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement attachResultToEngagementParamDictionary, set game attach");
                            containEngagementParamArg = engageStartArg;
                        }
                    } catch (Exception e) {
                        containEngagementParamArg = new C2SModuleArgument(argument);
                    }
                }
            } else {
                // Non-EVENT END results carry the payload together with the cached start
                // dictionary under engagementArg.
                containEngagementParamArg.put("engagementArg", engagementParamArg);
            }
        }
        return containEngagementParamArg;
    }

    /**
     * Dispatches one engagement event. At START it reports EngagementStart unless the event is a
     * game-host EVENT; at END it reports under the API chosen by getC2SModuleApi, with extra
     * filtering for the two promotion-show APIs.
     */
    private static void engagementStartAndEndProc(Promotion.EngagementEventType apiType, Promotion.EngagementEventState state, C2SModuleArgument argument) {
        String api = getApiFromEngagementEventType(apiType);
        C2SModuleArgument engagementParamArg = new C2SModuleArgument();
        if (state == Promotion.EngagementEventState.START) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement engagementStartAndEndProc, event start");
            C2SModuleArgument engagementParam = getEngagementParamArg(api, state, argument);
            engagementParamArg = attachResultToEngagementParamDictionary(apiType, state, null, engagementParam);
            // Defaults to empty so a missing key or a failing read counts as not a game host.
            String host = "";
            try {
                host = argument.getString("host");
            } catch (Exception e) {

            }
            // A game-host EVENT start sends nothing now; when its END arrives it is reported as
            // EngagementGameScheme with the flattened dictionary cached at START.
            if (apiType == Promotion.EngagementEventType.EVENT && !TextUtils.isEmpty(host) && host.equals("game")) {
                LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement engagementStartAndEndProc, event start, game host!");
            } else {
                LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement engagementStartAndEndProc, event start, not game host");
                delegate.C2SModuleResult(C2SModuleApi.EngagementStart, engagementParamArg, null);
            }
        } else if (state == Promotion.EngagementEventState.END) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement engagementStartAndEndProc, event end");
            C2SModuleArgument engagementParam = getEngagementParamArg(api, state, argument);
            engagementParamArg = attachResultToEngagementParamDictionary(apiType, state, argument, engagementParam);

            // For PromotionShow, an END whose state is open is not reported, and when
            // offerwallState is present the state key is dropped before reporting. If reading
            // state throws, the result is still reported.
            if (getC2SModuleApi(apiType) == C2SModuleApi.PromotionShow) {
                try {
                    if (!TextUtils.isEmpty(engagementParamArg.getString("state")) && engagementParamArg.getString("state").equals("open")) {
                        LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement engagementStartAndEndProc, C2SModuleApi.PromotionShow state open, not send callback");
                    } else {
                        if (engagementParamArg.containsKey("offerwallState")) {
                            engagementParamArg.remove("state");
                        }
                        delegate.C2SModuleResult(getC2SModuleApi(apiType), engagementParamArg, null);
                    }
                } catch (Exception e) {
                    delegate.C2SModuleResult(getC2SModuleApi(apiType), engagementParamArg, null);
                }
            } else if (getC2SModuleApi(apiType) == C2SModuleApi.HivePromotionShow) {
                try {
                    // HivePromotionShow results drop offerwallState instead of state, and they are
                    // reported in every case.
                    if (engagementParamArg.containsKey("offerwallState")) {
                        engagementParamArg.remove("offerwallState");
                    }
                } catch (Exception e) {

                }
                delegate.C2SModuleResult(getC2SModuleApi(apiType), engagementParamArg, null);
            } else {
                delegate.C2SModuleResult(getC2SModuleApi(apiType), engagementParamArg, null);
            }
        }

    }

    /**
     * Maps an event type to the interwork API name stored as type in the parameter dictionary;
     * EVENT and any other unlisted type yield an empty string.
     */
    private static String getApiFromEngagementEventType(Promotion.EngagementEventType apiType) {
        LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement getApiFromEngagementEventType");
        if (apiType == Promotion.EngagementEventType.AUTH_LOGIN_VIEW) {
            return PromotionImpl.InterworkApi.AUTHLOGIN.getValue();
        } else if (apiType == Promotion.EngagementEventType.SOCIAL_INQUIRY_VIEW) {
            return PromotionImpl.InterworkApi.SOCIALINQUIRY.getValue();
        } else if (apiType == Promotion.EngagementEventType.SOCIAL_MYINQUIRY_VIEW) {
            return PromotionImpl.InterworkApi.SOCIALMYINQUIRY.getValue();
        } else if (apiType == Promotion.EngagementEventType.SOCIAL_PROFILE_VIEW) {
            return PromotionImpl.InterworkApi.SOCIALPROFILE.getValue();
        } else if (apiType == Promotion.EngagementEventType.PROMOTION_VIEW) {
            return PromotionImpl.InterworkApi.PROMOTIONSHOW.getValue();
        } else if (apiType == Promotion.EngagementEventType.OFFERWALL_VIEW) {
            return PromotionImpl.InterworkApi.OFFERWALLSHOW.getValue();
        } else if (apiType == Promotion.EngagementEventType.COUPON) {
            return PromotionImpl.InterworkApi.PROMOTIONCOUPON.getValue();
        } else if (apiType == Promotion.EngagementEventType.IAP_UPDATED) {
            return PromotionImpl.InterworkApi.IAPUPDATED.getValue();
        } else if (apiType == Promotion.EngagementEventType.IAP_PURCHASE) {
            return PromotionImpl.InterworkApi.IAPPURCHASE.getValue();
        } else if (apiType == Promotion.EngagementEventType.IAP_PROMOTE) {
            return PromotionImpl.InterworkApi.IAPPROMOTE.getValue();
        } else if (apiType == Promotion.EngagementEventType.COMPANION) {
            return PromotionImpl.InterworkApi.PROMOTIONCOMPANION.getValue();
        } else {
            LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement getApiFromEngagementEventType not supportEvent");
            return "";
        }
    }

    /**
     * Chooses the delegate API for END results. All three social views share SnsShow, and
     * promotion and offerwall views both become HivePromotionShow when hivePromotion is non-null.
     * The IAP types and any unlisted type fall through to EngagementEnd.
     */
    private static C2SModuleApi getC2SModuleApi(Promotion.EngagementEventType apiType) {
        LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement getC2SModuleApi");
        if (apiType == Promotion.EngagementEventType.AUTH_LOGIN_VIEW) {
            return C2SModuleApi.SnsLogin;
        } else if (apiType == Promotion.EngagementEventType.SOCIAL_INQUIRY_VIEW) {
            return C2SModuleApi.SnsShow;
        } else if (apiType == Promotion.EngagementEventType.SOCIAL_MYINQUIRY_VIEW) {
            return C2SModuleApi.SnsShow;
        } else if (apiType == Promotion.EngagementEventType.SOCIAL_PROFILE_VIEW) {
            return C2SModuleApi.SnsShow;
        } else if (apiType == Promotion.EngagementEventType.PROMOTION_VIEW) {
            if (hivePromotion != null) {
                return C2SModuleApi.HivePromotionShow;
            } else {
                return C2SModuleApi.PromotionShow;
            }
        } else if (apiType == Promotion.EngagementEventType.OFFERWALL_VIEW) {
            if (hivePromotion != null) {
                return C2SModuleApi.HivePromotionShow;
            } else {
                return C2SModuleApi.PromotionShow;
            }
        } else if (apiType == Promotion.EngagementEventType.COUPON) {
            return C2SModuleApi.EngagementConsumeCoupon;
        } else if (apiType == Promotion.EngagementEventType.COMPANION) {
            return C2SModuleApi.PromotionCompanion;
        } else if (apiType == Promotion.EngagementEventType.EVENT) {
            return C2SModuleApi.EngagementGameScheme;
        } else {
            LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement getC2SModuleApi not supportAPI");
            return C2SModuleApi.EngagementEnd;
        }
    }

    /**
     * At START, copies the payload's keys into params under a dictionary whose type is api; at END
     * it discards that dictionary and returns engageStartArg. Example: payload {scheme:x} with no
     * host gives {type:api, scheme:x, params:{}}, while {host:game, scheme:x} keeps scheme inside
     * params.
     */
    private static C2SModuleArgument getEngagementParamArg(String api, Promotion.EngagementEventState state, C2SModuleArgument argument) {
        LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement getEngagementParamArg");
        C2SModuleArgument paramDic = new C2SModuleArgument();
        paramDic.put("type", api);
        try {
            JSONObject paramJson = new JSONObject();
            // Preset so that a null START payload, or an exception before params is replaced,
            // still leaves params as an empty JSONObject.
            paramDic.put("params", paramJson);

            if (state == Promotion.EngagementEventState.START) {
                if (argument != null) {
                    paramJson = new JSONObject(argument);
                    LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement getEngagementParamArg paramJson : " + paramJson);
                    if (paramJson.has("scheme") && !paramJson.has("host")) {
                        paramDic.put("scheme", paramJson.get("scheme"));
                        paramJson.remove("scheme");
                    }
                    C2SModuleArgument params = new C2SModuleArgument();
                    Iterator<String> keys = paramJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = paramJson.get(key);
                        params.put(key, value);
                    }
                    paramDic.put("params", params);
                }
            } else if (state == Promotion.EngagementEventState.END) {
                // Null when no START has been cached yet.
                paramDic = engageStartArg;
            }
        } catch (Exception e) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "C2SModuleEngagement getEngagementParamArg exception : " + e.toString());
        }
        return paramDic;
    }

    /**
     * Parses a query string into a key/value argument. Example: "a=1&b=2&flag&c=x=y&d=" gives
     * {a:"1", b:"2"}; flag, c=x=y and d= are skipped because they do not split into exactly two
     * parts. Null or empty input gives an empty argument.
     */
    private static C2SModuleArgument getParamsToKeyAndValue(String data) {
        C2SModuleArgument queryArg = new C2SModuleArgument();
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split("&");
            if (split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    String[] query = split[i].split("=");
                    if (query.length == 2) {
                        try {
                            queryArg.putData(query[0], query[1]);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        return queryArg;
    }

    /**
     * Replays each queued scheme with its handler, walking both queues in step and stopping at the
     * shorter one; entries are iterated, not removed.
     */
    private void handleScheme() {
        Iterator<C2SModuleCompletionHandler> second = handlersToBeProcessed.iterator();
        for (Iterator<C2SModuleArgument> first = schemesToBeProcessed.iterator();
             first.hasNext() && second.hasNext();) {
            ProcessScheme(first.next(), second.next());
        }
    }

    /**
     * Writes to Logcat only after setLogged(true).
     */
    public static void LogD(String message) {
        if (isShowLog) {
            Log.d("C2SModuleEngagement", message);
        }
    }

    private static void storeSchemeAndHandler(C2SModuleArgument argument, C2SModuleCompletionHandler handler) {
        schemesToBeProcessed.add(argument);
        handlersToBeProcessed.add(handler);
    }

    private static C2SModuleEngagement instance = null;
    /**
     * Shared parser for the string overloads; the registered deserializer builds C2SModuleArgument
     * values from JSON.
     */
    public static Gson gson = new GsonBuilder().registerTypeAdapter(C2SModuleArgument.class,
            new C2SModuleArgumentDeserializer()).create();
    private static boolean isShowLog = false;

    public C2SModuleEngagement() {
        // instance must be set before replaying: ProcessScheme checks it, and while it is null it
        // would add to the very queue being iterated instead of calling processURI.
        instance = this;
        handleScheme();
    }

    /**
     * The string overloads parse with gson; null or empty text leaves the argument null, which the
     * ConsumeCoupon and ProcessScheme argument overloads reject as InvalidArg. Malformed JSON
     * returns InvalidJsonFormat with the parser's message.
     */
    public static C2SModuleError ConsumeCoupon(String jsonString) {
        C2SModuleArgument argument = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                argument = gson.fromJson(jsonString, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return ConsumeCoupon(argument, null);
    }

    /**
     * Unlike the other string overloads, a parse failure here reports the fixed
     * INVALID_JSON_FORMAT message rather than the exception text.
     */
    public static C2SModuleError ProcessScheme(String jsonString) {
        C2SModuleArgument argument = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                argument = gson.fromJson(jsonString, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return ProcessScheme(argument, null);
    }

    /**
     * SetReady goes ahead even when the text is null or empty, since a null argument is accepted.
     */
    public static C2SModuleError SetReady(String jsonString) {
        C2SModuleArgument argument = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                argument = gson.fromJson(jsonString, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SetReady(argument, null);
    }

    public static C2SModuleError ConsumeCoupon(String jsonString, C2SModuleCompletionHandler handler) {
        C2SModuleArgument argument = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                argument = gson.fromJson(jsonString, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return ConsumeCoupon(argument, handler);
    }

    public static C2SModuleError ProcessScheme(String jsonString, C2SModuleCompletionHandler handler) {
        C2SModuleArgument argument = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                argument = gson.fromJson(jsonString, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_JSON_FORMAT.toString(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return ProcessScheme(argument, handler);
    }

    public static C2SModuleError SetReady(String jsonString, C2SModuleCompletionHandler handler) {
        C2SModuleArgument argument = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                argument = gson.fromJson(jsonString, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SetReady(argument, handler);
    }

    /**
     * Overloads without a handler pass null, so results go to the default handler that reports to
     * delegate.
     */
    public static C2SModuleError ConsumeCoupon(C2SModuleArgument argument) {
        return ConsumeCoupon(argument, null);
    }

    public static C2SModuleError ProcessScheme(C2SModuleArgument argument) {
        return ProcessScheme(argument, null);
    }

    public static C2SModuleError SetReady(C2SModuleArgument argument) {
        return SetReady(argument, null);
    }

    /**
     * The return value only says whether the request was accepted; the coupon result arrives later
     * through the handler. Checks run in order: null argument, not ready, then, after the handler
     * is pushed, an empty couponId.
     */
    public static C2SModuleError ConsumeCoupon(C2SModuleArgument argument, C2SModuleCompletionHandler handler) {
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.EngagementConsumeCoupon, argument, error);
                }
            };
        }

        if (argument == null) {
            return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_ARGUMENT.toString(), C2SModuleError.Code.InvalidArg);
        }

        if (!readyToDoEngagement) {
            return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.FAILED_OPERATION.toString(), C2SModuleError.Code.FailOperation);
        }

        // Pushed before the request so that the callback's Pop under the same API finds it.
        completionHandlerList.Push(C2SModuleApi.EngagementConsumeCoupon, handler);
        String couponId = argument.getString("couponId");
        String queryData = "";
        if (!TextUtils.isEmpty(argument.getString("queryData"))) {
            queryData = argument.getString("queryData");
        }
        if (TextUtils.isEmpty(couponId)) {
            return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_ARGUMENT.toString(), C2SModuleError.Code.InvalidArg);
        } else {
            PromotionImpl.INSTANCE.consumeCoupon(couponId, new UserEngagementCoupon.CouponListener() {
                @Override
                public void onCouponConsume(ResultAPI resultAPI, UserEngagementCoupon.CouponConsumeResult result, String s) {
                    // The stored error code is shared across calls and holds the latest result.
                    resultConsumeCoupon = resultAPI.getErrorCode();

                    // The handler is popped on success and on failure, so the caller always
                    // receives this call's result.
                    if (resultAPI.getCode() == ResultAPI.Code.Success) {
                        // On success the result carries the coupon result's value as code plus the
                        // SDK message; failures carry only the message, with FailOperation.
                        C2SModuleArgument paramArguments = new C2SModuleArgument();
                        paramArguments.putData("code", result.getValue());
                        paramArguments.putData("message", s);
                        completionHandlerList.Pop(C2SModuleApi.EngagementConsumeCoupon, paramArguments, new C2SModuleError());
                    } else {
                        C2SModuleArgument paramArguments = new C2SModuleArgument();
                        paramArguments.putData("message", s);
                        completionHandlerList.Pop(C2SModuleApi.EngagementConsumeCoupon, paramArguments, new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.FAILED_OPERATION.toString(), C2SModuleError.Code.FailOperation));
                    }
                }
            });
        }

        return new C2SModuleError();
    }

    /**
     * Only scheme is required. Before any instance exists the request is queued for the
     * constructor; afterwards the scheme goes straight to PromotionImpl.processURI. Both paths
     * return success at once, without waiting for an outcome.
     */
    public static C2SModuleError ProcessScheme(C2SModuleArgument argument, C2SModuleCompletionHandler handler) {
        if (handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.EngagementProcessScheme, argument, error);
                }
            };
        }

        if (argument == null) {
            return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_ARGUMENT.toString(), C2SModuleError.Code.InvalidArg);
        }

        String scheme = argument.getString("scheme");
        String data = "";
        if (argument.getString("data") != null) {
            data = argument.getString("data");
        }
        if (TextUtils.isEmpty(scheme)) {
            return new C2SModuleError(ModuleEngagement.ERROR_MESSAGE.INVALID_ARGUMENT.toString(), C2SModuleError.Code.InvalidArg);
        }
        if (instance == null) {
            storeSchemeAndHandler(argument, handler);
            return new C2SModuleError();
        } else {
            PromotionImpl.INSTANCE.processURI(scheme);
            return new C2SModuleError();
        }
    }

    /**
     * Each call builds and registers a new listener, marks the SDK engagement-ready and opens the
     * readyToDoEngagement gate, then returns success.
     */
    public static C2SModuleError SetReady(C2SModuleArgument argument, C2SModuleCompletionHandler handler) {
        engagementListener = new Promotion.EngagementListener() {
            @Override
            public void onEngagement(ResultAPI resultAPI, Promotion.EngagementEventType eventType, Promotion.EngagementEventState engagementState, JSONObject paramDic) {
                C2SModuleArgument extractArgument = new C2SModuleArgument();
                try {
                    // If conversion throws, the empty argument made above is passed on, so the
                    // event is still dispatched.
                    extractArgument = extractArgument.convert(paramDic);
                    LoggerImpl.INSTANCE.i(LOG_TAG, "SetReady, paramDic : " + extractArgument.toJSONObject().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                engagementStartAndEndProc(eventType, engagementState, extractArgument);
            }
        };
        PromotionImpl.INSTANCE.setEngagementListener(engagementListener);
        PromotionImpl.INSTANCE.setEngagementReady(true);
        readyToDoEngagement = true;
        return new C2SModuleError();
    }

    /**
     * The activity lifecycle hooks have empty bodies here.
     */
    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntentInternal(Intent data) {

    }

    @Override
    public void onDestroyInternal() {

    }

    @Override
    public void onRestartInternal() {

    }

    @Override
    public void onStartInternal() {

    }

    @Override
    public void onResumeInternal() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPauseInternal() {

    }

    @Override
    public void onStopInternal() {

    }

    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus) {

    }

    /**
     * getLogged and setLogged read and write the flag that gates LogD.
     */
    public static boolean getLogged() {
        return isShowLog;
    }

    public static void setLogged(boolean isLogged) {
        isShowLog = isLogged;
    }
}
