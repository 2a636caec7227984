/*
 * Routes the social API of C2SModuleSns either to the libPeppermint bridge, which replies with
 * JSON through a PeppermintCallback, or to the AuthImpl and SocialHiveImpl singletons, which reply
 * through typed listeners. Most *Internal methods check their C2SModuleArgument, start the call
 * and return a C2SModuleError at once. The real outcome reaches the caller's handler later,
 * through C2SModuleCompletionHandlerList.Run. JSON replies are dispatched on their "type" field in
 * the Fn*Callback methods, which rebuild the argument shapes callers expect. progressLogin and
 * progressShow reject overlapping login and dialog requests until a reply clears them. The static
 * migrateAccountInfo copies old preference values into Property once.
 */
package com.daldavel.module.internal.sns.hub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.daldavel.module.C2SModule;
import com.daldavel.module.C2SModuleApi;
import com.daldavel.module.C2SModuleAppInfo;
import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleCompletionHandler;
import com.daldavel.module.C2SModuleError;
import com.daldavel.module.C2SModuleNetwork;
import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.peppermint.Peppermint;
import com.daldavel.peppermint.PeppermintCallback;
import com.prilerex.hivecore.Configuration;
import com.galvivo.Auth;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.auth.AuthImpl;
import com.galvivo.auth.AuthKeys;
import com.galvivo.base.Property;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.social.SocialHiveImpl;
import com.galvivo.standalone.HiveLifecycle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2SModuleSnsHub extends C2SModuleSns {
    private static final String LOG_TAG = "C2SModule";

    /**
     * Login type that the guest flow passes to AuthImpl.login. LoginInternal sets it to GUEST and
     * raises it to AUTO when both a stored guest vid and a guest session exist. It is
     * package-private and is read from the worker thread that the guest flow starts, so it must be
     * set before that thread starts.
     */
    Auth.LoginType requestLoginType = null;

    /**
     * Guard against overlapping logins. LoginInternal sets it before choosing a flow, and the
     * result and early-exit paths of each flow clear it, including the guest branches of
     * FnHubCallbackWithJSON. While it is true, a new LoginInternal call returns OperationPending
     * and starts nothing.
     */
    private boolean progressLogin = false;
    /**
     * Guard for bridge dialogs. ShowInternal sets it before opening a dialog. FnHubDialogCallback
     * clears it when the dialog reports back, and ShowInternal also clears it when the show call
     * returns a negative result. While it is set, a second ShowInternal call returns
     * OperationPending.
     */
    private boolean progressShow = false;
    /**
     * Value that LoginInternal returns. It is reset to a default error at the start of each call.
     * selectLoginOnAuthLoginResult overwrites it on some failures, and that changes the returned
     * value only if the callback has already run by the time LoginInternal reaches its final
     * return.
     */
    private C2SModuleError c2sModuleErrorForLoginInternal = new C2SModuleError();
    /**
     * Bridge for every JSON request in this class. It is created in the constructor from the most
     * recent activity, and Initialize later calls initializeEx on it; a non-zero result there
     * stops initialisation with FailInitialization.
     */
    private Peppermint libPeppermint = null;

    /**
     * Name of the second SharedPreferences file that migrateAccountInfo opens. The activity's own
     * private preferences are the first file, and the string helpers check that one first.
     */
    private static final String SDKV1_SHARED_PREFERENCES             = "sdkv1SharedPreferences";

    /**
     * Preference key names for old login values, used as they stand by migrateAccountInfo. The
     * guest session key and the guest vid key are also returned by getGuestVidSessionKey and
     * getGuestVidKey.
     */
    private static final String LAST_GUEST_SESSION_TOKEN            = "adjsdaflkefjlsdf";

    /**
     * Keys for the platform session token and vid. Migration copies them to
     * auth.account_session_key and auth.auth_vid.
     */
    private static final String LAST_AUTH_SESSION_TOKEN             = "awdaskjfllasjfafs";
    private static final String LAST_AUTH_VID           			= "awdaskfjdsalkkl";
    private static final String LAST_GUEST_VID           			= "adjlkefjlsdf";

    /**
     * Keys for the uid and its session token. Migration copies them to social.uid and
     * social.session_token and also sets them on the HiveLifecycle account.
     */
    private static final String LAST_HUB_UID                		= "awdaskjjksasfsiojlf";
    private static final String LAST_HUB_SESSION_TOKEN              = "awdaskjflsdfjkjvcc";

    /**
     * Static stores that stay null until migrateAccountInfo assigns them. snsHubSharedPreferences
     * is the named file and snsHubPreferences holds the activity's private preferences. The
     * getSharedPreference* helpers read both, and if they run earlier their reads throw and the
     * helpers return their fallback values.
     */
    private static SharedPreferences snsHubSharedPreferences;
    private static SharedPreferences snsHubPreferences;

    /**
     * The constructor needs HiveActivity to have a recent activity, because the bridge is bound to
     * that activity at construction time.
     */
    public C2SModuleSnsHub() {
        super();
        // The bridge is only created here. The mode and module id are given later by initializeEx
        // in Initialize.
        libPeppermint = new Peppermint(HiveActivity.INSTANCE.getRecentActivity());
    }

    /**
     * Renames the hub's user keys to the caller's keys. uid stays uid, id becomes nickName, name
     * becomes alias and picture becomes profileImageURL. country and comment are copied even when
     * they are absent. birthday, fbid, email and gender are added only when getString returns
     * non-null, so for example {id:"kim", fbid:null} yields nickName "kim" and no facebookId key
     * at all, and a missing email leaves no "e-mail" key.
     */
    private C2SModuleArgument ConvertUserInfoToDictionary(C2SModuleArgument ui) {
        C2SModuleArgument result = new C2SModuleArgument();

        result.put("uid", ui.getObject("uid"));
        result.put("nickName", ui.getObject("id"));
        result.put("alias", ui.getObject("name"));
        result.put("profileImageURL", ui.getObject("picture"));
        result.put("country", ui.getObject("country"));
        result.put("comment", ui.getObject("comment"));

        String strBirthDay = ui.getString("birthday");
        if(strBirthDay != null) {
            result.put("birthDay", strBirthDay);
        }

        String strFacebookId = ui.getString("fbid");
        if(strFacebookId != null) {
            result.put("facebookId", strFacebookId);
        }

        String strEmail = ui.getString("email");
        if(strEmail != null) {
            result.put("e-mail", strEmail);
        }

        String strGender = ui.getString("gender");
        if(strGender != null) {
            result.put("gender", strGender);
        }


        return result;
    }

    /**
     * The same mapping for a profile from the social layer, whose fields carry the hub's user keys
     * (HiveGraph: id is identifier, name is userName, picture is profileImageUrl, fbid is
     * facebookId).
     */
    private C2SModuleArgument ConvertUserInfoToDictionary(SocialHive.ProfileHive profile) {
        // Packs the profile under the hub's key names so that the renaming and the optional-field
        // checks live in the other overload only.
        C2SModuleArgument ui = new C2SModuleArgument();
        ui.put("uid", profile.getUid());
        ui.put("id", profile.getIdentifier());
        ui.put("name", profile.getUserName());
        ui.put("picture", profile.getProfileImageUrl());
        ui.put("country", profile.getCountry());
        ui.put("comment", profile.getComment());
        ui.put("birthday", profile.getBirthday());
        ui.put("fbid", profile.getFacebookId());
        ui.put("email", profile.getEmail());
        ui.put("gender", profile.getGender());
        return ConvertUserInfoToDictionary(ui);
    }

    /**
     * Only the service "googleplus" starts anything here: a "social/connect" bridge request whose
     * reply goes to FnHubGoogleplusCallback. Any other service does nothing. The socialRequest
     * return value is not examined, and the method returns a default C2SModuleError in every case.
     */
    @Override
    protected C2SModuleError ConnectInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {

        String service = arg.getString("service");
        if("googleplus".equals(service)) {
            libPeppermint.socialRequest("googleplus", "social/connect", null, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubGoogleplusCallback(jObj, handler);
                }

            });
        }
        return new C2SModuleError();
    }

    /**
     * Initialises the bridge and then sets social.isAuthorized and social.autoLoginType.
     * initializeEx gets mode 1 in the SANDBOX zone, 2 when useStaging is set outside SANDBOX, and
     * 0 otherwise, so SANDBOX takes priority over useStaging. When Property already marks the user
     * as authorized, the state comes from the stored session keys. Otherwise a worker thread asks
     * AuthImpl.processLoginTypeForV1 and derives the state from the prelogin JSON. Each handler
     * call is posted to the recent activity's UI thread.
     */
    @Override
    public void Initialize(C2SModuleArgument arg, C2SModuleSnsInitCompletionHandler handler) {
        // The module id passed to the bridge is the app id from C2SModuleAppInfo, while the JSON
        // below takes its appid from ConfigurationImpl.
        String moduleName = C2SModuleAppInfo.getInstance().getAppId();
        boolean useStaging = arg.getBoolean("useStaging");

        ConfigurationImpl configure = ConfigurationImpl.INSTANCE;
        int error = 0;

        if(configure.getZone() == Configuration.ZoneType.SANDBOX){
            error = libPeppermint.initializeEx(moduleName, 1);
        }else if(useStaging == true){
            error = libPeppermint.initializeEx(moduleName, 2);
        }else{
            error = libPeppermint.initializeEx(moduleName, 0);
        }

        // error is assigned in three branches, so it is not effectively final and must be copied
        // before the anonymous Runnable can capture it.
        if (error != 0) {
            final int lastError = error;
            final C2SModuleSnsInitCompletionHandler lastHandler = handler;

            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    C2SModuleError e = new C2SModuleError("initialize error(" + lastError + ")", C2SModuleError.Code.FailInitialization);
                    lastHandler.onComplete(e);
                }
            });
            return;
        }

        JSONObject data = new JSONObject();
        String appId = configure.getAppId();

        String did = ActiveUser.getDID();
        try {
            data.put("appid", appId);
            data.put("did", did);
        } catch (JSONException e) {
            // On a JSON failure the handler gets FailConvertToJsonFormat on the UI thread, and
            // neither isAuthorized nor autoLoginType is touched.
            e.printStackTrace();
            final C2SModuleSnsInitCompletionHandler lastHandler = handler;

            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    C2SModuleError err = new C2SModuleError("logincenter prelogin error(prelogin sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
                    lastHandler.onComplete(err);
                }
            });
            return;
        }

        // Use the stored authorization state when it is already known
        Property property = Property.Companion.getINSTANCE();
        // A missing IS_AUTHORIZED value defaults to "false", and Boolean.parseBoolean treats any
        // text other than "true" (ignoring case) as false, so only an explicit true skips the
        // prelogin request.
        boolean isAuthorized = Boolean.parseBoolean(property.getValue(AuthKeys.IS_AUTHORIZED, "false"));
        // This reads the guest session key, not a login type. Only whether it is empty matters in
        // the branch below.
        String lastLoginType = property.getValue(AuthKeys.GUEST_SESSION_KEY);
        String authToken = property.getValue(AuthKeys.ACCOUNT_SESSION_KEY);

        // The stored-state path needs no network and completes the handler straight away, with a
        // default error.
        if(isAuthorized) {
            social.isAuthorized = true;

            // Priority order: a stored guest session gives "guest", otherwise an account session
            // gives "platform", otherwise "authorized". The ternary in the last branch always
            // yields "authorized" here because isAuthorized was set to true just above.
            if(!TextUtils.isEmpty(lastLoginType)){
                social.autoLoginType = "guest";
            }else if(!TextUtils.isEmpty(authToken)){
                social.autoLoginType = "platform";
            }else{
                social.autoLoginType = social.isAuthorized ? "authorized" : "";
            }
            final C2SModuleSnsInitCompletionHandler lastHandler = handler;
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    C2SModuleError err = new C2SModuleError();
                    lastHandler.onComplete(err);
                }
            });
        }
        else {
            final C2SModuleSnsInitCompletionHandler lastHandler = handler;

            // The prelogin request runs on a new thread. The listener posts the success and
            // failure handler calls back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AuthImpl.INSTANCE.processLoginTypeForV1(false, null, null, new AuthImpl.PreLoginListener() {
                        @Override
                        public void onPreLoginFinish(ResultAPI result, JSONObject jsonObject) {
                            if(result.getCode() == ResultAPI.Code.Success){
                                try {
                                    String vid = jsonObject.optString("vid");
                                    String authProvider = jsonObject.optString("platform");
                                    String uid = jsonObject.optString("uid");

                                    // The user counts as authorized only when vid, platform and
                                    // uid are all non-empty. For example {vid:"12", platform:"",
                                    // uid:"34"} gives false, and autoLoginType can still become
                                    // "guest" below if a guest session came back.
                                    social.isAuthorized = TextUtils.isEmpty(vid) || TextUtils.isEmpty(authProvider) || TextUtils.isEmpty(uid) ? false : true;

                                    //---- JSON 에 이 변수들의 값이 없으면 빈 스트링을 반환
                                    String guestSession = jsonObject.optString("guestSession");
                                    String authSession = jsonObject.optString("authSession");

                                    // Same priority as the stored path: a guest session wins over
                                    // an auth session. With neither, the type is "authorized" or
                                    // "" depending on the check just made.
                                    if(!TextUtils.isEmpty(guestSession)) {
                                        social.autoLoginType = "guest";
                                    } else if(!TextUtils.isEmpty(authSession)) {
                                        social.autoLoginType = "platform";
                                    } else {
                                        social.autoLoginType = (social.isAuthorized ? "authorized" : "");
                                    }

                                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            C2SModuleError err = new C2SModuleError();

                                            lastHandler.onComplete(err);
                                        }
                                    });
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                            else{
                                // Any prelogin code other than Success is reported as
                                // FailOperation, with the library's error code inside the message
                                // text.
                                HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        C2SModuleError err = new C2SModuleError("logincenter prelogin error("+result.getErrorCode()+")", C2SModuleError.Code.FailOperation);

                                        lastHandler.onComplete(err);
                                    }
                                });
                                return;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * With no service, friends come from SocialHiveImpl, filtered by type: null or "all" maps to
     * ALL_GAME, "other" to OUT_GAME and "game" to IN_GAME. Types other than these and
     * "getInvitations" return InvalidArg. With "facebook", "googleplus" or "sinaweibo", the bridge
     * handles "receivedInvite", "friendsList" and, for any other type, the invitation list, and
     * replies go to FnHubFacebookCallback. A negative bridge result is returned as FailOperation.
     * Any other service value returns a default error and does nothing.
     */
    @Override
    protected C2SModuleError FriendsInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        String service = arg.getString("service");
        String type = arg.getString("type");

        if(service == null) {
            if(type == null || "all".equals(type)) {
                SocialHiveImpl.INSTANCE.getFriendsEx(SocialHive.FriendType.ALL_GAME, new SocialHive.ProfileListener() {
                    @Override
                    public void onProfile(ResultAPI result, ArrayList<SocialHive.ProfileHive> profiles) {
                        // A Success result with a null list still calls the handler, with neither
                        // data nor error. The path string passed to convertFriendsDataToDictionary
                        // decides whether the result holds "game", "other" or both.
                        if(result.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                            if(profiles != null) {
                                C2SModuleArgument arg = convertFriendsDataToDictionary("friends", profiles);

                                C2SModuleCompletionHandlerList.Run(handler, arg, null);
                            } else {
                                C2SModuleCompletionHandlerList.Run(handler, null, null);
                            }
                        } else {
                            // Failures keep the library's numeric error code in the message and
                            // always use FailOperation, whichever friend type was asked for.
                            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("sns friends error( " + result.getErrorCode() + ")", C2SModuleError.Code.FailOperation));
                        }
                    }
                });
            }
            else if("other".equals(type)) {
                SocialHiveImpl.INSTANCE.getFriendsEx(SocialHive.FriendType.OUT_GAME, new SocialHive.ProfileListener() {
                    @Override
                    public void onProfile(ResultAPI resultCode, ArrayList<SocialHive.ProfileHive> profileArray) {
                        if(resultCode.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                            if(profileArray != null) {
                                C2SModuleArgument arg = convertFriendsDataToDictionary("friends/other", profileArray);

                                C2SModuleCompletionHandlerList.Run(handler, arg, null);
                            }
                            else {
                                C2SModuleCompletionHandlerList.Run(handler, null, null);
                            }
                        }
                        else {
                            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("sns friends error( " + resultCode.getErrorCode() + ")", C2SModuleError.Code.FailOperation));
                        }
                    }
                });
            }
            else if("game".equals(type)) {
                SocialHiveImpl.INSTANCE.getFriendsEx(SocialHive.FriendType.IN_GAME, new SocialHive.ProfileListener() {
                    @Override
                    public void onProfile(ResultAPI resultCode, ArrayList<SocialHive.ProfileHive> profileArray) {
                        if(resultCode.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                            if(profileArray != null) {
                                C2SModuleArgument arg = convertFriendsDataToDictionary("friends/game", profileArray);

                                C2SModuleCompletionHandlerList.Run(handler, arg, null);
                            } else {
                                C2SModuleCompletionHandlerList.Run(handler, null, null);
                            }
                        } else {
                            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("sns friends error( " + resultCode.getErrorCode() + ")", C2SModuleError.Code.FailOperation));
                        }
                    }
                });
            }
            else if("getInvitations".equals(type))  {
                int limit = arg.getInteger("limit");
                if(limit <= 0) limit = 50;

                SocialHive.GetFriendsParam param = new SocialHive.GetFriendsParam();
                param.setLimit(limit);

                SocialHiveImpl.INSTANCE.getFriends(SocialHive.FriendType.INVITED, new SocialHive.ProfileListener() {
                    @Override
                    public void onProfile(ResultAPI resultCode, ArrayList<SocialHive.ProfileHive> profileArray) {
                        if(resultCode.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {

                        }
                    }
                });
            }
            else {
                return new C2SModuleError("invalid type", C2SModuleError.Code.InvalidArg);
            }
        }
        else if("facebook".equals(service) ||
                "googleplus".equals(service) ||
                "sinaweibo".equals(service)) {
            // Facebook requests are refused with NotSupported below API 15
            // (ICE_CREAM_SANDWICH_MR1). "googleplus" and "sinaweibo" have no version check here.
            if("facebook".equals(service) && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
            }

            if("receivedInvite".equals(type)) {
                int limit = arg.getInteger("limit");
                // receivedInvite uses a limit of 1 when the given limit is not positive, so for
                // example 0 or -3 both become 1.
                if(limit <= 0) limit = 1;

                JSONObject jo = new JSONObject();
                try {
                    jo.put("limit", limit);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
                }

                int result = libPeppermint.socialRequest(service, "social/received_invite", jo, new PeppermintCallback() {
                    @Override
                    public void run(JSONObject jObj) {
                        FnHubFacebookCallback(jObj, handler);
                    }
                });

                if(result < 0) {
                    return new C2SModuleError("received invite error("+result+")", C2SModuleError.Code.FailOperation);
                }
            }
            else if("friendsList".equals(type)) {
                // A friend list first requests a user token with the "friends" permission.
                // FnHubFacebookCallback then sends that token reply on as a "friends/facebook"
                // request, and FnHubCallbackWithJSON resolves the friends' vids. The JSON body
                // always names "facebook", although the request itself goes to the service
                // argument.
                JSONObject json = new JSONObject();
                JSONArray permission = new JSONArray();
                try {
                    permission.put("friends");
                    json.put("service", "facebook");
                    json.put("requestPermission", permission);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
                }

                // The reply comes back to FnHubFacebookCallback with type
                // "social/request_user_token", which is the branch that starts the second request.
                int result = libPeppermint.socialRequest(service, "social/request_user_token", json, new PeppermintCallback() {
                    @Override
                    public void run(JSONObject jObj) {
                        FnHubFacebookCallback(jObj, handler);
                    }
                });

                if(result < 0) {
                    return new C2SModuleError("facebook get friends list error("+result+")", C2SModuleError.Code.FailOperation);
                }
            }
            else {
                // Any other type, including null, requests the invitation list, which
                // FnHubFacebookCallback returns under "other".
                int result = libPeppermint.socialRequest(service, "social/request_invitation_list", null, new PeppermintCallback() {
                    @Override
                    public void run(JSONObject jObj) {
                        FnHubFacebookCallback(jObj, handler);
                    }
                });


                if(result < 0) {
                    return new C2SModuleError("friends error("+result+")", C2SModuleError.Code.FailOperation);
                }
            }

        }
        return new C2SModuleError();
    }

    /**
     * Downloads saved data through the bridge. The "savedata/download" branch of
     * FnHubCallbackWithJSON hands back data and hash, or an OperationPending "retry" error when
     * the server asks for a retry.
     */
    @Override
    protected C2SModuleError LoadDataInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        int result = libPeppermint.asyncRequest("savedata/download", null, new PeppermintCallback() {
            @Override
            public void run(JSONObject jObj) {
                FnHubCallbackWithJSON(jObj, handler);
            }
        });

        // A negative bridge result means the request was not started. It is returned as
        // FailOperation, and the handler is not called for it.
        if(result < 0) {
            return new C2SModuleError("load data error("+result+")", C2SModuleError.Code.FailOperation);
        }

        return new C2SModuleError();
    }

    /**
     * Starts one of four login flows chosen by "type": "guest", "select", "customSelect", or the
     * account login for anything else, including null. It returns OperationPending while another
     * login runs, InvalidArg for bad select input, NeedLogin for a guest request when an account
     * vid exists, and otherwise c2sModuleErrorForLoginInternal. The outcome reaches the handler
     * from the auth listeners. A successful login stores the access token in the inherited
     * sessionToken and posts it to the delegate as SnsSession on the UI thread.
     */
    @Override
    protected C2SModuleError LoginInternal(final C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        // This reset comes before the pending check, so a select error kept from an earlier call
        // is never returned by this one.
        c2sModuleErrorForLoginInternal = new C2SModuleError();
        if (progressLogin) {
            return new C2SModuleError("login proceed", C2SModuleError.Code.OperationPending);
        }
        progressLogin = true;

        // final so that the anonymous listeners and Runnables created below may capture it.
        final String type = arg.getString("type");

        // The guest flow checks Property first, then chooses between GUEST and AUTO, and runs
        // AuthImpl.login on a worker thread.
        if("guest".equals(type)) {
            JSONObject jo = new JSONObject();
            requestLoginType = Auth.LoginType.GUEST;

            Property property = Property.Companion.getINSTANCE();

            // When an account vid is already stored, a guest login is refused with NeedLogin. The
            // handler also gets the error, with type "guest", and progressLogin is released before
            // returning.
            String authVid = property.getValue(AuthKeys.ACCOUNT_VID);
            if(!TextUtils.isEmpty(authVid)){
                progressLogin = false;

                C2SModuleArgument a = new C2SModuleArgument();
                a.put("type", "guest");

                C2SModuleError e = new C2SModuleError("logincenter error(need auth login)", C2SModuleError.Code.NeedLogin);
                C2SModuleCompletionHandlerList.Run(handler, a, e);
                return e;
            }
            try{
                String guestVid = property.getValue(AuthKeys.GUEST_VID);
                String guestSession = property.getValue(AuthKeys.GUEST_SESSION_KEY);

                jo.put("appid", C2SModuleAppInfo.getInstance().getAppId());
                jo.put("did", ActiveUser.getDID());

                if(!TextUtils.isEmpty(guestVid)){
                    jo.put("vid", guestVid);
                }

                if(!TextUtils.isEmpty(guestSession)){
                    jo.put("sessionkey", guestSession);
                }

                // When both a stored guest vid and a guest session exist, the login type becomes
                // AUTO. Either one alone keeps GUEST.
                if(!TextUtils.isEmpty(guestVid) && !TextUtils.isEmpty(guestSession)){
                    LoggerImpl.INSTANCE.i("C2SModule", "C2SModuleSnsHub Loninternal, guest vid and sessions exist");
                    requestLoginType = Auth.LoginType.AUTO;
                }
            } catch (JSONException e){
                e.printStackTrace();
                progressLogin = false;

                C2SModuleArgument a = new C2SModuleArgument();
                a.put("type", "guest");

                C2SModuleError err = new C2SModuleError("logincenter error(guestlogin sendData JSONException)", C2SModuleError.Code.FailOperation);
                C2SModuleCompletionHandlerList.Run(handler, a, err);
                return err;
            }

            // The handler calls in this listener are made directly, not posted. Only the
            // SnsSession delegate call is moved to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AuthImpl.INSTANCE.login(requestLoginType, new Auth.AuthLoginListener() {
                        @Override
                        public void onAuthLogin(ResultAPI resultCode, Auth.LoginType loginType, Auth.Account account, Auth.Account account2) {
                            // NEED_INITIALIZE, IN_PROGRESS and INVALID_PARAM are reported together
                            // as "not ready". INVALID_SESSION and RESPONSE_FAIL carry the library
                            // message. Every guest failure reports FailOperation with type "guest"
                            // and clears progressLogin.
                            if (resultCode.getErrorCode() == ResultAPI.Companion.getNEED_INITIALIZE() ||
                                    resultCode.getErrorCode() == ResultAPI.Companion.getIN_PROGRESS() ||
                                    resultCode.getErrorCode() == ResultAPI.Companion.getINVALID_PARAM()) {

                                LoggerImpl.INSTANCE.i("C2SModule", "C2SModuleSnsHub LoginInternal, guest login error response");

                                progressLogin = false;

                                C2SModuleArgument arg = new C2SModuleArgument();
                                arg.put("type", "guest");

                                C2SModuleError e = new C2SModuleError("logincenter error(guestlogin not ready)", C2SModuleError.Code.FailOperation);
                                C2SModuleCompletionHandlerList.Run(handler, arg, e);
                            }
                            else if (resultCode.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {

                                LoggerImpl.INSTANCE.i("C2SModule", "C2SModuleSnsHub LoginInternal, guest login success");
                                // Stored in the inherited sessionToken. SessionInternal returns it
                                // later, and the posted Runnable reads this field when it runs on
                                // the UI thread.
                                sessionToken = account.getAccessToken();

                                HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        C2SModuleArgument arg = new C2SModuleArgument();
                                        arg.put("sessionToken", sessionToken);
                                        delegate.C2SModuleResult(C2SModuleApi.SnsSession, arg, null);
                                    }
                                });

                                // The handler gets type "guest" with the account's vid and the
                                // same token that was sent to the delegate.
                                progressLogin = false;
                                C2SModuleArgument arg = new C2SModuleArgument();
                                arg.put("type", "guest");
                                arg.put("vid", account.getVid());
                                arg.put("sessionToken", sessionToken);
                                C2SModuleCompletionHandlerList.Run(handler, arg, null);
                            } else if(resultCode.getErrorCode() == ResultAPI.Companion.getINVALID_SESSION()) {

                                LoggerImpl.INSTANCE.i("C2SModule", "C2SModuleSnsHub LoginInternal, guest login invalid session");

                                progressLogin = false;

                                C2SModuleArgument arg = new C2SModuleArgument();
                                arg.put("type", "guest");
                                C2SModuleError e = new C2SModuleError("logincenter error(guestlogin "
                                        + resultCode.getErrorMessage() + ")", C2SModuleError.Code.FailOperation);
                                C2SModuleCompletionHandlerList.Run(handler, arg, e);
                            } else if(resultCode.getErrorCode() == ResultAPI.Companion.getRESPONSE_FAIL()) {

                                LoggerImpl.INSTANCE.i("C2SModule", "C2SModuleSnsHub LoginInternal, guest login response fail");

                                progressLogin = false;

                                C2SModuleArgument arg = new C2SModuleArgument();
                                arg.put("type", "guest");
                                C2SModuleError e = new C2SModuleError("logincenter error(guestlogin "
                                        + resultCode.getErrorMessage() + ")", C2SModuleError.Code.FailOperation);
                                C2SModuleCompletionHandlerList.Run(handler, arg, e);
                            }
                            else if(resultCode.getErrorCode() == ResultAPI.Companion.getNETWORK()) {

                                LoggerImpl.INSTANCE.i("C2SModule", "C2SModuleSnsHub LoginInternal, guest login network error");

                                progressLogin = false;

                                C2SModuleArgument arg = new C2SModuleArgument();
                                arg.put("type", "guest");

                                C2SModuleError e = new C2SModuleError("logincenter error(guestlogin network error)", C2SModuleError.Code.FailOperation);
                                C2SModuleCompletionHandlerList.Run(handler, arg, e);
                            }
                            else {

                                LoggerImpl.INSTANCE.i("C2SModule", "C2SModuleSnsHub LoginInternal, guest login other error");

                                progressLogin = false;

                                C2SModuleArgument arg = new C2SModuleArgument();
                                arg.put("type", "guest");

                                C2SModuleError e = new C2SModuleError("logincenter error(guestlogin response nothing)", C2SModuleError.Code.FailOperation);

                                C2SModuleCompletionHandlerList.Run(handler, arg, e);
                            }
                        }
                    });
                }
            }).start();

        }
        else if ("select".equals(type))
        {
            // Both arguments must be present as C2SModuleArgument. A null or a different type
            // is rejected as InvalidArg, and the guard is released.
            if(!(arg.getObject("currentVidData") instanceof C2SModuleArgument) || !(arg.getObject("usedVidData") instanceof C2SModuleArgument))
            {
                progressLogin = false;

                return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
            }
            // Both values are converted before the thread starts, so the Runnable captures
            // effectively final locals and only needs AuthImpl.convertJsonToMap.
            JSONObject currentVidData = ((C2SModuleArgument)arg.getObject("currentVidData")).toJSONObject();
            JSONObject usedVidData = ((C2SModuleArgument)arg.getObject("usedVidData")).toJSONObject();

            // The selection screen runs on its own thread, and its result goes to
            // selectLoginOnAuthLoginResult, which clears progressLogin on every branch.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AuthImpl authInstance = AuthImpl.INSTANCE;

                    authInstance.showLoginSelection(authInstance.convertJsonToMap(currentVidData), authInstance.convertJsonToMap(usedVidData), new Auth.AuthLoginListener() {
                        @Override
                        public void onAuthLogin(ResultAPI resultCode, Auth.LoginType loginType, Auth.Account account, Auth.Account account2)
                        {
                            selectLoginOnAuthLoginResult(resultCode, loginType, account, account2, handler);
                        }
                    });
                }
            });
            thread.start();
            try
            {
                // Blocks the caller until the worker's run method returns. Any result that
                // showLoginSelection reports inside that call is therefore already in
                // c2sModuleErrorForLoginInternal when LoginInternal returns. An interrupted join
                // is only printed.
                thread.join();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if ("customSelect".equals(type))
        {
            AuthImpl authInstance = AuthImpl.INSTANCE;
            // customSelect needs an open selection session in AuthImpl and a non-empty selectVid.
            // If either is missing, progressLogin is cleared and InvalidArg is returned without
            // calling the handler.
            if(authInstance.selectionSessionCheck() == false)
            {
                progressLogin = false;

                return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
            }

            String vid = arg.getString("selectVid");
            if(TextUtils.isEmpty(vid))
            {
                progressLogin = false;

                return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
            }

            // requestUpdate receives the caller's method name from
            // LoggerImpl.getCallMethodName(2). Its result goes through the same mapping as the
            // "select" path.
            authInstance.requestUpdate(vid, new Auth.AuthLoginListener() {
                @Override
                public void onAuthLogin(ResultAPI resultCode, Auth.LoginType loginType, Auth.Account account, Auth.Account account2)
                {
                    selectLoginOnAuthLoginResult(resultCode, loginType, account, account2, handler);
                }
            }, LoggerImpl.getCallMethodName(2));
        }
        //---------------------
        else
        { //지정된 로그인 타입이 없는 경우는 (일반적인 로그인) 도 포함. 하이브에 로그인을 해야한다.
            // The account login starts on the calling thread, unlike the guest flow's worker
            // thread. Its failure results still report type "guest", the same as the guest flow,
            // with FailOperation and a message built from the library code or text.
            AuthImpl.INSTANCE.login(Auth.LoginType.ACCOUNT, new Auth.AuthLoginListener() {
                @Override
                public void onAuthLogin(ResultAPI resultCode, Auth.LoginType loginType, Auth.Account account, Auth.Account account2) {
                    if (resultCode.getErrorCode() == ResultAPI.Companion.getNEED_INITIALIZE() ||
                            resultCode.getErrorCode() == ResultAPI.Companion.getIN_PROGRESS() ||
                            resultCode.getErrorCode() == ResultAPI.Companion.getINVALID_PARAM()) {
                        progressLogin = false;

                        C2SModuleArgument arg = new C2SModuleArgument();
                        arg.put("type", "guest");

                        C2SModuleError e = new C2SModuleError("logincenter error(auth not ready)", C2SModuleError.Code.FailOperation);
                        C2SModuleCompletionHandlerList.Run(handler, arg, e);
                    } else if (resultCode.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                        // A success without an access token is reported with type "select",
                        // currentVid from the first account and usedVid from the second, and no
                        // error. LoginInternal's "select" type is the path that takes
                        // currentVidData and usedVidData afterwards.
                        if (TextUtils.isEmpty(account.getAccessToken())) {
                            progressLogin = false;

                            C2SModuleArgument arg = new C2SModuleArgument();
                            arg.put("type", "select");
                            arg.put("currentVid", account.getVid());
                            arg.put("usedVid", account2.getVid());
                            C2SModuleCompletionHandlerList.Run(handler, arg, null);
                        } else {
                            progressLogin = false;
                            sessionToken = account.getAccessToken();
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    C2SModuleArgument arg = new C2SModuleArgument();
                                    arg.put("sessionToken", sessionToken);
                                    delegate.C2SModuleResult(C2SModuleApi.SnsSession, arg, null);
                                }
                            });

                            C2SModuleArgument arg = new C2SModuleArgument();
                            arg.put("vid", account.getVid());
                            arg.put("uid", account.getUid());
                            arg.put("sessionToken", sessionToken);
                            // uidSession is the stored social.session_token, which
                            // migrateAccountInfo may have filled from the old preferences. It can
                            // be null when nothing was stored.
                            String uidSessionToken = Property.Companion.getINSTANCE().getValue("social.session_token");
                            arg.put("uidSession", uidSessionToken);
                            C2SModuleCompletionHandlerList.Run(handler, arg, null);
                        }
                    } else if(resultCode.getErrorCode() == ResultAPI.Companion.getINVALID_SESSION()) {
                        progressLogin = false;

                        C2SModuleArgument arg = new C2SModuleArgument();
                        arg.put("type", "guest");

                        C2SModuleError e = new C2SModuleError("logincenter error(auth "
                                + resultCode.getErrorMessage() + ")", C2SModuleError.Code.FailOperation);
                        C2SModuleCompletionHandlerList.Run(handler, arg, e);
                    } else if(resultCode.getErrorCode() == ResultAPI.Companion.getRESPONSE_FAIL()) {
                        progressLogin = false;

                        C2SModuleArgument arg = new C2SModuleArgument();
                        arg.put("type", "guest");

                        C2SModuleError e = new C2SModuleError("logincenter error(auth "
                                + resultCode.getErrorMessage() + ")", C2SModuleError.Code.FailOperation);
                        C2SModuleCompletionHandlerList.Run(handler, arg, e);
                    }
                    else if(resultCode.getErrorCode() == ResultAPI.Companion.getNETWORK()) {
                        progressLogin = false;

                        C2SModuleArgument arg = new C2SModuleArgument();
                        arg.put("type", "guest");

                        C2SModuleError e = new C2SModuleError("logincenter error(auth network error)", C2SModuleError.Code.FailOperation);
                        C2SModuleCompletionHandlerList.Run(handler, arg, e);
                    }
                    else {
                        progressLogin = false;

                        C2SModuleArgument arg = new C2SModuleArgument();
                        arg.put("type", "guest");

                        C2SModuleError e = new C2SModuleError("logincenter error(auth response nothing)", C2SModuleError.Code.FailOperation);
                        C2SModuleCompletionHandlerList.Run(handler, arg, e);
                    }

                }
            });
        }
        //---------------------
        return c2sModuleErrorForLoginInternal;
    }

    /**
     * For "facebook", the bridge logs out of that service and FnHubFacebookCallback reports a
     * boolean "result". Any other service, including null, logs out through AuthImpl, and the
     * handler receives the caller's own argument back together with any error. The method returns
     * a default error in both cases.
     */
    @Override
    protected C2SModuleError LogoutInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        String service = arg.getString("service");
        if("facebook".equals(service)) {
            libPeppermint.socialRequest("facebook", "social/logout", null, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubFacebookCallback(jObj, handler);
                }
            });
        } else {

            final C2SModuleArgument lastArg = arg;
            final C2SModuleCompletionHandler lastHandler = handler;
            AuthImpl.INSTANCE.logout(new Auth.AuthLogoutListener() {
                @Override
                public void onAuthLogout(ResultAPI resultCode){
                    // NEED_INITIALIZE and IN_PROGRESS get their own message texts. Every code
                    // other than SUCCESS becomes FailOperation with the library code in the text.
                    if(resultCode.getErrorCode() == ResultAPI.Companion.getNEED_INITIALIZE()) {
                        C2SModuleError e = new C2SModuleError("logincenter logout error(not ready : "  + resultCode.getCode() + ")", C2SModuleError.Code.FailOperation);
                        C2SModuleCompletionHandlerList.Run(lastHandler, lastArg, e);
                    }
                    else if (resultCode.getErrorCode() == ResultAPI.Companion.getIN_PROGRESS()) {
                        C2SModuleError e = new C2SModuleError("logincenter logout error(already in progress : " + resultCode.getCode() + ")", C2SModuleError.Code.FailOperation);
                        C2SModuleCompletionHandlerList.Run(lastHandler, lastArg, e);
                    } else if (resultCode.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                        C2SModuleCompletionHandlerList.Run(lastHandler, lastArg, null);
                    } else {
                        C2SModuleError e = new C2SModuleError("logincenter logout error(" + resultCode.getCode() + ")", C2SModuleError.Code.FailOperation);
                        C2SModuleCompletionHandlerList.Run(lastHandler, lastArg, e);
                    }

                }
            });
        }

        return new C2SModuleError();
    }

    /**
     * Sends a message in one of three ways. With vid or uid, it goes through
     * SocialHiveImpl.sendMessageEx, needs a message, and joins id arrays with commas. Otherwise a
     * single facebookId, googleplusId or sinaweiboId sends an app invitation through the bridge.
     * With no id at all, only service "facebook" with type "inviteDialog" is accepted. Invalid
     * input returns InvalidArg or NotSupported before any request and without calling the handler.
     */
    @Override
    protected C2SModuleError MessageInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        final Object vid = arg.getObject("vid");
        final Object uid = arg.getObject("uid");
        String facebookId = arg.getString("facebookId");
        String googleplusId = arg.getString("googleplusId");
        String sinaweiboId = arg.getString("sinaweiboId");
        String service = arg.getString("service");
        String type = arg.getString("type");
        boolean invite = arg.getBoolean("invite");
        boolean isLinkShare = arg.getBoolean("linkShare");
        String linkShareURL = arg.getString("linkShareURL");

        // vid and uid may be a single String or an Object[] of Strings. Either one alone is enough
        // to choose this path.
        if(vid != null || uid != null) {
            String message = arg.getString("message");
            // The pair "0"/"0" is rejected. "0" for only one of the two ids is allowed.
            if(vid != null && uid != null && vid.equals("0") && uid.equals("0")) {
                return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
            }

            if(message == null) {
                return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
            }

            // A link share needs a non-empty linkShareURL even for an invite, although the link is
            // only appended to the text when invite is false.
            if(isLinkShare && TextUtils.isEmpty(linkShareURL))
            {
                return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
            }

            SocialHive.MessageContent mc = new SocialHive.MessageContent();
            if(isLinkShare == true && invite == false)
            {
                message += "\n" + "<a href=\'c2shub://openbrowser?url=" + linkShareURL + "\'>" + linkShareURL + "</a>";
            }
            mc.setMessage(message);

            if(vid != null) {
                String varVid = "0";

                // An array is joined with commas and the last comma is cut off, so {"1","2","3"}
                // becomes "1,2,3". A non-String element throws ClassCastException, and an empty
                // array throws from substring(0, -1); both return InvalidArg with "Exception 1".
                if (vid instanceof Object[]) {
                    try {
                        Object[] list = (Object[]) vid;
                        int count = list.length;
                        String strVid = "";
                        for (int i = 0; i < count; i++) {
                            strVid += (String)list[i] + ",";
                        }

                        varVid = strVid.substring(0, strVid.length() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new C2SModuleError("logincenter message error(InvalidArg Exception 1)", C2SModuleError.Code.InvalidArg);
                    }
                }
                else {
                    varVid = (String)vid;
                }
                mc.setVid(varVid);
            }
            //-------------------------

            if(uid != null) {
                String varUid = "0";

                // The uid array is joined the same way as vid. Its failures return InvalidArg with
                // "Exception 2", so callers can tell which argument was rejected.
                if (uid instanceof Object[]) {
                    try {
                        Object[] list = (Object[]) uid;
                        int count = list.length;
                        String strUid = "";
                        for (int i = 0; i < count; i++) {
                            strUid += (String)list[i] + ",";
                        }

                        varUid = strUid.substring(0, strUid.length() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new C2SModuleError("logincenter message error(InvalidArg Exception 2)", C2SModuleError.Code.InvalidArg);
                    }
                }
                else {
                    varUid = (String)uid;
                }

                mc.setUid(varUid);

            }

            //----------------------------

            String imageURL = arg.getString("imageURL");
            // The image and thumbnail URLs are set only when non-empty, so an empty string leaves
            // the content's own value in place.
            if(!TextUtils.isEmpty(imageURL))
            {
                mc.setImageUrl(imageURL);
            }

            String thumbnailURL = arg.getString("thumbnailURL");
            if(!TextUtils.isEmpty(thumbnailURL))
            {
                mc.setThumbnailUrl(thumbnailURL);
            }

            boolean usePush = arg.getBoolean("usePush");
            mc.setUsePush(usePush);

            mc.setInvite(arg.getBoolean("invite"));

            // On success, the listener turns the comma-separated uid list in the reply back into
            // vids with SocialHiveImpl.getVidFromUidWithMap. Any uid that maps to "0" is left out
            // of the vid list.
            int result = SocialHiveImpl.INSTANCE.sendMessageEx(mc, new SocialHive.SendMessageListenerEx() {
                @Override
                public void onSendMessage(ResultAPI resultCode, JSONObject profile) {
                    if(resultCode.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                        if(profile != null) {

                            // Example: a reply uid of "11,12" where only 11 maps to vid "7" gives
                            // uid {"11","12"} and vid {"7"}. The two arrays are therefore not
                            // index-aligned.
                            if(profile.has("uid") && !TextUtils.isEmpty(profile.optString("uid"))){
                                String[] uidArray = profile.optString("uid").split(",");
                                ArrayList<String> vidArray = new ArrayList<String>();
                                for(int iCount = 0; iCount < uidArray.length; iCount++){
                                    if(!SocialHiveImpl.INSTANCE.getVidFromUidWithMap(uidArray[iCount]).equals("0")){
                                        vidArray.add(SocialHiveImpl.INSTANCE.getVidFromUidWithMap(uidArray[iCount]));
                                    }
                                }
                                String[] finalVidArray;
                                if(vidArray.size() > 0) {
                                    finalVidArray = vidArray.toArray(new String[vidArray.size()]);
                                } else {
                                    finalVidArray = new String[]{};
                                }

                                C2SModuleArgument args = new C2SModuleArgument();
                                args.put("uid", uidArray);
                                args.put("vid", finalVidArray);
                                C2SModuleCompletionHandlerList.Run(handler, args, null);
                            } else {
                                C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("uid is empty in response", C2SModuleError.Code.FailOperation));
                            }
                        } else {
                            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("response is empty", C2SModuleError.Code.FailOperation));
                        }
                    } else {
                        C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("message write error(" + resultCode.getErrorCode() + ")", C2SModuleError.Code.FailOperation));
                    }
                }
            });

            // A negative sendMessageEx result is reported through the handler, not as the return
            // value, which stays a default error.
            if(result < 0) {
                C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("message write error("+result+")", C2SModuleError.Code.FailOperation));
            }
        }
        else {
            String service2 = "facebook";
            // Exactly one social id may be given. count is the number of non-null ids, so
            // facebookId plus googleplusId gives 2 and returns InvalidArg "service detection".
            if(facebookId != null || googleplusId != null || sinaweiboId != null) {
                int count = 0;
                if(facebookId != null) {
                    count++;
                }
                if(googleplusId != null) {
                    count++;
                }
                if(sinaweiboId != null) {
                    count++;
                }

                if(1 < count) { // more than one
                    return new C2SModuleError("service detection", C2SModuleError.Code.InvalidArg);
                }

                String message = arg.getString("message");
                if(message == null) {
                    return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
                }

                // service2 starts as "facebook" and changes only for googleplusId or sinaweiboId,
                // so the facebookId branch keeps the default.
                Object socialId = null;
                JSONObject json = new JSONObject();
                if(facebookId != null) {
                    // The API 15 check applies only to facebookId. googleplusId and sinaweiboId
                    // are not version-checked.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
                    }
                    socialId = (Object)facebookId;
                }
                else if(googleplusId != null) {
                    service2 = "googleplus";
                    socialId = (Object)googleplusId;
                }
                else { // sinaweiboId
                    service2 = "sinaweibo";
                    socialId = (Object)sinaweiboId;
                }

                // An id array is joined with commas, so {"a","b"} becomes "a,b". index only
                // records whether a separator is needed before the next element.
                if(socialId instanceof Object[]) {
                    String socials = "";
                    int index = 0;
                    Object[] array = (Object[])socialId;
                    for(Object object : array) {
                        if(index != 0) {
                            socials += ",";
                        }
                        socials += object;
                        if(index == 0) {
                            index = 1;
                        }
                    }
                    socialId = (Object)socials;
                }

                try {
                    json.put("message", message);
                    json.put("to", socialId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
                }

                // FnHubFacebookCallback handles the reply under "social/send_app_invitation" and
                // returns the "receivers" array as facebookId.
                int result = libPeppermint.socialRequest(service2, "social/send_app_invitation", json, new PeppermintCallback() {
                    @Override
                    public void run(JSONObject jObj) {
                        FnHubFacebookCallback(jObj, handler);
                    }
                });

                if(result < 0) {
                    return new C2SModuleError("message write error("+result+")", C2SModuleError.Code.FailOperation);
                }
            }
            else {
                // With no social id, only service "facebook" passes. After the API check, only
                // type "inviteDialog" sends anything.
                if(!"facebook".equals(service)) {
                    return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
                }
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
                }

                // The invite dialog needs only a message. The reply type "social/invite_dialog"
                // shares the receivers mapping used for app invitations.
                if("inviteDialog".equals(type)) {
                    String service3 = "facebook";

                    String message = arg.getString("message");
                    if(message == null) {
                        return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
                    }

                    JSONObject json = new JSONObject();
                    try {
                        json.put("message", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
                    }

                    int result = libPeppermint.socialRequest(service3, "social/invite_dialog", json, new PeppermintCallback() {
                        @Override
                        public void run(JSONObject jObj) {
                            FnHubFacebookCallback(jObj, handler);
                        }
                    });

                    if(result < 0) {
                        return new C2SModuleError("invite dialog call error("+result+")", C2SModuleError.Code.FailOperation);
                    }
                }
                else {
                    return new C2SModuleError("invalid argument (service:facebook)", C2SModuleError.Code.InvalidArg);
                }
            }
        }

        return new C2SModuleError();
    }

    /**
     * Reports the PGS login as not done. FnPGSCallbackWithJSON writes isPGSLogin false into arg
     * and pops the pending SocialInitialize handler, and a default error is returned.
     */
    @Override
    protected C2SModuleError PGSLoginProcInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        JSONObject recvData = null;
        FnPGSCallbackWithJSON(arg, recvData, handler);
        return new C2SModuleError();
    }

    /**
     * Checks the fields each service needs. "googleplus" needs a message. "sinaweibo" needs title,
     * image, appLinkURL and message. "facebook" needs appLinkURL and API 15 or higher. Every
     * service except sinaweibo goes straight to PostInternalNext. For sinaweibo the image is
     * Base64-encoded and uploaded first, and the "upload/image_with_json" branch of
     * FnHubCallbackWithJSON then calls PostInternalNext with the returned URL as imageURL.
     */
    @Override
    protected C2SModuleError PostInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        final String message = arg.getString("message");
        String service = arg.getString("service");
        String title = arg.getString("title");
        String image = arg.getString("image");
        String appLinkURL = arg.getString("appLinkURL");

        if("googleplus".equals(service)) {
            if(message == null) {
                return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
            }
        }
        else if("sinaweibo".equals(service)) {
            if(title == null || image == null || appLinkURL == null || message == null) {
                return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
            }
        }
        else if("facebook".equals(service)) {
            if(appLinkURL == null) {
                return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
            }
        }

        // Unknown or null services also take this path and end up as a "wall/write" post in
        // PostInternalNext.
        if(!"sinaweibo".equals(service)) {
            return PostInternalNext(arg, handler);
        }

        // sinaweibo uploads the image first and posts with the returned URL
        Object image2 = arg.getObject("image");
        // The image is read again as an Object, because it may be a Bitmap or a byte array as well
        // as a String.
        String base64data = null;
        if(image2 != null) {
            // A Bitmap is compressed to PNG, which ignores the quality value 0, and then
            // Base64-encoded. A byte[] is encoded directly, and a String is sent as given. Any
            // other type returns InvalidArg.
            if(image2 instanceof Bitmap) {
                Bitmap bitmap = (Bitmap)image2;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
                byte[] byteArray = baos.toByteArray();
                base64data = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
            else if(image2 instanceof byte[]) {
                base64data = Base64.encodeToString((byte[])image2, Base64.DEFAULT);
            }
            else if(image2 instanceof String) {
                base64data = (String)image2;
            }
            else {
                return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
            }
        }
        // With no image data there is nothing to upload, so the post goes out at once without an
        // uploaded URL.
        if(base64data == null) {
            return PostInternalNext(arg, handler);
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("image", base64data);
        } catch (JSONException e) {
            e.printStackTrace();
            return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
        }
        {
            // The original argument and handler travel together, so the upload reply can rebuild
            // the post and finish it with the same handler.
            C2SModuleSnsImageUploadParameter ioParameter = new C2SModuleSnsImageUploadParameter();
            ioParameter.arg = arg;
            ioParameter.completionHandler = handler;

            final C2SModuleSnsImageUploadParameter lastParameter = ioParameter;
            // FnHubCallbackWithJSON casts ptr to C2SModuleSnsImageUploadParameter only in the
            // "upload/image_with_json" branch, so the reply to this request must carry that type.
            int result = libPeppermint.asyncRequest("upload/image_with_json", jo, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubCallbackWithJSON(jObj, lastParameter);
                }
            });

            if(result < 0) {
                return new C2SModuleError("post error("+result+")", C2SModuleError.Code.FailOperation);
            }
        }
        return new C2SModuleError();
    }

    /**
     * Builds the share body for the three social services and sends it as
     * "social/share_app_activity", with replies going to FnHubFacebookCallback. Any other service,
     * including null, writes to the wall through "wall/write", using text plus optional video_link
     * and picture. A negative bridge result is returned as FailOperation.
     */
    private C2SModuleError PostInternalNext(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        final String message = arg.getString("message");
        String service = arg.getString("service");
        // "googleplus" sends only text, "facebook" only the link, and "sinaweibo" sends name,
        // description, picture and link.
        if("facebook".equals(service) || "googleplus".equals(service) || "sinaweibo".equals(service)) {

            JSONObject jo = new JSONObject();
            try {
                if ("googleplus".equals(service)) {
                    jo.put("text", message);
                } else if ("facebook".equals(service)) {
                    jo.put("link", arg.getString("appLinkURL"));
                } else {
                    jo.put("name", arg.getString("title"));
                    jo.put("description", message);
                    // picture comes from imageURL, which the upload branch fills with the returned
                    // img_url after removing "image".
                    jo.put("picture", arg.getString("imageURL"));
                    jo.put("link", arg.getString("appLinkURL"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
            }

            int result = libPeppermint.socialRequest(service, "social/share_app_activity", jo, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubFacebookCallback(jObj, handler);
                }
            });
            if (result < 0) {
                return new C2SModuleError("post error(" + result + ")", C2SModuleError.Code.FailOperation);
            }
        }
        else {
            // The wall path adds video_link and picture only when present, so a plain text post
            // carries text alone.
            String videoURL = arg.getString("videoURL");
            String imageURL = arg.getString("imageURL");

            JSONObject jo = new JSONObject();
            try {
                jo.put("text", message);
                if (videoURL != null) {
                    jo.put("video_link", videoURL);
                }
                if (imageURL != null) {
                    jo.put("picture", imageURL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
            }

            // The reply reaches the "wall/write" branch, which passes only the error, or null, to
            // the handler.
            int result = libPeppermint.asyncRequest("wall/write", jo, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubCallbackWithJSON(jObj, handler);
                }
            });

            if (result < 0) {
                return new C2SModuleError("post error(" + result + ")", C2SModuleError.Code.FailOperation);
            }
        }

        return new C2SModuleError();
    }

    /**
     * Uploads data and hash exactly as given. Both are required, and either one missing returns
     * InvalidArg before any request. The "savedata/upload" branch returns only the error.
     */
    @Override
    protected C2SModuleError SaveDataInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        String dataStrBase64 = arg.getString("data");
        String hashviewstr = arg.getString("hash");
        // The negated OR means both strings must be non-null to send anything.
        if(!(dataStrBase64 == null || hashviewstr == null)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("data", dataStrBase64);
                jo.put("hash", hashviewstr);
            } catch (JSONException e) {
                e.printStackTrace();
                return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
            }

            int result = libPeppermint.asyncRequest("savedata/upload", jo, new PeppermintCallback() {

                @Override
                public void run(JSONObject jObj) {
                    FnHubCallbackWithJSON(jObj, handler);
                }
            });

            if(result < 0) {
                return new C2SModuleError("save data error("+result+")", C2SModuleError.Code.FailOperation);
            }
        }
        else {
            return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
        }

        return new C2SModuleError();
    }

    /**
     * For "facebook", the bridge checks authorization and the reply carries a boolean
     * isAuthorized. Any other service returns the stored sessionToken to the handler
     * synchronously, or returns NeedLogin without calling the handler when sessionToken is null.
     */
    @Override
    protected C2SModuleError SessionInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        String service = arg.getString("service");
        if("facebook".equals(service)) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
            }

            libPeppermint.socialRequest("facebook", "social/is_authorized", null, new PeppermintCallback() {

                @Override
                public void run(JSONObject jObj) {
                    FnHubFacebookCallback(jObj, handler);
                }
            });
        }
        else {

            // sessionToken is set by the successful login paths in this class and may also be set
            // by the parent class.
            if(sessionToken != null) {
                C2SModuleArgument args = new C2SModuleArgument();
                args.put("sessionToken", sessionToken);
                C2SModuleCompletionHandlerList.Run(handler, args, null);
            }
            else {
                return new C2SModuleError("session token is missing", C2SModuleError.Code.NeedLogin);
            }
        }

        return new C2SModuleError();
    }

    /**
     * Opens one bridge dialog at a time. type is required. "chatbot" sends additionalInfo, with
     * null replaced by "", instead of queryData. The dialog reply completes the handler with
     * neither data nor error, through FnHubDialogCallback.
     */
    @Override
    protected C2SModuleError ShowInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        String type = arg.getString("type");
        String uid = arg.getString("uid");
        if(type == null) {
            return new C2SModuleError("invalid type", C2SModuleError.Code.InvalidArg);
        }

        // The pending check comes after the type check, so a null type is reported as InvalidArg
        // even while a dialog is open.
        if(progressShow) {
            return new C2SModuleError("show proceed", C2SModuleError.Code.OperationPending);
        }

        // "message" with a uid opens that message's view. For example uid "42" gives type
        // "message/view/42", while an empty uid keeps "message".
        if("message".equals(type) && !TextUtils.isEmpty(uid)){
            type = "message/view/" + uid;
        }

        progressShow = true;
        String strData = new String("");
        try {
            strData = arg.getString("queryData");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        int result = 0;
        // type cannot be null here because a null type already returned InvalidArg.
        if (type.equals("chatbot"))
        {
            strData = arg.getString("additionalInfo");
            if (strData == null)
                strData = "";

            // The chatbot dialog has its own bridge call and ignores the type string beyond
            // choosing this branch.
            result = libPeppermint.showDialogForChatbot(strData, new PeppermintCallback()
            {
                @Override
                public void run(JSONObject jObj)
                {
                    FnHubDialogCallback(jObj, handler);
                }
            });
        }
        else
        {
            result = libPeppermint.showDialog(type, strData, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubDialogCallback(jObj, handler);
                }
            });
        }

        // A negative result means no dialog opened and no callback will come, so the guard is
        // released here.
        if(result < 0) {
            progressShow = false;
            return new C2SModuleError("show dialog error("+result+")", C2SModuleError.Code.FailOperation);
        }

        return new C2SModuleError();
    }

    /**
     * Always returns NotSupported and never calls the handler.
     */
    @Override
    protected C2SModuleError UnregisterInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        C2SModuleError e = new C2SModuleError("deprecated", C2SModuleError.Code.NotSupported);
        return e;
    }

    /**
     * Picks a request from the argument. vid asks SocialHiveImpl for those users' profiles.
     * Otherwise facebookId asks the bridge for that user's profile image, type "facebook" for the
     * own profile, and type "message" for the unread message count. With none of these, the user's
     * notifications are requested, which needs a non-empty social.vid and autoLoginType
     * "platform", otherwise NeedLogin is returned.
     */
    @Override
    protected C2SModuleError UserInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler handler) {
        Object vid = arg.getObject("vid");
        Object fbUid = arg.getObject("facebookId");


        String type = arg.getString("type");
        JSONArray jArry = new JSONArray();

        // vid takes priority, so facebookId and type are ignored whenever vid is present.
        if (vid != null)
        {
            ArrayList<String> list = new ArrayList<String>();

            // A vid array must hold only Strings. A non-String element returns InvalidArg, and so
            // does a single vid that is not a String.
            if(vid instanceof Object[]) {
                try {
                    Object[] arrVid = (Object[])vid;
                    for(Object value : arrVid) {
                        list.add((String)value);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    return new C2SModuleError("InvalidArg Exception", C2SModuleError.Code.InvalidArg);
                }
            }
            else {
                try {
                    list.add((String)vid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new C2SModuleError("InvalidArg Exception", C2SModuleError.Code.InvalidArg);
                }
            }

            final C2SModuleCompletionHandler lastHandler = handler;

            java.lang.String[] strUidArray= new String[list.size()];
            int strCount = 0;

            for(String strUid : list){
                strUidArray[strCount] = strUid;
                strCount++;
            }


            // The profiles come back as a "list" of maps in the caller's key names, in the order
            // SocialHiveImpl returns them.
            SocialHiveImpl.INSTANCE.requestUsersInfo(strUidArray, new SocialHive.ProfileListener() {
                @Override
                public void onProfile(ResultAPI result, ArrayList<SocialHive.ProfileHive> profiles) {
                    if(result.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                        C2SModuleArgument arg = new C2SModuleArgument();
                        if(profiles != null){

                            // An empty profile list gives an empty "list" array, while a null list
                            // calls the handler with neither data nor error.
                            Object[] objArr = new Object[profiles.size()];

                            int count = 0;
                            for(SocialHive.ProfileHive profile : profiles){
                                objArr[count] = ConvertUserInfoToDictionary(profile);
                                count++;
                            }

                            arg.put("list", objArr);
                            C2SModuleCompletionHandlerList.Run(lastHandler, arg, null);
                        }
                        else{
                            C2SModuleCompletionHandlerList.Run(lastHandler, null, null);
                        }
                    }
                    else {
                        C2SModuleCompletionHandlerList.Run(lastHandler, null, new C2SModuleError("hub error( " + result.getErrorCode() + ")", C2SModuleError.Code.FailOperation));
                    }
                }
            });

        }
        else if(fbUid != null) {
            // The profile-image request is Facebook-only, so the same API 15 check applies.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
            }

            JSONObject jo = new JSONObject();
            try {
                // user_id holds facebookId exactly as the caller passed it.
                jo.put("user_id", fbUid);
            } catch (JSONException e) {
                e.printStackTrace();
                return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
            }

            int result = libPeppermint.socialRequest("facebook", "social/user_profile_image", jo, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubFacebookCallback(jObj, handler);
                }
            });

            if(result < 0) {
                return new C2SModuleError("user profile image error("+result+")", C2SModuleError.Code.FailOperation);
            }
        }
        else if("facebook".equals(type)) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
            }
            // The reply reaches "social/request_user_profile", which builds e-mail and screen_name
            // and fixed placeholder fields.
            int result = libPeppermint.socialRequest("facebook", "social/request_user_profile", null, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubFacebookCallback(jObj, handler);
                }
            });

            if(result < 0) {
                return new C2SModuleError("user profile image error("+result+")", C2SModuleError.Code.FailOperation);
            }
        }
        else if("message".equals(type)) {
            // The reply reaches "message/noticount", which returns messageCount read from
            // data.messages_count.
            int result = libPeppermint.asyncRequest("message/noticount", null, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubCallbackWithJSON(jObj, handler);
                }
            });

            if(result < 0) {
                return new C2SModuleError("notification error("+result+")", C2SModuleError.Code.FailOperation);
            }
        }
        else {
            // The notification request also refreshes the own profile afterwards, in the
            // "user/me/notifications" branch, so it needs a platform login.
            if(TextUtils.isEmpty(social.vid) || (social.autoLoginType != "platform")) {
                return new C2SModuleError("User need HIVE Login.", C2SModuleError.Code.NeedLogin);
            }

            int result = libPeppermint.asyncRequest("user/me/notifications", null, new PeppermintCallback() {
                @Override
                public void run(JSONObject jObj) {
                    FnHubCallbackWithJSON(jObj, handler);
                }
            });

            if(result < 0) {
                return new C2SModuleError("user error("+result+")", C2SModuleError.Code.FailOperation);
            }

        }

        return new C2SModuleError();
    }

    /**
     * Carries the original post argument and handler through the image upload, so the upload reply
     * can finish the post. Both fields are typed Object and are cast back in
     * FnHubCallbackWithJSON.
     */
    private class C2SModuleSnsImageUploadParameter {
        public Object arg;
        public Object completionHandler;
    }

    /**
     * Handles replies to asyncRequest. It wraps recvData in a C2SModuleArgument, turns a non-zero
     * error_code into a FailOperation error, and dispatches on the reply's "type". ptr is whatever
     * the request passed: a completion handler for most types, an image upload parameter for
     * "upload/image_with_json", and an init handler for "device/registered". Some types only log
     * that they are not supported.
     */
    private void FnHubCallbackWithJSON(JSONObject recvData, Object ptr) {

        // The raw reply is logged only when the inherited isShowLog is set.
        LogE(recvData.toString());
        C2SModuleArgument arg = null;
        C2SModuleError retErr = null;

        try {
            arg = new C2SModuleArgument(recvData);
        } catch (JSONException e) {
            e.printStackTrace();
            retErr = new C2SModuleError("JSONException", C2SModuleError.Code.InvalidJsonFormat);
        }

        String path = arg.getString("type");
        // error_code 0 means success. Any other value, for example 7, becomes "hub error(7)" as
        // FailOperation and is passed on by the branch below.
        int result = arg.getInteger("error_code");
        if(result != 0) {
            retErr = new C2SModuleError("hub error("+result+")", C2SModuleError.Code.FailOperation);
        }

        // Guest creation chains a second request: the new guest_uid is sent to "guest/auth" with
        // the same ptr, and that reply finishes the login in the next branch. Each failure here
        // clears progressLogin and reports type "guest".
        if("guest/create".equals(path)) {
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                progressLogin = false;
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("type", "guest");

                C2SModuleCompletionHandlerList.Run(handler, a, retErr);

            }
            else {
                String guest_uid = arg.getString("guest_uid");

                JSONObject jo = new JSONObject();
                try {
                    jo.put("guest_uid", guest_uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressLogin = false;
                    C2SModuleArgument a = new C2SModuleArgument();
                    a.put("type", "guest");
                    C2SModuleCompletionHandlerList.Run(handler, a, new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat));
                    return;
                }


                // The nested callback reuses this method, so the "guest/auth" reply is handled by
                // the next branch with the original handler.
                int res = libPeppermint.asyncRequest("guest/auth", jo, new PeppermintCallback() {
                    @Override
                    public void run(JSONObject jObj) {
                        FnHubCallbackWithJSON(jObj, ptr);
                    }
                });

                if(res < 0) {
                    progressLogin = false;
                    C2SModuleArgument a = new C2SModuleArgument();
                    a.put("type", "guest");
                    C2SModuleCompletionHandlerList.Run(handler, a, new C2SModuleError("fail guest auth", C2SModuleError.Code.FailOperation));
                }
            }
        }
        else if("guest/auth".equals(path)) {
            // progressLogin is cleared before any result is reported. is_auth false still reports
            // type "guest", but with an Unknown error.
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            progressLogin = false;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("type", "guest");
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                boolean isAuth = arg.getBoolean("is_auth");
                if(isAuth == false) {
                    retErr = new C2SModuleError("is auth:false", C2SModuleError.Code.Unknown);
                }


                C2SModuleArgument a = new C2SModuleArgument();
                a.put("type", "guest");
                String vid = new Auth.Account().getVid();
                a.put("vid", vid);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("auth".equals(path)) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "not support (auth)");
        }
        else if("user/me/notifications".equals(path)) {
            // The three counts are kept in the inherited newMessageCount, newFriendCount and
            // newRequestCount, then attached to the first profile from getMyProfileEx under a
            // one-element "list".
            final C2SModuleCompletionHandler lastHandler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleCompletionHandlerList.Run(lastHandler, null, retErr);
            }
            else {
                newMessageCount = arg.getInteger("new_messages");
                newFriendCount = arg.getInteger("new_friend_count");
                newRequestCount = arg.getInteger("new_friend_request");

                // On failure, the own-profile request reports "hub error" with the library code,
                // while the counts stay stored.
                SocialHiveImpl.INSTANCE.getMyProfileEx(new SocialHive.ProfileListener() {
                    @Override
                    public void onProfile(ResultAPI result, ArrayList<SocialHive.ProfileHive> profiles) {
                        if(result.getErrorCode() == ResultAPI.Companion.getSUCCESS()){
                            if(profiles != null && profiles.get(0) != null){
                                C2SModuleArgument arg = new C2SModuleArgument();
                                Object[] objArr = new Object[1];
                                HashMap<String, Object> userdata = ConvertUserInfoToDictionary(profiles.get(0));
                                userdata.put("newMessageCount", newMessageCount);
                                userdata.put("newFriendCount", newFriendCount);
                                userdata.put("newRequestCount", newRequestCount);
                                objArr[0] = userdata;


                                arg.put("list", objArr);

                                C2SModuleCompletionHandlerList.Run(lastHandler, arg, null);
                            }
                            else{
                                C2SModuleCompletionHandlerList.Run(lastHandler, null, null);
                            }


                        }
                        else{
                            C2SModuleCompletionHandlerList.Run(lastHandler, null, new C2SModuleError( "hub error( " + result.getErrorCode() + ")", C2SModuleError.Code.FailOperation));
                        }

                    }
                });
            }
        }
        else if("user/me".equals(path) || "users".equals(path) || "user".equals(path) || (!TextUtils.isEmpty(path) && path.startsWith("user/"))) {

            // Handles user replies, including any path starting with "user/" not matched above. A
            // "user_list" reply maps each user and adds the vid looked up in uid2vid. Otherwise
            // the reply itself is one user, and "user/me" also gets the stored counts. The lookups
            // hold the vid2uid lock, the same lock taken when the "friends/facebook" branch fills
            // the maps.
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleCompletionHandlerList.Run(handler, null, retErr);
            }
            else {
                // user_list entries must be C2SModuleArgument objects, because each one is cast
                // before ConvertUserInfoToDictionary.
                Object[] user_list = (Object[])arg.getObject("user_list");

                C2SModuleArgument a = new C2SModuleArgument();

                synchronized (vid2uid) {
                    if(user_list != null) {
                        Object[] arr = new Object[user_list.length];
                        int count = 0;
                        for(Object object : user_list) {
                            C2SModuleArgument ui = (C2SModuleArgument)object;
                            HashMap<String, Object> userdata = ConvertUserInfoToDictionary(ui);
                            Object uid = userdata.get("uid");
                            String vid = uid2vid.get(uid);

                            // A user whose uid has no known vid leaves its slot in arr empty,
                            // because count still advances, so the list keeps the input length and
                            // positions.
                            if(!TextUtils.isEmpty(vid)) {
                                userdata.put("vid", vid);
                                arr[count] = userdata;
                            }

                            count++;
                        }

                        a.put("list", arr);
                    }
                    else {

                        // Without user_list, the whole reply is mapped as one user, and its vid
                        // comes from uid2vid, or null when unknown.
                        Object[] arr = new Object[1];
                        HashMap<String, Object> userdata = ConvertUserInfoToDictionary(arg);


                        if("user/me".equals(path))
                        {
                            userdata.put("newMessageCount", newMessageCount);
                            userdata.put("newFriendCount", newFriendCount);
                            userdata.put("newRequestCount", newRequestCount);
                        }

                        Object uid = userdata.get("uid");
                        userdata.put("vid", (String)uid2vid.get(uid));
                        arr[0] = userdata;
                        a.put("list", arr);
                    }
                }
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }

        else if("friends".equals(path) || "friends/other".equals(path) || "friends/game".equals(path)) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "not support (friends, friends/other, friends/game)");
        }
        else if("logout".equals(path)) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "not support (logout)");
        }
        else if("guest/acquire_uid".equals(path)) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "not support (guest/acquire_uid)");
        }
        else if("guest/bind".equals(path)) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "not support (guest/bind)");
        }
        else if("message/write".equals(path)) {
            // Only an error or a uid list comes back. A missing uid fails with FailOperation
            // instead of an empty result.
            final C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;

            if(retErr != null) {
                C2SModuleCompletionHandlerList.Run(handler, null, retErr);
            }
            else {
                Object uidObject = arg.getObject("uid");
                if (uidObject == null) {
                    C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("vid or uid is missing", C2SModuleError.Code.FailOperation));
                    return;
                }

                // uid is a comma-separated String. For example "11,12" gives uid {"11","12"}, and
                // vid holds only the uids found in uid2vid, so it can be shorter.
                StringTokenizer tokenizer = new StringTokenizer((String)(uidObject), ",");
                String[] cmuidArry = new String[tokenizer.countTokens()];

                int idxCount = 0;
                ArrayList<String> vid_list = new ArrayList<String>();
                while(tokenizer.hasMoreElements()){
                    String tmpStr = tokenizer.nextToken();
                    cmuidArry[idxCount] = tmpStr;
                    idxCount++;


                    String vidStr = uid2vid.get(cmuidArry[idxCount - 1]);
                    if(!TextUtils.isEmpty(vidStr)){
                        vid_list.add(vidStr);
                    }
                }

                String[] finalVidArry = new String[vid_list.size()];
                int finalIdx = 0;
                for(String vStr : vid_list){
                    finalVidArry[finalIdx] = vStr;
                    finalIdx++;
                }

                C2SModuleArgument arg2 = new C2SModuleArgument();
                arg2.put("uid", cmuidArry);
                arg2.put("vid", finalVidArry);
                C2SModuleCompletionHandlerList.Run(handler, arg2, retErr);
            }
        }
        else if("wall/write".equals(path) || "wall/write_by_user".equals(path)) {
            // Only the error, or null on success, is passed on. No post data comes back.
            final C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            C2SModuleCompletionHandlerList.Run(handler, null, retErr);
        }
        else if("upload/image_with_json".equals(path)) {
            // A missing img_url still continues the post, with a null imageURL.
            C2SModuleSnsImageUploadParameter ioParameter = (C2SModuleSnsImageUploadParameter)ptr;
            final C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ioParameter.completionHandler;
            if(retErr != null) {
                C2SModuleCompletionHandlerList.Run(handler, null, retErr);
            }
            else {
                String imageURL = arg.getString("img_url");
                // The original argument is copied before "image" is removed, so the caller's own
                // argument keeps its image.
                C2SModuleArgument a = new C2SModuleArgument((C2SModuleArgument)ioParameter.arg);
                a.remove("image");
                a.put("imageURL", imageURL);

                PostInternalNext(a, handler);
            }
        }
        else if("device/registered".equals(path)) {
            // A failed check leaves social.isAuthorized false. Otherwise it follows is_registered.
            // ptr is an init handler here and is called directly, not through the handler list.
            if(retErr != null) {
                social.isAuthorized = false;
            }
            else {
                boolean is_registered = arg.getBoolean("is_registered");
                social.isAuthorized = is_registered;
            }
            C2SModuleSnsInitCompletionHandler handler = (C2SModuleSnsInitCompletionHandler)ptr;
            handler.onComplete(retErr);
        }
        else if("savedata/upload".equals(path)) {
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            C2SModuleCompletionHandlerList.Run(handler, null, retErr);
        }
        else if("savedata/download".equals(path)) {
            // A download reply with an error passes only that error. The retry flag is read only
            // on success.
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleCompletionHandlerList.Run(handler, null, retErr);
            }
            else {
                // retry_required true returns an OperationPending "retry" error. Otherwise a
                // missing data or hash becomes "", so this branch always hands back both keys.
                boolean is_retry = arg.getBoolean("retry_required");
                if(is_retry == false) {
                    String data = arg.getString("data");
                    String hash = arg.getString("hash");

                    if(data == null) {
                        data = "";
                    }

                    if(hash == null) {
                        hash = "";
                    }

                    C2SModuleArgument a = new C2SModuleArgument();
                    a.putData("data", data);
                    a.putData("hash", hash);
                    C2SModuleCompletionHandlerList.Run(handler, a, null);
                }
                else {
                    C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("retry", C2SModuleError.Code.OperationPending));
                }
            }
        }
        else if("message/get_invitations".equals(path)) {
            // Both outcomes report type "getInvitations", so callers can match the reply even when
            // it failed.
            final C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;

            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("type", "getInvitations");
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                // If the cast throws, messages stays an empty array. A missing field gives null
                // instead.
                Object[] messages = new Object[] {};
                try {
                    messages = (Object[])arg.getObject("messages");
                } catch(Exception e) {
                    e.printStackTrace();
                }
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("type", "getInvitations");
                a.put("messages", messages);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("message/noticount".equals(path)) {

            // Every noticount result reports type "message", or only an error.
            final C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;

            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("type", "message");
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }

            else {
                try{
                    // Any failure reading data.messages_count, including a missing or non-object
                    // data or a missing count, reports "messages data is null." as FailOperation.
                    C2SModuleArgument messages = (C2SModuleArgument)arg.getObject("data");

                    JSONObject jObject = messages.toJSONObject();

                    if(jObject != null){
                        int messageCount = jObject.getInt("messages_count");

                        C2SModuleArgument a = new C2SModuleArgument();
                        a.put("type", "message");
                        a.put("messageCount", messageCount);

                        C2SModuleCompletionHandlerList.Run(handler, a, retErr);
                    }
                    else{
                        C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("messages data is null.", C2SModuleError.Code.FailOperation));
                    }

                }
                catch (Exception e){
                    C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("messages data is null.", C2SModuleError.Code.FailOperation));
                    return;
                }

            }
        }
        else if("friends/facebook".equals(path)) {
            // Each friend's uid is turned into a vid by SocialHiveImpl.getUidFromVid, and both
            // maps are updated under the vid2uid lock. Friends without a vid get "0". A missing
            // name or picture becomes "", and appScopedId is copied as given.
            final C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;

            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", "facebook");
                a.put("type", "friendsList");
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                ArrayList<String> uidArray = new ArrayList<String>();
                // data must be an array of C2SModuleArgument friends with a "uid" each. Their
                // order decides the index pairing below.
                Object[] friendsObj = (Object[])arg.getObject("data");

                for(Object obj : friendsObj) {
                    uidArray.add( ((C2SModuleArgument)obj).getString("uid") );
                }

                SocialHiveImpl.INSTANCE.getUidFromVid(uidArray, new SocialHive.GetVidListener() {
                    @Override
                    public void onComplete(ResultAPI result, ArrayList<String> vidArray) {
                        if(result.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                            LinkedList<Object> friendsList = new LinkedList<Object>();
                            C2SModuleArgument resultArgs;
                            synchronized (vid2uid) {
                                try {
                                    // vidArray is read with the same index as uidArray, so it must
                                    // be at least as long. A shorter array throws and is reported
                                    // as a getvid error.
                                    for(int i = 0; i < uidArray.size(); i++) {
                                        String uid = uidArray.get(i);
                                        String vid = vidArray.get(i);

                                        uid2vid.put(uid, vid);
                                        vid2uid.put(vid, uid);
                                    }

                                    for (int i = 0; i < friendsObj.length; i++)
                                    {
                                        C2SModuleArgument args = (C2SModuleArgument) friendsObj[i];
                                        String uid = args.getString("uid");
                                        String vid = uid2vid.get(uid);
                                        String userName = args.getString("name");
                                        String profileUrl = args.getString("picture");
                                        // The vid is looked up again from the map just filled, so
                                        // a uid that appeared twice uses the last vid written for
                                        // it.
                                        if (TextUtils.isEmpty(vid)) {
                                            vid = "0";
                                        }
                                        String appScopeId = args.getString("app_scoped_id");
                                        C2SModuleArgument temp = new C2SModuleArgument();
                                        temp.put("vid", vid);
                                        temp.put("uid", uid);
                                        if (TextUtils.isEmpty(userName)) {
                                            userName = "";
                                        }
                                        if (TextUtils.isEmpty(profileUrl)) {
                                            profileUrl = "";
                                        }
                                        temp.put("fbUserName", userName);
                                        temp.put("fbProfileImageURL", profileUrl);
                                        temp.put("appScopedId", appScopeId);
                                        friendsList.add(temp);
                                    }
                                } catch (Exception e) {
                                    C2SModuleError err = new C2SModuleError("logincenter friends getvid error(" + result.getErrorCode() + ")", C2SModuleError.Code.FailOperation);
                                    C2SModuleCompletionHandlerList.Run(handler, null, err);
                                    return;
                                }
                            }
                            resultArgs = new C2SModuleArgument();

                            resultArgs.put("service", "facebook");
                            resultArgs.put("type", "friendsList");
                            resultArgs.put("list", friendsList.toArray(new Object[friendsList.size()]));

                            C2SModuleCompletionHandlerList.Run(handler, resultArgs, null);
                        }
                        else {
                            C2SModuleError err = new C2SModuleError("logincenter friends getvid error(" + result.getErrorCode() + ")", C2SModuleError.Code.FailOperation);
                            C2SModuleCompletionHandlerList.Run(handler, null, err);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears progressShow, then completes the handler with neither data nor error. The reply
     * content is not read.
     */
    private void FnHubDialogCallback(JSONObject recvData, Object ptr) {
        progressShow = false;
        C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
        C2SModuleCompletionHandlerList.Run(handler, null, null);
    }

    /**
     * Handles Google+ bridge replies. error_code 2004 becomes CancelOperation, and any other
     * non-zero code becomes FailOperation with error_msg appended.
     */
    private void FnHubGoogleplusCallback(JSONObject recvData, Object ptr) {
        LogE(recvData.toString());
        C2SModuleArgument arg = null;
        C2SModuleError retErr = null;

        try {
            arg = new C2SModuleArgument(recvData);
        } catch (JSONException e) {
            e.printStackTrace();
            retErr = new C2SModuleError("JSONException", C2SModuleError.Code.InvalidJsonFormat);
        }

        String service = arg.getString("service");
        String type = arg.getString("type");
        int error_code = arg.getInteger("error_code");
        String error_msg = arg.getString("error_msg");
        if(error_code != 0) {
            if(2004 == error_code) {
                retErr = new C2SModuleError("hub error("+error_code+"), " + error_msg, C2SModuleError.Code.CancelOperation);
            } else {
                retErr = new C2SModuleError("hub error("+error_code+"), " + error_msg, C2SModuleError.Code.FailOperation);
            }
        }

        // Only "social/connect" is handled. Replies of other types reach nobody.
        if("social/connect".equals(type)) {
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            // error_code 1300 calls PGSLoginProc with a null argument instead of the handler.
            // Other results report service and type "connect", with the error or null.
            if(error_code == 1300) {
                PGSLoginProc((C2SModuleArgument) null);
            } else if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                a.put("type", "connect");
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            } else {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                a.put("type", "connect");
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
    }

    /**
     * Handles replies to socialRequest by "type". error_code 3000 becomes CancelOperation, and
     * other non-zero codes become FailOperation with error_msg appended. Most branches put
     * "service" back into the result. "social/request_user_token" does not finish the request; it
     * forwards the whole reply as a "friends/facebook" request.
     */
    private void FnHubFacebookCallback(JSONObject recvData, Object ptr) {
        LogE(recvData.toString());
        C2SModuleArgument arg = null;
        C2SModuleError retErr = null;

        try {
            arg = new C2SModuleArgument(recvData);
        } catch (JSONException e) {
            e.printStackTrace();
            retErr = new C2SModuleError("JSONException", C2SModuleError.Code.InvalidJsonFormat);
        }

        String service = arg.getString("service");
        String path = arg.getString("type");
        int result = arg.getInteger("error_code");
        String error_msg = arg.getString("error_msg");
        if(result != 0) {
            // The cancel code differs from the Google+ callback's, so the two callbacks are not
            // interchangeable.
            if(3000 == result) {
                retErr = new C2SModuleError("hub error("+result+"), " + error_msg, C2SModuleError.Code.CancelOperation);
            } else {
                retErr = new C2SModuleError("hub error("+result+"), " + error_msg, C2SModuleError.Code.FailOperation);
            }
        }

        // A failed invitation list still gives empty "other" and "game" arguments, so callers can
        // read both keys on any reply.
        if("social/request_invitation_list".equals(path)) {
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                a.put("other", new C2SModuleArgument());
                a.put("game", new C2SModuleArgument());
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                // Each user maps uid to facebookId, name to nickName and picture to
                // profileImageURL, adding country only when present. All of them go under "other",
                // and "game" is an empty argument.
                Object[] usersInfoList = (Object[])arg.getObject("users");

                LinkedList<Object> friendsList = new LinkedList<Object>();
                for(Object object : usersInfoList) {
                    C2SModuleArgument userInfo = (C2SModuleArgument)object;
                    HashMap<String, Object> temp = new C2SModuleArgument();
                    temp.put("facebookId", userInfo.getString("uid"));
                    temp.put("nickName", userInfo.getString("name"));
                    if(userInfo.getString("country") != null) {
                        temp.put("country", userInfo.getString("country"));
                    }
                    temp.put("profileImageURL", userInfo.getString("picture"));
                    friendsList.add(temp);
                }

                C2SModuleArgument newArg = new C2SModuleArgument();
                newArg.put("game", new C2SModuleArgument());
                newArg.put("other", friendsList.toArray(new Object[friendsList.size()]));
                newArg.put("service", service);

                C2SModuleCompletionHandlerList.Run(handler, newArg, retErr);
            }
        }
        else if("social/send_app_invitation".equals(path) || "social/invite_dialog".equals(path)) {
            // Both invitation reply types return the receivers as facebookId on success.
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                // If the cast throws, facebookId is an empty array. A missing receivers field
                // gives null.
                Object[] facebookIdArray = new Object[] {};
                try {
                    facebookIdArray = (Object[])arg.getObject("receivers");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                a.put("facebookId", facebookIdArray);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("social/received_invite".equals(path)) {
            // data is passed on unchanged under "receivedInvite", with type "receivedInvite".
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                a.put("type", "receivedInvite");
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                // The bridge's data object is not converted, so callers get whatever
                // C2SModuleArgument made of it.
                Object data = arg.getObject("data");
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("receivedInvite", data);
                a.put("service", service);
                a.put("type", "receivedInvite");
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("social/user_profile_image".equals(path)) {
            // The image URL comes back under "url", taken from the reply's own "url".
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                Object picture = arg.getObject("url");
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("url", picture);
                a.put("service", service);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("social/request_user_profile".equals(path)) {
            // Builds a fixed-shape profile from the raw recvData.
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                C2SModuleArgument a = new C2SModuleArgument();
                // Missing or empty email and username give "". gender, language and country are
                // JSONObject.NULL. A missing uid makes get throw, and the handler then gets
                // FailOperation with the partial argument.
                try {
                    a.put("uid", recvData.get("uid"));
                    if(recvData.has("email") && !TextUtils.isEmpty(recvData.getString("email"))) {
                        a.put("e-mail", recvData.getString("email"));
                    }
                    else {
                        a.put("e-mail", "");
                    }

                    if(recvData.has("username") && !TextUtils.isEmpty(recvData.getString("username"))) {
                        a.put("screen_name", recvData.getString("username"));
                    }
                    else {
                        a.put("screen_name", "");
                    }

                    a.put("gender", JSONObject.NULL);
                    a.put("language", JSONObject.NULL);
                    a.put("country", JSONObject.NULL);
                    a.put("username", "");
                    a.put("second_email", "");
                    a.put("about", "");
                    a.put("service", service);

                } catch (JSONException e) {
                    e.printStackTrace();
                    retErr = new C2SModuleError("request user profile error", C2SModuleError.Code.FailOperation);
                }

                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("social/logout".equals(path)) {
            // The logout reply's integer "result" becomes a boolean "result".
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                try {
                    // result 1 gives true and any other integer gives false. A missing or
                    // non-integer result becomes FailOperation.
                    int status = recvData.getInt("result");
                    if(status == 1) {
                        a.putData("result", true);
                    }
                    else {
                        a.putData("result", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    retErr = new C2SModuleError("facebook request error. (logout)", C2SModuleError.Code.FailOperation);
                }
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("social/is_authorized".equals(path)) {
            // The authorization reply's integer "is_authorized" becomes a boolean "isAuthorized".
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                try {
                    // is_authorized 1 gives true and any other integer gives false. A missing
                    // value becomes FailOperation.
                    int status = recvData.getInt("is_authorized");
                    if(status == 1) {
                        a.putData("isAuthorized", true);
                    }
                    else {
                        a.putData("isAuthorized", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    retErr = new C2SModuleError("facebook request error. (authorized)", C2SModuleError.Code.FailOperation);
                }
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("social/share_app_activity".equals(path)) {
            // A share returns only the service, with the error or null.
            C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
            else {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                C2SModuleCompletionHandlerList.Run(handler, a, retErr);
            }
        }
        else if("social/request_user_token".equals(path)) {
            // The token reply starts the second step of the friend list. Only a failure finishes
            // the request here.
            final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler)ptr;
            if(retErr != null) {
                C2SModuleArgument a = new C2SModuleArgument();
                a.put("service", service);
                a.put("type", "friendsList");
                C2SModuleCompletionHandlerList.Run(completionHandler, a, retErr);
            }
            else {
                // The token reply is sent as the body of "friends/facebook", so the friend request
                // carries everything the token reply held. result is reused for the new request's
                // return value.
                result = libPeppermint.asyncRequest("friends/facebook", recvData, new PeppermintCallback() {
                    @Override
                    public void run(JSONObject jObj) {
                        FnHubCallbackWithJSON(jObj, completionHandler);
                    }
                });

                // The second request failing to start is reported with type "friendsList", the
                // same as a token failure.
                if(result < 0) {
                    C2SModuleError err = new C2SModuleError("friends/facebook asyncRequest error("+result+")", C2SModuleError.Code.FailOperation);
                    C2SModuleArgument a = new C2SModuleArgument();
                    a.put("service", service);
                    a.put("type", "friendsList");
                    C2SModuleCompletionHandlerList.Run(completionHandler, a, err);
                }
            }
        }
    }

    /**
     * Writes isPGSLogin false into arg and pops the pending SocialInitialize handler from
     * C2SModule.completionHandlerList with that argument and no error.
     */
    private void FnPGSCallbackWithJSON(C2SModuleArgument arg, JSONObject recvData, Object ptr) {
        C2SModuleCompletionHandler handler = (C2SModuleCompletionHandler)ptr;
        arg.put("isPGSLogin", false);
        C2SModule.completionHandlerList.Pop(C2SModuleApi.SocialInitialize, arg, null);
    }

    /**
     * Splits profiles into game and other friends by getGameFriend and converts each one to the
     * caller's keys. path chooses the output: "friends" gives both arrays, "friends/other" only
     * "other", and "friends/game" only "game". For example, one game friend with path
     * "friends/other" returns an empty "other" array. Any other path returns an empty argument.
     */
    private C2SModuleArgument convertFriendsDataToDictionary(String path, ArrayList<SocialHive.ProfileHive> profiles) {
        LinkedList<Object> gameFriends = new LinkedList<Object>();
        LinkedList<Object> otherFriends = new LinkedList<Object>();

        for(int i = 0; i < profiles.size(); ++i) {
            LinkedList<Object> targetFriends = null;
            // Each profile goes to exactly one list, so no friend appears under both keys.
            if(profiles.get(i).getGameFriend()) {
                targetFriends = gameFriends;
            }
            else {
                targetFriends = otherFriends;
            }

            HashMap<String, Object> temp = new C2SModuleArgument();

            temp.put("vid", profiles.get(i).getVid());
            temp.put("uid", profiles.get(i).getUid());
            temp.put("nickName", profiles.get(i).getIdentifier());
            temp.put("alias", profiles.get(i).getUserName());
            temp.put("facebookId", profiles.get(i).getFacebookId());
            temp.put("profileImageURL", profiles.get(i).getProfileImageUrl());
            temp.put("country", profiles.get(i).getCountry());

            // messageBlocked is always false, and the four route flags start false so that each
            // entry carries all five keys.
            temp.put("messageBlocked", false);

            temp.put("isFacebook", false);
            temp.put("isHive", false);
            temp.put("isGame", false);
            temp.put("isContact", false);

            // At most one route flag becomes true. A route outside these four leaves all of them
            // false.
            if(profiles.get(i).getRelationRoute() == SocialHive.HiveRelationRoute.HIVE){
                temp.put("isHive", true);
            }
            else if(profiles.get(i).getRelationRoute() == SocialHive.HiveRelationRoute.FACEBOOK){
                temp.put("isFacebook", true);
            }
            else if(profiles.get(i).getRelationRoute() == SocialHive.HiveRelationRoute.GAME){
                temp.put("isGame", true);
            }
            else if(profiles.get(i).getRelationRoute() == SocialHive.HiveRelationRoute.CONTACT){
                temp.put("isContact", true);
            }

            targetFriends.add(temp);
        }

        C2SModuleArgument a = new C2SModuleArgument();
        // Both lists are built for every path, and path only decides which of them are returned.
        if(path.equals("friends")) {
            a.put("game", gameFriends.toArray(new Object[gameFriends.size()]));
            a.put("other", otherFriends.toArray(new Object[otherFriends.size()]));
        }
        else if(path.equals("friends/other")) {
            a.put("other", otherFriends.toArray(new Object[otherFriends.size()]));
        }
        else if(path.equals("friends/game")) {
            a.put("game", gameFriends.toArray(new Object[gameFriends.size()]));
        }
        return a;
    }

    /**
     * Copies the errno, vid, session key and block dialog fields of an update reply into a new
     * login reply, field by field. Any other ResponseLoginData fields keep their defaults.
     */
    private C2SModuleNetwork.ResponseLoginData convertResponseUpdateDataToResponseLoginData(C2SModuleNetwork.ResponseUpdateData updateData)
    {
        C2SModuleNetwork.ResponseLoginData loginData = new C2SModuleNetwork.ResponseLoginData();
        loginData.errno = updateData.errno;
        loginData.vid = updateData.vid;
        loginData.sessionkey = updateData.sessionkey;
        loginData.block_title = updateData.block_title;
        loginData.block_message = updateData.block_message;
        loginData.block_button = updateData.block_button;
        loginData.block_action = updateData.block_action;
        loginData.block_customerLink = updateData.block_customerLink;
        loginData.block_customerButton = updateData.block_customerButton;

        return loginData;
    }

    /**
     * Logs at error level with the inherited TAG, only when the inherited isShowLog is set.
     */
    private void LogE(String str) {
        if(isShowLog) {
            Log.e(TAG, str);
        }
    }

    /**
     * Returns the key name used for the guest session in the old preferences, not the stored
     * value.
     */
    public static String getGuestVidSessionKey() {
        return LAST_GUEST_SESSION_TOKEN;
    }

    /**
     * Returns the key name used for the guest vid in the old preferences, not the stored value.
     */
    public static String getGuestVidKey() {
        return LAST_GUEST_VID;
    }

    /**
     * This maps the result of a selection or requestUpdate login to the caller. For the
     * INVALID_SESSION, UNDEFINED and CANCELED codes the handler runs with the error, which is
     * also recorded in c2sModuleErrorForLoginInternal. Every branch clears progressLogin.
     */
    private void selectLoginOnAuthLoginResult(ResultAPI resultCode, Auth.LoginType loginType, Auth.Account account, Auth.Account account2, final C2SModuleCompletionHandler handler)
    {
        // The three not-ready codes report FailOperation with the numeric code. Unlike the other
        // failures, the branches up to CANCELED also record the error for LoginInternal's return
        // value.
        if (resultCode.getErrorCode() == ResultAPI.Companion.getNEED_INITIALIZE() ||
                resultCode.getErrorCode() == ResultAPI.Companion.getIN_PROGRESS() ||
                resultCode.getErrorCode() == ResultAPI.Companion.getINVALID_PARAM())
        {
            progressLogin = false;
            final C2SModuleError e = new C2SModuleError("select error(" + resultCode.getErrorCode() + ")", C2SModuleError.Code.FailOperation);
            C2SModuleCompletionHandlerList.Run(handler, null, e);
            c2sModuleErrorForLoginInternal = e;
        }
        else if (resultCode.getErrorCode() == ResultAPI.Companion.getINVALID_SESSION())
        {
            // An invalid session is reported as InvalidArg, as are UNDEFINED and a canceled
            // selection.
            progressLogin = false;

            final C2SModuleError e = new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
            C2SModuleCompletionHandlerList.Run(handler, null, e);
            c2sModuleErrorForLoginInternal = e;
        }
        else if (resultCode.getErrorCode() == ResultAPI.Companion.getUNDEFINED())
        {
            // UNDEFINED gets the same "invalid arg" text as an invalid session.
            progressLogin = false;

            final C2SModuleError e = new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
            C2SModuleCompletionHandlerList.Run(handler, null, e);
            c2sModuleErrorForLoginInternal = e;
        }
        else if (resultCode.getErrorCode() == ResultAPI.Companion.getCANCELED())
        {
            progressLogin = false;
            // A cancel in the selection screen is reported as InvalidArg, not CancelOperation.
            final C2SModuleError e = new C2SModuleError("webView select error(cancel)", C2SModuleError.Code.InvalidArg);
            C2SModuleCompletionHandlerList.Run(handler, null, e);
            c2sModuleErrorForLoginInternal = e;
        }
        else if (resultCode.getErrorCode() == ResultAPI.Companion.getSUCCESS())
        {
            progressLogin = false;

            // Unlike the account login, this success result carries no uidSession.
            sessionToken = account.getAccessToken();
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    C2SModuleArgument arg = new C2SModuleArgument();
                    arg.put("sessionToken", sessionToken);
                    delegate.C2SModuleResult(C2SModuleApi.SnsSession, arg, null);
                }
            });

            C2SModuleArgument arg = new C2SModuleArgument();
            arg.put("vid", account.getVid());
            arg.put("uid", account.getUid());
            arg.put("sessionToken", sessionToken);
            C2SModuleCompletionHandlerList.Run(handler, arg, null);
        }
        else if(resultCode.getErrorCode() == ResultAPI.Companion.getRESPONSE_FAIL() && resultCode.getCode() == ResultAPI.Code.AuthUserInBlacklist)
        {
            // RESPONSE_FAIL with AuthUserInBlacklist reports a fixed "auth 2000" text, whatever
            // the numeric code is.
            progressLogin = false;

            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("logincenter TryAuthLogin error(auth 2000)", C2SModuleError.Code.FailOperation));
        }
        else if(resultCode.getCode() == ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit)
        {
            // This code is matched alone, without a RESPONSE_FAIL check, and gives the same
            // blacklist text.
            progressLogin = false;

            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("logincenter TryAuthLogin error(auth 2000)", C2SModuleError.Code.FailOperation));
        }
        else if(resultCode.getErrorCode() == ResultAPI.Companion.getRESPONSE_FAIL() && resultCode.getCode() == ResultAPI.Code.AuthServerResponseNotSuccessful)
        {
            // A RESPONSE_FAIL from AuthServerResponseNotSuccessful reports the numeric error code.
            progressLogin = false;

            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("logincenter UpdateUser error(auth "+resultCode.getErrorCode()+")", C2SModuleError.Code.FailOperation));
        }
        else if(resultCode.getErrorCode() == ResultAPI.Companion.getNETWORK() && resultCode.getCode() == ResultAPI.Code.AuthNetworkErrorRequestUpdate)
        {
            // NETWORK together with AuthNetworkErrorRequestUpdate reports "response nothing".
            progressLogin = false;

            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("logincenter UpdateUser error(response nothing)", C2SModuleError.Code.FailOperation));
        }
        else
        {
            // Any other result, including an unmatched blacklist or network code, reports
            // FailOperation with the numeric code.
            progressLogin = false;

            C2SModuleCompletionHandlerList.Run(handler, null, new C2SModuleError("logincenter UpdateUser error(auth " + resultCode.getErrorCode() + ")", C2SModuleError.Code.FailOperation));
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public static void migrateAccountInfo()
    {
        // Runs once: a non-empty "account.migration" property skips everything, and the final step
        // writes "true" there. Needs a recent activity, whose private preferences and the named
        // file become the static stores. Each non-empty old value is copied to its Property key
        // and to the HiveLifecycle account, with the activity preferences taking priority per key.
        // When both a platform value and a guest value exist, the guest one is set on the account
        // last and so overrides it.
        LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo");

        // An empty default means a missing marker counts as not migrated.
        String migrationValue = Property.Companion.getINSTANCE().getValue("account.migration", "");

        //---------------------- 이미 했다면 처리하지 않는다
        if (!TextUtils.isEmpty(migrationValue))
        {
            LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, already done");
            return;
        }
        //-----------------------------------------------------------------
        LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, load data");
        // The stores are assigned before any getSharedPreference* call, which read them.
        snsHubPreferences = HiveActivity.INSTANCE.getRecentActivity().getPreferences(Context.MODE_PRIVATE);
        snsHubSharedPreferences = HiveActivity.INSTANCE.getRecentActivity().getSharedPreferences(SDKV1_SHARED_PREFERENCES,  Context.MODE_PRIVATE);
        //----------------------------------------------------------------------------------------------------------------------------------------
        String authSessionToken                 = C2SModuleSnsHub.getSharedPreferenceStringData(C2SModuleSnsHub.LAST_AUTH_SESSION_TOKEN);                   //--platform
        String guestSessionToken                = C2SModuleSnsHub.getSharedPreferenceStringData(C2SModuleSnsHub.LAST_GUEST_SESSION_TOKEN);                  //--guest
        C2SModuleSnsHub.getSharedPreferenceBooleanData("akfiekslfkeifjalgr");
        String authVid                          = C2SModuleSnsHub.getSharedPreferenceStringData(C2SModuleSnsHub.LAST_AUTH_VID);
        String guestVid                         = C2SModuleSnsHub.getSharedPreferenceStringData(C2SModuleSnsHub.LAST_GUEST_VID);
        String hubUid                           = C2SModuleSnsHub.getSharedPreferenceStringData(C2SModuleSnsHub.LAST_HUB_UID);
        String hubSessionToken                  = C2SModuleSnsHub.getSharedPreferenceStringData(C2SModuleSnsHub.LAST_HUB_SESSION_TOKEN);
        //----------------------------------------------------------------------------------------------------------------------------------------

        if (!TextUtils.isEmpty(authSessionToken))
        {
            // The Property key is written together with the in-memory account, so both stay in
            // step for later logins.
            Property.Companion.getINSTANCE().setValue("auth.account_session_key", authSessionToken, Property.PropertySaveOption.SaveEmptyString);
            HiveLifecycle.INSTANCE.getAccount().setAccessToken(authSessionToken);
            LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, check Hive vid session");
        }
        if (!TextUtils.isEmpty(guestSessionToken))
        {
            // The guest session token is applied after the platform one, so the account's access
            // token ends up as the guest token when both exist.
            Property.Companion.getINSTANCE().setValue("auth.guest_session_key", guestSessionToken, Property.PropertySaveOption.SaveEmptyString);
            HiveLifecycle.INSTANCE.getAccount().setAccessToken(guestSessionToken);
            LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, check Guest vid session");
        }

        //--------------------------------------------------------------------------------------------------------------------------------------------------------
        if (!TextUtils.isEmpty(authVid))
        {
            Property.Companion.getINSTANCE().setValue("auth.auth_vid", authVid, Property.PropertySaveOption.SaveEmptyString);
            HiveLifecycle.INSTANCE.getAccount().setVid(authVid);
            LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, check Hive vid");
        }

        if (!TextUtils.isEmpty(guestVid))
        {
            // The guest vid is applied after the platform vid, so setVid ends with the guest vid
            // when both exist.
            Property.Companion.getINSTANCE().setValue("auth.guest_vid", guestVid, Property.PropertySaveOption.SaveEmptyString);
            HiveLifecycle.INSTANCE.getAccount().setVid(guestVid);
            LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, check Guest vid");
        }

        if (!TextUtils.isEmpty(hubUid))
        {
            Property.Companion.getINSTANCE().setValue("social.uid", hubUid, Property.PropertySaveOption.SaveEmptyString);
            HiveLifecycle.INSTANCE.getAccount().setUid(hubUid);
            LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, check uid");
        }

        if (!TextUtils.isEmpty(hubSessionToken))
        {
            Property.Companion.getINSTANCE().setValue("social.session_token", hubSessionToken, Property.PropertySaveOption.SaveEmptyString);
            HiveLifecycle.INSTANCE.getAccount().setUidSession(hubSessionToken);
            LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, check uid session");
        }

        // The marker is written even when no old value was found, so an empty store is not scanned
        // again.
        Property.Companion.getINSTANCE().setValue("account.migration", "true", Property.PropertySaveOption.SaveEmptyString);
        LoggerImpl.INSTANCE.i(LOG_TAG, "migrateAccountInfo, done");
    }

    /**
     * Returns the value from the activity preferences, or from the named file when the first one
     * is empty. Returns null for an empty key, when both stores are empty, or when reading throws,
     * for example before the stores are assigned. Only whether a value was found is logged, never
     * the value itself.
     */
    private static String getSharedPreferenceStringData(String key) {
        LoggerImpl.INSTANCE.i(LOG_TAG, "getSharedPreferenceStringData");
        if(TextUtils.isEmpty(key)) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "getSharedPreferenceStringData, key is empty");
            return null;
        }

        String data = null;
        try {
            // Each store is read twice, once for the emptiness test and once for the value. An
            // empty string in the first store falls through to the second.
            if(!TextUtils.isEmpty(snsHubPreferences.getString(key, null))) {

                data = snsHubPreferences.getString(key, null);
            }
            else if(!TextUtils.isEmpty(snsHubSharedPreferences.getString(key, null))) {
                data = snsHubSharedPreferences.getString(key,null);
            }
        } catch(Exception e) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "getSharedPreferenceStringData, exception : " + e.toString());
        }

        if(!TextUtils.isEmpty(data)) {
            LoggerImpl.INSTANCE.i(LOG_TAG, "getSharedPreferenceStringData, key : " + key + ", value found");
        }

        return data;
    }

    /**
     * Returns false for an empty key or when reading throws.
     */
    private static boolean getSharedPreferenceBooleanData(String key) {
        if(TextUtils.isEmpty(key)) {
            return false;
        }

        boolean data = false;
        try {
            // true only when the two stores disagree
            data = snsHubPreferences.getBoolean(key, false) != snsHubSharedPreferences.getBoolean(key, false);
        } catch(Exception e) {

        }

        return data;
    }

    /**
     * Returns the activity preferences value unless it is -1, in which case the named file's value
     * is returned. -1 also means an empty key or a failed read, so a stored -1 in the first store
     * falls through to the second.
     */
    private static int getSharedPreferenceIntData(String key) {
        if(TextUtils.isEmpty(key)) {
            return -1;
        }

        int data = -1;
        try {
            data = snsHubPreferences.getInt(key, -1);
            // The repeated read gives the same value as the one just taken.
            if(data != -1) {
                data = snsHubPreferences.getInt(key, -1);
            }
            else {
                data = snsHubSharedPreferences.getInt(key, -1);
            }
        } catch(Exception e) {

        }

        return data;

    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {

    }

    /**
     * These lifecycle and permission hooks are empty, so activity events reaching them do not
     * change any state of this class.
     */
    @Override
    public void onNewIntentInternal(Intent intent) {

    }

    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus) {

    }

    @Override
    public void onDestroyInternal() {
    }

    @Override
    public void onPauseInternal() {

    }

    @Override
    public void onRestartInternal() {

    }

    @Override
    public void onResumeInternal() {

    }

    @Override
    public void onStartInternal() {

    }

    @Override
    public void onStopInternal() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

    }
}
