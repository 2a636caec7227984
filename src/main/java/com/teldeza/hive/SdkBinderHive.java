/*
 * Bridges the game's native layer to the imported SDK singletons (AuthV4, IAPV4, Push, Promotion,
 * Analytics, Configuration, AdKit), turning each asynchronous listener result into one
 * SdkBinderCallback.onFinish call with "success" or "fail" and a JSON string. The payload is
 * shaped by convertResultApiToJson and the merge helpers into {"result": ..., "info": ...}. setup
 * has to run first: on success it sets the shared static setup flag, installs the promotion
 * engagement listener and starts the implicit sign-in chain. That chain may fall through to
 * explicit, provider-specific or conflict-resolution sign-in. Purchases chain through market
 * connection, product info and restore on specific error codes, and the lifecycle methods forward
 * to HiveActivity with the main activity from PerpleSDK.
 */
package com.teldeza.hive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldavel.hive.adkit.AdKit;
import com.galvivo.Analytics;
import com.galvivo.AuthV4;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.IAPV4;
import com.galvivo.Permission;
import com.galvivo.Promotion;
import com.galvivo.Push;
import com.galvivo.ResultAPI;
import com.teldeza.PerpleSDK;
import com.teldeza.SdkBinderCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkBinderHive {

    private final static String LOG_TAG = SdkBinderHive.class.getSimpleName();

    /**
     * Handed to Configuration at the start of setup, before AuthV4 setup is requested.
     */
    private final static String CERTIFICATION_KEY = "YOUR_HIVE_CERTIFICATION_KEY";
    /**
     * Static, so it is shared by every instance of this class. It is set to true only in the
     * successful setup callback and is not reset anywhere here; checkSetupFinished reads it.
     */
    private static boolean IsFinishedSetup = false;
    /**
     * One-shot receiver for coupon engagement results. The listener calls it once on a coupon END
     * event and then clears it, so a later coupon result that arrives with no new registration is
     * dropped.
     */
    private SdkBinderCallback engagementCallback;
    /**
     * Rewarded units are cached by ad unit id so that a load and a later show with the same id
     * reach the same object. Entries are created on first use and never removed here.
     */
    HashMap<String, HiveRewardAdUnit> mHiveRewardAdUnits = new HashMap<String, HiveRewardAdUnit>();
    /**
     * Same per-id caching for interstitial units, kept apart from the rewarded map so one id can
     * have one unit of each kind.
     */
    HashMap<String, HiveInterstitialAdUnit> mHiveInterstitialAdUnits = new HashMap<String, HiveInterstitialAdUnit>();

    public SdkBinderHive(){

    }

    /**
     * Meant to be returned from the host activity's attachBaseContext; it only forwards to
     * HiveActivity and returns whatever context that call gives back.
     */
    public Context attachBaseContext(Context newBase) {
        return HiveActivity.attachBaseContext(newBase);
    }

    /**
     * Called only from the setup success path, so engagement events are listened for only after
     * setup has succeeded.
     */
    private void registerPromotionHandler() {
        Promotion.INSTANCE.setEngagementListener(engagementListener);
    }

    /**
     * Overwrites any earlier callback, so only the most recent one receives the next coupon
     * result.
     */
    public void registerEngagementCallback(final SdkBinderCallback callback) {
        engagementCallback = callback;
    }

    /**
     * Handles promotion engagement events. Every event is logged, and coupon END results go to
     * engagementCallback. A successful promote END starts a purchase flow whose outcome is not
     * reported to any callback. Every other type and state pair does nothing.
     */
    private Promotion.EngagementListener engagementListener = new Promotion.EngagementListener() {
        @Override
        public void onEngagement(@NonNull ResultAPI resultAPI,
                                 @NonNull Promotion.EngagementEventType type,
                                 @NonNull Promotion.EngagementEventState state,
                                 @Nullable JSONObject data) {
            // These three checks only log; the switch below reads type and state directly.
            if(type != null) {
                Log.e("PromotionTest", type.toString());
            }
            if(state != null) {
                Log.e("PromotionTest", state.toString());
            }
            if(data != null) {
                Log.e("PromotionTest", data.toString());
            }
            JSONObject jsonObject;
            switch (type) {
                case PROMOTION_VIEW:
                    switch (state) {
                        case START:
                            break;
                        case END:
                            break;
                    }
                    break;
                // The promote flow first asks IAPV4 for the pending promoted product id, then buys
                // that id with null as the second purchase argument. Each step proceeds only when
                // the previous result succeeded.
                case IAP_PROMOTE:
                    switch (state) {
                        case BEGIN:
                            break;
                        case END:
                            if (resultAPI.isSuccess()) {
                                IAPV4.INSTANCE.checkPromotePurchase(new IAPV4.IAPV4CheckPromotePurchaseListener() {
                                    @Override
                                    public void onIAPV4CheckPromotePurchase(ResultAPI resultAPI, String s) {
                                        if (resultAPI.isSuccess()) {
                                            IAPV4.INSTANCE.purchase(s, null, new IAPV4.IAPV4PurchaseListener() {
                                                @Override
                                                public void onIAPV4Purchase(ResultAPI resultAPI, IAPV4.IAPV4Receipt iapv4Receipt) {
                                                    if (resultAPI.isSuccess()) {

                                                    } else {

                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            break;
                    }
                    break;
                case COUPON:
                    switch (state) {
                        case BEGIN:
                            break;
                        case END:
                            // The coupon payload puts the code/message object under result and the
                            // raw engagement data under info, e.g.
                            // {"result":{"code":c,"message":m},"info":{...}}. info is left out
                            // when data is null.
                            jsonObject = convertResultApiToJson(resultAPI);
                            jsonObject = mergeResultWithInfo(jsonObject,data);
                            if (engagementCallback != null) {
                                engagementCallback.onFinish("success", jsonObject.toString());
                                // Cleared after one delivery so the same callback is not invoked
                                // twice.
                                engagementCallback = null;
                            }
                            break;
                    }
                    break;
                case IAP_PURCHASE:
                    switch (state) {
                        case BEGIN:
                            break;
                        case END:
                            if (resultAPI.isSuccess()) {
                            } else {
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Builds {"code": ..., "message": ...} from the result, where code is the numeric value of the
     * result code enum. A null result gives null, which the merge helpers treat as a missing
     * result key.
     */
    @Nullable
    private JSONObject convertResultApiToJson(@Nullable ResultAPI resultAPI) {
        JSONObject json = null;
        if (resultAPI != null) {
            json = new JSONObject();
        }
        if (json != null) {
            try {
                json.put("code", resultAPI.getCode().getValue());
                json.put("message", resultAPI.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Reads the context held by Configuration rather than the main activity from PerpleSDK.
     */
    private Context getContext() {
        return Configuration.INSTANCE.getContext();
    }

    /**
     * Used by every sign-in, sign-out, connect, disconnect and conflict path. result holds the
     * result's own toJson form rather than the code/message pair. info is the player's JSON with
     * the app id added, e.g. {"result":{...},"info":{...,"appid":"<id>"}}. Either key is omitted
     * when its source is null, and a JSONException makes the whole return value null.
     */
    private JSONObject mergeResultWithPlayerInfo(ResultAPI resultAPI,
                                                 AuthV4.PlayerInfo playerInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (resultAPI != null) {
                jsonObject.put("result", resultAPI.toJson());
            }
            if (playerInfo != null) {
                JSONObject info = playerInfo.toJSON();
                info.put("appid", getAppId());
                jsonObject.put("info", info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * The four mergeResultWithInfo overloads build the same {"result": result, "info": info} shape
     * and differ only in the types they accept. A null argument omits its key, and a JSONException
     * yields null. Callers passing a literal null cast it, as in (String)null, because a bare null
     * would match several overloads and fail to compile.
     */
    private JSONObject mergeResultWithInfo(@NonNull JSONObject result, @Nullable JSONObject info) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (result != null) {
                jsonObject.put("result", result);
            }
            if (info != null) {
                jsonObject.put("info", info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Takes list-shaped info such as market types, products, badges or maintenance entries.
     */
    private JSONObject mergeResultWithInfo(@NonNull JSONObject result, @Nullable JSONArray info) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (result != null) {
                jsonObject.put("result", result);
            }
            if (info != null) {
                jsonObject.put("info", info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Takes text info such as a promotion view result name or a finished market pid.
     */
    private JSONObject mergeResultWithInfo(@NonNull JSONObject result, @Nullable String info) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (result != null) {
                jsonObject.put("result", result);
            }
            if (info != null) {
                jsonObject.put("info", info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Array-result variant: the result array is placed as given, not wrapped in a code/message
     * object.
     */
    private JSONObject mergeResultWithInfo(@NonNull JSONArray result, @Nullable JSONArray info) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (result != null) {
                jsonObject.put("result", result);
            }
            if (info != null) {
                jsonObject.put("info", info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Returns the cached unit for the id, creating and storing one on the first request. A null id
     * is a valid HashMap key and gets its own unit.
     */
    private HiveRewardAdUnit getRewardAdUnit(String admobAdUnitId) {
        HiveRewardAdUnit adUnit = this.mHiveRewardAdUnits.get(admobAdUnitId);
        if(adUnit == null) {
            adUnit = new HiveRewardAdUnit(admobAdUnitId);
            this.mHiveRewardAdUnits.put(admobAdUnitId, adUnit);
        }
        return adUnit;
    }

    /**
     * Interstitial counterpart of getRewardAdUnit, with the same create-on-first-use rule.
     */
    private HiveInterstitialAdUnit getInterstitialAdUnit(String admobAdUnitId) {
        HiveInterstitialAdUnit adUnit = this.mHiveInterstitialAdUnits.get(admobAdUnitId);
        if(adUnit == null) {
            adUnit = new HiveInterstitialAdUnit(admobAdUnitId);
            this.mHiveInterstitialAdUnits.put(admobAdUnitId, adUnit);
        }
        return adUnit;
    }

    public void init() {
    }

    /**
     * Each lifecycle method forwards to the matching HiveActivity call with the main activity from
     * PerpleSDK. The host therefore has to call them from its own lifecycle callbacks, in the
     * order the platform delivers them.
     */
    public void onCreate(Bundle savedInstanceState) {
        HiveActivity.onCreate(PerpleSDK.getInstance().getMainActivity(), savedInstanceState);
    }

    public void onStart() {
        HiveActivity.onStart(PerpleSDK.getInstance().getMainActivity());
    }

    public void onRestart() {
        HiveActivity.onRestart(PerpleSDK.getInstance().getMainActivity());
    }

    public void onResume() {
        HiveActivity.onResume(PerpleSDK.getInstance().getMainActivity());
    }

    public void onPause() {
        HiveActivity.onPause(PerpleSDK.getInstance().getMainActivity());
    }

    public void onStop() {
        HiveActivity.onStop(PerpleSDK.getInstance().getMainActivity());
    }

    public void onDestroy() {
        HiveActivity.onDestroy(PerpleSDK.getInstance().getMainActivity());
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        HiveActivity.onWindowFocusChanged(PerpleSDK.getInstance().getMainActivity(), hasFocus);
    }

    public void onNewIntent(Intent intent) {
        HiveActivity.onNewIntent(PerpleSDK.getInstance().getMainActivity(), intent);
    }

    /**
     * No filtering by request code happens here; every activity result is forwarded unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HiveActivity.onActivityResult(PerpleSDK.getInstance().getMainActivity(), requestCode, resultCode, data);
    }

    /**
     * Forwards every permission result without filtering. The method here is named
     * onRequestPermissionResult, while the forwarded one is onRequestPermissionsResult.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        HiveActivity.onRequestPermissionsResult(PerpleSDK.getInstance().getMainActivity(), requestCode, permissions, grantResults);
    }

    /**
     * The analytics methods are direct pass-throughs to Analytics, with no callback and no setup
     * check.
     */
    public void sendAnalyticsLog(Map<String, Object> json) {
        Analytics.INSTANCE.sendAnalyticsLog(json);
    }

    public void sendEvent(String name) {
        Analytics.INSTANCE.sendEvent(name);
    }

    public void sendTutorialComplete(){
        Analytics.INSTANCE.sendTutorialComplete();
    }

    public void setEnableTracker(Analytics.TrackingType trackerType, Boolean enable) {
        Analytics.INSTANCE.setEnableTracker(trackerType, enable);
    }

    /**
     * Entry point of the sign-in chain: the key is set, then AuthV4 setup runs. Only on success
     * does the flow continue into requestImplicitSignIn with the same callback, which then reports
     * the sign-in outcome. On failure the callback gets "fail" with the result's JSON, and no
     * sign-in is tried.
     */
    public void setup(SdkBinderCallback callback){
        Configuration.INSTANCE.setHiveCertificationKey(CERTIFICATION_KEY);
        AuthV4.INSTANCE.setup(new AuthV4.AuthV4SetupListener() {
            @Override
            public void onAuthV4Setup(@NonNull ResultAPI resultAPI, boolean b, @Nullable String s, @Nullable ArrayList<AuthV4.ProviderType> arrayList) {
                if (resultAPI.isSuccess()) {
                    // Set before the engagement listener is registered and before sign-in starts,
                    // so checkSetupFinished already reports true while sign-in is still in
                    // progress.
                    IsFinishedSetup = true;
                    registerPromotionHandler();
                    requestImplicitSignIn(callback);
                } else {
                    callback.onFinish("fail", resultAPI.toJson().toString());
                }
            }
        });
    }

    /**
     * Attempts sign-in without UI, and success reports the merged player JSON. Some failure codes
     * hand the same callback to another step, so the caller still gets one final result. A player
     * conflict opens the conflict dialog, and a failed implicit login shows the sign-in UI. An
     * existing authorization or session retries with AUTO, and a Google response failure retries
     * with GOOGLE. Any other code reports "fail".
     */
    public void requestImplicitSignIn(SdkBinderCallback callback){
        AuthV4.Helper.INSTANCE.signIn(new AuthV4.Helper.AuthV4HelperListener() {
            @Override
            public void onAuthV4Helper(ResultAPI resultAPI, AuthV4.PlayerInfo playerInfo) {
                // Built before the success check so the same payload serves both the success
                // report and the default failure report.
                JSONObject jsonObject = mergeResultWithPlayerInfo(resultAPI, playerInfo);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    switch (resultAPI.getCode()) {
                        case AuthV4ConflictPlayer:
                            // show promt
                            showConfliict(callback);
                            break;
                        case AuthV4HelperImplifiedLoginFail:
                            requestExplicitSignIn(callback);
                            break;
                        case AuthV4AlreadyAuthorized:
                            requestTargetProviderSignIn(AuthV4.ProviderType.AUTO, callback);
                            break;
                        case AuthV4SessionExist:
                            requestTargetProviderSignIn(AuthV4.ProviderType.AUTO, callback);
                            break;
                        case AuthV4GoogleResponseFailLogin:
                            requestTargetProviderSignIn(AuthV4.ProviderType.GOOGLE, callback);
                            break;
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Shows the sign-in UI. Only two failure codes are retried through
     * requestTargetProviderSignIn: GOOGLE for a Google response failure and AUTO for an existing
     * session. A conflict here is not routed to showConfliict and ends as "fail".
     */
    public void requestExplicitSignIn(SdkBinderCallback callback){
        AuthV4.INSTANCE.showSignIn(new AuthV4.AuthV4SignInListener() {
            @Override
            public void onAuthV4SignIn(ResultAPI resultAPI, AuthV4.PlayerInfo playerInfo) {
                JSONObject jsonObject = mergeResultWithPlayerInfo(resultAPI, playerInfo);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    switch (resultAPI.getCode()) {
                        case AuthV4GoogleResponseFailLogin:
                            requestTargetProviderSignIn(AuthV4.ProviderType.GOOGLE, callback);
                            break;
                        case AuthV4SessionExist:
                            requestTargetProviderSignIn(AuthV4.ProviderType.AUTO, callback);
                            break;
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Final step of the sign-in chain. It reports success or fail directly and never routes to
     * another step, so the fallbacks that call it do not lead back into the chain.
     */
    public void requestTargetProviderSignIn(AuthV4.ProviderType providerType, SdkBinderCallback callback){
        AuthV4.INSTANCE.signIn(providerType, new AuthV4.AuthV4SignInListener() {
            @Override
            public void onAuthV4SignIn(ResultAPI resultAPI, AuthV4.PlayerInfo playerInfo) {
                JSONObject jsonObject = mergeResultWithPlayerInfo(resultAPI, playerInfo);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    switch (resultAPI.getCode()) {
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Signs out through the helper. If the helper passes null player info, info is omitted and
     * only result is reported.
     */
    public void requestSignOut(SdkBinderCallback callback){
        AuthV4.Helper.INSTANCE.signOut(new AuthV4.Helper.AuthV4HelperListener() {
            @Override
            public void onAuthV4Helper(ResultAPI resultAPI, AuthV4.PlayerInfo playerInfo) {
                JSONObject jsonObject = mergeResultWithPlayerInfo(resultAPI, playerInfo);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    switch (resultAPI.getCode()) {
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * The Configuration getters and setters below are plain pass-throughs; this layer adds no
     * validation or caching.
     */
    public Map<String, Object> getConfiguration() {
        return Configuration.INSTANCE.getConfiguration();
    }

    public String getCompany() {
        return Configuration.INSTANCE.getCompany();
    }

    public int getCompanyIndex() {
        return Configuration.INSTANCE.getCompanyIndex();
    }

    public String getAppId() {
        return Configuration.INSTANCE.getAppId();
    }

    /**
     * The zone type lives in a different package from the imported Configuration, so it is written
     * fully qualified here and in setZone.
     */
    public com.prilerex.hivecore.Configuration.ZoneType getZone() {
        return Configuration.INSTANCE.getZone();
    }

    public String getGameLanguage() {
        return Configuration.INSTANCE.getGameLanguage();
    }

    public String getHiveCountry() {
        return Configuration.INSTANCE.getHiveCountry();
    }

    public String getHiveSDKVersion(){
        return Configuration.INSTANCE.getHiveSDKVersion();
    }

    public String getReferenceSDKVersion(){
        return Configuration.INSTANCE.getReferenceSDKVersion();
    }

    public boolean getAgeGateU13() {
        return Configuration.INSTANCE.getAgeGateU13();
    }

    public int getHttpConnectTimeout() {
        return Configuration.INSTANCE.getHttpConnectTimeout();
    }

    public int getHttpReadTimeout() {
        return Configuration.INSTANCE.getHttpReadTimeout();
    }

    public float getAnalyticsSendCycleSeconds() {
        return Configuration.INSTANCE.getAnalyticsSendCycleSeconds();
    }

    public int getAnalyticsQueueLimit() {
        return Configuration.INSTANCE.getAnalyticsQueueLimit();
    }

    public int getAnalyticsSendLimit() {
        return Configuration.INSTANCE.getAnalyticsSendLimit();
    }

    public int getMaxGameLogSize() {
        return Configuration.INSTANCE.getMaxGameLogSize();
    }

    public String getServerId() {
        return Configuration.INSTANCE.getServerId();
    }

    public Boolean getUseLog() {
        return Configuration.INSTANCE.getUseLog();
    }

    public void setCompany(String company) {
        Configuration.INSTANCE.setCompany(company);
    }

    public void setCompanyIndex(int companyIndex) {
        Configuration.INSTANCE.setCompanyIndex(companyIndex);
    }

    public void setZone(com.prilerex.hivecore.Configuration.ZoneType zone) {
        Configuration.INSTANCE.setZone(zone);
    }

    public void setGameLanguage(String gamelanguage) {
        Configuration.INSTANCE.setGameLanguage(gamelanguage);
    }

    public void setServerId(String serverId) {
        Configuration.INSTANCE.setServerId(serverId);
    }

    public void setUseLog(Boolean useLog) {
        Configuration.INSTANCE.setUseLog(useLog);
    }

    /**
     * The parameter is named in seconds, and the value is passed on without conversion; the same
     * holds for setHttpReadTimeout.
     */
    public void setHttpConnectTimeout(int second) {
        Configuration.INSTANCE.setHttpConnectTimeout(second);
    }

    public void setHttpReadTimeout(int second) {
        Configuration.INSTANCE.setHttpReadTimeout(second);
    }

    public void setMaxGameLogSize(int size) {
        Configuration.INSTANCE.setMaxGameLogSize(size);
    }

    public void setPermissions(Map<Configuration.HIVEPermissionType, Object> permissions) {
        Configuration.INSTANCE.setPermissions(permissions);
    }

    public Permission.PermissionViewData getPermissionViewData(com.prilerex.hivecore.Configuration.HIVELanguage language) {
        return Configuration.INSTANCE.getPermissionViewData(language);
    }

    public JSONArray getTrackers() {
        return Configuration.INSTANCE.getTrackers();
    }

    public Map<Configuration.HIVEPermissionType, Object> getPermissions() {
        return Configuration.INSTANCE.getPermissions();
    }

    /**
     * on must not be null, because it is logged through toString before the setting is applied.
     */
    public void setPermissionViewOn(Boolean on) {
        Log.e("HiveSetPermissionViewOn", on.toString());
        Configuration.INSTANCE.setHivePermissionViewOn(on);
    }

    /**
     * Connects to the store, and the payload lists the enum names of the returned market types in
     * order. A null list omits info. When productId is given, success is not reported here; the
     * flow continues to getMarketProductInfo, which in turn continues to purchase. The caller's
     * callback then receives only the later outcome.
     */
    public void connectMarket(SdkBinderCallback callback, @Nullable String productId) {
        IAPV4.INSTANCE.marketConnect(new IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(@NonNull ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Type> arrayList) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                JSONArray types = null;
                if (arrayList != null) {
                    types = new JSONArray();
                    for(IAPV4.IAPV4Type type : arrayList)
                        types.put(type.name());
                }
                jsonObject = mergeResultWithInfo(jsonObject, types);
                if (resultAPI.isSuccess()) {
                    if (productId == null) {
                        callback.onFinish("success", jsonObject.toString());
                    } else {
                        getMarketProductInfo(callback, productId);
                    }
                } else {
                    switch (resultAPI.getCode()) {
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Fetches product info, putting each product's JSON into the info array; a null list omits
     * info. When productId is set, success moves on to purchase instead of reporting, which is how
     * connectMarket and purchase chain together.
     */
    public void getMarketProductInfo(SdkBinderCallback callback, @Nullable String productId) {
        IAPV4.INSTANCE.getProductInfo(new IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(@NonNull ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Product> arrayList, int i) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                if (arrayList != null) {
                    JSONArray products = new JSONArray();
                    for(IAPV4.IAPV4Product temp : arrayList) {
                        products.put(temp.toJSON());
                    }
                    jsonObject = mergeResultWithInfo(jsonObject, products);
                } else {
                    jsonObject = mergeResultWithInfo(jsonObject, (String)null);
                }

                if (resultAPI.isSuccess()) {
                    if (productId == null) {
                        callback.onFinish("success", jsonObject.toString());
                    } else {
                        purchase(productId, callback);
                    }
                } else {
                    switch (resultAPI.getCode()) {
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Reads the current remote push settings. The push object's JSON becomes info, and both
     * outcomes carry the same payload shape.
     */
    public void getRemotePush(SdkBinderCallback callback) {
        Push.INSTANCE.getRemotePush(new Push.RemotePushListener() {
            @Override
            public void onPushToken(@NonNull ResultAPI resultAPI, @Nullable Push.RemotePush remotePush) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                JSONObject push = null;
                if(remotePush != null) {
                    push = remotePush.toJSON();
                }
                jsonObject = mergeResultWithInfo(jsonObject,push);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Builds a LocalPush from the given JSON and registers it. get throws JSONException for any
     * missing key, which is caught and leaves local null. In that case nothing is registered and
     * callback is not called. Numeric fields are parsed from their string form, so "after":"60"
     * and "after":60 both give 60.
     */
    public void registerLocalPush(JSONObject pushObject, SdkBinderCallback callback) {
        Push.LocalPush local = null;
        try {
            int noticeId = Integer.parseInt(pushObject.get("noticeID").toString());
            String title = pushObject.get("title").toString();
            String msg = pushObject.get("msg").toString();
            Long after = Long.parseLong(pushObject.get("after").toString());
            String bigMsg = pushObject.get("bigmsg").toString();
            String ticker = pushObject.get("ticker").toString();
            // empty values fall back to empty strings or the default bucket settings
            String type = !"".equals(pushObject.get("type")) ? pushObject.get("type").toString() : "";
            String icon = !"".equals(pushObject.get("icon")) ? pushObject.get("icon").toString() : "";
            String sound = !"".equals(pushObject.get("sound")) ? pushObject.get("sound").toString() : "";
            String active = !"".equals(pushObject.get("active")) ? pushObject.get("active").toString() : "";
            String broadcastAction = !"".equals(pushObject.get("broadcastAction")) ? pushObject.get("broadcastAction").toString() : "";
            // For the bucket fields, "buckettype":"" gives 0 and "bucketsize":"" gives 1, while
            // "bucketsize":"3" parses to 3. An absent optional key still throws from get, because
            // the empty-string test runs on the value get returns, and that aborts the whole push.
            Integer bucketType = !"".equals(pushObject.get("buckettype")) ? Integer.parseInt(pushObject.get("buckettype").toString()) : 0;
            Integer bucketSize = !"".equals(pushObject.get("bucketsize")) ? Integer.parseInt(pushObject.get("bucketsize").toString()) : 1;
            String bigPicture = !"".equals(pushObject.get("bigpicture")) ? pushObject.get("bigpicture").toString() : "";
            String iconColor = !"".equals(pushObject.get("icon_color")) ? pushObject.get("icon_color").toString() : "";

            local = new Push.LocalPush(noticeId, title, msg, after, bigMsg, ticker, type, icon, sound, active, broadcastAction, bucketType, bucketSize, bigPicture, iconColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registration happens only when every field was read. The listener then reports the
        // registered push's JSON as info.
        if(local != null) {
            Push.INSTANCE.registerLocalPush(local, new Push.LocalPushListener() {
                @Override
                public void onRegisterLocalPush(@NonNull ResultAPI resultAPI, @Nullable Push.LocalPush localPush) {
                    JSONObject jsonObject = convertResultApiToJson(resultAPI);

                    JSONObject push = null;
                    if (localPush != null)
                        push = localPush.toJSON();

                    jsonObject = mergeResultWithInfo(jsonObject, push);
                    if (resultAPI.isSuccess()) {
                        callback.onFinish("success", jsonObject.toString());
                    } else {
                        callback.onFinish("fail", jsonObject.toString());
                    }
                }
            });
        }
    }

    /**
     * Applies new remote push settings and reports the settings handed back by the listener, in
     * the same shape as getRemotePush.
     */
    public void setRemotePush(Push.RemotePush registerPush, SdkBinderCallback callback) {
        Push.INSTANCE.setRemotePush(registerPush, new Push.RemotePushListener() {
            @Override
            public void onPushToken(@NonNull ResultAPI resultAPI, @Nullable Push.RemotePush remotePush) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);

                JSONObject push = null;
                if (remotePush != null) {
                    push = remotePush.toJSON();
                }
                jsonObject = mergeResultWithInfo(jsonObject, push);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Finishes one transaction by market pid; info is the pid string handed back by the listener.
     */
    public void transactionFinish(String marketPid, SdkBinderCallback callback) {
        IAPV4.INSTANCE.transactionFinish(marketPid, new IAPV4.IAPV4TransactionFinishListener() {
            @Override
            public void onIAPV4TransactionFinish(@NonNull ResultAPI resultAPI, @NonNull String s) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                jsonObject = mergeResultWithInfo(jsonObject, s);

                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reports "success" with an empty string once the listener fires, whatever the individual
     * results are, so callers get no per-pid outcome.
     */
    public void transactionMultiFinish(ArrayList<String> marketPids, SdkBinderCallback callback) {
        IAPV4.INSTANCE.transactionMultiFinish(marketPids, new IAPV4.IAPV4TransactionMultiFinishListener() {
            @Override
            public void onIAPV4TransactionMultiFinish(@NonNull ArrayList<ResultAPI> arrayResultAPI, @NonNull ArrayList<String> finishedPids) {
                if (arrayResultAPI.size() == finishedPids.size()) {
                    for (int i = 0; i < arrayResultAPI.size(); i++) {
                    }
                }
                callback.onFinish("success", "");
            }

        });
    }

    /**
     * The local push removals are fire-and-forget, with no callback.
     */
    public void unregisterAllLocalPushes() {
        Push.INSTANCE.unregisterAllLocalPushes();
    }

    public void unregisterLocalPush(int noticeId) {
        Push.INSTANCE.unregisterLocalPush(noticeId);
    }

    public void unregisterLocalPushes(ArrayList<Integer> noticeIds) {
        Push.INSTANCE.unregisterLocalPushes(noticeIds);
    }

    /**
     * The rewarded and interstitial calls look up the cached unit for the id, so a show reaches
     * the unit an earlier load created. Reporting is left to the unit, using the callback passed
     * in.
     */
    public void loadRewardedAd(String admobAdUnitId, SdkBinderCallback callback) {
        HiveRewardAdUnit adUnit = getRewardAdUnit(admobAdUnitId);
        adUnit.loadRewardedAd(callback);
    }

    public void showRewardedAd(String admobAdUnitId, SdkBinderCallback callback) {
        HiveRewardAdUnit adUnit = getRewardAdUnit(admobAdUnitId);
        adUnit.showRewardAd(callback);
    }

    public void loadInterstitialAd(String admobAdUnitId, SdkBinderCallback callback) {
        HiveInterstitialAdUnit adUnit = getInterstitialAdUnit(admobAdUnitId);
        adUnit.loadInterstitialAd(callback);
    }

    public void showInterstitialAd(String admobAdUnitId, SdkBinderCallback callback) {
        HiveInterstitialAdUnit adUnit = getInterstitialAdUnit(admobAdUnitId);
        adUnit.showInterstitialAd(callback);
    }

    /**
     * Reports success as soon as the AdKit initialize call returns, without waiting for any
     * completion signal; the main activity and true are passed as its arguments.
     */
    public void initalizeAdKit(SdkBinderCallback callback) {
        AdKit.InitializeWithShowGDPRConsent(PerpleSDK.getInstance().getMainActivity(), true);
        callback.onFinish("success","");
    }

    public void updatePromotionData(){
        Promotion.INSTANCE.updatePromotionData();
    }

    /**
     * On success each badge's JSON goes into the info array, so an empty list gives info []. On
     * failure info is omitted and "fail" is reported.
     */
    public void getBadgeInfo(SdkBinderCallback callback) {
        Promotion.INSTANCE.getBadgeInfo(new Promotion.PromotionBadgeInfoListener() {
            @Override
            public void onReceiveInfo(@NonNull ResultAPI resultAPI, @Nullable ArrayList<Promotion.PromotionBadge> arrayList) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                if (resultAPI.isSuccess()) {
                    JSONArray array = new JSONArray();
                    for(Promotion.PromotionBadge badge : arrayList) {
                        array.put(badge.toJSON());
                    }
                    jsonObject = mergeResultWithInfo(jsonObject, array);
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    jsonObject = mergeResultWithInfo(jsonObject, (String)null);
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    public void setEngagementReady(boolean isReady){
        Promotion.INSTANCE.setEngagementReady(isReady);
    }

    /**
     * The promotion view methods share one payload shape: result plus the view result type's name
     * as info, omitted when the type is null.
     */
    public void showExitPopup(SdkBinderCallback callback){
        Promotion.INSTANCE.showExit(new Promotion.PromotionViewListener() {
            @Override
            public void onPromotionView(@NonNull ResultAPI resultAPI, @NonNull Promotion.PromotionViewResultType promotionViewResultType) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                String temp = null;
                if(promotionViewResultType != null) {
                    temp = promotionViewResultType.toString();
                }

                jsonObject = mergeResultWithInfo(jsonObject, temp);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }

            }
        });
    }

    public void showInAppReviewPopup(){
        Promotion.INSTANCE.showNativeReview();
    }

    /**
     * Opens the news view at the given target menu; the string is passed through unchecked.
     */
    public void showPromotionTargetMenu(String targetMenu, SdkBinderCallback callback){
        Promotion.INSTANCE.showNews(targetMenu, new Promotion.PromotionViewListener() {
            @Override
            public void onPromotionView(@NonNull ResultAPI resultAPI, @NonNull Promotion.PromotionViewResultType promotionViewResultType) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                String temp = null;
                if (promotionViewResultType != null) {
                    temp = promotionViewResultType.toString();
                }
                jsonObject = mergeResultWithInfo(jsonObject,temp);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Restores past purchases into info as two parallel arrays, sku and byPassInfo, where index i
     * of both comes from the same receipt. For example, two receipts give
     * {"sku":[p1,p2],"byPassInfo":[b1,b2]}. A null list leaves info as {}.
     */
    public void restore(SdkBinderCallback callback){
        IAPV4.INSTANCE.restore(new IAPV4.IAPV4RestoreListener() {
            @Override
            public void onIAPV4Restore(@NonNull ResultAPI resultAPI, @Nullable ArrayList<IAPV4.IAPV4Receipt> arrayList) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                JSONObject receipt = new JSONObject();
                if (arrayList != null) {
                    JSONArray skus = new JSONArray();
                    JSONArray pass = new JSONArray();
                    for(IAPV4.IAPV4Receipt temp : arrayList) {
                        skus.put(temp.getProduct().getMarketPid());
                        pass.put(temp.getBypassInfo());
                    }
                    try {
                        receipt.put("sku", skus);
                        receipt.put("byPassInfo", pass);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonObject = mergeResultWithInfo(jsonObject, receipt);
                if (resultAPI.isSuccess()) {
                    // A successful result is still split by code: Success reports "success", while
                    // IAPV4NothingToRestore is reported as "fail" even though the call succeeded.
                    switch(resultAPI.getCode()) {
                        case Success:
                            callback.onFinish("success", jsonObject.toString());
                            break;
                        case IAPV4NothingToRestore:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }

                } else {
                    switch (resultAPI.getCode()) {
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Buys a product with an empty string as the second argument; info holds the receipt's bypass
     * info and market pid, or {} when there is no receipt. IAPV4NeedMarketConnect goes to
     * connectMarket with the same product id, which leads back here once product info is fetched.
     * IAPV4NeedRestore switches to restore, so the caller then receives the restore outcome
     * instead of a purchase result.
     */
    public void purchase(String productId, SdkBinderCallback callback) {
        IAPV4.INSTANCE.purchase(productId,  "", new IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI resultAPI, IAPV4.IAPV4Receipt iapv4Receipt) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                JSONObject receipt = new JSONObject();
                if (iapv4Receipt != null) {
                    try {
                        receipt.put("byPassInfo", iapv4Receipt.getBypassInfo());
                        receipt.put("sku", iapv4Receipt.getProduct().getMarketPid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonObject = mergeResultWithInfo(jsonObject, receipt);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    switch (resultAPI.getCode()) {
                        case IAPV4ProductNotExist:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                        case IAPV4NeedMarketConnect:
                            connectMarket(callback, productId);
                            break;
                        case IAPV4NeedRestore:
                            restore(callback);
                            break;
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * The news, banner and notice methods differ only in the view type passed to showPromotion;
     * useNewWindow is passed through as given.
     */
    public void showPromotionNews(Boolean useNewWindow, SdkBinderCallback callback){
        Promotion.PromotionViewType type = Promotion.PromotionViewType.NEWS;
        Promotion.INSTANCE.showPromotion(type, useNewWindow, new Promotion.PromotionViewListener() {
            @Override
            public void onPromotionView(@NonNull ResultAPI resultAPI, @NonNull Promotion.PromotionViewResultType promotionViewResultType) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                String temp = null;
                if (promotionViewResultType != null) {
                    temp = promotionViewResultType.toString();
                }
                jsonObject = mergeResultWithInfo(jsonObject,temp);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    public void showPromotionFullBanner(Boolean useNewWindow, SdkBinderCallback callback){
        Promotion.PromotionViewType type = Promotion.PromotionViewType.BANNER;
        Promotion.INSTANCE.showPromotion(type, useNewWindow, new Promotion.PromotionViewListener() {
            @Override
            public void onPromotionView(@NonNull ResultAPI resultAPI, @NonNull Promotion.PromotionViewResultType promotionViewResultType) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                String temp = null;
                if (promotionViewResultType != null) {
                    temp = promotionViewResultType.toString();
                }

                jsonObject = mergeResultWithInfo(jsonObject,temp);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    public void showPromotionNotice(Boolean useNewWindow, SdkBinderCallback callback){
        Promotion.PromotionViewType type = Promotion.PromotionViewType.NOTICE;
        Promotion.INSTANCE.showPromotion(type, useNewWindow, new Promotion.PromotionViewListener() {
            @Override
            public void onPromotionView(@NonNull ResultAPI resultAPI, @NonNull Promotion.PromotionViewResultType promotionViewResultType) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                String temp = null;
                if (promotionViewResultType != null) {
                    temp = promotionViewResultType.toString();
                }
                jsonObject = mergeResultWithInfo(jsonObject,temp);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Treats a player with no provider entries as a guest. It reads the current player info
     * synchronously, so getPlayerInfo is expected to return a player, as it does after sign-in.
     */
    public boolean checkGuestAccount(){
        AuthV4.PlayerInfo playerInfo = AuthV4.INSTANCE.getPlayerInfo();
        return playerInfo.getProviderInfoData().isEmpty();
    }

    /**
     * Returns a JSON array string holding one provider info JSON per connected provider, in the
     * map's iteration order.
     */
    public String getConnectedProviderList(){
        JSONArray providerList = new JSONArray();
        Map<AuthV4.ProviderType, AuthV4.ProviderInfo> playerInfo = AuthV4.INSTANCE.getPlayerInfo().getProviderInfoData();
        for(Map.Entry<AuthV4.ProviderType, AuthV4.ProviderInfo> v : playerInfo.entrySet()) {
            providerList.put(v.getValue().toJSON());
        }
        return providerList.toString();
    }

    /**
     * The values come from getValue, whereas checkProviderConnected, connect and disconnect parse
     * their argument with valueOf, which needs the enum constant name.
     */
    public String getSupportedProviders(){
        List<AuthV4.ProviderType> list = AuthV4.INSTANCE.getIdpList();
        JSONArray jsonArray = new JSONArray();
        for(AuthV4.ProviderType type : list) {
            jsonArray.put(type.getValue());
        }
        return jsonArray.toString();
    }

    /**
     * valueOf throws IllegalArgumentException for any name that is not an exact ProviderType
     * constant, so "GOOGLE" is accepted but "google" is not.
     */
    public boolean checkProviderConnected(String provider){
        AuthV4.ProviderType type = AuthV4.ProviderType.valueOf(provider);
        return AuthV4.INSTANCE.getPlayerInfo().getProviderInfoData().containsKey(type);
    }

    /**
     * Links another provider to the current player. A conflict with an existing player hands the
     * callback to showConfliict, and other failures report "fail".
     */
    public void connect(String bindingProvider, SdkBinderCallback callback){
        AuthV4.ProviderType type = AuthV4.ProviderType.valueOf(bindingProvider);
        AuthV4.Helper.INSTANCE.connect(type, new AuthV4.Helper.AuthV4HelperListener() {
            @Override
            public void onAuthV4Helper(@NonNull ResultAPI resultAPI, @Nullable AuthV4.PlayerInfo playerInfo) {
                JSONObject jsonObject = mergeResultWithPlayerInfo(resultAPI, playerInfo);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    switch(resultAPI.getCode()) {
                        case AuthV4ConflictPlayer:
                            // show promt
                            showConfliict(callback);
                            break;
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Unlinks the provider; as in connect, the name must be an exact ProviderType constant.
     */
    public void disconnect(String bindingProvider, SdkBinderCallback callback){
        AuthV4.ProviderType type = AuthV4.ProviderType.valueOf(bindingProvider);
        AuthV4.Helper.INSTANCE.disconnect(type, new AuthV4.Helper.AuthV4HelperListener() {
            @Override
            public void onAuthV4Helper(@NonNull ResultAPI resultAPI, @Nullable AuthV4.PlayerInfo playerInfo) {
                JSONObject jsonObject = mergeResultWithPlayerInfo(resultAPI, playerInfo);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    public boolean checkSetupFinished(){ return IsFinishedSetup; }

    /**
     * Maintenance results always carry an info array, which is empty when the list is null,
     * whereas checkBlacklist omits info in that case.
     */
    public void checkMaintenance(boolean immediately, SdkBinderCallback callback){
        AuthV4.INSTANCE.checkMaintenance(immediately, new AuthV4.AuthV4MaintenanceListener() {
            @Override
            public void onAuthV4Maintenance(@NonNull ResultAPI resultAPI, @Nullable ArrayList<AuthV4.AuthV4MaintenanceInfo> arrayList) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                JSONArray array = new JSONArray();
                if (arrayList != null)
                    for(AuthV4.AuthV4MaintenanceInfo info : arrayList)
                        array.put(info.toJSON());
                jsonObject = mergeResultWithInfo(jsonObject, array);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reuses the maintenance listener type for blacklist results. A null list leaves array null,
     * so info is omitted.
     */
    public void checkBlacklist(boolean immediately, SdkBinderCallback callback){
        AuthV4.INSTANCE.checkBlacklist(immediately, new AuthV4.AuthV4MaintenanceListener() {
            @Override
            public void onAuthV4Maintenance(@NonNull ResultAPI resultAPI, @Nullable ArrayList<AuthV4.AuthV4MaintenanceInfo> arrayList) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                JSONArray array = null;
                if(arrayList != null) {
                    array = new JSONArray();
                    for(AuthV4.AuthV4MaintenanceInfo info : arrayList)
                        array.put(info.toJSON());
                }
                jsonObject = mergeResultWithInfo(jsonObject, array);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    /**
     * The terms and inquiry views report only the code/message result, with no info key.
     */
    public void showTerms(SdkBinderCallback callback){
        AuthV4.INSTANCE.showTerms(new AuthV4.AuthV4ShowTermsListener() {
            @Override
            public void onAuthV4ShowTerms(ResultAPI resultAPI) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Ends conflict handling for both sign-in and connect. Besides plain success, the failure
     * codes AuthV4PlayerChange and AuthV4PlayerResolved are also reported as "success". Every
     * other code reports "fail".
     */
    public void showConfliict(SdkBinderCallback callback){
        AuthV4.Helper.INSTANCE.showConflict(new AuthV4.Helper.AuthV4HelperListener() {
            @Override
            public void onAuthV4Helper(@NonNull ResultAPI resultAPI, @Nullable AuthV4.PlayerInfo playerInfo) {
                JSONObject jsonObject = mergeResultWithPlayerInfo(resultAPI, playerInfo);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    switch (resultAPI.getCode()) {
                        case AuthV4PlayerChange:
                            callback.onFinish("success", jsonObject.toString());
                            break;
                        case AuthV4PlayerResolved:
                            callback.onFinish("success", jsonObject.toString());
                            break;
                        default:
                            callback.onFinish("fail", jsonObject.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same payload shape as showTerms: the result object alone.
     */
    public void showInquiry(SdkBinderCallback callback){
        AuthV4.INSTANCE.showInquiry(new AuthV4.AuthV4ShowInquiryListener() {
            @Override
            public void onAuthV4ShowInquiry(ResultAPI resultAPI) {
                JSONObject jsonObject = convertResultApiToJson(resultAPI);
                if (resultAPI.isSuccess()) {
                    callback.onFinish("success", jsonObject.toString());
                } else {
                    callback.onFinish("fail", jsonObject.toString());
                }
            }
        });
    }
}
