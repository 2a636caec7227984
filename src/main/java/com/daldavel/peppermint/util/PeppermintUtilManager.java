/*
 * Links the Google Play Games player id to peppermint login and session storage. The public entry
 * points first read static state: the auto-login flag and the stored session properties. They then
 * check Google Play Services through the Google social provider adapter and start a thread that
 * asks the adapter for the player id and posts it with the shared Peppermint client.
 * prepareAutoLoginForPGS reports a "pgs/check_login" JSON to its callback and saves uid, session
 * token and peppermint on success, while pgsPlayerIdUpdate stores a changed player id. Both stop
 * early until setEnablePGSAutoLogin(true) has been called, because the flag starts false.
 */
package com.daldavel.peppermint.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldavel.module.modulemanager.ModuleUtilManager;
import com.daldavel.peppermint.Peppermint;
import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.PeppermintConstant;
import com.prilerex.hivecore.Configuration;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.SocialV4;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.auth.AuthImpl;
import com.galvivo.base.Property;
import com.galvivo.promotion.PromotionImpl;
import com.galvivo.social.SocialKeys;
import com.galvivo.social.provider.SocialV4ProviderAdapter;

import org.json.JSONObject;

/**
 * Singleton holder of PGS login helpers; all state is static, so every caller shares one flag and
 * one request client.
 */
public class PeppermintUtilManager {
    private static final String LOG_TAG = "PeppermintUtilManager";
    /**
     * Shared client that sends the named server requests for both the login flow and the player id
     * update flow.
     */
    private static Peppermint peppermint = new Peppermint();

    /**
     * Starts false, so pgsPlayerIdUpdate returns at once and prepareAutoLoginForPGS reports error
     * 2000 until setEnablePGSAutoLogin(true) runs; it is not persisted by this class.
     */
    private static boolean enablePGSAutoLogin = false;

    /**
     * Created eagerly when the class loads; getInstance returns this same object and the private
     * constructor blocks other instances.
     */
    public static PeppermintUtilManager peppermintUtilManager = new PeppermintUtilManager();

    private PeppermintUtilManager() { }

    public static PeppermintUtilManager getInstance() {
        return peppermintUtilManager;
    }

