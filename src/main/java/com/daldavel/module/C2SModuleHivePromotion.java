/*
 * Forwards requests from a host layer to a promotion library and reports the outcomes back through
 * completion handlers. Every public operation has three entry forms: a JSON string parsed with
 * gson into a C2SModuleArgument, an already parsed argument, and either of these plus a
 * C2SModuleCompletionHandler. All of these forms end in the (argument, handler) overload, which
 * checks required keys and at once returns a C2SModuleError for bad input or a missing login.
 * Library results arrive later through the handler; in GetBannerInfo, GetOfferwallState, Info and
 * Show the handler defaults to forwarding to delegate.C2SModuleResult under the operation's
 * C2SModuleApi id. GetBannerInfo and Info park their handler in completionHandlerList before the
 * library call and Pop it from the listener, whereas Show calls its captured handler directly,
 * possibly several times per view, and getHiveError turns ResultAPI error codes into
 * C2SModuleError codes for failed callbacks.
 */
package com.daldavel.module;

import android.content.Intent;
import android.text.TextUtils;

import com.daldavel.module.hivepromotion.Promotion;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.promotion.PromotionImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Exposes static entry points plus initialize and empty lifecycle hooks. gson, delegate, social
 * and completionHandlerList are not declared here, so they are inherited, and the static methods
 * share that state rather than any instance field.
 */
public class C2SModuleHivePromotion extends C2SModule {
	/**
	 * Returns a default-constructed C2SModuleError whatever the argument holds; the static
	 * operations below do not depend on it having run.
	 */
	public C2SModuleError initialize(C2SModuleArgument argument) {
		boolean showLog = argument.getBoolean("showLog");
		return new C2SModuleError();
	}

