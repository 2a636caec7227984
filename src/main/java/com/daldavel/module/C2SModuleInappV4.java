/*
 * Bridges a C2SModule command interface to the IAPV4 in-app purchase SDK: connecting to markets,
 * selecting a market, listing products, buying, restoring, reading and charging a balance, and
 * finishing transactions. Calls move from a JSON-string overload to a C2SModuleArgument overload
 * to a core overload that takes a completion handler. When that handler is null, it is replaced
 * with one that forwards to C2SModule.delegate under a per-API C2SModuleApi tag. A core overload
 * returns a C2SModuleError at once, which is an error only when input validation fails. The real
 * outcome reaches the handler later, on the UI thread of HiveActivity's recent activity, with SDK
 * failures translated by getInappV4Error and SDK products and receipts turned into JSON-backed
 * C2SModuleArguments.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldavel.module.C2SModuleError.Code;
import com.prilerex.hivecore.Logger;
import com.galvivo.HiveActivity;
import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.standalone.HiveLifecycle;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A C2SModule subclass whose purchase work sits almost entirely in static methods. Only initialize
 * and the payment helpers it calls need an instance.
 */
public class C2SModuleInappV4 extends C2SModule{
    /**
     * Holds the handler in effect for the most recent SelectMarket call, either the caller's or
     * the delegate fallback. SelectMarket is the only method here that assigns it, and because it
     * is static, each call replaces the previous value. inappV4MarketConnect has a parameter with
     * the same name that shadows this field.
     */
    public static C2SModuleCompletionHandler completionHandler;

    /**
     * This lifecycle hook and every other override down to onWindowFocusChangedInternal has an
     * empty body. Activity and permission events therefore change nothing in this module.
     */
    @Override
    public void onStartInternal() {}

    @Override
    public void onRestartInternal() {}

    @Override
    public void onResumeInternal() {}

    @Override
    public void onPauseInternal() {}

    @Override
    public void onStopInternal() {}

