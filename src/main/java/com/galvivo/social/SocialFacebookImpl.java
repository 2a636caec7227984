/*
 * Wraps the Facebook Android SDK in one eagerly created singleton. The singleton switches on and
 * starts the SDK when the class is first used, then offers login, profile, friend, sharing,
 * game-request and raw Graph API operations. Most public operations first check that the auth
 * layer is initialized and then call isConnected; with no usable token they run connect with a
 * callback that calls the same operation again after a successful login. Dialog flows open a
 * HiveUiActivity whose lifecycle object shows the dialog in onCreate, feeds onActivityResult into
 * the one shared CallbackManager and finishes, and most of them report a cancel or failure from
 * onDestroy when no result arrived. Results reach listeners as a ResultAPI plus, for
 * SocialRequestListener methods, a JSON string with service, type and error_code keys. The
 * currentAccessToken field is reset by isConnected and getAccessToken and read by several request
 * builders, so those builders depend on isConnected having just run.
 */
package com.galvivo.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.WebDialog;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.SocialFacebook;
import com.galvivo.SocialHive;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.auth.AuthImpl;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.base.Android;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.ui.HiveUiActivity;
import com.galvivo.ui.OnActivityLifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Facebook state for the whole process: one instance, one CallbackManager shared by
 * every login and dialog flow, and a cached token. The int-returning methods give -9 when they
 * stop early (auth not initialized, an empty post URL, or a requestConnect payload that could not
 * be built) and 0 otherwise, including when work continues asynchronously or behind a login; the
 * listener carries the real outcome.
 */
public class SocialFacebookImpl {
    private static final String TAG = SocialFacebookImpl.class.getSimpleName();
    /**
     * Created during class initialization, so the constructor, and with it SDK start-up, runs the
     * first time the class is used and not again.
     */
    private static final SocialFacebookImpl socialFacebookImpl = new SocialFacebookImpl();
    /**
     * Cache of the SDK's current token, overwritten by isConnected and getAccessToken. getFriends,
     * getMyProfile, requestReceivedInvite and requestUserProfileImage pass this field, not a fresh
     * lookup, to their GraphRequest, and each of them calls isConnected just before, which keeps
     * it current.
     */
    private AccessToken currentAccessToken;
    /**
     * Single manager shared by all flows: each flow registers its SDK callback on it and then
     * forwards the hosting activity's onActivityResult into it, which is how login, share and
     * game-request results get back to the right FacebookCallback. Created once in
     * facebookSdkInitialize.
     */
    private CallbackManager callbackManager;

    /**
     * Written as the "service" value in the result JSON of most methods here, sent as service_type
     * by requestConnect, and used as the provider key when getPermissions reads the config.
     */
    public static  final String SERVICE_NAME = "facebook";


    public static SocialFacebookImpl getInstance() {
        return socialFacebookImpl;
    }

    /**
     * Private, so the eager static instance is the only one and the SDK set-up below happens once.
     */
    private SocialFacebookImpl() {
        facebookSdkInitialize();
    }