    /**
     * Null or empty input leaves argument null, which GetBannerInfo(argument, handler) replaces
     * with an empty C2SModuleArgument, so missing keys are reported there as InvalidArg rather
     * than here. The literal JSON text null likewise parses to a null argument. Malformed JSON
     * such as an unclosed object returns InvalidJsonFormat carrying the parser's message, before
     * any handler is created or registered, so no callback follows.
     */
    public static C2SModuleError GetBannerInfo(String jsonArgument) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return GetBannerInfo(argument, null);
    }

    /**
     * Same parsing as the GetBannerInfo string form; the target never reads the argument, so any
     * well-formed JSON, or none, leads to the same synchronous offerwall state report.
     */
    public static C2SModuleError GetOfferwallState(String jsonArgument) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return GetOfferwallState(argument, null);
    }

    /**
     * Same parsing; an empty string becomes an empty argument, which the target rejects as
     * InvalidArg for the missing type, unless social.vid is null, since that NeedLogin check runs
     * first.
     */
    public static C2SModuleError Info(String jsonArgument) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return Info(argument, null);
    }

    /**
     * Same parsing; because additionalInfo is required, empty input ends as InvalidArg with the
     * message no addtionalInfo.
     */
    public static C2SModuleError SetAdditionalInfo(String jsonArgument) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return SetAdditionalInfo(argument, null);
    }

    /**
     * Same parsing; as with Info, a null social.vid yields NeedLogin before the type key is looked
     * at.
     */
    public static C2SModuleError Show(String jsonArgument) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return Show(argument, null);
    }

    /**
     * Same parsing; the target ignores the argument's contents, so only a JSON parse failure
     * changes what is returned.
     */
    public static C2SModuleError UpdatePromotionData(String jsonArgument) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return UpdatePromotionData(argument, null);
    }

    /**
     * A caller-supplied handler replaces the default delegate forwarding; on a parse failure the
     * handler is dropped without a call, so callers must check the returned error rather than wait
     * for onComplete.
     */
    public static C2SModuleError GetBannerInfo(String jsonArgument, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return GetBannerInfo(argument, completionHandler);
    }

    /**
     * Here the handler is called before this method returns, since the target reports the
     * offerwall state synchronously.
     */
    public static C2SModuleError GetOfferwallState(String jsonArgument, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return GetOfferwallState(argument, completionHandler);
    }

    /**
     * The handler is pushed into completionHandlerList only after type and, for view types,
     * contentKey pass validation, so an InvalidArg return never leaves it waiting.
     */
    public static C2SModuleError Info(String jsonArgument, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return Info(argument, completionHandler);
    }

    /**
     * SetAdditionalInfo never calls the handler, so the returned error is the only result the
     * caller gets.
     */
    public static C2SModuleError SetAdditionalInfo(String jsonArgument, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return SetAdditionalInfo(argument, completionHandler);
    }

    /**
     * For most types the handler may be called more than once, once per view event such as open
     * and then close; for reviewEx it is never called.
     */
    public static C2SModuleError Show(String jsonArgument, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return Show(argument, completionHandler);
    }

    /**
     * UpdatePromotionData never calls the handler either, so here too the returned error is the
     * only outcome.
     */
    public static C2SModuleError UpdatePromotionData(String jsonArgument, C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if(jsonArgument != null && !jsonArgument.isEmpty()) {
            C2SModuleError e = null;
            try {
                argument = gson.fromJson(jsonArgument, C2SModuleArgument.class);
            }catch(Exception ex) {
                e = new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
                return e;
            }
        }

        return UpdatePromotionData(argument, completionHandler);
    }

    /**
     * Argument-only forms pass a null handler, which makes the result-reporting operations fall
     * back to delegate.C2SModuleResult.
     */
    public static C2SModuleError GetBannerInfo(C2SModuleArgument argument) {
        return GetBannerInfo(argument, null);
    }

    public static C2SModuleError GetOfferwallState(C2SModuleArgument argument) {
        return GetOfferwallState(argument, null);
    }

    public static C2SModuleError Info(C2SModuleArgument argument) {
        return Info(argument, null);
    }

    public static C2SModuleError SetAdditionalInfo(C2SModuleArgument argument) {
        return SetAdditionalInfo(argument, null);
    }

    public static C2SModuleError Show(C2SModuleArgument argument) {
        return Show(argument, null);
    }

    /**
     * For this operation the null handler changes nothing, as no handler is ever consulted.
     */
    public static C2SModuleError UpdatePromotionData(C2SModuleArgument argument) {
        return UpdatePromotionData(argument, null);
    }

    /**
     * Requires non-empty campaignType and bannerType; TextUtils.isEmpty treats a missing key's
     * null and an empty string alike. The request goes to Promotion.getBannerInfo together with
     * social.uid, and both keys are echoed back in the callback argument whether or not the call
     * succeeds, so a receiver can match responses to requests.
     */
    public static C2SModuleError GetBannerInfo(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }

        if (completionHandler == null){
            // Default handler: results travel to the host through delegate under the
            // HivePromotionGetBannerInfo id.
            completionHandler = new C2SModuleCompletionHandler(){
                @Override
                public void onComplete(C2SModuleArgument argument, C2SModuleError error){
                    delegate.C2SModuleResult(C2SModuleApi.HivePromotionGetBannerInfo, argument, error);
                }
            };
        }

        // Declared final because the anonymous listener below captures them to echo into its
        // result argument.
        final String campaignType = argument.getString("campaignType");
        final String bannerType = argument.getString("bannerType");

        // campaignType is checked first, so when both are missing only CampaignType is missing is
        // reported.
        if(TextUtils.isEmpty(campaignType)){
            return new C2SModuleError("CampaignType is missing", C2SModuleError.Code.InvalidArg);
        } else if(TextUtils.isEmpty(bannerType)){
            return new C2SModuleError("bannerType is missing", C2SModuleError.Code.InvalidArg);
        }

        // Registered after validation, so early returns leave nothing in completionHandlerList,
        // and before the library call, so the Pop in the listener can find it even if the listener
        // runs before getBannerInfo returns.
        completionHandlerList.Push(C2SModuleApi.HivePromotionGetBannerInfo, completionHandler);

        // Promotion here is the imported hivepromotion class; because that import takes the simple
        // name, the library's own Promotion type is written out in full everywhere else in this
        // file.
        Promotion.getBannerInfo(campaignType, bannerType, social.uid, new Promotion.GetBannerInfoListener() {
            @Override
            public void onGetBannerInfoData(ResultAPI result, String jobj) {
                // On success data carries the library's string jobj unchanged; on failure data is
                // absent and the error comes from getHiveError.
                if(result.isSuccess()){
                    C2SModuleArgument argument = new C2SModuleArgument();
                    argument.put("campaignType", campaignType);
                    argument.put("bannerType", bannerType);
                    argument.put("data", jobj);
                    completionHandlerList.Pop(C2SModuleApi.HivePromotionGetBannerInfo, argument, null);
                } else {
                    C2SModuleError error = getHiveError(result);
                    C2SModuleArgument argument = new C2SModuleArgument();
                    argument.put("campaignType", campaignType);
                    argument.put("bannerType", bannerType);
                    completionHandlerList.Pop(C2SModuleApi.HivePromotionGetBannerInfo, argument, error);
                }
            }
        });

        // Returned before the listener fires, so it says nothing about whether banner data was
        // found.
        return new C2SModuleError();
    }

    /**
     * Completes synchronously without completionHandlerList: reads the current state from
     * PromotionImpl.INSTANCE, turns it into an integer and hands it to the handler before
     * returning. The argument is not read.
     */
    public static C2SModuleError GetOfferwallState(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }

        if (completionHandler == null){
            completionHandler = new C2SModuleCompletionHandler(){
                @Override
                public void onComplete(C2SModuleArgument argument, C2SModuleError error){
                    delegate.C2SModuleResult(C2SModuleApi.HivePromotionGetOfferwallState, argument, error);
                }
            };
        }

        com.galvivo.Promotion.OfferwallState state = PromotionImpl.INSTANCE.getOfferwallState();
        // This starting value is kept for UNKNOWN, for a null state and for any other enum value,
        // since none of the comparisons below match them; ENABLED becomes -14 and DISABLED -15.
        int _state = -1;

        if (state == com.galvivo.Promotion.OfferwallState.ENABLED){
            // Offerwall Enabled
            _state = -14;
        } else if (state == com.galvivo.Promotion.OfferwallState.DISABLED){
            // Offerwall Disabled
            _state = -15;
        } else if (state == com.galvivo.Promotion.OfferwallState.UNKNOWN){
                // Offerwall The status of is not known
        }

        // A fresh argument holding only offerwallState, e.g. offerwallState -15 when the state is
        // DISABLED.
        C2SModuleArgument _argument = new C2SModuleArgument();
        _argument.put("offerwallState", _state);
        // Called on the caller's thread; with the default handler the delegate receives the state
        // before this method returns.
        completionHandler.onComplete(_argument, null);

        return new C2SModuleError();
    }

    /**
     * Needs social.vid to be non-null (an empty vid passes) and a type. badge asks PromotionImpl
     * for badge info; customView, customBoard, direct and spot also need a contentKey and ask for
     * view info; any other type, including Show types such as news, is rejected. Results reach the
     * handler through completionHandlerList keyed by HivePromotionInfo.
     */
    public static C2SModuleError Info(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }

        if (completionHandler == null){
            completionHandler = new C2SModuleCompletionHandler(){
                @Override
                public void onComplete(C2SModuleArgument argument, C2SModuleError error){
                    delegate.C2SModuleResult(C2SModuleApi.HivePromotionInfo, argument, error);
                }
            };
        }

        String vid = social.vid;
        if(vid == null)
            return new C2SModuleError("virtual id is missing", C2SModuleError.Code.NeedLogin);

        String type = argument.getString("type");
        if(TextUtils.isEmpty(type))
            return new C2SModuleError("type is missing.", C2SModuleError.Code.InvalidArg);

        // Badge info needs no contentKey, so only the login and type checks apply.
        if("badge".equals(type)){
            completionHandlerList.Push(C2SModuleApi.HivePromotionInfo, completionHandler);

            // Success converts each PromotionBadge with toJSON into a JSONArray and sends it as a
            // string under data with type badge; failure pops with a null argument, so the handler
            // must cope with argument being null.
            PromotionImpl.INSTANCE.getBadgeInfo(new com.galvivo.Promotion.PromotionBadgeInfoListener() {
                @Override
                public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionBadge> list) {
                    if(result.isSuccess()){
                        C2SModuleArgument argument = new C2SModuleArgument();
                        argument.put("type", "badge");
                        JSONArray jsonList = new JSONArray();

                        // A JSONException stops the loop, prints its trace and still sends what
                        // was collected: if the third of five entries throws, data holds a
                        // two-element array.
                        try{
                            for(int i = 0; i < list.size(); i++){
                                jsonList.put(i, list.get(i).toJSON());
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }

                        argument.put("data", jsonList.toString());
                        completionHandlerList.Pop(C2SModuleApi.HivePromotionInfo, argument, null);
                    } else {
                        C2SModuleError error = getHiveError(result);
                        completionHandlerList.Pop(C2SModuleApi.HivePromotionInfo, null, error);
                    }
                }
            });
        } else if("customView".equals(type) || "customBoard".equals(type) || "direct".equals(type) || "spot".equals(type)){
            // Kept final so the listener can echo the caller's exact type string, e.g.
            // customBoard, rather than the enum.
            final String callViewType = type;
            // contentKey is required for all four custom types; e.g. type spot without contentKey
            // returns InvalidArg no content key. before any library call.
            String contentKey = argument.getString("contentKey");
            if(TextUtils.isEmpty(contentKey))
                return new C2SModuleError("no content key.", C2SModuleError.Code.InvalidArg);

            final com.galvivo.Promotion.PromotionCustomType promotionCustomType;
            // customView maps to VIEW, customBoard to BOARD, direct to DIRECT and spot to SPOT.
            promotionCustomType = "customView".equals(type) ? com.galvivo.Promotion.PromotionCustomType.VIEW :
                    "customBoard".equals(type) ? com.galvivo.Promotion.PromotionCustomType.BOARD:
                            "direct".equals(type) ? com.galvivo.Promotion.PromotionCustomType.DIRECT : "spot".equals(type) ?
                                    com.galvivo.Promotion.PromotionCustomType.SPOT : null;

            if(promotionCustomType == null)
                return new C2SModuleError("no view type.", C2SModuleError.Code.InvalidArg);

            // Pushed only after contentKey and the custom type have been checked, so InvalidArg
            // returns leave no handler queued.
            completionHandlerList.Push(C2SModuleApi.HivePromotionInfo, completionHandler);
            PromotionImpl.INSTANCE.getViewInfo(promotionCustomType, contentKey, new com.galvivo.Promotion.PromotionViewInfoListener() {
                @Override
                public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionViewInfo> list) {
                    // Same conversion, exception handling and null-argument failure as the badge
                    // branch, applied to PromotionViewInfo entries.
                    if(result.isSuccess()){
                        C2SModuleArgument argument = new C2SModuleArgument();
                        argument.put("type", callViewType);
                        JSONArray jsonList = new JSONArray();

                        try{
                            for(int i = 0; i < list.size(); i++){
                                jsonList.put(i, list.get(i).toJSON());
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }

                        argument.put("data", jsonList.toString());
                        completionHandlerList.Pop(C2SModuleApi.HivePromotionInfo, argument, null);
                    } else {
                        C2SModuleError error = getHiveError(result);
                        completionHandlerList.Pop(C2SModuleApi.HivePromotionInfo, null, error);
                    }
                }
            });
        } else {
            // Any type outside the five accepted values ends here without touching the handler
            // list.
            return new C2SModuleError("no info type.", C2SModuleError.Code.InvalidArg);
        }

        return new C2SModuleError();
    }

    /**
     * Requires a non-empty additionalInfo string and passes it straight to
     * PromotionImpl.INSTANCE.setAdditionalInfo. No default handler is built and none is called, so
     * the host learns only from the returned error.
     */
    public static C2SModuleError SetAdditionalInfo(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }

        String additionalInfo = argument.getString("additionalInfo");

        if(TextUtils.isEmpty(additionalInfo)){
            return new C2SModuleError("no addtionalInfo", C2SModuleError.Code.InvalidArg);
        }

        PromotionImpl.INSTANCE.setAdditionalInfo(additionalInfo);

        return new C2SModuleError();
    }

    /**
     * Opens a promotion view chosen by type after the same login check as Info. news, notice and
     * banner go to showPromotion; customView, customBoard, spot and direct go to
     * showCustomContents with a contentKey; review, offerwall and moreGames go to their own show
     * calls; reviewEx goes to showNativeReview; anything else is InvalidArg. Handlers are captured
     * directly by the listeners instead of being pushed to completionHandlerList, and a single
     * view may report several events, each calling the handler again.
     */
    public static C2SModuleError Show(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }

        if (completionHandler == null){
            completionHandler = new C2SModuleCompletionHandler(){
                @Override
                public void onComplete(C2SModuleArgument argument, C2SModuleError error){
                    delegate.C2SModuleResult(C2SModuleApi.HivePromotionShow, argument, error);
                }
            };
        }

        String vid = social.vid;
        if(vid == null)
            return new C2SModuleError("virtual id is missing", C2SModuleError.Code.NeedLogin);

        final String callType = argument.getString("type");
        // Read before type is validated; only the custom-content branch uses it, to decide the
        // close button.
        final boolean onGameWindowMode = argument.getBoolean("onGameWindow");
        if(TextUtils.isEmpty(callType))
            return new C2SModuleError("type is missing.", C2SModuleError.Code.InvalidArg);

        String queryData;
        try{
            queryData = argument.getString("queryData");
        }catch (Exception e){
            e.printStackTrace();
        }

        if("news".equals(callType) || "notice".equals(callType) || "banner".equals(callType)){
            final com.galvivo.Promotion.PromotionViewType promotionViewType;
            // news, notice and banner map to NEWS, NOTICE and BANNER.
            promotionViewType = callType.equals("news") ? com.galvivo.Promotion.PromotionViewType.NEWS :
                                callType.equals("notice") ? com.galvivo.Promotion.PromotionViewType.NOTICE :
                                callType.equals("banner") ? com.galvivo.Promotion.PromotionViewType.BANNER : null;

            if(promotionViewType == null)
                return new C2SModuleError("promotionViewType is null.", C2SModuleError.Code.InvalidArg);

            // forced is honoured only when the menu override below does not apply.
            final boolean forcePopup = argument.getBoolean("forced");

            // completionHandler was reassigned above, so it is not effectively final and cannot be
            // captured by the anonymous listener; this final copy can.
            final C2SModuleCompletionHandler completionHandlerForNotice = completionHandler;

            com.galvivo.Promotion.PromotionViewListener promotionViewListener = new com.galvivo.Promotion.PromotionViewListener() {
                @Override
                public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType promotionViewResultType) {
                    if(result.isSuccess()){
                        // Video playback start and finish bypass the handler: they always go to
                        // delegate under HivePromotionPlayback, even when the caller passed its
                        // own handler.
                        if(promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.START_PLAYBACK)){
                            final C2SModuleArgument delegateArgVideoStart = new C2SModuleArgument();
                            delegateArgVideoStart.put("state", "start");

                            // Posted to the UI thread of the most recent activity, so the delegate
                            // sees playback events there rather than on the listener's thread.
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.C2SModuleResult(C2SModuleApi.HivePromotionPlayback, delegateArgVideoStart, null);
                                }
                            });
                       } else if(promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.FINISH_PLAYBACK)){
                            final C2SModuleArgument delegateArgVideoFinish = new C2SModuleArgument();
                            delegateArgVideoFinish.put("state", "finish");

                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.C2SModuleResult(C2SModuleApi.HivePromotionPlayback, delegateArgVideoFinish, null);
                                }
                            });
                        } else {
                            // OPENED, CLOSED and GOBACK become open, close and goback; any other
                            // result type is sent with type only and no state key.
                            C2SModuleArgument argument = new C2SModuleArgument();
                            argument.put("type", callType);
                            if (promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.OPENED))
                                argument.put("state", "open");
                            else if (promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.CLOSED))
                                argument.put("state", "close");
                            else if (promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.GOBACK))
                                argument.put("state", "goback");

                            completionHandlerForNotice.onComplete(argument, null);
                        }
                    } else {
                        // Failures call the handler with a null argument and the mapped error.
                        C2SModuleError error = getHiveError(result);
                        completionHandlerForNotice.onComplete(null, error);
                    }
                }
            };

            // A non-empty menu applies only to NEWS and then forces the popup: type notice with a
            // menu still uses the forced flag and no menu, while news with a menu opens with force
            // true and that menu key.
            String menuKey = argument.getString("menu");
            if(promotionViewType == com.galvivo.Promotion.PromotionViewType.NEWS && !TextUtils.isEmpty(menuKey)){
                PromotionImpl.showPromotion(promotionViewType, true, menuKey, promotionViewListener);
            } else {
                PromotionImpl.showPromotion(promotionViewType, forcePopup, null, promotionViewListener);
            }

        } else if("customView".equals(callType) || "customBoard".equals(callType) || "spot".equals(callType) || "direct".equals(callType)){
            final String callViewType = callType;
            String contentKey = argument.getString("contentKey");
            if(TextUtils.isEmpty(contentKey))
                return new C2SModuleError("no content key.", C2SModuleError.Code.InvalidArg);

            final com.galvivo.Promotion.PromotionCustomType promotionCustomType;
            promotionCustomType = "customView".equals(callType) ? com.galvivo.Promotion.PromotionCustomType.VIEW :
                    "customBoard".equals(callType) ? com.galvivo.Promotion.PromotionCustomType.BOARD:
                            "spot".equals(callType) ? com.galvivo.Promotion.PromotionCustomType.SPOT :
                                "direct".equals(callType) ? com.galvivo.Promotion.PromotionCustomType.DIRECT : null;

            if(promotionCustomType == null)
                return new C2SModuleError("no view type.", C2SModuleError.Code.InvalidArg);


            // Same final copy for capture as in the promotion branch.
            final C2SModuleCompletionHandler completionHandlerForView = completionHandler;
            //Close Button true false
            boolean closeButton;
            // The close button is the inverse of onGameWindow: true hides it, false shows it.
            if(onGameWindowMode)
                closeButton = false;
            else
                closeButton = true;

            // The listener handles playback and open, close and goback exactly like the promotion
            // branch, but reports through completionHandlerForView.
            PromotionImpl.showCustomContents(promotionCustomType, contentKey, closeButton, new com.galvivo.Promotion.PromotionViewListener() {
                @Override
                public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType promotionViewResultType) {
                    if(result.isSuccess()){
                        if(promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.START_PLAYBACK)){
                            final C2SModuleArgument delegateArgVideoStart = new C2SModuleArgument();
                            delegateArgVideoStart.put("state", "start");

                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.C2SModuleResult(C2SModuleApi.HivePromotionPlayback, delegateArgVideoStart, null);
                                }
                            });
                        } else if(promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.FINISH_PLAYBACK)){
                            final C2SModuleArgument delegateArgVideoFinish = new C2SModuleArgument();
                            delegateArgVideoFinish.put("state", "finish");
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.C2SModuleResult(C2SModuleApi.HivePromotionPlayback, delegateArgVideoFinish, null);
                                }
                            });
                        } else {
                            C2SModuleArgument argument = new C2SModuleArgument();
                            argument.put("type", callType);
                            if (promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.OPENED))
                                argument.put("state", "open");
                            else if (promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.CLOSED))
                                argument.put("state", "close");
                            else if (promotionViewResultType.equals(com.galvivo.Promotion.PromotionViewResultType.GOBACK))
                                argument.put("state", "goback");

                            completionHandlerForView.onComplete(argument, null);
                        }
                    } else {
                        C2SModuleError error = getHiveError(result);
                        completionHandlerForView.onComplete(null, error);
                    }
                }
            });
        } else if("review".equals(callType)){
            final C2SModuleCompletionHandler completionHandlerForReview = completionHandler;
            // Only OPENED yields open; every other successful result type is reported as close.
            PromotionImpl.showReview(new com.galvivo.Promotion.PromotionViewListener() {
                @Override
                public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType promotionViewResultType) {
                    if(result.isSuccess()){
                        C2SModuleArgument argument = new C2SModuleArgument();
                        argument.put("type", callType);
                        argument.put("state", promotionViewResultType.equals( com.galvivo.Promotion.PromotionViewResultType.OPENED) ? "open" : "close");
                        completionHandlerForReview.onComplete(argument, null);
                    } else {
                        C2SModuleError error = getHiveError(result);
                        completionHandlerForReview.onComplete(null, error);
                    }
                }
            });
        } else if("offerwall".equals(callType)){
            final C2SModuleCompletionHandler completionHandlerForNet = completionHandler;
            // Same open-or-close reduction as the review branch, reported with type offerwall.
            PromotionImpl.showOfferwall(new com.galvivo.Promotion.PromotionViewListener() {
                @Override
                public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType promotionViewResultType) {
                    if(result.isSuccess()){
                        C2SModuleArgument argument = new C2SModuleArgument();
                        argument.put("type", callType);
                        argument.put("state", promotionViewResultType.equals( com.galvivo.Promotion.PromotionViewResultType.OPENED) ? "open" : "close");
                        completionHandlerForNet.onComplete(argument, null);
                    } else {
                        C2SModuleError error = getHiveError(result);
                        completionHandlerForNet.onComplete(null, error);
                    }
                }
            });
        } else if("reviewEx".equals(callType)){
            // No listener is passed, so neither handler nor delegate hears back, and the default
            // error is returned.
            PromotionImpl.showNativeReview();
        } else if("moreGames".equals(callType)){
            final C2SModuleCompletionHandler completionHandlerForExit = completionHandler;

            PromotionImpl.showExit(new com.galvivo.Promotion.PromotionViewListener() {
                @Override
                public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType promotionViewResultType) {
                    if(result.isSuccess()){
                        C2SModuleArgument argument = new C2SModuleArgument();
                        argument.put("type", callType);

                        String value = null;
                        // OPENED, CLOSED and NEED_TO_EXIT map to open, close and exit; any other
                        // result type leaves value null, and state is then stored as null.
                        switch(promotionViewResultType){
                            case OPENED:
                                value = "open";
                                break;

                            case CLOSED:
                                value = "close";
                                break;

                            case NEED_TO_EXIT:
                                value = "exit";
                                break;
                        }

                        argument.put("state", value);
                        completionHandlerForExit.onComplete(argument, null);
                    } else {
                        C2SModuleError error = getHiveError(result);
                        completionHandlerForExit.onComplete(null, error);
                    }
                }
            });
        } else {
            // Unrecognised type, e.g. offerWall with a capital W, since every comparison is
            // case-sensitive.
            return new C2SModuleError("no view type.", C2SModuleError.Code.InvalidArg);
        }

        // Returned while the view may still be open; the handler carries what happens next.
        return new C2SModuleError();
    }

    /**
     * Calls PromotionImpl.INSTANCE.requestNavigation synchronously; the argument and handler play
     * no part, and nothing is reported back.
     */
    public static C2SModuleError UpdatePromotionData(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }

        PromotionImpl.INSTANCE.requestNavigation();

        return new C2SModuleError();
    }

    /**
     * Fetches each ResultAPI constant through its Companion getters and compares it with the
     * result's error code in a fixed order, where the first match returns. INVALID_PARAM maps to
     * InvalidArg, CANCELED to CancelOperation, IN_PROGRESS to OperationPending and NOT_SUPPORTED
     * to NotSupported. TIMEOUT and RESPONSE_FAIL both map to FailOperation and are told apart only
     * by message, and UNKNOWN maps to Unknown.
     */
    static private C2SModuleError getHiveError(ResultAPI result){
        C2SModuleError error = null;

        int errorCode = result.getErrorCode();
        int codeInvalidParam = ResultAPI.Companion.getINVALID_PARAM();
        if(errorCode == codeInvalidParam) {
            error = new C2SModuleError("INVALID_PARAM", C2SModuleError.Code.InvalidArg);
            return error;
        }

        int codeCanceled = ResultAPI.Companion.getCANCELED();
        if (errorCode == codeCanceled) {
            error = new C2SModuleError("CANCELED", C2SModuleError.Code.CancelOperation);
            return error;
        }

        int codeInProgress = ResultAPI.Companion.getIN_PROGRESS();
        if (errorCode == codeInProgress) {
            error = new C2SModuleError("IN_PROGRESS", C2SModuleError.Code.OperationPending);
            return error;
        }

        int codeNotSupported = ResultAPI.Companion.getNOT_SUPPORTED();
        if (errorCode == codeNotSupported) {
            error = new C2SModuleError("NOT_SUPPORTED", C2SModuleError.Code.NotSupported);
            return error;
        }

        int codeTimeout = ResultAPI.Companion.getTIMEOUT();
        if (errorCode == codeTimeout) {
            error = new C2SModuleError("TIMEOUT", C2SModuleError.Code.FailOperation);
            return error;
        }

        int codeResponseFail = ResultAPI.Companion.getRESPONSE_FAIL();
        if (errorCode == codeResponseFail) {
            error = new C2SModuleError("RESPONSE_FAIL", C2SModuleError.Code.FailOperation);
            return error;
        }

        int codeUnknown = ResultAPI.Companion.getUNKNOWN();
        if (errorCode == codeUnknown) {
            error = new C2SModuleError("UNKNOWN", C2SModuleError.Code.Unknown);
            return error;
        }

        // Reached only when no constant matched; such codes still carry the message UNKNOWN but
        // get FailOperation, unlike ResultAPI's own UNKNOWN, which gets Code.Unknown.
        if(error == null){
            error = new C2SModuleError("UNKNOWN", C2SModuleError.Code.FailOperation);
        }

        return error;
    }

	/**
	 * The lifecycle hooks do nothing; the class holds no per-activity state of its own to start or
	 * stop.
	 */
	@Override
	public void onStartInternal() {
		
	}

	@Override
	public void onStopInternal() {
		
	}

	@Override
	public void onResumeInternal() {
		
	}

	@Override
	public void onPauseInternal() {
		
	}

	@Override
	public void onRestartInternal() {
		
	}

	@Override
	public void onDestroyInternal() {
		
	}

	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus) {
		
	}

	/**
	 * Activity results and new intents are not consumed here; the outcomes of views opened by Show
	 * arrive through their listeners instead.
	 */
	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent intent) {
		
	}

	@Override
	public void onNewIntentInternal(Intent intent) {
		
	}

	/**
	 * Permission results are likewise ignored; no operation in this class requests a permission
	 * itself.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}


}