    @Override
    public void onDestroyInternal() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onNewIntentInternal(Intent intent) {}

    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus) {}

    /**
     * These integers are compared with IAPV4.IAPV4Type.getValue(), and getIAPV4TypeMarketName maps
     * each one to the name string reported to callers. The sequence skips 8, so a type value of 8
     * falls to that method's empty-string default.
     */
    private static final int IAPV4_MARKET_NUM_APPLE_APPSTORE = 0x1;
    private static final int IAPV4_MARKET_NUM_GOOGLE_PLAYSTORE = 0x2;
    private static final int IAPV4_MARKET_NUM_HIVE_LEBI = 0x3;
    private static final int IAPV4_MARKET_NUM_ONESTORE = 0x4;
    private static final int IAPV4_MARKET_NUM_AMAZON_APPSTORE = 0x5;
    private static final int IAPV4_MARKET_NUM_SAMSUNG_GALAXYSTORE = 0x6;
    private static final int IAPV4_MARKET_NUM_HUAWEI_APPGALLERY = 0x7;
    private static final int IAPV4_MARKET_NUM_OPPO_APPMARKET = 0x9;
    private static final int IAPV4_MARKET_NUM_VIVO_APPSTORE = 0xa;
    private static final int IAPV4_MARKET_NUM_TENCENT_APPSTORE = 0xb;
    private static final int IAPV4_MARKET_NUM_XIAOMI_APPSTORE = 0xc;
    private static final int IAPV4_MARKET_NUM_HUAWAI_APPGALLERY_CHINA = 0xd;
    private static final int IAPV4_MARKET_NUM_FACEBOOK_CLOUD_GAME = 0xe;

    /**
     * This is the exact URI that the listener from setIAPV4LifecycleListener reacts to in
     * onProcessUri. Matching uses String.equals, so any difference in case, a trailing slash or an
     * added query string makes the URI miss and leaves the handler uncalled.
     */
    private static final String IAPV4_LIFE_CYCLE_ON_PROCESS_URI_SCHEME_IAP_UPDATED = "interwork://hive/iapupdated";


    /**
     * Resolves the string resource named wechat_appid in the application's own package at run time
     * with getIdentifier, so no compile-time R reference is needed. A null activity skips the
     * lookup. A missing resource makes getIdentifier return 0, and getString then throws; that
     * exception is caught and logged. In both cases the method returns null.
     */
    private String getWechatAppId(Activity activity){
        String wechat_appId = null;
        try{
            if (activity != null) {
                wechat_appId = activity.getApplicationContext().getString(activity.getApplicationContext().getResources().getIdentifier("wechat_appid", "string", activity.getApplicationContext().getPackageName()));
            }
        }
        catch (Exception e){
            // The exception is reduced to a debug log and swallowed, so initialize goes on with a
            // null id, which setWechatAppId then ignores.
            Logger.INSTANCE.d("[IAPV4 InAppV4Util] getWechatAppId exception");
        }
        return wechat_appId;
    }

    /**
     * Performs the same run-time lookup as getWechatAppId, but for the resource named wechat_key.
     * It returns null for a null activity or when the resource cannot be resolved.
     */
    private String getWechatPaymentKey(Activity activity){
        String wechat_paymentKey = null;
        try{
            if (activity != null) {
                wechat_paymentKey = activity.getApplicationContext().getString(activity.getApplicationContext().getResources().getIdentifier("wechat_key", "string", activity.getApplicationContext().getPackageName()));
            }
        }
        catch (Exception e){
            Logger.INSTANCE.d("[IAPV4 InAppV4Util] getWechatPaymentKey exception");
        }
        return wechat_paymentKey;
    }

    /**
     * Passes the id to IAPV4 only when it is non-empty. TextUtils.isEmpty treats both null and ""
     * as empty, so the null returned by a failed lookup just produces a log line and leaves IAPV4
     * unchanged.
     */
    private void setWechatAppId(String wechatAppId){
        Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatAppId");
        if(!TextUtils.isEmpty(wechatAppId)){
            Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatAppId, setWechatAppId : "+wechatAppId);
            IAPV4.INSTANCE.setWechatAppId(wechatAppId);
        }
        else{
            Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatAppId, setWechatAppId is empty ");
        }
    }

    /**
     * Uses the same guard as setWechatAppId. Unlike the id, the key's value is never logged; the
     * message prints *** in its place.
     */
    private void setWechatPaymentKey(String wechatPaymentKey){
        Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatPaymentKey");
        if(!TextUtils.isEmpty(wechatPaymentKey)){
            Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatPaymentKey, wechatPaymentKey : ***");
            IAPV4.INSTANCE.setWechatPaymentKey(wechatPaymentKey);
        }
        else{
            Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatPaymentKey, wechatPaymentKey is empty ");
        }
    }

    /**
     * Reads both payment resources from HiveActivity's recent activity and hands them to IAPV4.
     * getRecentActivity is called once for each value. If it yields null, both lookups return null
     * and nothing is set. initialize calls this before inappV4MarketConnect, so any values found
     * are already in IAPV4 when the connect starts.
     */
    private void setWechatPay(){
        Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatPay");
        setWechatAppId(getWechatAppId(HiveActivity.INSTANCE.getRecentActivity()));
        setWechatPaymentKey(getWechatPaymentKey(HiveActivity.INSTANCE.getRecentActivity()));
    }


    /**
     * Converts an IAPV4 market type value into the lowercase name that callers receive in
     * marketList. An int with no case, such as 0 or 8, returns the empty string rather than null,
     * and the market lists built from it keep that entry instead of dropping it. Example: a type
     * whose getValue() is 3 hits IAPV4_MARKET_NUM_HIVE_LEBI and yields hive_lebi.
     */
    static String getIAPV4TypeMarketName(int iapv4MarketType){
        String returnValue = "";
        switch (iapv4MarketType) {
            case IAPV4_MARKET_NUM_APPLE_APPSTORE:
                returnValue = "apple_appstore";
                break;
            case IAPV4_MARKET_NUM_GOOGLE_PLAYSTORE:
                returnValue = "google_playstore";
                break;
            case IAPV4_MARKET_NUM_HIVE_LEBI:
                returnValue = "hive_lebi";
                break;
            case IAPV4_MARKET_NUM_ONESTORE:
                returnValue = "onestore";
                break;
            case IAPV4_MARKET_NUM_AMAZON_APPSTORE:
                returnValue = "amazon_appstore";
                break;
            case IAPV4_MARKET_NUM_SAMSUNG_GALAXYSTORE:
                returnValue = "samsung_galaxystore";
                break;
            case IAPV4_MARKET_NUM_HUAWEI_APPGALLERY:
                returnValue = "huawei_appgallery";
                break;
            case IAPV4_MARKET_NUM_OPPO_APPMARKET:
                returnValue = "oppo_appmarket";
                break;
            case IAPV4_MARKET_NUM_VIVO_APPSTORE:
                returnValue = "vivo_appstore";
                break;
            case IAPV4_MARKET_NUM_TENCENT_APPSTORE:
                returnValue = "tencent_appstore";
                break;
            case IAPV4_MARKET_NUM_XIAOMI_APPSTORE:
                returnValue = "xiaomi_appstore";
                break;
            case IAPV4_MARKET_NUM_HUAWAI_APPGALLERY_CHINA:
                returnValue = "huawei_appgallery_china";
                break;
            case IAPV4_MARKET_NUM_FACEBOOK_CLOUD_GAME:
                returnValue = "facebook_cloud_game";
                break;
        }
        return returnValue;
    }

    /**
     * A plain holder filled from one IAPV4.IAPV4Product so the product can be serialized with
     * toJSON. Each field name becomes the JSON key of the same spelling in the entries of
     * ItemInfo's productList.
     */
    private static class InappV4ProductInfo{
        String productType;
        String marketPid;
        String currency;
        double price;
        String displayPrice;
        String title;
        String description;
        String originalJson;
        String displayOriginalPrice;
        double originalPrice;
        String iconUrl;
        int coinsReward;

        /**
         * Builds a JSONObject with one key per field. org.json's put removes a key when its value
         * is null, so a null title or iconUrl is absent from the output rather than present as
         * null. put rejects a NaN or infinite price or originalPrice with a JSONException; the
         * catch then returns null for the whole product instead of a partial object.
         */
        public JSONObject toJSON(){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("productType",productType);
                jsonObject.put("marketPid",marketPid);
                jsonObject.put("currency",currency);
                jsonObject.put("price",price);
                jsonObject.put("displayPrice",displayPrice);
                jsonObject.put("title",title);
                jsonObject.put("description",description);
                jsonObject.put("originalJson",originalJson);
                jsonObject.put("displayOriginalPrice",displayOriginalPrice);
                jsonObject.put("originalPrice",originalPrice);
                jsonObject.put("iconUrl", iconUrl);
                jsonObject.put("coinsReward",coinsReward);
            } catch (Exception e){
                return null;
            }
            return jsonObject;
        }
    }

    /**
     * Pairs the caller-facing message with the C2SModuleError.Code that getInappV4Error picks. The
     * enclosing class can still use the private constructor, and callers read both fields directly
     * to build a C2SModuleError.
     */
    static class InappV4ErrorCodeAndMsg{
        String inappV4ErrorMsg;
        C2SModuleError.Code inappV4ErrorCode;

        private InappV4ErrorCodeAndMsg(){}
    }
    /**
     * Translates a non-success ResultAPI into a code and a message. It compares getErrorCode()
     * with each ResultAPI constant in order, and the first match wins. Each message ends with
     * result.getCode().getValue() in parentheses, so the detailed SDK code survives even where
     * several error kinds share one C2SModuleError code. Example: a NETWORK result becomes
     * NetworkError with a message of "network error(" plus that value plus ")". result must be
     * non-null.
     */
    static InappV4ErrorCodeAndMsg getInappV4Error(String type, ResultAPI result){
        InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = new InappV4ErrorCodeAndMsg();
        if(result.getErrorCode() == ResultAPI.Companion.getINVALID_PARAM()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "invalid param("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.InvalidArg;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getIN_PROGRESS()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "in progress("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.FailOperation;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getTIMEOUT()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "network timeout("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NetworkError;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getNETWORK()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "network error("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NetworkError;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getNEED_INITIALIZE()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "need initialize("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NeedInitialize;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getRESPONSE_FAIL()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "response fail("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.FailOperation;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getINVALID_SESSION()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "invalid session("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NeedLogin;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getRESTORE_NOT_OWNED()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "restore not owned("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.RestoreNotOwnedItem;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getITEM_DELIVERY_DELAYED()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "item delivery delayed("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.FailOperation;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getITEM_PENDING()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "item pending("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.OperationPending;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getCANCELED()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "canceled("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.CancelOperation;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getNEED_RESTORE()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "need restore("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NeedRestore;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getNOT_OWNED()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "not owned("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.RestoreNotOwnedItem;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getNOT_SUPPORTED()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "not supported("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NotSupported;
        }
        else if(result.getErrorCode() == ResultAPI.Companion.getUNKNOWN()){
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "unknown error("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.Unknown;
        }
        else{
            inappV4ErrorCodeAndMsg.inappV4ErrorMsg = "fail("+result.getCode().getValue()+")";
            inappV4ErrorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.FailOperation;
        }
        return inappV4ErrorCodeAndMsg;
    }

    /**
     * Copies every field of one SDK product into an InappV4ProductInfo. A null product gives null.
     * ItemInfo then calls toJSON on that null inside its try block, the call throws, and that
     * product is left out of productList.
     */
    private static InappV4ProductInfo getInappV4ProductInfo(IAPV4.IAPV4Product product){
        if(product != null){
            InappV4ProductInfo inappV4ProductInfo = new InappV4ProductInfo();
            inappV4ProductInfo.productType = product.getProductType();
            inappV4ProductInfo.marketPid = product.getMarketPid();
            inappV4ProductInfo.currency = product.getCurrency();
            inappV4ProductInfo.price = product.getPrice();
            inappV4ProductInfo.displayPrice = product.getDisplayPrice();
            inappV4ProductInfo.title = product.getTitle();
            inappV4ProductInfo.description = product.getDescription();
            inappV4ProductInfo.originalJson = product.getOriginalJson();
            inappV4ProductInfo.displayOriginalPrice = product.getDisplayOriginalPrice();
            inappV4ProductInfo.originalPrice = product.getOriginalPrice();
            inappV4ProductInfo.iconUrl = product.getIconURL();
            inappV4ProductInfo.coinsReward = product.getCoinsReward();
            return inappV4ProductInfo;
        }
        return null;
    }

    /**
     * Does the same per-field copy as getInappV4ProductInfo for each element of a list. A null or
     * empty input returns null, not an empty list. add(i, …) inserts at index i, which always
     * equals the list's current size at that point, so elements are appended in source order.
     */
    private static ArrayList<InappV4ProductInfo> getInappV4ProductInfoList(ArrayList<IAPV4.IAPV4Product> productList){
        if(productList != null && productList.size() > 0){
            ArrayList<InappV4ProductInfo> inappV4ProductInfoList = new ArrayList<>();
            for(int i=0; i<productList.size() ; i++){
                InappV4ProductInfo inappV4ProductInfo = new InappV4ProductInfo();
                inappV4ProductInfo.productType = productList.get(i).getProductType();
                inappV4ProductInfo.marketPid = productList.get(i).getMarketPid();
                inappV4ProductInfo.currency = productList.get(i).getCurrency();
                inappV4ProductInfo.price = productList.get(i).getPrice();
                inappV4ProductInfo.displayPrice = productList.get(i).getDisplayPrice();
                inappV4ProductInfo.title = productList.get(i).getTitle();
                inappV4ProductInfo.description = productList.get(i).getDescription();
                inappV4ProductInfo.originalJson = productList.get(i).getOriginalJson();
                inappV4ProductInfo.displayOriginalPrice = productList.get(i).getDisplayOriginalPrice();
                inappV4ProductInfo.originalPrice = productList.get(i).getOriginalPrice();
                inappV4ProductInfo.iconUrl = productList.get(i).getIconURL();
                inappV4ProductInfo.coinsReward = productList.get(i).getCoinsReward();
                inappV4ProductInfoList.add(i,inappV4ProductInfo);
            }
            return inappV4ProductInfoList;
        }
        return null;
    }

    /**
     * Connect flow shared by initialize and MarketConnect. It calls IAPV4.marketConnect, turns
     * each returned IAPV4Type into its name with getIAPV4TypeMarketName, and posts the outcome to
     * the UI thread. The completionHandler parameter shadows the static field of the same name, so
     * this method never touches the value stored by SelectMarket.
     */
    private static void inappV4MarketConnect(final C2SModuleCompletionHandler completionHandler){
        Logger.INSTANCE.d("[C2SModuleInappV4] InApp marketConnect");
        // Created before the asynchronous call and captured by the callback's Runnables. It is
        // filled only inside those Runnables.
        C2SModuleArgument outputArg = new C2SModuleArgument();

        IAPV4.INSTANCE.marketConnect(new IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(@NonNull ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Type> arrayList) {
                Logger.INSTANCE.d("[C2SModuleInappV4] InApp marketConnect, onIAPV4MarketInfo");
                // Built on whichever thread the SDK uses for the callback, then read in a posted
                // Runnable. Nothing else touches it in between.
                ArrayList<String> outputMarketList = new ArrayList<String>();
                if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                    if(arrayList != null){
                        // Adds one name per returned type, in SDK order. Unmapped values become
                        // empty strings rather than being skipped, so the list always has exactly
                        // arrayList.size() entries.
                        for(int i=0; i<arrayList.size() ; i++){
                            outputMarketList.add(getIAPV4TypeMarketName(arrayList.get(i).getValue()));
                        }
                        // The handler call is posted through runOnUiThread, so onComplete runs on
                        // the recent activity's UI thread no matter which thread the SDK used for
                        // the callback.
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The array is sized from arrayList, which has exactly as
                                        // many elements as outputMarketList, so toArray fills it
                                        // completely. Example: types with values 3 and 8 give a
                                        // marketList of hive_lebi followed by an empty string.
                                        outputArg.putData("marketList", outputMarketList.toArray(new Object[arrayList.size()]));
                                        C2SModuleError outputError = new C2SModuleError("Success",Code.Success);
                                        completionHandler.onComplete(outputArg,outputError);
                                    }
                                }
                        );
                    }
                    else{
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // A successful connect with a null list is still reported
                                        // with Code.Success, but the handler receives null instead
                                        // of outputArg. The marketList written here does not reach
                                        // the caller, and only the message marks this case.
                                        outputArg.putData("marketList", outputMarketList.toArray());
                                        C2SModuleError outputError = new C2SModuleError("MarketList is null or empty",Code.Success);
                                        completionHandler.onComplete(null,outputError);
                                    }
                                }
                        );
                    }
                }
                else{
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Failure also delivers a null argument, with the error taken
                                    // from getInappV4Error. For example, a NEED_INITIALIZE result
                                    // arrives as NeedInitialize with a message beginning "need
                                    // initialize(".
                                    outputArg.putData("marketList", outputMarketList.toArray());
                                    InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("initialize iapv4",resultAPI);
                                    C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                    completionHandler.onComplete(null,outputError);
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Instance entry point that loads the payment id and key into IAPV4 and then connects to the
     * market. The connect result is not returned here. It is delivered later to C2SModule.delegate
     * tagged InappV4Initialize, while this method returns a default C2SModuleError at once.
     */
    public C2SModuleError initialize(C2SModuleArgument args){
        if(args == null){
            args = new C2SModuleArgument();
        }
        final C2SModuleCompletionHandler completionHandler = new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4Initialize, argument, error);
            }
        };
        // The payment id and key are set synchronously before inappV4MarketConnect is called, so
        // they are already in IAPV4 when the connect begins.
        setWechatPay();
        inappV4MarketConnect(completionHandler);
        return new C2SModuleError();
    }

    /**
     * Registers a HiveLifecycle listener in which onProcessUri is the only callback with a body;
     * the other five do nothing. The handler is captured by the listener, so it can run once for
     * every matching URI that arrives after registration. Each time, it runs on the UI thread with
     * api set to iapupdated.
     */
    public static C2SModuleError setIAPV4LifecycleListener(final C2SModuleCompletionHandler handler){
        final C2SModuleError outputError = new C2SModuleError();
        HiveLifecycle.INSTANCE.registerHiveLifecycleListeners(new HiveLifecycle.HiveLifecycleListener() {
            @Override
            public void onInitializeFinished() {

            }

            @Override
            public void onSetupFinished() {

            }

            @Override
            public void onSignIn(HiveLifecycle.HiveAccount hiveAccount) {

            }

            @Override
            public void onSignOut() {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onProcessUri(String uri) {
                // An exact string comparison against the constant; any other URI is ignored
                // without touching the handler.
                if(uri.equals(IAPV4_LIFE_CYCLE_ON_PROCESS_URI_SCHEME_IAP_UPDATED)){
                    final C2SModuleArgument outputArg = new C2SModuleArgument();
                    // The only data delivered is the api key with the value iapupdated; the
                    // handler has to identify the event from that key.
                    outputArg.putData("api","iapupdated");
                    final C2SModuleCompletionHandler handlerForCompletion =  handler;
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The error passed here is null, unlike the other result paths
                                    // in this class, which always build a C2SModuleError. Handlers
                                    // given to this method receive a null error.
                                    handlerForCompletion.onComplete(outputArg,null);
                                }
                            }
                    );
                }
            }
        });
        // Created before registration and returned unchanged, so the return value says nothing
        // about whether registration took effect.
        return outputError;
    }


    /**
     * JSON-string entry point. It parses args with the inherited gson instance into a
     * C2SModuleArgument and forwards it to the argument overload. A null or empty string skips
     * parsing and passes null, which the core overload replaces with an empty argument. Malformed
     * JSON returns InvalidJsonFormat carrying the parser's exception message, synchronously and
     * without calling any handler. This single-argument group passes a null handler, so results go
     * to C2SModule.delegate.
     */
    public static C2SModuleError ChargeBalance(final String args) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.ChargeBalance(inputArgument,null);
    }

    /**
     * Follows the same parse-and-forward steps as ChargeBalance(String) above. The parse runs even
     * though the core GetSelectedMarket only normalizes a null argument, so malformed JSON still
     * fails here.
     */
    public static C2SModuleError GetSelectedMarket(final String args){
        C2SModuleArgument inputArgument = null;
        if(args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.GetSelectedMarket(inputArgument,null);
    }

    public static C2SModuleError ItemInfo(final String args) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.ItemInfo(inputArgument,null);
    }

    public static C2SModuleError MarketConnect(final String args){
        C2SModuleArgument inputArgument = null;
        if(args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.MarketConnect(inputArgument,null);
    }

    /**
     * Purchase's JSON must carry what the core overload validates, the pid and type entries.
     * Otherwise the parse succeeds but the core returns InvalidArg.
     */
    public static C2SModuleError Purchase(final String args) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.Purchase(inputArgument,null);
    }

    public static C2SModuleError RequestBalance(final String args) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.RequestBalance(inputArgument,null);
    }

    public static C2SModuleError Restore(final String args) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.Restore(inputArgument,null);
    }

    public static C2SModuleError SelectMarket(final String args) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.SelectMarket(inputArgument,null);
    }

    /**
     * The core TransactionFinish requires a pid entry in the parsed argument and returns
     * InvalidArg without one.
     */
    public static C2SModuleError TransactionFinish(final String args) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.TransactionFinish(inputArgument,null);
    }

    /**
     * Takes a caller handler. Parsing is identical to the single-argument group, but the handler
     * is forwarded as given. A null handler here still ends at C2SModule.delegate, because the
     * core overload substitutes the fallback.
     */
    public static C2SModuleError ChargeBalance(final String args, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.ChargeBalance(inputArgument,completionHandler);
    }

    public static C2SModuleError GetSelectedMarket(final String args, final C2SModuleCompletionHandler completionHandler){
        C2SModuleArgument inputArgument = null;
        if(args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.GetSelectedMarket(inputArgument,completionHandler);
    }

    public static C2SModuleError ItemInfo(final String args, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.ItemInfo(inputArgument,completionHandler);
    }

    public static C2SModuleError MarketConnect(final String args, final C2SModuleCompletionHandler completionHandler){
        C2SModuleArgument inputArgument = null;
        if(args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.MarketConnect(inputArgument,completionHandler);
    }

    /**
     * Purchase's NeedLogin check comes after parsing, so malformed JSON is reported as
     * InvalidJsonFormat even when no user is logged in.
     */
    public static C2SModuleError Purchase(final String args, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.Purchase(inputArgument,completionHandler);
    }

    public static C2SModuleError RequestBalance(final String args, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.RequestBalance(inputArgument,completionHandler);
    }

    public static C2SModuleError Restore(final String args, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.Restore(inputArgument,completionHandler);
    }

    public static C2SModuleError SelectMarket(final String args, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.SelectMarket(inputArgument,completionHandler);
    }

    public static C2SModuleError TransactionFinish(final String args, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument inputArgument = null;
        if (args != null && !args.isEmpty()) {
            try {
                inputArgument = gson.fromJson(args, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(),C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return C2SModuleInappV4.TransactionFinish(inputArgument,completionHandler);
    }

    /**
     * Argument overloads without a handler. Each one passes null, so the core overload builds a
     * handler that reports to C2SModule.delegate under the matching C2SModuleApi tag.
     */
    public static C2SModuleError ChargeBalance(final C2SModuleArgument args) {
        return ChargeBalance(args,null);
    }
    public static C2SModuleError GetSelectedMarket(final C2SModuleArgument args) {
        return GetSelectedMarket(args,null);
    }
    public static C2SModuleError ItemInfo(final C2SModuleArgument args) {
        return ItemInfo(args,null);
    }
    public static C2SModuleError MarketConnect(final C2SModuleArgument args) {
        return MarketConnect(args,null);
    }
    public static C2SModuleError Purchase(final C2SModuleArgument args) {
        return Purchase(args,null);
    }
    public static C2SModuleError RequestBalance(final C2SModuleArgument args) {
        return RequestBalance(args,null);
    }
    public static C2SModuleError Restore(final C2SModuleArgument args) {
        return Restore(args,null);
    }
    public static C2SModuleError SelectMarket(final C2SModuleArgument args) {
        return SelectMarket(args,null);
    }
    public static C2SModuleError TransactionFinish(final C2SModuleArgument args) {
        return TransactionFinish(args,null);
    }

    /**
     * Opens the SDK's charge UI and reports the resulting balance. showCharge is started inside a
     * Runnable on the UI thread, and its callback is posted to the UI thread again before the
     * handler runs. Success is tested with result.getCode() == ResultAPI.Code.Success, whereas the
     * other methods here compare getErrorCode() with getSUCCESS(). The C2SModuleError returned is
     * the default one created at once, not the outcome.
     */
    public static C2SModuleError ChargeBalance(C2SModuleArgument args, final C2SModuleCompletionHandler completionHandler) {
        if(args == null){
            args = new C2SModuleArgument();
        }
        // A caller-supplied handler is used as is. Otherwise results go to C2SModule.delegate
        // tagged InappV4ChargeBalance. Each core overload below opens with the same choice under
        // its own tag.
        final C2SModuleCompletionHandler handler =  completionHandler == null ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4ChargeBalance, outputArg , error);
            }
        } : completionHandler;
        // Filled only in the posted Runnables. balance is written on both paths, so a failed
        // charge still reports whatever balance the SDK passed to the callback.
        final C2SModuleArgument outputArg = new C2SModuleArgument();
        Logger.INSTANCE.d("[C2SModuleInappV4] InApp showCharge");
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        IAPV4.INSTANCE.showCharge(new IAPV4.IAPV4BalanceInfoListener() {
                            @Override
                            public void onIAPV4Balance(ResultAPI result, int balance) {
                                Logger.INSTANCE.d("[C2SModuleInappV4] InApp showCharge, onIAPV4Balance");
                                if(result.getCode() == ResultAPI.Code.Success){
                                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    outputArg.putData("balance",balance);
                                                    C2SModuleError outputError = new C2SModuleError("Success",Code.Success);
                                                    handler.onComplete(outputArg,outputError);
                                                }
                                            }
                                    );
                                }
                                else{
                                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    outputArg.putData("balance",balance);
                                                    // On failure the mapped error is delivered together
                                                    // with outputArg, so the caller sees balance next to
                                                    // the error code.
                                                    InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("chargeBalance",result);
                                                    C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                                    handler.onComplete(outputArg,outputError);
                                                }
                                            }
                                    );
                                }
                            }
                        });
                    }
                });
        return new C2SModuleError();
    }
    /**
     * Reads the current market selection synchronously and reports its name; no SDK callback is
     * involved. The result is still posted through runOnUiThread. If this method is itself running
     * on the UI thread, runOnUiThread executes the Runnable immediately, so the handler fires
     * before the method returns.
     */
    public static C2SModuleError GetSelectedMarket(C2SModuleArgument args, final C2SModuleCompletionHandler completionHandler){
        if(args == null){
            args = new C2SModuleArgument();
        }
        final C2SModuleCompletionHandler handler =  completionHandler == null ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4GetSelectedMarket, outputArg , error);
            }
        } : completionHandler;
        final C2SModuleArgument outputArg = new C2SModuleArgument();
        Logger.INSTANCE.d("[C2SModuleInappV4] InApp showCharge");
        IAPV4.IAPV4Type selectedMarket = null;
        // getSelectedMarket is wrapped in a try. Any exception from it is printed and leaves
        // selectedMarket null, so a throwing call and a missing selection both end in the failure
        // branch below.
        try{
            selectedMarket = IAPV4.INSTANCE.getSelectedMarket();
        } catch (Exception e){
            e.printStackTrace();
        }
        if(selectedMarket != null){
            // A selected type with no mapped name still reports Code.Success, with selectedMarket
            // set to the empty string.
            final String outputMarketName = getIAPV4TypeMarketName(selectedMarket.getValue());
            final C2SModuleCompletionHandler handlerForCompletion =  handler;
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            outputArg.putData("selectedMarket",outputMarketName);
                            C2SModuleError outputError = new C2SModuleError("Success",Code.Success);
                            handlerForCompletion.onComplete(outputArg,outputError);
                        }
                    }
            );
        }
        else{
            final C2SModuleCompletionHandler handlerForCompletion =  handler;
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            outputArg.putData("selectedMarket","");
                            // No ResultAPI exists on this path, so one is built with RESPONSE_FAIL
                            // and ResultAPI.Code.IAPV4ResponseError. getInappV4Error turns it into
                            // FailOperation with a message beginning "response fail(", and
                            // selectedMarket is reported as the empty string.
                            InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("getSelectedMarket",new ResultAPI(ResultAPI.Companion.getRESPONSE_FAIL(), ResultAPI.Code.IAPV4ResponseError, "invalid market"));
                            C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                            handlerForCompletion.onComplete(outputArg,outputError);
                        }
                    }
            );
        }
        return new C2SModuleError();
    }

    /**
     * Fetches product details for the kind named in the type argument. consumable uses
     * getProductInfo and subscription uses getSubscriptionProductInfo. An empty type returns
     * InvalidArg at once without calling the handler. Any other non-empty value starts no request,
     * returns the default error and never calls the handler. Each product is sent in productList
     * as a C2SModuleArgument built from InappV4ProductInfo.toJSON.
     */
    public static C2SModuleError ItemInfo(C2SModuleArgument args, final C2SModuleCompletionHandler completionHandler) {
        if(args == null){
            args = new C2SModuleArgument();
        }
        final C2SModuleCompletionHandler handler =  completionHandler == null ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4ItemInfo, outputArg , error);
            }
        } : completionHandler;
        final C2SModuleArgument outputArg = new C2SModuleArgument();
        String type = args.getString("type");
        if(TextUtils.isEmpty(type)){
            return new C2SModuleError("ItemInfo type is empty", Code.InvalidArg);
        }
        // Stored with put rather than putData. The type is echoed back only on paths that hand
        // outputArg to the handler; the failure paths pass null.
        outputArg.put("type",type);
        Logger.INSTANCE.d("[C2SModuleInappV4] InApp ItemInfo");
        // String.equals makes the match case-sensitive, so Consumable or SUBSCRIPTION falls
        // through to the no-request path.
        if(type.equals("consumable")){
            final C2SModuleCompletionHandler handlerForCompletion =  handler;
            IAPV4.INSTANCE.getProductInfo(new IAPV4.IAPV4ProductInfoListener() {
                @Override
                public void onIAPV4ProductInfo(ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Product> arrayList, int i) {
                    Logger.INSTANCE.d("[C2SModuleInappV4] InApp ItemInfo, getProductInfo onIAPV4ProductInfo");
                    ArrayList<C2SModuleArgument> outputProductList = new ArrayList<C2SModuleArgument>();
                    if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                        if(arrayList != null && arrayList.size() > 0){
                            // Each product is converted inside its own try. One that throws, for
                            // example a null product that makes getInappV4ProductInfo return null,
                            // is printed and skipped while the rest are kept.
                            for(int j=0; j<arrayList.size();j++){
                                try{
                                    outputProductList.add(new C2SModuleArgument(getInappV4ProductInfo(arrayList.get(j)).toJSON()));
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The target array has arrayList.size() slots. If
                                            // products were skipped, toArray copies the shorter
                                            // list to the front and leaves null in each slot after
                                            // it, so productList can end with null entries. With
                                            // nothing skipped, the array is filled exactly.
                                            outputArg.put("productList",outputProductList.toArray(new Object[arrayList.size()]));
                                            C2SModuleError outputError = new C2SModuleError("Success(consumable)",Code.Success);
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                        else{
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.put("productList",outputProductList.toArray());
                                            // A null or empty product list is not treated as an
                                            // error. The code is Success and productList is an
                                            // empty array; only the message tells this case apart.
                                            C2SModuleError outputError = new C2SModuleError("ProductInfo(consumable) is null or empty",Code.Success);
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                    }
                    else{
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        outputArg.put("productList",outputProductList.toArray());
                                        InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("consumable",resultAPI);
                                        C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                        // Failure hands the handler a null argument, so the type
                                        // and productList written into outputArg are not
                                        // delivered.
                                        handlerForCompletion.onComplete(null,outputError);
                                    }
                                }
                        );
                    }
                }
            });
        }
        else if(type.equals("subscription")){
            final C2SModuleCompletionHandler handlerForCompletion =  handler;
            // This subscription branch repeats the consumable handling step for step, including
            // the skip-on-throw conversion and the null-argument failure. Only the SDK call and
            // the (subscription) tags in the messages differ.
            IAPV4.INSTANCE.getSubscriptionProductInfo(new IAPV4.IAPV4ProductInfoListener() {
                @Override
                public void onIAPV4ProductInfo(ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Product> arrayList, int i) {
                    Logger.INSTANCE.d("[C2SModuleInappV4] InApp ItemInfo, getSubscriptionProductInfo onIAPV4ProductInfo");
                    ArrayList<C2SModuleArgument> outputProductList = new ArrayList<C2SModuleArgument>();
                    if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                        if(arrayList != null && arrayList.size() > 0){
                            for(int j=0; j<arrayList.size();j++){
                                try{
                                    outputProductList.add(new C2SModuleArgument(getInappV4ProductInfo(arrayList.get(j)).toJSON()));
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.put("productList",outputProductList.toArray(new Object[arrayList.size()]));
                                            C2SModuleError outputError = new C2SModuleError("Success(subscription)",Code.Success);
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                        else{
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.put("productList",outputProductList.toArray());
                                            C2SModuleError outputError = new C2SModuleError("ProductInfo(subscription) is null or empty",Code.Success);
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                    }
                    else{
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        outputArg.put("productList",outputProductList.toArray());
                                        InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("subscription",resultAPI);
                                        C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                        handlerForCompletion.onComplete(null,outputError);
                                    }
                                }
                        );
                    }
                }
            });
        }
        return new C2SModuleError();
    }

    /**
     * Runs the same connect flow as initialize's second step, without loading the payment id and
     * key first. With no handler given, results go to the delegate tagged InappV4MarketConnect
     * instead of InappV4Initialize.
     */
    public static C2SModuleError MarketConnect(C2SModuleArgument args, final C2SModuleCompletionHandler completionHandler){
        if(args == null){
            args = new C2SModuleArgument();
        }
        final C2SModuleCompletionHandler handler =  completionHandler == null ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4MarketConnect, outputArg , error);
            }
        } : completionHandler;
        inappV4MarketConnect(handler);
        return new C2SModuleError();
    }

    /**
     * Buys one product. C2SModule.social.vid is checked first, even before a null args is
     * replaced, and a null vid returns NeedLogin at once. A missing pid or type then returns
     * InvalidArg; none of these early returns calls the handler. consumable calls IAPV4.purchase,
     * and subscription calls purchaseSubscriptionUpdate with the optional oldMarketPid. Any other
     * type starts nothing and never calls the handler.
     */
    public static C2SModuleError Purchase(C2SModuleArgument args, final C2SModuleCompletionHandler completionHandler) {
        if(C2SModule.social.vid == null){
            return new C2SModuleError("login first",Code.NeedLogin);
        }
        if(args == null){
            args = new C2SModuleArgument();
        }
        final C2SModuleCompletionHandler handler =  completionHandler == null ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4Purchase, outputArg , error);
            }
        } : completionHandler;
        final C2SModuleArgument outputArg = new C2SModuleArgument();
        final String marketPid = args.getString("pid");
        if(TextUtils.isEmpty(marketPid)){
            return new C2SModuleError("Purchase pid is empty",Code.InvalidArg);
        }
        final String type = args.getString("type");
        if(TextUtils.isEmpty(type)){
            return new C2SModuleError("Purchase type is empty",Code.InvalidArg);
        }
        String inputAdditionalInfo = args.getString("additionalInfo");
        // A null or empty additionalInfo becomes "", so both SDK purchase calls receive a non-null
        // string.
        final String additionalInfo = TextUtils.isEmpty(inputAdditionalInfo) ? "" :inputAdditionalInfo;
        Logger.INSTANCE.d("[C2SModuleInappV4] InApp Purchase");
        if(type.equals("consumable")){
            IAPV4.INSTANCE.purchase(marketPid,additionalInfo, new IAPV4.IAPV4PurchaseListener() {
                @Override
                public void onIAPV4Purchase(@NonNull ResultAPI resultAPI, @Nullable IAPV4.IAPV4Receipt iapv4Receipt) {
                    Logger.INSTANCE.d("[C2SModuleInappV4] InApp Purchase, onIAPV4Purchase");
                    if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                        if(iapv4Receipt != null){
                            // Starts as an empty argument, so if the receipt's toJSON or the
                            // conversion throws, the purchase is still reported as a success, with
                            // an empty receipt.
                            C2SModuleArgument outputArgument = new C2SModuleArgument();
                            try{
                                outputArgument = new C2SModuleArgument(iapv4Receipt.toJSON());
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            final C2SModuleArgument outputReceiptArg = outputArgument;
                            final C2SModuleCompletionHandler handlerForCompletion =  handler;
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The success result carries the requested type and
                                            // pid alongside the converted receipt, so the caller
                                            // can match the result to its request.
                                            outputArg.putData("type",type);
                                            outputArg.putData("pid",marketPid);
                                            outputArg.putData("receipt",outputReceiptArg);
                                            C2SModuleError outputError = new C2SModuleError("Success(consumable)",Code.Success);
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                        else{
                            final C2SModuleCompletionHandler handlerForCompletion =  handler;
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.putData("type",type);
                                            outputArg.putData("pid",marketPid);
                                            outputArg.putData("receipt",new C2SModuleArgument());
                                            C2SModuleError outputError = new C2SModuleError("Receipt(consumable) is null or empty",Code.Success);
                                            // A success without a receipt keeps Code.Success but
                                            // hands the handler a null argument. The type, pid and
                                            // empty receipt put into outputArg just above are not
                                            // delivered.
                                            handlerForCompletion.onComplete(null,outputError);
                                        }
                                    }
                            );
                        }
                    }
                    else{
                        final C2SModuleCompletionHandler handlerForCompletion =  handler;
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        outputArg.putData("type",type);
                                        outputArg.putData("pid",marketPid);
                                        outputArg.putData("receipt",new C2SModuleArgument());
                                        InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("consumable",resultAPI);
                                        C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                        // Consumable failures also pass null as the argument. The
                                        // subscription branch below passes outputArg on failure
                                        // instead.
                                        handlerForCompletion.onComplete(null,outputError);
                                    }
                                }
                        );
                    }
                }
            });
        }
        else if(type.equals("subscription")){
            // oldMarketPid may be null or empty. It goes to purchaseSubscriptionUpdate unchanged,
            // while additionalInfo always goes as non-null.
            String inputOldMarketPid = args.getString("oldMarketPid");
            final String oldMarketPid = inputOldMarketPid;
            IAPV4.INSTANCE.purchaseSubscriptionUpdate(marketPid,oldMarketPid,additionalInfo, new IAPV4.IAPV4PurchaseListener() {
                @Override
                public void onIAPV4Purchase(@NonNull ResultAPI resultAPI, @Nullable IAPV4.IAPV4Receipt iapv4Receipt) {
                    Logger.INSTANCE.d("[C2SModuleInappV4] InApp Purchase, purchaseSubscriptionUpdate onIAPV4Purchase");
                    if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                        if(iapv4Receipt != null){
                            C2SModuleArgument outputArgument = new C2SModuleArgument();
                            try{
                                outputArgument = new C2SModuleArgument(iapv4Receipt.toJSON());
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            final C2SModuleArgument outputReceiptArg = outputArgument;
                            final C2SModuleCompletionHandler handlerForCompletion =  handler;
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.putData("type",type);
                                            outputArg.putData("pid",marketPid);
                                            // An empty or null oldMarketPid is reported as an
                                            // empty C2SModuleArgument, while a present one is
                                            // reported as a string, so the value's type depends on
                                            // the input.
                                            outputArg.putData("oldMarketPid",TextUtils.isEmpty(oldMarketPid)?new C2SModuleArgument():oldMarketPid);
                                            outputArg.putData("receipt",outputReceiptArg);
                                            C2SModuleError outputError = new C2SModuleError("Success(subscription)",Code.Success);
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                        else{
                            final C2SModuleCompletionHandler handlerForCompletion =  handler;
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.putData("type",type);
                                            outputArg.putData("pid",marketPid);
                                            outputArg.putData("oldMarketPid",TextUtils.isEmpty(oldMarketPid)?new C2SModuleArgument():oldMarketPid);
                                            outputArg.putData("receipt",new C2SModuleArgument());
                                            C2SModuleError outputError = new C2SModuleError("Receipt(subscription) is null or empty",Code.Success);
                                            // Unlike the consumable branch, a success without a
                                            // receipt still hands outputArg to the handler, with
                                            // an empty receipt argument.
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                    }
                    else{
                        final C2SModuleCompletionHandler handlerForCompletion =  handler;
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        outputArg.putData("type",type);
                                        outputArg.putData("pid",marketPid);
                                        outputArg.putData("oldMarketPid",TextUtils.isEmpty(oldMarketPid)?new C2SModuleArgument():oldMarketPid);
                                        outputArg.putData("receipt",new C2SModuleArgument());
                                        InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("subscription",resultAPI);
                                        C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                        // Subscription failures deliver outputArg together with
                                        // the mapped error, so the caller gets type, pid and
                                        // oldMarketPid back even when the purchase fails.
                                        handlerForCompletion.onComplete(outputArg,outputError);
                                    }
                                }
                        );
                    }
                }
            });
        }
        return new C2SModuleError();
    }

    /**
     * Queries the current balance with getBalanceInfo, called directly on the caller's thread,
     * whereas ChargeBalance starts showCharge from the UI thread. Success is tested with
     * getErrorCode(). Both paths deliver outputArg with the balance from the callback.
     */
    public static C2SModuleError RequestBalance(C2SModuleArgument args, final C2SModuleCompletionHandler completionHandler) {
        if(args == null){
            args = new C2SModuleArgument();
        }
        final C2SModuleCompletionHandler handler =  completionHandler == null ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4RequestBalance, outputArg , error);
            }
        } : completionHandler;
        final C2SModuleArgument outputArg = new C2SModuleArgument();
        Logger.INSTANCE.d("[C2SModuleInappV4] InApp RequestBalance");
        final C2SModuleCompletionHandler handlerForCompletion =  handler;
        IAPV4.INSTANCE.getBalanceInfo(new IAPV4.IAPV4BalanceInfoListener() {
            @Override
            public void onIAPV4Balance(ResultAPI result, int balance) {
                Logger.INSTANCE.d("[C2SModuleInappV4] InApp RequestBalance, getBalanceInfo onIAPV4Balance");
                if(result.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("balance",balance);
                                    C2SModuleError outputError = new C2SModuleError("Success",Code.Success);
                                    handlerForCompletion.onComplete(outputArg,outputError);
                                }
                            }
                    );
                }
                else{
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("balance",balance);
                                    InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("requestBalance",result);
                                    C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                    // As in ChargeBalance, failure keeps outputArg, so the balance
                                    // value reaches the handler next to the mapped error.
                                    handlerForCompletion.onComplete(outputArg,outputError);
                                }
                            }
                    );
                }
            }
        });
        return new C2SModuleError();
    }

    /**
     * Restores previously bought items, consumable through restore and subscription through
     * restoreSubscription, and returns their receipts as receiptList. An empty type returns
     * InvalidArg synchronously without calling the handler, under the message "Purchase type is
     * empty". Any other non-empty value starts nothing and never calls the handler.
     */
    public static C2SModuleError Restore(C2SModuleArgument args, final C2SModuleCompletionHandler completionHandler) {
        if(args == null){
            args = new C2SModuleArgument();
        }
        final C2SModuleCompletionHandler handler =  completionHandler == null ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4Restore, outputArg , error);
            }
        } : completionHandler;
        final C2SModuleArgument outputArg = new C2SModuleArgument();
        String type = args.getString("type");
        if(TextUtils.isEmpty(type)){
            return new C2SModuleError("Purchase type is empty",Code.InvalidArg);
        }
        // type is written before the request starts, but it reaches the caller only on the success
        // path with a non-null list; every other path passes null.
        outputArg.putData("type",type);
        Logger.INSTANCE.d("[C2SModuleInappV4] InApp restore");
        if(type.equals("consumable")){
            final C2SModuleCompletionHandler handlerForCompletion =  handler;
            IAPV4.INSTANCE.restore(new IAPV4.IAPV4RestoreListener() {
                @Override
                public void onIAPV4Restore(@NonNull ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Receipt> arrayList) {
                    Logger.INSTANCE.d("[C2SModuleInappV4] InApp Restore, restore onIAPV4Restore");
                    ArrayList<C2SModuleArgument> outputReceiptList = new ArrayList<C2SModuleArgument>();
                    if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                        // A non-null but empty list still takes this branch and produces an empty
                        // receiptList with Code.Success. Only a null list takes the else path.
                        if(arrayList != null){
                            for(int i=0; i<arrayList.size() ;i++){
                                try{
                                    // Each receipt is serialized through its own toJSON. A receipt
                                    // that throws is printed and skipped while the others are
                                    // kept.
                                    outputReceiptList.add(new C2SModuleArgument(arrayList.get(i).toJSON()));
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Sized to arrayList, so skipped receipts leave null
                                            // entries at the end of receiptList, in the same way
                                            // as productList in ItemInfo.
                                            outputArg.putData("receiptList",outputReceiptList.toArray(new Object[arrayList.size()]));
                                            C2SModuleError outputError = new C2SModuleError("Success(consumable)",Code.Success);
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                        else{
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.putData("receiptList",outputReceiptList.toArray());
                                            C2SModuleError outputError = new C2SModuleError("ReceiptList(consumable) is null or empty",Code.Success);
                                            // A null list reports Code.Success with a null
                                            // argument, so the receiptList and type put into
                                            // outputArg are dropped.
                                            handlerForCompletion.onComplete(null,outputError);
                                        }
                                    }
                            );
                        }
                    }
                    else{
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        outputArg.putData("receiptList",outputReceiptList.toArray());
                                        InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("consumable",resultAPI);
                                        C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                        // Failure passes a null argument together with the mapped
                                        // error.
                                        handlerForCompletion.onComplete(null,outputError);
                                    }
                                }
                        );
                    }
                }
            });
        }
        else if(type.equals("subscription")){
            final C2SModuleCompletionHandler handlerForCompletion =  handler;
            // This subscription branch mirrors the consumable one. Its success and empty-list
            // messages lack the (consumable) tag, being plain Success and "ReceiptList is null or
            // empty".
            IAPV4.INSTANCE.restoreSubscription(new IAPV4.IAPV4RestoreListener() {
                @Override
                public void onIAPV4Restore(@NonNull ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Receipt> arrayList) {
                    Logger.INSTANCE.d("[C2SModuleInappV4] InApp Restore, restoreSubscription onIAPV4Restore");
                    ArrayList<C2SModuleArgument> outputReceiptList = new ArrayList<C2SModuleArgument>();
                    if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                        if(arrayList != null){
                            for(int i=0; i<arrayList.size() ;i++){
                                try{
                                    outputReceiptList.add(new C2SModuleArgument(arrayList.get(i).toJSON()));
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.putData("receiptList",outputReceiptList.toArray(new Object[arrayList.size()]));
                                            C2SModuleError outputError = new C2SModuleError("Success",Code.Success);
                                            handlerForCompletion.onComplete(outputArg,outputError);
                                        }
                                    }
                            );
                        }
                        else{
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            outputArg.putData("receiptList",outputReceiptList.toArray());
                                            C2SModuleError outputError = new C2SModuleError("ReceiptList is null or empty",Code.Success);
                                            handlerForCompletion.onComplete(null,outputError);
                                        }
                                    }
                            );
                        }
                    }
                    else{
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        outputArg.putData("receiptList",outputReceiptList.toArray());
                                        InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("subscription",resultAPI);
                                        C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                        handlerForCompletion.onComplete(null,outputError);
                                    }
                                }
                        );
                    }
                }
            });
        }
        return new C2SModuleError();
    }

    /**
     * Shows the SDK's market selection UI. When the selection succeeds with a list, it connects to
     * the market before reporting. The marketList reported is the list from showMarketSelection,
     * not connectedMarketList from the follow-up connect; the connect result only decides between
     * Success and a mapped error. The handler in effect is also stored in the static
     * completionHandler field.
     */
    public static C2SModuleError SelectMarket(C2SModuleArgument args, C2SModuleCompletionHandler completionHandler){
        if(args == null){
            args = new C2SModuleArgument();
        }
        if(completionHandler == null){
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4SelectMarket, outputArg , error);
                }
            };
        }
        // Written before any UI work starts, so the static field holds this handler even if the
        // selection never calls back.
        C2SModuleInappV4.completionHandler = completionHandler;
        final C2SModuleArgument outputArg = new C2SModuleArgument();
        // completionHandler is reassigned above, so it is not effectively final and cannot be
        // captured by the anonymous classes. This final copy is what they capture.
        final C2SModuleCompletionHandler completionHandlerForSelectMarket = completionHandler;
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // showMarketSelection is started from a Runnable on the UI thread. Its
                        // callback, and the connect callback nested in it, post the handler call
                        // back to the UI thread.
                        IAPV4.INSTANCE.showMarketSelection(new IAPV4.IAPV4MarketInfoListener() {
                            @Override
                            public void onIAPV4MarketInfo(@NonNull ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Type> arrayList) {
                                Logger.INSTANCE.d("[C2SModuleInappV4] InApp SelectMarket, showMarketSelection onIAPV4MarketInfo");
                                ArrayList<String> outputMarketList = new ArrayList<String>();
                                if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                                    if(arrayList != null){
                                        for(int i=0; i<arrayList.size() ; i++){
                                            outputMarketList.add(getIAPV4TypeMarketName(arrayList.get(i).getValue()));
                                        }
                                        // This is the second asynchronous step. On the success
                                        // path the handler is called only from this inner
                                        // callback, so a successful selection reports nothing
                                        // until the connect finishes.
                                        IAPV4.INSTANCE.marketConnect(new IAPV4.IAPV4MarketInfoListener() {
                                            @Override
                                            public void onIAPV4MarketInfo(@NonNull ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Type> connectedMarketList) {
                                                if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                                                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Sized from the selection list, which matches
                                                                    // outputMarketList element for element.
                                                                    outputArg.putData("marketList", outputMarketList.toArray(new Object[arrayList.size()]));
                                                                    C2SModuleError outputError = new C2SModuleError("Success",Code.Success);
                                                                    completionHandlerForSelectMarket.onComplete(outputArg,outputError);
                                                                }
                                                            }
                                                    );
                                                }
                                                else{
                                                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    outputArg.putData("marketList", outputMarketList.toArray());
                                                                    InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("selectMarket",resultAPI);
                                                                    C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                                                    // A failed connect is reported with a null argument
                                                                    // and the connect's mapped error, even though the
                                                                    // selection itself succeeded.
                                                                    completionHandlerForSelectMarket.onComplete(null,outputError);
                                                                }
                                                            }
                                                    );
                                                }
                                            }
                                        });

                                    }
                                    else{
                                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        outputArg.putData("marketList", outputMarketList.toArray());
                                                        C2SModuleError outputError = new C2SModuleError("MarketList is null or empty",Code.Success);
                                                        // A null selection list reports Code.Success with a
                                                        // null argument and makes no connect call.
                                                        completionHandlerForSelectMarket.onComplete(null,outputError);
                                                    }
                                                }
                                        );
                                    }
                                }
                                else{
                                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    outputArg.putData("marketList", outputMarketList.toArray());
                                                    // When the selection itself fails, the mapping uses
                                                    // the selection's result and no connect is
                                                    // attempted.
                                                    InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("selectMarket",resultAPI);
                                                    C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                                    completionHandlerForSelectMarket.onComplete(null,outputError);
                                                }
                                            }
                                    );
                                }
                            }
                        });
                    }
                }
        );
        return new C2SModuleError();
    }

    /**
     * Tells the SDK that the purchase with the given pid is finished. An empty pid returns
     * InvalidArg synchronously without calling the handler. The callback supplies its own pid,
     * which shadows the local one, and that value is what gets reported. Both success and failure
     * deliver outputArg, with a null or empty pid reported as the empty string.
     */
    public static C2SModuleError TransactionFinish(C2SModuleArgument args, final C2SModuleCompletionHandler completionHandler) {
        if(args == null){
            args = new C2SModuleArgument();
        }
        final C2SModuleCompletionHandler handler =  completionHandler == null ? new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument outputArg, C2SModuleError error) {
                C2SModule.delegate.C2SModuleResult(C2SModuleApi.InappV4TransactionFinish, outputArg , error);
            }
        } : completionHandler;
        Logger.INSTANCE.d("[C2SModuleInappV4] InApp transactionFinish");
        String inputPid = args.getString("pid");
        // Declared final and assigned in the else branch, because the empty case has already
        // returned. This keeps pid definitely assigned before it is passed to the SDK.
        final String pid;
        if(TextUtils.isEmpty(inputPid)){
            return new C2SModuleError("TransactionFinish pid is empty",Code.InvalidArg);
        }
        else{
            pid = inputPid;
        }
        boolean isPurchaseSuccess = args.getBoolean("isPurchaseSuccess");
        final C2SModuleArgument outputArg = new C2SModuleArgument();
        final C2SModuleCompletionHandler handlerForCompletion =  handler;
        IAPV4.INSTANCE.transactionFinish(pid, new IAPV4.IAPV4TransactionFinishListener() {
            @Override
            public void onIAPV4TransactionFinish(@NonNull ResultAPI resultAPI, @NonNull String pid) {
                // Success is tested with getErrorCode() against getSUCCESS(), as in most methods
                // here.
                if(resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("pid",TextUtils.isEmpty(pid) ? "" : pid);
                                    C2SModuleError outputError = new C2SModuleError("Success",Code.Success);
                                    handlerForCompletion.onComplete(outputArg,outputError);
                                }
                            }
                    );
                }
                else{
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("pid",TextUtils.isEmpty(pid) ? "" : pid);
                                    InappV4ErrorCodeAndMsg inappV4ErrorCodeAndMsg = getInappV4Error("transactionFinish",resultAPI);
                                    C2SModuleError outputError = new C2SModuleError(inappV4ErrorCodeAndMsg.inappV4ErrorMsg,inappV4ErrorCodeAndMsg.inappV4ErrorCode);
                                    // Failure keeps outputArg, so the pid from the callback is
                                    // reported next to the mapped error.
                                    handlerForCompletion.onComplete(outputArg,outputError);
                                }
                            }
                    );
                }
            }
        });

        // Returned before the SDK callback fires; the outcome arrives only through the handler.
        return new C2SModuleError();
    }
}