    /**
     * Asks the Google provider for the player id and, on success, forwards it as an
     * "aca_login_play_games_service" request. responseCallback then gets the server reply, or null
     * when the id request fails, returns empty data, or the JSON cannot be built.
     */
    private void requestUidSessionFromPlayerId(final PeppermintCallback responseCallback){
        LoggerImpl.INSTANCE.i(LOG_TAG , "requestUidSessionFromPlayerId");

        SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE).requestPlayerId(new SocialV4ProviderAdapter.SocialV4RequestListener() {
            @Override
            public void onComplete(@NonNull ResultAPI result, @NonNull String responseJsonData) {
                // Both a Success code and non-empty data are required; a Success with an empty
                // body still counts as failure and yields a null callback.
                boolean success = result.getCode() == ResultAPI.Code.Success && !TextUtils.isEmpty(responseJsonData);

                if(success) {
                    LoggerImpl.INSTANCE.i(LOG_TAG, "requestUidSessionFromPlayerId, task success");

                    try {
                        JSONObject jsonObject = new JSONObject(responseJsonData);
                        // The provider's response fields are kept as they are, and the app id and
                        // device id are added so the server can identify the caller.
                        jsonObject.put("appid", Configuration.INSTANCE.getAppId());
                        jsonObject.put("did", AuthImpl.INSTANCE.getDID());

                        peppermint.asyncRequest("aca_login_play_games_service", jsonObject, responseCallback);
                    } catch (Exception e) {
                        LoggerImpl.INSTANCE.i(LOG_TAG, "requestUidSessionFromPlayerId, task process exception");
                        responseCallback.run(null);
                    }
                } else {
                    LoggerImpl.INSTANCE.i(LOG_TAG, "requestUidSessionFromPlayerId, task fail");
                    responseCallback.run(null);
                }
            }
        });
    }

    /**
     * Sends the player id to "aca_login_play_games_service_set" only when it differs from the
     * stored one. responseCallback runs only on that path; an empty response, a parse error, an
     * empty id or an unchanged id never calls it.
     */
    private void requestUpdatePlayerId(final PeppermintCallback responseCallback) {
        LoggerImpl.INSTANCE.i(LOG_TAG ,"requestUpdatePlayerId");

        SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE).requestPlayerId(new SocialV4ProviderAdapter.SocialV4RequestListener() {
            @Override
            public void onComplete(@NonNull ResultAPI result, @NonNull String responseJsonData) {
                // Unlike the login flow, the result code is not checked here; any non-empty body
                // is parsed.
                if(!TextUtils.isEmpty(responseJsonData)) {
                    try {
                        String savedPlayerId = ModuleUtilManager.getInstance().getProperty(PeppermintConstant.PEPPERMINT_DATA_PGS_PLAYERID);

                        JSONObject jsonObject = new JSONObject(responseJsonData);

                        // getString throws if "google_player_id" is missing, which lands in the
                        // outer catch and is only logged.
                        String currentPlayerId = jsonObject.getString("google_player_id");

                        // An empty current id clears the stored id to "", so a later non-empty id
                        // will compare as changed and be sent.
                        if(TextUtils.isEmpty(currentPlayerId)) {
                            LoggerImpl.INSTANCE.i(LOG_TAG, "requestUpdatePlayerId current PGS PlayerId is empty");
                            ModuleUtilManager.getInstance().setProperty(PeppermintConstant.PEPPERMINT_DATA_PGS_PLAYERID, "");
                        } else if (savedPlayerId == null || currentPlayerId != null && !currentPlayerId.equals(savedPlayerId)) {
                            LoggerImpl.INSTANCE.i(LOG_TAG, "requestUpdatePlayerId asyncRequest call.");

                            // A failure to add these fields is logged but the request still goes
                            // out with whatever was added.
                            try {
                                jsonObject.put("appid", Configuration.INSTANCE.getAppId());
                                jsonObject.put("peppermint", ModuleUtilManager.getInstance().getProperty("peppermint"));
                            } catch (Exception e) {
                                LoggerImpl.INSTANCE.i(LOG_TAG, "requestUpdatePlayerId json exception : " + e.toString());
                            }

                            peppermint.asyncRequest("aca_login_play_games_service_set", jsonObject, responseCallback);
                        } else {
                            LoggerImpl.INSTANCE.i(LOG_TAG, "requestUpdatePlayerId savedPlayerId is not null and savedPlayerId equals currentPlayerId.");
                        }
                    } catch (Exception e) {
                        LoggerImpl.INSTANCE.i(LOG_TAG, "requestUpdatePlayerId json parse exception : " + e.toString());
                    }
                } else {
                    LoggerImpl.INSTANCE.i(LOG_TAG, "requestUpdatePlayerId json is null.");
                }
            }
        });
    }

    /**
     * Builds a {type, error_code, error_msg} JSON and passes it to responseCallback; with a null
     * callback it builds nothing and returns.
     */
    public void failResponseForPGS(String type, int errorCode, String errorMessage, PeppermintCallback responseCallback){
        LoggerImpl.INSTANCE.i(LOG_TAG , "failResponseForePGS");

        if (responseCallback == null) {
            return;
        }

        JSONObject jsonRet = new JSONObject();
        try {
            jsonRet.put("type", type);
            jsonRet.put("error_code", errorCode);
            jsonRet.put("error_msg", errorMessage);
        } catch (Exception e) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "failResponseForePGS exception : " + e.toString());
        }

        responseCallback.run(jsonRet);
    }

    /**
     * GetEnablePGSAutoLogin
     * @return enablePGSAutoLogin
     */
    public boolean getEnablePGSAutoLogin(){
        LoggerImpl.INSTANCE.i(LOG_TAG, "getEnablePGSAutoLogin (" + enablePGSAutoLogin + ")");
        return enablePGSAutoLogin;
    }

    /**
     * GetPeppermintSessionType
     * @return "peppermint_guest", "peppermint" or null
     */
    public String getPeppermintSessionType(){

        LoggerImpl.INSTANCE.i(LOG_TAG ,"getPeppermintSessionType");
        String type = null;

        try
        {
            String session = Property.Companion.getINSTANCE().getValue("peppermint");
            String peppermintGuest = Property.Companion.getINSTANCE().getValue("peppermint_guest");

            if (!TextUtils.isEmpty(peppermintGuest)) {
                LoggerImpl.INSTANCE.i(LOG_TAG ,"getPeppermintSessionType type peppermint_guest");
                type = "peppermint_guest";
                return type;
            }

            if (!TextUtils.isEmpty(session)) {
                LoggerImpl.INSTANCE.i(LOG_TAG ,"getPeppermintSessionType type peppermint");
                type = "peppermint";
                return type;
            }

        } catch (Exception e) {
            LoggerImpl.INSTANCE.i(LOG_TAG , "getPeppermintSessionType exception : " + e.toString());
        }

        LoggerImpl.INSTANCE.i(LOG_TAG ,"getPeppermintSessionType type is " + type);
        return type;
    }

    /**
     * IsPGSAvailable
     * @return true if Google Play Services is available
     */
    public boolean isPGSAvailable(){
        LoggerImpl.INSTANCE.i(LOG_TAG ,"isPGSAvailable");
        try {
            if (SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE).isGooglePlayServicesAvailable()) {
                LoggerImpl.INSTANCE.i(LOG_TAG, "isPGSAvailable isGooglePlayServicesAvailable true");
                return true;
            }
        } catch (Exception e) {
            LoggerImpl.INSTANCE.i(LOG_TAG ,"isPGSAvailable isGooglePlayServicesAvailable exception : " + e.toString());
        }

        LoggerImpl.INSTANCE.i(LOG_TAG ,"isPGSAvailable isGooglePlayServicesAvailable false");
        return false;
    }

    /**
     * PGS PlayerId Update.
     */
    public void pgsPlayerIdUpdate(){
        LoggerImpl.INSTANCE.i(LOG_TAG ,"pgsPlayerIdUpdate");

        if(!enablePGSAutoLogin){
            LoggerImpl.INSTANCE.i(LOG_TAG ,"pgsPlayerIdUpdate enablePGSAutoLogin false");
            return;
        }

        if(!SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE).isGooglePlayServicesAvailable() || !SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE).isGamesV2()){
            LoggerImpl.INSTANCE.i(LOG_TAG ,"pgsPlayerIdUpdate isGooglePlayServicesAvailable or isGamesV2 false");
            return;
        }

        final Thread requestUpdatePgsPlayerID = new Thread(new Runnable(){
            @Override
            public void run() {
                requestUpdatePlayerId(new PeppermintCallback() {
                    @Override
                    public void run(JSONObject responseJson) {
                        try {
                            if (responseJson != null) {
                                LoggerImpl.INSTANCE.i(LOG_TAG, "pgsPlayerIdUpdate, callback json : " + responseJson.toString());

                                // getInt throws if "error_code" is absent; that exception and a
                                // missing "google_player_id" are caught below and leave the stored
                                // id unchanged.
                                int error_code = responseJson.getInt("error_code");
                                if (error_code == 0) {
                                    String currentPlayerId = responseJson.getString("google_player_id");
                                    ModuleUtilManager.getInstance().setProperty(PeppermintConstant.PEPPERMINT_DATA_PGS_PLAYERID, currentPlayerId != null ? currentPlayerId : "");
                                }
                            }
                        } catch (Exception e) {
                            LoggerImpl.INSTANCE.i(LOG_TAG, "pgsPlayerIdUpdate exception : " + e.toString());
                        }
                    }
                });
            }
        });
        requestUpdatePgsPlayerID.start();
    }

    /**
     * PGS auto login check. Reports the result to responseCallback as "pgs/check_login".
     * @param responseCallback result callback
     */
    public void prepareAutoLoginForPGS(final PeppermintCallback responseCallback){
        LoggerImpl.INSTANCE.i(LOG_TAG ,"prepareAutoLoginForPGS on");

        if(!enablePGSAutoLogin){
            LoggerImpl.INSTANCE.i(LOG_TAG ,"prepareAutoLoginForPGS enablePGSAutoLogin false");

            JSONObject jsonRet = new JSONObject();
            try {
                jsonRet.put("type", "pgs/check_login");
                jsonRet.put("error_code", 2000);
                jsonRet.put("error_msg", "Not enable pgs auto login.");
                jsonRet.put("loginType", "hive");
            } catch (Exception e) {
                LoggerImpl.INSTANCE.i(LOG_TAG, "prepareAutoLoginForPGS enablePGSAutoLogin exception : " + e.toString());
            }

            responseCallback.run(jsonRet);
            return;
        }

        // An existing session of either type short-circuits PGS login; loginType becomes
        // "auto_hive" for "peppermint" and "auto_guest" for "peppermint_guest".
        String peppermintSessionType = getInstance().getPeppermintSessionType();
        if(peppermintSessionType != null){
            LoggerImpl.INSTANCE.i(LOG_TAG ,"prepareAutoLoginForPGS existPeppermintKey exist.");

            JSONObject jsonRet = new JSONObject();
            try {
                jsonRet.put("type", "pgs/check_login");
                jsonRet.put("error_code", 2402);
                jsonRet.put("error_msg", "Session is already exist.(" + peppermintSessionType + ")");
                jsonRet.put("loginType", peppermintSessionType.equals("peppermint") ? "auto_hive" : "auto_guest");
            } catch (Exception e) {
                LoggerImpl.INSTANCE.i(LOG_TAG, "prepareAutoLoginForPGS existPeppermintKey exception : " + e.toString());
            }

            responseCallback.run(jsonRet);
            return;
        }

        if(!SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE).isGooglePlayServicesAvailable() || !SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE).isGamesV2()){
            LoggerImpl.INSTANCE.i(LOG_TAG ,"prepareAutoLoginForPGS isGooglePlayServicesAvailable false or isGamesV2 false.");

            JSONObject jsonRet = new JSONObject();
            try {
                jsonRet.put("type", "pgs/check_login");
                jsonRet.put("error_code", 2401);
                jsonRet.put("error_msg", "Google service is not available.");
                jsonRet.put("loginType", "hive");
            } catch (Exception e) {
                LoggerImpl.INSTANCE.i(LOG_TAG, "prepareAutoLoginForPGS isGooglePlayServicesAvailable exception : " + e.toString());
            }

            responseCallback.run(jsonRet);
            return;
        }

        final Thread requestUidSession = new Thread(new Runnable(){
            @Override
            public void run() {
                requestUidSessionFromPlayerId(new PeppermintCallback() {
                    @Override
                    public void run(JSONObject responseJson) {
                        // When the login request failed, responseJson is null; the put below then
                        // throws NullPointerException, which the catch turns into a 2403 "Parsing
                        // error." reply with loginType "hive_pgs".
                        if (responseJson != null) {
                            LoggerImpl.INSTANCE.i(LOG_TAG, "prepareAutoLoginForPGS  callback error_code : " + responseJson.optInt("error_code"));
                        }

                        JSONObject sessionJson = new JSONObject();
                        try {
                            // The server reply itself is tagged and returned to the caller, so its
                            // own fields such as error_code and uid reach responseCallback
                            // unchanged.
                            responseJson.put("type", "pgs/check_login");

                            // On error_code 0 the uid, session key and peppermint are saved;
                            // getString throws if any of them is missing, skipping the saves that
                            // follow and producing the 2403 reply. A non-zero code returns the
                            // reply with loginType "hive_pgs".
                            if (responseJson.getInt("error_code") == 0) {
                                sessionJson.put("uid", responseJson.getString("uid"));
                                sessionJson.put("did", responseJson.getString("did"));
                                sessionJson.put("sessionkey", responseJson.getString("sessionkey"));
                                sessionJson.put("peppermint", responseJson.getString("peppermint"));

                                // Saving uid, session token and peppermint here makes a later
                                // session lookup find an existing session.
                                ModuleUtilManager.getInstance().setProperty(SocialKeys.INSTANCE.getUID(), responseJson.getString("uid"));
                                ModuleUtilManager.getInstance().setProperty(SocialKeys.INSTANCE.getUID_SESSION_TOKEN(), responseJson.getString("sessionkey"));
                                ModuleUtilManager.getInstance().setProperty(SocialKeys.INSTANCE.getPEPPERMINT(), responseJson.getString("peppermint"));

                                responseJson.put("loginType", "auto_hive");
                            } else {
                                responseJson.put("loginType", "hive_pgs");
                            }

                            // The callback is null-checked only on this asynchronous path.
                            if (responseCallback != null) {
                                responseCallback.run(responseJson);
                            }
                        } catch (Exception e) {
                            LoggerImpl.INSTANCE.i(LOG_TAG, "prepareAutoLoginForPGS  exception : " + e.toString());

                            JSONObject errorJson = new JSONObject();
                            try {
                                errorJson.put("type", "pgs/check_login");
                                errorJson.put("error_code", 2403);
                                errorJson.put("error_msg", "Parsing error.");
                                errorJson.put("loginType", "hive_pgs");
                            } catch (Exception ignored) {}

                            if (responseCallback != null) {
                                responseCallback.run(errorJson);
                            }
                        }
                    }
                });
            }
        });
        requestUidSession.start();
    }

    /**
     * 사용자 설정 데이터 설정 (enablePGSAutoLogin)
     * @param enablePGSAutoLogin 세팅 하려는 값.
     */
    public void setEnablePGSAutoLogin(boolean enablePGSAutoLogin){
        LoggerImpl.INSTANCE.i(LOG_TAG ,"setEnablePGSAutoLogin (" + enablePGSAutoLogin + ")");
        PeppermintUtilManager.enablePGSAutoLogin = enablePGSAutoLogin;
    }

    /**
     * Engagement sdk Listener 세팅.
     */
    public void setEngagementForHiveScheme(){
        LoggerImpl.INSTANCE.i(LOG_TAG ,"setEngagementForHiveScheme");

        PromotionImpl.INSTANCE.setEngagementListener(new Promotion.EngagementListener() {
            @Override
            public void onEngagement(@NonNull ResultAPI resultAPI, @NonNull Promotion.EngagementEventType eventType, @NonNull Promotion.EngagementEventState eventState, @Nullable JSONObject jsonResponse) {
            }
        });

        PromotionImpl.INSTANCE.setEngagementReady(true);
    }

    /**
     * 인자로 넘어온 변수들을 로그 표시.(ResultAPI, eventName by ResponseJson)
     * @param result
     * @param eventName
     * @param responseJsonData
     */
    public void showLogWithJsonData(ResultAPI result, String eventName, JSONObject responseJsonData){
        LoggerImpl.INSTANCE.i(LOG_TAG, "showLogWithJsonData");
        if(result != null && !TextUtils.isEmpty(eventName)) {
            if(result.getCode() == ResultAPI.Code.Success) {
                LoggerImpl.INSTANCE.i(LOG_TAG, "PeppermintPlugin " + eventName + " success");
            } else {
                LoggerImpl.INSTANCE.i(LOG_TAG, "PeppermintPlugin " + eventName + " fail");
            }

            try {
                if(responseJsonData != null && !TextUtils.isEmpty(responseJsonData.toString())){
                    LoggerImpl.INSTANCE.i(LOG_TAG, eventName + " responseJsonData : " + responseJsonData.toString());
                }
            } catch (Exception e) {}
        }
    }
}