    /**
     * Turns an SDK exception into the ResultAPI reported to listeners. A user cancel becomes
     * CANCELED with SocialFacebookOperationException, a server-side error becomes INVALID_PARAM
     * with SocialFacebookServiceException and the server's message, and anything else becomes
     * CANCELED with SocialFacebookException and the exception's localized message. Shared by the
     * dialog callbacks and by Graph callbacks whose error carries an exception.
     */
    private ResultAPI exceptionToResultAPI(FacebookException e) {
        ResultAPI result;
        if(e instanceof FacebookOperationCanceledException) {
            // 유저가 캔슬
            result = new ResultAPI(ResultAPI.Companion.getCANCELED(),
                    ResultAPI.Code.SocialFacebookOperationException, "user canceled");
        } else if(e instanceof FacebookServiceException) {
            // 페이스북 error
            FacebookRequestError requestError = ((FacebookServiceException) e).getRequestError();
            // The message comes from the FacebookRequestError attached to the service exception,
            // so the listener sees the Graph error text rather than the exception's own string.
            result = new ResultAPI(ResultAPI.Companion.getINVALID_PARAM(),
                    ResultAPI.Code.SocialFacebookServiceException, requestError.getErrorMessage());
        } else {
            // 기타 exception error
            result = new ResultAPI(ResultAPI.Companion.getCANCELED(),
                    ResultAPI.Code.SocialFacebookException, e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Forces the SDK's auto-init, automatic app-event logging and advertiser-ID collection on,
     * starts the SDK if it is not yet running, and creates the shared CallbackManager. The flag
     * changes come before sdkInitialize so the SDK starts with them already set; each flag is only
     * written when it is currently off.
     */
    private void facebookSdkInitialize() {
        LoggerImpl.INSTANCE.i( "SocialFacebookImpl facebookSdkInitialize");

        // fullyInitialize runs only in the branch where auto-init was off; when it was already on,
        // start-up is left to the isInitialized check below.
        if(!FacebookSdk.getAutoInitEnabled()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
        }
        if(!FacebookSdk.getAutoLogAppEventsEnabled()) {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        if(!FacebookSdk.getAdvertiserIDCollectionEnabled()) {
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        }
        // Skipped when the SDK is already running, so this path never requests a second
        // initialisation.
        if(!FacebookSdk.isInitialized()) {
            LoggerImpl.INSTANCE.i( "SocialFacebookImpl facebookSdkInitialize start");
            // Before API level 11 the SDK is given its own pool: 5 core threads, at most 128
            // threads, idle extra threads dropped after 1 second, and a queue holding 10 waiting
            // tasks. With the default rejection policy, a task that finds all 128 threads busy and
            // the queue full is refused with RejectedExecutionException.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Executor poolExecutor = new ThreadPoolExecutor(
                        5, 128, 1, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(10),
                        new ThreadFactory() {
                            // Numbers threads from 1 upward, giving names such as "FacebookSdk #1"
                            // and "FacebookSdk #2"; the atomic counter keeps names distinct when
                            // several threads are created at once.
                            private final AtomicInteger counter = new AtomicInteger(0);

                            @Override
                            public Thread newThread(Runnable runnable) {
                                return new Thread(runnable, "FacebookSdk #"
                                        + counter.incrementAndGet());
                            }
                        });
                // Installed before sdkInitialize so the SDK's background work uses this pool from
                // the start.
                FacebookSdk.setExecutor(poolExecutor);
            }

            // facebook activity theme
            WebDialog.setWebDialogTheme(android.R.style.Theme_Black_NoTitleBar);
            // Uses the application context held by Configuration. Start-up finishes asynchronously
            // and the callback only logs, so nothing in this class waits for it.
            FacebookSdk.sdkInitialize(Configuration.INSTANCE.getContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    LoggerImpl.INSTANCE.i("FacebookSdk-onInitialized!");
                }
            });
        }
        // Guarded so the shared manager is never replaced; a new one would strand callbacks
        // already registered on the old one.
        if(callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

    }

    /**
     * Reads the extra permission list stored through setPermissions. The value may be null, which
     * getPermissions checks before use.
     */
    private List<String> getFacebookPermissions() {
        return com.prilerex.hivecore.Configuration.INSTANCE.getFacebookPermissionList();
    }


    /**
     * Exact, case-sensitive match by linear scan; an empty list gives false. queryWithParams uses
     * it on the list from getPermissions, which is the set this class asks for at login rather
     * than what the token holds.
     */
    private boolean hasPermission(List<String> permissions, String target) {
        for (String permission : permissions) {
            if (permission.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static check of token presence only. Unlike isConnected it answers true for an expired token
     * and leaves currentAccessToken untouched.
     */
    public static boolean isLogin() {
        return (AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * Reads "method" and upper-cases it, so only POST in any letter case counts. Examples:
     * {"method":"post"} gives true; {"method":"GET"}, a missing method or a null object give
     * false. A JSONException while reading leaves the query empty, which also gives false.
     */
    private boolean isPublishQuery(JSONObject paramObj){
        if(paramObj== null){
            return false;
        }
        String query = "";

        try {
            if(paramObj.has("method"))
                query = (String)paramObj.get("method");
            query = query.toUpperCase(Locale.getDefault());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  query.equals("POST");

    }


    /**
     * Sends one Graph request described by the JSON: "query" is the path, "method" picks GET, POST
     * or DELETE, and every entry of "params" becomes a string parameter. The listener always
     * receives a SUCCESS ResultAPI; the Graph outcome is inside the JSON string as error_code 2003
     * with error_msg, or error_code 0 with result. Example:
     * {"query":"/me/feed","method":"post","params":{"message":"hi","n":5}} sends a POST to
     * /me/feed with message="hi" and n="5".
     */
    private void runQueryWithParams(JSONObject paramJSONObj, SocialFacebook.SocialRequestListener listener){
        Bundle params = new Bundle();
        String query = "";
        String method = "";
        String key = "";
        JSONObject paramsJObjFinal = null;

        // A JSONException here ends parsing where it happened. Fields read before it keep their
        // values, later ones stay empty, and the request is still sent.
        try {

            if(paramJSONObj.has("query"))
                query = (String)paramJSONObj.get("query");

            if(paramJSONObj.has("method"))
                method = (String)paramJSONObj.get("method");

            if(paramJSONObj.has("params"))
            {
                paramsJObjFinal = (JSONObject)paramJSONObj.getJSONObject("params");
                Iterator x = paramsJObjFinal.keys();
                while (x.hasNext()) {
                    key = (String) x.next();
                    // Values are flattened with toString, so numbers, booleans and nested objects
                    // or arrays travel as their text form.
                    params.putString(key, paramsJObjFinal.get(key).toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // GET is the fallback, so an empty, missing or unrecognised method string sends a GET.
        HttpMethod methodFinal = HttpMethod.GET;
        if(method.equalsIgnoreCase("get")) {
            methodFinal = HttpMethod.GET;
        } else if(method.equalsIgnoreCase("post")) {
            methodFinal = HttpMethod.POST;
        } else if(method.equalsIgnoreCase("delete")) {
            methodFinal = HttpMethod.DELETE;
        }


        final String finalRequest = query;
        boolean isPublishRequest = methodFinal.equals(HttpMethod.POST);

        // Stays null when the input had no "params". JSONObject.put with a null value leaves the
        // key out, so the result JSON then has no "params" entry.
        final JSONObject finalJsonParam = paramsJObjFinal;
        final GraphRequest request;
        // Takes the SDK's current token at build time rather than the cached field, so a query
        // issued right after a login uses the new token.
        request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                finalRequest,
                params,
                methodFinal,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        JSONObject resultJSONObject = new JSONObject();
                        try {
                            resultJSONObject.put("service", SERVICE_NAME);
                            resultJSONObject.put("type", "social/query");
                            resultJSONObject.put("params", finalJsonParam);
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                // error
                                resultJSONObject.put("error_code", 2003);
                                resultJSONObject.put("error_msg", error.toString());

                            } else {
                                //data
                                resultJSONObject.put("error_code", 0);
                                resultJSONObject.put("result", response.getJSONObject());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so the listener is called even when building
                        // the JSON failed; the string then holds whatever keys were already added.
                        listener.onComplete(new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, ""), resultJSONObject.toString());
                    }
                }
        );


        // The request is started from the main thread and this method returns at once; the
        // listener is only called later, from the request callback.
        Android.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                request.executeAsync();
            }
        });
    }

    /**
     * Fields are copied in order; "uid", which Graph's entries do not carry, only when present. If
     * another one is missing, the ones after it are skipped and the partial object is still
     * returned. "country" is always JSON null.
     */
    private JSONObject userFromResult(JSONObject rawUser) {
        JSONObject user = new JSONObject();
        try {
            // opt gives null when "uid" is absent, and put with null stores nothing, which is how
            // the key is left out instead of failing.
            user.put( "uid", rawUser.opt("uid"));
            user.put( "id", rawUser.get( "id"));
            user.put( "name", rawUser.get( "name"));
            // The picture URL is nested as picture.data.url and copied as a flat string. Example:
            // {"id":"7","name":"Ann","picture":{"data":{"url":"u"}}} becomes
            // {"id":"7","name":"Ann","picture":"u","country":null}.
            JSONObject picture = rawUser.getJSONObject("picture");
            picture = picture.getJSONObject("data");
            String pictureUrl = picture.getString("url");
            user.put("picture", pictureUrl);
            user.put("country", JSONObject.NULL);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Converts the response's "data" array into an array of user objects, one per entry and in the
     * same order, each shaped by userFromResult. A JSONException on an entry stops the loop, and
     * the users gathered before it are still wrapped.
     */
    private JSONArray usersFromResponse(GraphResponse response) {
        List<JSONObject> users = null;
        try {
            JSONArray friendArray =  response.getJSONObject().getJSONArray("data");
            int count = friendArray.length();
            users = new ArrayList<>(count);
            for (int i = 0; i < friendArray.length(); ++i) {
                JSONObject friend = friendArray.getJSONObject(i);
                users.add(userFromResult(friend));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray resultArray = new JSONArray(users);
        return resultArray;
    }

    /**
     * Starts a read-permission login unless a usable token already exists. When connected it only
     * asks the SDK to refresh the token in the background and returns without calling
     * loginCallback, so callers get no callback on that path. Otherwise it launches a
     * HiveUiActivity for result under the SDK's login request code. The lifecycle object registers
     * loginCallback, starts the login, forwards the matching result into callbackManager and
     * finishes the activity.
     */
    public void connect(FacebookCallback<LoginResult> loginCallback) {
        if (isConnected()) {
            AccessToken.refreshCurrentAccessTokenAsync();
            LoggerImpl.INSTANCE.i("Facebook session is already opened!");

        } else {
            // The SDK's own login request code, so results arriving in onActivityResult can be
            // matched to this login and handed to callbackManager under the code it expects.
            final int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
            HiveUiActivity.Companion.launchForResult(HiveActivity.INSTANCE.getRecentActivity(), null, requestCode, new OnActivityLifecycle() {
                // True until a login result has been forwarded; onDestroy reads it to decide
                // whether a cancel must be reported instead.
                private boolean isInProgress = true;

                @Override
                public void onCreate(Activity activity, Bundle savedInstanceState) {
                    super.onCreate(activity, savedInstanceState);

                    // The permission list is built when the activity is created, so changes made
                    // through setPermissions or the provider config before this point are
                    // included.
                    List<String> permissions = getInstance().getPermissions();
                    // Registered on the shared manager just before the login starts, so the result
                    // of this login reaches this caller's callback.
                    LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions);

                    LoggerImpl.INSTANCE.i("socialFacebookImpl-conncet-openForRead()");
                }

                @Override
                public void onActivityResult(Activity activity, int receivedRequestCode, int resultCode, Intent data) {
                    // Codes other than the login code are left to the base class and neither end
                    // the flow nor finish the activity.
                    if (receivedRequestCode != requestCode) {
                        super.onActivityResult(activity, receivedRequestCode, resultCode, data);
                        return;
                    }

                    // Cleared before forwarding because finish() below leads to onDestroy, which
                    // would otherwise deliver a second, cancel result to the same callback.
                    isInProgress = false;
                    callbackManager.onActivityResult(receivedRequestCode, resultCode, data);
                    activity.finish();
                }

                @Override
                public void onDestroy(Activity activity) {
                    // Covers an activity destroyed before any login result arrived. Without this,
                    // loginCallback would never be called and a caller such as a retrying
                    // getFriends would never hear back.
                    if (isInProgress) {
                        // 취소 의미인 RESULT_CANCELED로 임의 호출.
                        callbackManager.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                    }
                    super.onDestroy(activity);
                }
            });
        }
    }

    /**
     * Logs out through the SDK's LoginManager. The cached currentAccessToken is not cleared here;
     * the next isConnected or getAccessToken call refreshes it.
     */
    public void disconnect() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Refreshes the cached field as a side effect and returns the raw token string, or null when
     * there is no token. Expiry is not checked, so an expired token is still returned.
     */
    public String getAccessToken() {
        currentAccessToken = AccessToken.getCurrentAccessToken();
        return (currentAccessToken != null) ? currentAccessToken.getToken() : null;
    }

    /**
     * The application id the SDK was configured with; requestConnect and
     * requestUserTokenWithResponseCallback send it alongside the token.
     */
    public String getApplicationId() {
        return FacebookSdk.getApplicationId();
    }

    /**
     * Collects the ids of the user's friends across all result pages and hands them to listener as
     * ProfileFacebook objects with only uid set. It accepts either auth layer being ready, logs in
     * first when needed and retries itself after a successful login. When the token lacks
     * user_friends it reports a CANCELED result with an empty list.
     */
    public int getFriends(final SocialFacebook.ProfileListener listener) {
        if(AuthImpl.INSTANCE.isInitialize() || AuthV4Impl.INSTANCE.isSetup()) {
            if(isConnected()) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                // Checks the permissions actually granted on the current token, unlike
                // queryWithParams, which checks the configured list.
                List<String> permissions = new ArrayList<>(token.getPermissions());
                boolean hasReadFiends = permissions.contains("user_friends");
                if(hasReadFiends) {
                    LoggerImpl.INSTANCE.i("SocialFacebookImpl getFriends, included user_friends permission");

                    // The currentAccessToken used here was just set by the isConnected call above.
                    final GraphRequest request = GraphRequest.newMyFriendsRequest(
                            currentAccessToken,
                            new GraphRequest.GraphJSONArrayCallback() {
                                @Override
                                public void onCompleted(JSONArray nameList, GraphResponse response) {
                                    ResultAPI result;
                                    List<SocialFacebook.ProfileFacebook> listFacebook = null;
                                    FacebookRequestError error = response.getError();
                                    // Pages are walked with synchronous requests. Each pass adds
                                    // one ProfileFacebook per entry of the current page, then asks
                                    // the response for its next-page request; the loop stops when
                                    // there is no next page or a page brings no "data" array.
                                    // Example: pages of 5000 and 120 entries give 5120 profiles,
                                    // after which the second response has no next request and the
                                    // loop breaks.
                                    if (error == null) {
                                        listFacebook = new ArrayList<>();
                                        while (true) {
                                            for (int i = 0, l = nameList.length(); i < l; i++) {
                                                SocialFacebook.ProfileFacebook profileFacebook = new SocialFacebook.ProfileFacebook();
                                                // optString gives an empty string when an entry has
                                                // no "id", so such an entry still yields a profile,
                                                // with an empty uid.
                                                profileFacebook.uid = nameList.optJSONObject(i).optString("id");
                                                listFacebook.add(profileFacebook);
                                            }
                                            GraphRequest next = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                                            if (next == null) break;
                                            // 다음 페이지 결과로 갱신
                                            response = next.executeAndWait();
                                            // When a later page brings no JSON body, nameList
                                            // becomes null and the loop ends. The profiles
                                            // gathered so far are then reported with the same
                                            // default ResultAPI as a full run.
                                            nameList = response.getJSONObject() != null ? response.getJSONObject().optJSONArray("data") : null;
                                            if (nameList == null) break;
                                        }
                                        result = new ResultAPI();
                                    } else {
                                        // When the error carries an exception,
                                        // exceptionToResultAPI maps it; otherwise the raw response
                                        // text becomes the message of an INVALID_PARAM result.
                                        FacebookException e = response.getError().getException();
                                        if (e != null) {
                                            result = exceptionToResultAPI(e);
                                        } else {
                                            result = new ResultAPI(ResultAPI.Companion.getINVALID_PARAM(), ResultAPI.Code.SocialFacebookResponseFailGetFriends, response.getRawResponse());
                                        }
                                    }
                                    final ResultAPI finalResult = result;
                                    final List<SocialFacebook.ProfileFacebook> finalListFacebook = listFacebook;
                                    // The listener is answered on the main thread here, whichever
                                    // thread ran the callback and the paging loop.
                                    Android.INSTANCE.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onProfile(finalResult, finalListFacebook);
                                        }
                                    });
                                }
                            }
                    );
                    // Asks only for the id field and up to 5000 entries per page, which keeps the
                    // number of paging round trips low.
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id");
                    parameters.putString("limit", "5000");
                    request.setParameters(parameters);

                    // Run and waited for on the SDK's executor, so the paging loop in the callback
                    // fetches later pages off the main thread. The listener is still answered on
                    // the main thread.
                    FacebookSdk.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            request.executeAndWait();
                        }
                    });
                }
                else {
                    LoggerImpl.INSTANCE.i("SocialFacebookImpl getFriends, not included user_friends permission");
                    // Answered synchronously on the caller's thread, with an empty list rather
                    // than null.
                    ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookResponseFailGetFriends, "");
                    listener.onProfile(result, new ArrayList());
                }
            } else {
                // On success with a token the method calls itself again, which now finds a
                // connection. A null token ends the flow without answering the listener.
                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook getFriends(LoginResult)-onSuccess(result:" + result + ")");

                        AccessToken token = result.getAccessToken();
                        if(token != null) {
                            getFriends(listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook getFriends(LoginResult)-onCancel");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelGetFriends, "Login is canceled!");
                        listener.onProfile(result,null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook getFriends(LoginResult)-onError(FacebookException:" + exception + ")");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailGetFriends, "Login failed! : " + exception.getMessage());
                        listener.onProfile(result, null);
                    }
                });
            }
        }
        else {
            // Only this branch tolerates a null listener; the others call it unconditionally.
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onProfile(ret, null);
            }
            return -9;
        }
        return 0;
    }

    /**
     * Fetches the logged-in user's id, email, name and picture URL with one GET to /me and returns
     * them as a one-element list. Fields the response lacks become empty strings through
     * optString, so a response without email gives email "". Unlike getFriends, the listener is
     * called straight from the request callback without switching threads. Like getFriends, it
     * logs in first and retries when not connected.
     */
    public int getMyProfile(final SocialFacebook.ProfileListener listener) {
        if(AuthImpl.INSTANCE.isInitialize() || AuthV4Impl.INSTANCE.isSetup()) {
            if(isConnected()) {
                LoggerImpl.INSTANCE.i("SocialFacebookImpl getMyProfile, isConnected true");

                Bundle parameters = new Bundle();
                // picture{url} asks for the picture with only its URL; the code below reads it at
                // picture.data.url.
                parameters.putString("fields", "id,email,name,picture{url}");
                final GraphRequest request = new GraphRequest(
                        currentAccessToken,
                        "/me",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                ResultAPI result;
                                List<SocialFacebook.ProfileFacebook> listFacebook = null;

                                if(error == null) {
                                    SocialFacebook.ProfileFacebook profileFacebook = new SocialFacebook.ProfileFacebook();
                                    JSONObject json = response.getJSONObject();
                                    profileFacebook.uid = json.optString("id");
                                    profileFacebook.email = json.optString("email");
                                    profileFacebook.username = json.optString("name");
                                    // A missing or malformed picture branch does not fail the
                                    // call: the URL becomes an empty string and the profile is
                                    // still returned.
                                    try {
                                        JSONObject picture = json.getJSONObject("picture");
                                        picture = picture.getJSONObject("data");
                                        profileFacebook.profileImageUrl = picture.getString("url");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        profileFacebook.profileImageUrl = "";
                                    }

                                    listFacebook = new ArrayList<>();
                                    listFacebook.add(profileFacebook);
                                    result = new ResultAPI();
                                }
                                else {
                                    FacebookException e = response.getError().getException();
                                    if(e != null) {
                                        result = exceptionToResultAPI(e);
                                    } else {
                                        result = new ResultAPI(ResultAPI.Companion.getINVALID_PARAM(), ResultAPI.Code.AuthV4FacebookInvalidResponseData, response.getRawResponse());
                                    }
                                }
                                listener.onProfile(result, listFacebook);
                            }
                        }
                );


                Android.INSTANCE.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        request.executeAsync();
                    }
                });
            } else {
                LoggerImpl.INSTANCE.i("SocialFacebookImpl getMyProfile, isConnected false");
                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook getMyProfile(LoginResult)-onSuccess(result:" + result + ")");

                        // The token is read but not checked, so unlike the other retry paths this
                        // one calls getMyProfile again after any successful login.
                        result.getAccessToken();
                        getMyProfile(listener);
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook getMyProfile(LoginResult)-onCancel");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelGetProfile, "Login is canceled!");
                        listener.onProfile(result, null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook getMyProfile(LoginResult)-onError(FacebookException:" + exception + ")");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailGetProfile, "Login failed! : " + exception.getMessage());
                        listener.onProfile(result, null);
                    }
                });
            }
        } else {
            LoggerImpl.INSTANCE.i("SocialFacebookImpl getMyProfile, not initialized");
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onProfile(ret, null);
            }
            return -9;
        }
        return 0;
    }

    public List<String> getPermissions() {
        List<String> permissionNeeds = new ArrayList<>(Arrays.asList("public_profile", "email"));

        // Each call to getFacebookPermissions reads the configuration again; null and empty lists
        // add nothing.
        if(getFacebookPermissions() != null && !getFacebookPermissions().isEmpty()) {
            permissionNeeds.addAll(getFacebookPermissions());
        }

        // Any exception in the config part is dropped silently, so a missing provider entry or a
        // malformed permission block leaves only the entries added above.
        try {
            JSONObject providerObject = ConfigurationImpl.INSTANCE.getProviderFromHiveConfig(SERVICE_NAME);

            JSONObject permissions = providerObject.optJSONObject("permissions");
            if (permissions != null) {
                JSONArray permission;

                if (permissions.optJSONArray("permission") != null) {
                    permission = permissions.optJSONArray("permission");
                } else if (permissions.optJSONObject("permission") != null) {
                    permission = new JSONArray().put(permissions.optJSONObject("permission"));
                } else {
                    permission = new JSONArray();
                }

                if (permission != null && permission.length() > 0) {
                    // Names go into a separate list that is added only after the loop finishes, so
                    // one entry that is not an object discards every config name, not just the bad
                    // one. An object without "@name" contributes an empty string.
                    List<String> permissionNames = new ArrayList<String>();
                    for (int i = 0; i < permission.length(); i++) {
                        permissionNames.add(permission.getJSONObject(i).optString("@name"));
                    }
                    permissionNeeds.addAll(permissionNames);
                }
            }
        } catch (Exception e) {
        }
        return permissionNeeds;
    }

    /**
     * Reports synchronously whether any token exists: is_authorized is 1 whenever a token is
     * present, expired or not, and 0 otherwise. The ResultAPI is always SUCCESS and error_code is
     * always 0.
     */
    public int isAuthorized(SocialFacebook.SocialRequestListener listener){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        JSONObject resultJSONObject = new JSONObject();
        try {
            if (accessToken != null || isConnected()) {
                resultJSONObject.put("is_authorized", 1);
            } else {
                resultJSONObject.put("is_authorized", 0);
            }
            resultJSONObject.put("service", SERVICE_NAME);
            resultJSONObject.put("type", "social/is_authorized");
            resultJSONObject.put("error_code", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ResultAPI ret = new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, "");
        listener.onComplete(ret,  resultJSONObject.toString());
        return 0;
    }

    /**
     * Counts as connected only with a token that is present, not expired, and whose data access
     * has not expired. Also refreshes the cached currentAccessToken that several request builders
     * read.
     */
    public boolean isConnected() {
        currentAccessToken = AccessToken.getCurrentAccessToken();
        boolean isConnected = (currentAccessToken != null && !currentAccessToken.isExpired() && !currentAccessToken.isDataAccessExpired());
        return isConnected;
    }

    /**
     * Logs out whenever any token exists and answers synchronously: "result" is 1 when a logout
     * was performed and 0 when there was no token. The ResultAPI is always SUCCESS.
     */
    public int logout(SocialFacebook.SocialRequestListener listener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        JSONObject resultJSONObject = new JSONObject();
        try {
            if(accessToken != null || isConnected()) {
                disconnect();
                resultJSONObject.put("result", 1);

            }else{
                resultJSONObject.put("result", 0);
            }

            resultJSONObject.put("service", SERVICE_NAME);
            resultJSONObject.put("type", "social/logout");
            resultJSONObject.put("error_code", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ResultAPI ret = new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, "");
        listener.onComplete(ret,  resultJSONObject.toString());
        return 0;
    }

    /**
     * Shares a link through the SDK's ShareDialog inside a HiveUiActivity, logging in first and
     * retrying when no usable token exists. It needs AuthImpl to be initialized; once connected,
     * an empty contentURL is rejected with INVALID_PARAM and -9. Results come from the share
     * callback, from the not-supported branch, or from onDestroy when the activity closes while
     * isInProgress is still set.
     */
    public int postFacebook(final String contentURL, final SocialFacebook.PostFacebookListener listener) {
        if(AuthImpl.INSTANCE.isInitialize()) {
            if(isConnected()) {
                if(contentURL.isEmpty()) {
                    listener.onPostFacebook(new ResultAPI(ResultAPI.Companion.getINVALID_PARAM(), ResultAPI.Code.SocialFacebookInvalidParamPost, "contentURL is empty"));
                    return -9;
                }

                HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                    private ShareDialog shareDialog;
                    private boolean isInProgress = true;

                    @Override
                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                        // Cleared before forwarding so the finish() calls that follow do not make
                        // onDestroy report a failure on top of the share result.
                        isInProgress = false;
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                        activity.finish();
                    }

                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {
                        super.onCreate(activity, savedInstanceState);

                        Uri uri = Uri.parse(contentURL);
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(uri)
                                .build();
                        // Whether a link share can be shown is checked for the content class. When
                        // it can't, the listener gets NOT_SUPPORTED and the activity closes.
                        boolean canShow = ShareDialog.canShow(content.getClass());
                        if(canShow) {
                            shareDialog = new ShareDialog(activity);
                            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    ResultAPI resultAPI;
                                    String postId = result.getPostId();
                                    List<String> permissions = new ArrayList<>(AccessToken.getCurrentAccessToken().getPermissions());

                                    if(permissions.contains("publish_actions") && postId == null) {
                                        // 게시판 쓰기 권한이 있고 post id 가 null 인 경우 취소로 처리.
                                        resultAPI = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelPost, "user canceled");
                                    } else {
                                        // Otherwise the share counts as a success, with the post
                                        // id, which may be null, as the message.
                                        resultAPI = new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, postId);
                                    }
                                    listener.onPostFacebook(resultAPI);
                                    activity.finish();
                                }

                                @Override
                                public void onCancel() {
                                    ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelPost, "user canceled");
                                    listener.onPostFacebook(result);
                                    activity.finish();
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    ResultAPI result;
                                    result = exceptionToResultAPI(exception);

                                    listener.onPostFacebook(result);
                                    activity.finish();
                                }
                            });
                            shareDialog.show(content);


                        } else {
                            isInProgress = false;
                            ResultAPI result = new ResultAPI(ResultAPI.Companion.getNOT_SUPPORTED(), ResultAPI.Code.SocialFacebookResponseFailPost, "client not supported");
                            listener.onPostFacebook(result);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        if (isInProgress) {
                            // Reports UNKNOWN when the activity goes away while isInProgress is
                            // still set, so the caller is not left waiting.
                            ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailPost, "ShareDialog destroy");
                            listener.onPostFacebook(result);
                        }
                        super.onDestroy(activity);
                    }
                });
            } else {
                // 로그인이 되어 있지 않은 경우 로그인 유도 후 성공인 경우 호출

                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook postFacebook(LoginResult)-onSuccess(result:" + result + ")");

                        // A successful login with a token reruns the whole method, so the
                        // initialization check and the empty-URL check run again.
                        AccessToken token = result.getAccessToken();
                        if(token != null) {
                            postFacebook(contentURL, listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook postFacebook(LoginResult)-onCancel");

                        ResultAPI resultAPI = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelPost, "Login is canceled!");
                        listener.onPostFacebook(resultAPI);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook postFacebook(LoginResult)-onError(FacebookException:" + exception + ")");


                        ResultAPI resultAPI = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailPost, "Login failed! : " + exception.getMessage());
                        listener.onPostFacebook(resultAPI);
                    }
                });
            }
        } else {
            if(listener != null) {
                ResultAPI result = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onPostFacebook(result);
            }
            return -9;
        }
        return 0;
    }

    /**
     * The publish_actions check looks at the configured list from getPermissions, not at the
     * token's granted permissions, so the permission flow is entered only when that list lacks the
     * name. Failures in that flow answer with a NEED_INITIALIZE ResultAPI coded
     * SocialHIVESocialRequestError and a JSON string with error_code 2003.
     */
    public void queryWithParams(final JSONObject paramJSONObj, final SocialFacebook.SocialRequestListener listener){
        getPermissions();
        if(AuthImpl.INSTANCE.isInitialize()) {
            // POST-style queries need publish_actions first; any other query runs as it is. Only a
            // null query ends below with NEED_INITIALIZE and a null JSON string.
            if (isPublishQuery(paramJSONObj)) {
                if (hasPermission(getPermissions(), "publish_actions")) {
                    runQueryWithParams(paramJSONObj, listener);
                } else { // 게시판 쓰기 권한이 없는 경우

                    // Only publish_actions is requested in this step; the read permissions from
                    // getPermissions are not asked for again.
                    final List<String> publishPermission = Arrays.asList("publish_actions");

                    if (isConnected()) { // 이미 facebook 연동 되어 있는 경우
                        HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                            private boolean isInProgress = true;

                            @Override
                            public void onCreate(Activity activity, Bundle savedInstanceState) {
                                super.onCreate(activity, savedInstanceState);

                                FacebookCallback<LoginResult> onRequestPerm = new FacebookCallback<LoginResult>() {
                                    // On success the query is rerun when the list from
                                    // getPermissions contains publish_actions; otherwise the
                                    // listener gets a 2003 "Permission denied." reply. Either way
                                    // the activity closes afterwards.
                                    @Override
                                    public void onSuccess(LoginResult result) {
                                        //이후 정해진 퍼미션 다시 획득.
                                        if (hasPermission(getPermissions(), "publish_actions")) {
                                            runQueryWithParams(paramJSONObj, listener); //다시 시작.
                                        } else { // 못 받은 경우 refuse 리턴...
                                            {
                                                JSONObject resultJSONObject = new JSONObject();
                                                try {
                                                    resultJSONObject.put("service", "facebook");
                                                    resultJSONObject.put("type", "social/query");
                                                    resultJSONObject.put("params", paramJSONObj);
                                                    resultJSONObject.put("error_code", 2003);
                                                    resultJSONObject.put("error_msg", "Permission denied.");

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.SocialHIVESocialRequestError, "");
                                                listener.onComplete(ret, resultJSONObject.toString());
                                            }
                                        }
                                        activity.finish();
                                    }

                                    // Cancel and error replies share the 2003 code and differ only
                                    // in error_msg, which is "user cancelled" or the exception's
                                    // text. Each one closes the activity afterwards.
                                    @Override
                                    public void onCancel() {

                                        JSONObject resultJSONObject = new JSONObject();
                                        {
                                            try {
                                                resultJSONObject.put("service", "facebook");
                                                resultJSONObject.put("type", "social/query");
                                                resultJSONObject.put("params", paramJSONObj);
                                                resultJSONObject.put("error_code", 2003);
                                                resultJSONObject.put("error_msg", "user cancelled");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.SocialHIVESocialRequestError, "");
                                        listener.onComplete(ret, resultJSONObject.toString());
                                        activity.finish();
                                    }

                                    @Override
                                    public void onError(FacebookException exception) {
                                        JSONObject resultJSONObject = new JSONObject();

                                        {
                                            try {
                                                resultJSONObject.put("service", "facebook");
                                                resultJSONObject.put("type", "social/query");
                                                resultJSONObject.put("params", paramJSONObj);
                                                resultJSONObject.put("error_code", 2003);
                                                resultJSONObject.put("error_msg", exception.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.SocialHIVESocialRequestError, "");
                                        listener.onComplete(ret, resultJSONObject.toString());
                                        activity.finish();
                                    }
                                };


                                // Registration comes before the login call, so the shared manager
                                // routes the publish-permission result to onRequestPerm.
                                LoginManager.getInstance().registerCallback(callbackManager, onRequestPerm);
                                LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermission);
                            }

                            @Override
                            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                                isInProgress = false;
                                callbackManager.onActivityResult(requestCode, resultCode, data);
                                activity.finish();
                            }

                            // Unlike connect, this flow sends nothing to the listener from
                            // onDestroy; it only clears the flag and makes sure the activity is
                            // finishing.
                            @Override
                            public void onDestroy(Activity activity) {
                                isInProgress = false;
                                activity.finish();
                                super.onDestroy(activity);
                            }
                        });

                    } else { // 로그인이 되어있지 않은 경우

                        // After a login the whole method runs again through the singleton, so the
                        // POST permission check runs again.
                        connect(new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult result) {
                                LoggerImpl.INSTANCE.i("Facebook queryWithParams(LoginResult)-onSuccess(result:" + result + ")");

                                AccessToken token = result.getAccessToken();
                                if (token != null) {
                                    SocialFacebookImpl.getInstance().queryWithParams(paramJSONObj, listener);
                                }
                            }

                            @Override
                            public void onCancel() {
                                LoggerImpl.INSTANCE.i("Facebook queryWithParams(LoginResult)-onCancel");

                                ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
                                // Login failures answer with a null JSON string, not the 2003 JSON
                                // used by the permission flow.
                                listener.onComplete(result, null);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                LoggerImpl.INSTANCE.i("Facebook queryWithParams(LoginResult)-onError(FacebookException:" + exception + ")");

                                ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : " + exception.getMessage());
                                listener.onComplete(result, null);
                            }
                        });
                    }
                }
            } else if (paramJSONObj != null) {
                // Non-POST queries run at once with whatever token the SDK holds, without checking
                // for a connection first.
                runQueryWithParams(paramJSONObj, listener);
            } else {
                if(listener != null) {
                    ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                    listener.onComplete(ret, null);
                }
                return;
            }
        } else {
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onComplete(ret, null);
            }
            return;
        }
    }


    /**
     * Sends the current token, with service_type and appid, to SocialHiveImpl's asynchronous
     * "social/connect" request and passes the reply on after adding "service". When not connected
     * it logs in and calls itself again on success. Login cancel and login error both answer with
     * code AuthCanceled, differing only in CANCELED versus UNKNOWN.
     */
    public int requestConnect(final SocialFacebook.SocialRequestListener listener){
        if(AuthImpl.INSTANCE.isInitialize()) {
            if(isConnected()) {

                try {
                    JSONObject json = new JSONObject();
                    json.put("service_type", SERVICE_NAME);
                    json.put("token", getAccessToken());
                    json.put("appid", getApplicationId());

                    SocialHiveImpl.INSTANCE.asyncRequest("social/connect", json, new SocialHive.AsyncRequestListener() {
                        @Override
                        public void onComplete(ResultAPI result, JSONObject object) {
                            try {
                                if(object != null) {
                                    // A reply without an object is passed on with a null string.
                                    // An exception while adding "service" is only printed, and the
                                    // listener is not called.
                                    object.put("service", SERVICE_NAME);
                                    listener.onComplete(result, object.toString());
                                } else {
                                    listener.onComplete(result, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // After the init check, only an exception while building or sending the
                    // request returns -9.
                    return -9;
                }

            } else {
                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        listener.onComplete(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.AuthCanceled), null);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        listener.onComplete(new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.AuthCanceled), null);

                    }

                    @Override
                    public void onSuccess(LoginResult result) {
                        // Retries whether or not the login returned a token.
                        requestConnect(listener);
                    }
                });
            }
        } else {
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthNotInitialized, "");
                listener.onComplete(ret, null);
            }
            return -9;
        }
        return 0;
    }

    /**
     * Lists friends from /me/invitable_friends with no init or connection check, using whatever
     * token the SDK holds. The reply is always a SUCCESS ResultAPI. The JSON carries error_code
     * 2003 and the Graph message on failure, or error_code 0 and a "users" array built by
     * usersFromResponse.
     */
    public void requestInvitationList(final SocialFacebook.SocialRequestListener responseCallback) {

        Android.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/invitable_friends",
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                JSONObject resultJSONObject = new JSONObject();

                                try {
                                    FacebookRequestError error = response.getError();
                                    if(error != null) {
                                        resultJSONObject.put("error_code", 2003);
                                        resultJSONObject.put("error_msg", error.getErrorMessage());
                                    } else {
                                        // Data processing. (converting array)
                                        resultJSONObject.put("error_code", 0);
                                        JSONArray resultArray = usersFromResponse(response);
                                        resultJSONObject.put("users", resultArray);
                                    }

                                    // service and type are added after the branch, so they are
                                    // missing from the string when an exception stops the block
                                    // earlier.
                                    resultJSONObject.put("service", SERVICE_NAME);
                                    resultJSONObject.put("type", "social/request_invitation_list");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                responseCallback.onComplete(new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, ""), resultJSONObject.toString());

                            }
                        }
                ).executeAsync();
            }
        });

    }

    /**
     * Reads the user's app requests from me/apprequests, asking for "limit" entries. Only limits
     * above 1 are taken from params: 20 stays 20, while 0, -3, a missing key or a non-numeric
     * value all fall back to 1.
     */
    public int requestReceivedInvite(final JSONObject params, final SocialFacebook.SocialRequestListener listener) {
        if(AuthImpl.INSTANCE.isInitialize()) {
            if(isConnected()) {
                int limit = 1;
                try {
                    if (params != null && params.has("limit")) {
                        if (params.getInt("limit") > 1)
                            limit = params.getInt("limit");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("limit", limit);
                final GraphRequest request = new GraphRequest(
                        currentAccessToken,
                        "me/apprequests",
                        bundle,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // Nothing is sent when listener or response is null. The listener
                                // call sits inside the try, so an exception while reading the
                                // data, such as a missing "data" array, leaves the listener
                                // unanswered.
                                if (listener != null && response != null) {
                                    JSONObject resultJSONObject = new JSONObject();
                                    try {
                                        resultJSONObject.put("service", SERVICE_NAME);
                                        resultJSONObject.put("type", "social/received_invite");
                                        FacebookRequestError error = response.getError();
                                        if (error != null) {
                                            resultJSONObject.put("error_code", 2003);
                                            resultJSONObject.put("error_msg", error.getErrorMessage());
                                        } else {
                                            JSONArray jsonArray = response.getJSONObject().getJSONArray("data");
                                            resultJSONObject.put("data", jsonArray);
                                            resultJSONObject.put("error_code", 0);
                                        }
                                        listener.onComplete(new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, ""), resultJSONObject.toString());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
                Android.INSTANCE.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        request.executeAsync();
                    }
                });
            } else {
                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook requestReceivedInvite(LoginResult)-onSuccess(result:" + result + ")");

                        AccessToken token = result.getAccessToken();
                        if(token != null) {
                            SocialFacebookImpl.getInstance().requestReceivedInvite(params,listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook requestReceivedInvite(LoginResult)-onCancel");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
                        listener.onComplete(result, null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook requestReceivedInvite(LoginResult)-onError(FacebookException:" + exception + ")");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : " + exception.getMessage());
                        listener.onComplete(result, null);
                    }
                });
            }
        } else {
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onComplete(ret, null);
            }
            return -9;
        }
        return 0;
    }

    /**
     * Looks up the picture of the user named by params.user_id through /{user_id}/picture with
     * redirect=false, so the Graph reply is JSON whose "data" object is passed on. Once connected,
     * a missing user_id is answered at once with a 2003 error JSON and the method returns 0.
     * Example: user_id "12345" requests /12345/picture.
     */
    public int requestUserProfileImage(final JSONObject params, final SocialFacebook.SocialRequestListener listener) {
        if(AuthImpl.INSTANCE.isInitialize()) {
            String userId = null;
            try {
                // user_id is read before the connection check but only acted on once connected; a
                // login retry reads params again from the start.
                if (params.has("user_id")) {
                    userId = params.getString("user_id");
                } else {
                    userId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isConnected()) {
                try {
                    if (userId.equalsIgnoreCase("")) {
                        JSONObject res = new JSONObject();
                        res.put("service", SERVICE_NAME);
                        res.put("type", "social/user_profile_image");
                        res.put("error_code", 2003);
                        res.put("error_msg", "'user_id' field is null");
                        // This error reply uses a NEED_INITIALIZE ResultAPI with code
                        // AuthV4NotInitialized, while the JSON names the real cause.
                        listener.onComplete(new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, ""), res.toString());
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bundle bundle = new Bundle();
                bundle.putBoolean("redirect", false);
                final GraphRequest request = new GraphRequest(
                        currentAccessToken,
                        "/" + userId + "/picture",
                        bundle,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // Here the listener call comes after the try, so a reply is sent
                                // even if reading "data" fails; the JSON then holds only the keys
                                // added before the exception.
                                if (listener != null && response != null) {
                                    JSONObject resultJSONObject = new JSONObject();
                                    try {
                                        FacebookRequestError error = response.getError();
                                        if (error != null) {
                                            resultJSONObject.put("error_code", 2003);
                                            resultJSONObject.put("error_msg", error.getErrorMessage());
                                        } else {
                                            JSONObject jsonObject = response.getJSONObject().getJSONObject("data");
                                            resultJSONObject.put("data", jsonObject);
                                            resultJSONObject.put("error_code", 0);
                                        }
                                        resultJSONObject.put("service", SERVICE_NAME);
                                        resultJSONObject.put("type", "social/user_profile_image");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    listener.onComplete(new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, ""), resultJSONObject.toString());
                                }
                            }
                        }
                );
                Android.INSTANCE.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        request.executeAsync();
                    }
                });
            } else {
                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook requestUserProfileImage(LoginResult)-onSuccess(result:" + result + ")");

                        AccessToken token = result.getAccessToken();
                        if(token != null) {
                            SocialFacebookImpl.getInstance().requestUserProfileImage(params,listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook requestUserProfileImage(LoginResult)-onCancel");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
                        listener.onComplete(result, null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook requestUserProfileImage(LoginResult)-onError(FacebookException:" + exception + ")");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : " + exception.getMessage());
                        listener.onComplete(result, null);
                    }
                });
            }
        } else {
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onComplete(ret, null);
            }
            return -9;
        }
        return 0;
    }

    /**
     * Uses getMyProfile as a login-and-check step. A successful profile fetch yields the current
     * token and app id with error_code 0; any failure or cancelled login yields error_code -101.
     * The ResultAPI passed on is always SUCCESS, so the outcome is only in error_code.
     */
    public int requestUserTokenWithResponseCallback(final SocialFacebook.SocialRequestListener listener) {
        if (AuthImpl.INSTANCE.isInitialize()) {
            getMyProfile(new SocialFacebook.ProfileListener() {
                @Override
                public void onProfile(ResultAPI resultAPI, List<SocialFacebook.ProfileFacebook> list) {
                    JSONObject resultJSONObject = new JSONObject();
                    try {
                        resultJSONObject.put("service", SERVICE_NAME);
                        resultJSONObject.put("type", "social/request_user_token");
                        // The profile result decides the branch; the token comes from
                        // getAccessToken, which reads the SDK's current token and refreshes the
                        // cached field.
                        if(resultAPI.isSuccess()) {
                            resultJSONObject.put("token", getAccessToken());
                            resultJSONObject.put("appid", getApplicationId());
                            resultJSONObject.put("error_code", 0);
                        } else {
                            resultJSONObject.put("error_code", -101);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onComplete(new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, ""), resultJSONObject.toString());
                }
            });
        } else {
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onComplete(ret, null);
            }
            return -9;
        }
        return 0;
    }

    /**
     * Opens a game-request dialog filtered to people who do not use the app, with message, title
     * and data taken from params, and reports the recipients. It returns nothing, so unlike the
     * int methods there is no -9 when auth is not initialized.
     */
    public void sendAppInvitation(final JSONObject params, final SocialFacebook.SocialRequestListener listener) {
        if(AuthImpl.INSTANCE.isInitialize()) {
            if (isConnected()) {
                HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                    private boolean isInProgress = true;
                    private GameRequestDialog requestDialog;

                    @Override
                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                        isInProgress = false;
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                        activity.finish();
                    }

                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {
                        super.onCreate(activity, savedInstanceState);

                        // All three outcomes answer with JSON type social/send_app_invitation:
                        // success gives error_code 0 and a "receivers" array, cancel gives 2001,
                        // and error gives 2003 with the exception text. Cancel and error use a
                        // CANCELED ResultAPI whose code is still Success.
                        FacebookCallback<GameRequestDialog.Result> requestCallback = new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                                JSONObject resultJSONObject = new JSONObject();
                                try {
                                    resultJSONObject.put("service", SERVICE_NAME);
                                    resultJSONObject.put("type", "social/send_app_invitation");
                                    resultJSONObject.put("error_code", 0);

                                    List<String> toList = result.getRequestRecipients();
                                    JSONArray toArray = new JSONArray();
                                    // A null recipient list gives an empty "receivers" array
                                    // instead of leaving the key out.
                                    if (toList != null) {
                                        for (String to : toList) {
                                            toArray.put(to);
                                        }
                                    }
                                    resultJSONObject.put("receivers", toArray);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                listener.onComplete(new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, ""), resultJSONObject.toString());
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                JSONObject resultJSONObject = new JSONObject();
                                try {
                                    resultJSONObject.put("service", SERVICE_NAME);
                                    resultJSONObject.put("type", "social/send_app_invitation");
                                    resultJSONObject.put("error_code", 2001);
                                    resultJSONObject.put("error_msg", "user cancelled");
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                listener.onComplete(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.Success, ""), resultJSONObject.toString());
                                activity.finish();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                JSONObject resultJSONObject = new JSONObject();
                                try {
                                    resultJSONObject.put("service", SERVICE_NAME);
                                    resultJSONObject.put("type", "social/send_app_invitation");
                                    resultJSONObject.put("error_code", 2003);
                                    resultJSONObject.put("error_msg", exception.toString());
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                listener.onComplete(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.Success, ""), resultJSONObject.toString());
                                activity.finish();
                            }
                        };
                        requestDialog = new GameRequestDialog(activity);

                        GameRequestContent content = null;
                        GameRequestContent.Builder builder = null;

                        // getString throws when a key is missing instead of returning null. The
                        // first missing key among message, title and data therefore skips the
                        // setters after it, the filter included, and the content is then built
                        // from what was set before.
                        try {
                            builder = new GameRequestContent.Builder();
                            if(params.getString("message") != null) {
                                builder.setMessage(params.getString("message"));
                            }
                            if(params.getString("title") != null) {
                                builder.setTitle(params.getString("title"));
                            }
                            if( params.getString("data") != null) {
                                builder.setData(params.getString("data"));
                            }
                            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS).build();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        content = builder.build();

                        requestDialog.registerCallback(callbackManager, requestCallback);
                        requestDialog.show(content);

                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        // Only reports a cancel when the dialog was created. RESULT_CANCELED is
                        // sent under the dialog's own request code so that requestCallback,
                        // registered on the shared manager, receives it.
                        if (isInProgress && requestDialog != null) {
                            callbackManager.onActivityResult(requestDialog.getRequestCode(), Activity.RESULT_CANCELED, null);
                        }
                        super.onDestroy(activity);
                    }
                });

            } else {
                // 로그인이 되어 있지 않은 경우 로그인 유도 후 성공인 경우 호출

                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook sendAppInvitation(LoginResult)-onSuccess(result:" + result + ")");

                        AccessToken token = result.getAccessToken();
                        if(token != null) {
                            SocialFacebookImpl.getInstance().sendAppInvitation(params, listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook sendAppInvitation(LoginResult)-onCancel");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
                        listener.onComplete(result, null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook sendAppInvitation(LoginResult)-onError(FacebookException:" + exception + ")");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : " + exception.getMessage());
                        listener.onComplete(result, null);
                    }
                });
            }
        } else {
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onComplete(ret, null);
            }
        }
    }

    /**
     * Reads /me/ids_for_business for the logged-in user and passes the "data" array on. On a Graph
     * error both channels carry it: the JSON gets 2003 with the error text, and the ResultAPI is
     * mapped from the attached exception or becomes INVALID_PARAM with the raw response. On
     * success the ResultAPI stays the default one created at the top of the callback.
     */
    public void sendBusinessModel(final SocialFacebook.SocialRequestListener listener) {
        if(AuthImpl.INSTANCE.isInitialize()) {
            if (isConnected()) {
                final GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/ids_for_business",
                        null,
                        HttpMethod.GET,

                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                ResultAPI result = new ResultAPI();
                                JSONObject resultJSONObject = new JSONObject();
                                try {
                                    resultJSONObject.put("service", SERVICE_NAME);
                                    resultJSONObject.put("type", "social/business_model");

                                    FacebookRequestError error = response.getError();
                                    if(error != null) {
                                        resultJSONObject.put("error_code", 2003);
                                        resultJSONObject.put("error_msg", error.toString());

                                        FacebookException e = response.getError().getException();
                                        if(e != null) {
                                            result = exceptionToResultAPI(e);
                                        } else {
                                            result = new ResultAPI(ResultAPI.Companion.getINVALID_PARAM(), ResultAPI.Code.AuthV4FacebookInvalidResponseData, response.getRawResponse());
                                        }
                                    } else {
                                        JSONArray jsonArray = response.getJSONObject().getJSONArray("data");
                                        resultJSONObject.put("error_code", 0);
                                        resultJSONObject.put("data", jsonArray);
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                // Outside the try, so the listener is answered even when the
                                // success branch fails to read "data".
                                listener.onComplete(result, resultJSONObject.toString());
                            }
                        }
                );
                Android.INSTANCE.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        request.executeAsync();
                    }
                });
            } else {
                // 로그인이 되어 있지 않은 경우 로그인 유도 후 성공인 경우 호출

                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook sendBusinessModel(LoginResult)-onSuccess(result:" + result + ")");

                        AccessToken token = result.getAccessToken();
                        if(token != null) {
                            SocialFacebookImpl.getInstance().sendBusinessModel(listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook sendBusinessModel(LoginResult)-onCancel");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
                        listener.onComplete(result, null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook sendBusinessModel(LoginResult)-onError(FacebookException:" + exception + ")");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : " + exception.getMessage());
                        listener.onComplete(result, null);
                    }
                });
            }
        } else {
            if(listener != null) {
                ResultAPI ret = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onComplete(ret, null);
            }
            return;
        }
    }

    /**
     * Opens a game-request dialog for message content. It sends to the given recipients when there
     * are any, and otherwise lets the user pick among people who already use the app. On success
     * the listener gets only a SUCCESS ResultAPI; cancel and error are mapped the same way as in
     * the other dialog methods.
     */
    public void sendMessageFacebook(final SocialFacebook.SocialFacebookMessage content, final SocialFacebook.SendMessageFacebookListener listener) {
        if(AuthImpl.INSTANCE.isInitialize()) {
            if (isConnected()) {
                HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                    private boolean isInProgress = true;
                    private GameRequestDialog requestDialog;

                    @Override
                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                        isInProgress = false;
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                        activity.finish();
                    }

                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {
                        super.onCreate(activity, savedInstanceState);

                        requestDialog = new GameRequestDialog(activity);

                        GameRequestContent.Filters filters = GameRequestContent.Filters.APP_USERS;
                        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                                .setMessage(content.message)
                                .setTitle(content.dialogTitle)
                                .setData(content.data);


                        // Recipients and the APP_USERS filter are alternatives. A non-empty
                        // recipients array fixes the targets and sets no filter; a null or empty
                        // one sets the filter instead.
                        if (content.recipients != null && content.recipients.length > 0) {
                            List<String> recipients = Arrays.asList(content.recipients);
                            builder.setRecipients(recipients);
                        } else {
                            builder.setFilters(filters);
                        }
                        GameRequestContent gameRequestContent = builder.build();


                        // The callback is registered on the shared manager before show, so the
                        // result that onActivityResult forwards reaches it.
                        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                                String requestId = result.getRequestId();
                                List<String> recipients = result.getRequestRecipients();
                                ResultAPI resultAPI = new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, "");
                                listener.onSendMessageFacebook(resultAPI);
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelSendMessage, "user canceled");
                                listener.onSendMessageFacebook(result);
                                activity.finish();
                            }
                            @Override
                            public void onError(FacebookException exception) {
                                ResultAPI result;

                                result = exceptionToResultAPI(exception);

                                listener.onSendMessageFacebook(result);
                                activity.finish();
                            }
                        });
                        requestDialog.show(gameRequestContent);
                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        // Same cancel fallback as sendAppInvitation, routed by the dialog's
                        // request code.
                        if (isInProgress && requestDialog != null) {
                            callbackManager.onActivityResult(requestDialog.getRequestCode(), Activity.RESULT_CANCELED, null);

                        }
                        super.onDestroy(activity);
                    }
                });
            } else {
                // 로그인이 되어 있지 않은 경우 로그인 유도 후 성공인 경우 호출

                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook sendMessageFacebook(LoginResult)-onSuccess(result:" + result + ")");

                        AccessToken token = result.getAccessToken();
                        if(token != null) {
                            SocialFacebookImpl.getInstance().sendMessageFacebook(content, listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook sendMessageFacebook(LoginResult)-onCancel");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelSendMessage, "Login is canceled!");
                        listener.onSendMessageFacebook(result);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook sendMessageFacebook(LoginResult)-onError(FacebookException:" + exception + ")");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailSendMessage, "Login failed! : " + exception.getMessage());
                        listener.onSendMessageFacebook(result);
                    }
                });
            }
        } else {
            if(listener != null) {
                ResultAPI result = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onSendMessageFacebook(result);
            }
        }
    }

    /**
     * Validates a caller-supplied permission list and stores it through
     * AuthImpl.setFacebookPermission, keeping non-empty strings in order. Example:
     * {"permissions":["user_friends","","email"]} stores [user_friends, email] and answers
     * error_code 0; a null param, a missing key, or a list of only empty strings answers 1201
     * "invalid data". The ResultAPI is always SUCCESS.
     */
    public int setFacebookPermissions(final JSONObject param, final SocialFacebook.SocialRequestListener listener) {

        JSONObject resultJSON = new JSONObject();
        if (param != null) {
            try {
                if (!param.has("permissions")) {
                    LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, invalid json input");
                    resultJSON.put("error_code", 1201);
                    resultJSON.put("error_msg", "invalid data");
                } else {
                    JSONArray jsonArray = param.getJSONArray("permissions");
                    List<String> permissionsList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (TextUtils.isEmpty(jsonArray.getString(i)) == false) {
                            permissionsList.add(jsonArray.getString(i));
                        }
                    }

                    if (permissionsList.size() > 0) {
                        LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, set permissions (" + permissionsList.toString() + ")");
                        AuthImpl.INSTANCE.setFacebookPermission(permissionsList);

                        resultJSON.put("error_code", 0);
                    } else {
                        LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, permissionsList is empty");
                        resultJSON.put("error_code", 1201);
                        resultJSON.put("error_msg", "invalid data");
                    }
                }
            } catch (Exception e) {
                // An exception, for instance when "permissions" is not an array, is only logged,
                // so the reply can be an empty JSON object with no error_code.
                LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, exception_1 : " + e.toString());
            }

        } else {
            try {
                LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, json input is null");
                resultJSON.put("error_code", 1201);
                resultJSON.put("error_msg", "invalid data");
            } catch (Exception e) {
                LoggerImpl.INSTANCE.i("SocialFacebookImpl setFacebookPermissions, exception_2 : " + e.toString());
            }
        }
        ResultAPI result = new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, "");
        listener.onComplete(result, resultJSON.toString());
        return 0;
    }

    /**
     * Stores the extra read permissions that getPermissions appends after public_profile and
     * email, so they apply from the next login. setFacebookPermissions stores through AuthImpl
     * instead.
     */
    public void setPermissions(List<String> permissionList) {
        com.prilerex.hivecore.Configuration.INSTANCE.setFacebookPermissionList(permissionList);
    }

    //show invitation dialog
    public int showInvitationDialog(final SocialFacebook.SocialFacebookMessage content, final SocialFacebook.ShowInvitationDialogListener listener) {
        // Opens a game-request dialog filtered to people who do not yet use the app. On success
        // the listener gets the SDK's recipient list; on cancel and error it gets null. Login,
        // retry and onDestroy handling follow the same pattern as sendMessageFacebook, and -9 is
        // returned only when AuthImpl is not initialized.
        if(AuthImpl.INSTANCE.isInitialize()) {
            if (isConnected()) {

                HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
                    private boolean isInProgress = true;
                    private GameRequestDialog requestDialog;

                    @Override
                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                        isInProgress = false;
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                        activity.finish();
                    }

                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {
                        super.onCreate(activity, savedInstanceState);

                        requestDialog = new GameRequestDialog(activity);
                        GameRequestContent gameRequestContent = null;

                        gameRequestContent = new GameRequestContent.Builder()
                                .setMessage(content.message)
                                .setTitle(content.dialogTitle)
                                .setData(content.data)
                                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                                .build();

                        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                                List<String> recipients = result.getRequestRecipients();
                                ResultAPI resultAPI = new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, "");
                                listener.onShowInvitationDialog(resultAPI, recipients);
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                                ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelShowInvitation, "user canceled");
                                listener.onShowInvitationDialog(result, null);
                                activity.finish();
                            }
                            @Override
                            public void onError(FacebookException exception) {
                                ResultAPI result;

                                result = exceptionToResultAPI(exception);

                                listener.onShowInvitationDialog(result, null);
                                activity.finish();
                            }
                        });
                        requestDialog.show(gameRequestContent);
                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        if (isInProgress && requestDialog != null) {
                            callbackManager.onActivityResult(requestDialog.getRequestCode(), Activity.RESULT_CANCELED, null);

                        }
                        super.onDestroy(activity);
                    }
                });
            } else {
                // 로그인이 되어 있지 않은 경우 로그인 유도 후 성공인 경우 호출

                connect(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoggerImpl.INSTANCE.i("Facebook showInvitationDialog(LoginResult)-onSuccess(result:" + result + ")");

                        AccessToken token = result.getAccessToken();
                        if(token != null) {
                            SocialFacebookImpl.getInstance().showInvitationDialog(content, listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LoggerImpl.INSTANCE.i("Facebook showInvitationDialog(LoginResult)-onCancel");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialFacebookCancelShowInvitation, "Login is canceled!");
                        listener.onShowInvitationDialog(result, null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoggerImpl.INSTANCE.i("Facebook showInvitationDialog(LoginResult)-onError(FacebookException:" + exception + ")");

                        ResultAPI result = new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialFacebookResponseFailShowInvitation, "Login failed! : " + exception.getMessage());
                        listener.onShowInvitationDialog(result, null);
                    }
                });
            }
        } else {
            if(listener != null) {
                ResultAPI result = new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.AuthV4NotInitialized, "");
                listener.onShowInvitationDialog(result, null);
            }
            return -9;
        }
        return 0;
    }

}
