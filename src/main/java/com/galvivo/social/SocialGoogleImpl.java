/*
 * Signs a user in with Google through Google Play services and serves the account's profile data
 * to the SDK's social API. Each public request first checks SDK initialization, then runs at once
 * if the shared static client is connected; otherwise it calls connect(), whose StatusCallback
 * re-enters the same public method on success. connect() gates a worker thread on a retry limit
 * stored in Property under RETRY_PGS. That thread builds the client and shows the sign-in and
 * error-recovery screens inside HiveUiActivity hosts. The signed-in account and client are static
 * and shared by every call; disconnect() clears both and resets the retry counter.
 */
package com.galvivo.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.prilerex.hiveprotocol.socialapi.DeviceUsePgs;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.SocialGoogle;
import com.galvivo.SocialHive;
import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.auth.AuthImpl;
import com.galvivo.base.Android;
import com.galvivo.base.Property;
import com.galvivo.ui.HiveUiActivity;
import com.galvivo.ui.OnActivityLifecycle;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONObject;

public class SocialGoogleImpl {
    public static final String SERVICE_NAME = "googleplus";
    private static final String TAG = "SocialGoogleImpl";

    /**
     * Set from the sign-in result in the connect flow and cleared by disconnect(). getMyProfile
     * and getUserDataFromGoogleSignInApi read it, so it must be set before the client reports
     * connected for profile data to appear.
     */
    private static GoogleSignInAccount googleSignInAccount;
    /**
     * Shared client; null means no connection attempt is live. The cancel and error branches of
     * each public method's StatusCallback set it back to null so the next call builds a fresh
     * client.
     */
    private static GoogleApiClient googleApiClient;
    /**
     * Eagerly built single instance; with the private constructor, getInstance() is the only way
     * to reach these methods.
     */
    private static final SocialGoogleImpl socialGoogleImpl = new SocialGoogleImpl();

    private SocialGoogleImpl() {

    }

    public static SocialGoogleImpl getInstance() {
        return socialGoogleImpl;
    }

    /**
     * Receives a result and a member list; the list is null on every failure path and non-null
     * only on success.
     */
    public interface SocialProfileGoogleListener {
        void onProfile(ResultAPI result, ArrayList<SocialGoogle.ProfileGoogle> members);
    }

    /**
     * Returns -9 only when the SDK is not initialized and 0 otherwise, even when the listener will
     * be called later after an asynchronous sign-in.
     */
    public int getFriends(final SocialProfileGoogleListener listener) {
        if (!AuthImpl.INSTANCE.isInitialize()) {
            if (listener != null) {
                listener.onProfile(new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.SocialGoogleNotInitialized, ""), null);
            }

            return -9;
        }

        // When already connected, the listener gets a default ResultAPI and a new, empty list; no
        // members are added here.
        if (isConnected()) {
            ArrayList<SocialGoogle.ProfileGoogle> members = new ArrayList<>();

            listener.onProfile(new ResultAPI(), members);
        } else {
            // Without Play services the sign-in flow cannot run, so the request ends as CANCELED
            // at once instead of starting connect().
            boolean usePgs = Android.INSTANCE.isGooglePlayServicesAvailable(HiveActivity.INSTANCE.getRecentActivity(), false);

            if (!usePgs) {
                // GooglePlayServices Not available
                listener.onProfile(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialGoogleCancelGetFriends, "GooglePlayServices is not available"), null);
                return 0;
            }

            // After a successful sign-in, onSuccess calls getFriends again; the client is now
            // connected, so the second pass takes the connected branch and answers the listener.
            connect(new StatusCallback() {
                @Override
                public void onSuccess() {
                    SocialGoogleImpl.this.getFriends(listener);
                }

                @Override
                public void onCancel() {
                    listener.onProfile(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialGoogleCancelGetFriends, ""), null);
                    // Dropping the client means the next request rebuilds it instead of reusing
                    // one left in a failed state.
                    googleApiClient = null;
                }

                @Override
                public void onError(ResultAPI result) {
                    listener.onProfile(result, null);
                    googleApiClient = null;
                }
            });
        }

        return 0;
    }

    /**
     * Same structure as getFriends: initialization check (-9), then an immediate answer if
     * connected, otherwise a Play services check and a connect() that re-runs this method on
     * success.
     */
    public int getMyProfile(final SocialProfileGoogleListener listener) {

        if (!AuthImpl.INSTANCE.isInitialize()) {
            if (listener != null) {
                listener.onProfile(new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.SocialGoogleNotInitialized, ""), null);
            }

            return -9;
        }

        if (isConnected()) {
            ArrayList<SocialGoogle.ProfileGoogle> members = new ArrayList<>();

            SocialGoogle.ProfileGoogle member = new SocialGoogle.ProfileGoogle();

            // A connected client without a stored account cannot supply a profile, so that case is
            // handled in the else branch below.
            if (googleSignInAccount != null) {
                // Access needed information from the GoogleSignInAccount
                member.userId = googleSignInAccount.getId();
                member.email = googleSignInAccount.getEmail();
                member.displayName = googleSignInAccount.getDisplayName();
                // getPhotoUrl() may be null for accounts without a picture; an empty string is
                // stored then so the field is never null.
                member.profileImageUrl = googleSignInAccount.getPhotoUrl() != null ? googleSignInAccount.getPhotoUrl().toString() : "";
                members.add(member);
                listener.onProfile(new ResultAPI(), members);
            } else {
                // Disconnecting clears the client and resets the retry counter, so the next call
                // starts a full sign-in instead of finding a connected client with no account
                // again.
                disconnect();
                listener.onProfile(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialGoogleResponseFailGetProfile, "User Canceled"), null);
            }
        } else {
            boolean usePgs = Android.INSTANCE.isGooglePlayServicesAvailable(HiveActivity.INSTANCE.getRecentActivity(), false);

            if (!usePgs) {
                // GooglePlayServices Not available
                listener.onProfile(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialGoogleCancelGetProfile, "GooglePlayServices is not available"), null);
                return 0;
            }

            connect(new StatusCallback() {
                @Override
                public void onSuccess() {
                    SocialGoogleImpl.this.getMyProfile(listener);
                }

                @Override
                public void onCancel() {
                    listener.onProfile(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialGoogleCancelGetProfile, ""), null);
                    googleApiClient = null;
                }

                @Override
                public void onError(ResultAPI result) {
                    listener.onProfile(result, null);
                    googleApiClient = null;
                }
            });
        }

        return 0;
    }

    /**
     * Answers synchronously with a success result and does not check initialization. The JSON
     * holds is_authorized set to 1 when the client is connected and 0 otherwise, for example
     * {"is_authorized":1,"service":"googleplus","type":"social/is_authorized","error_code":0}.
     */
    public int isAuthorized(final SocialGoogle.SocialRequestListener listener) {
        JSONObject resultAuthorized = new JSONObject();

        try {

            if (!isConnected()) {
                resultAuthorized.put("is_authorized", 0);
            } else {
                resultAuthorized.put("is_authorized", 1);
            }

            resultAuthorized.put("service", SocialGoogleImpl.SERVICE_NAME);
            resultAuthorized.put("type", "social/is_authorized");
            resultAuthorized.put("error_code", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.onComplete(new ResultAPI(ResultAPI.Companion.getSUCCESS(), ResultAPI.Code.Success, ""), resultAuthorized.toString());

        return 0;
    }

    /**
     * Sends the signed-in user's data to the server's social/connect endpoint, signing in first if
     * needed. Returns -9 when the SDK is not initialized or building the JSON throws, and 0
     * otherwise.
     */
    public int requestSocialConnect(final SocialGoogle.SocialRequestListener listener) {

        if (!AuthImpl.INSTANCE.isInitialize()) {
            if (listener != null) {
                listener.onComplete(new ResultAPI(ResultAPI.Companion.getNEED_INITIALIZE(), ResultAPI.Code.SocialGoogleNotInitialized, ""), null);
            }

            return -9;
        }

        if (isConnected()) {

            JSONObject param = new JSONObject();

            try {
                param.put("service_type", SERVICE_NAME);
                JSONObject userData = new JSONObject();
                JSONObject userDataFromGoogleSignInApi = getUserDataFromGoogleSignInApi();
                // user_data is either the account fields or an error payload, depending on whether
                // an account is stored; see getUserDataFromGoogleSignInApi.
                param.put("user_data", userDataFromGoogleSignInApi);

                // The server response is passed to the listener as a string, or null when the
                // response has no JSON body.
                SocialHiveImpl.INSTANCE.asyncRequest("social/connect", param, new SocialHive.AsyncRequestListener() {
                    @Override
                    public void onComplete(ResultAPI result, JSONObject resultJson) {
                        if (resultJson != null) {
                            listener.onComplete(result, resultJson.toString());
                        } else {
                            listener.onComplete(result, null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                return -9;
            }

        } else {
            // The no-Play-services and cancel branches below report the
            // SocialGoogleCancelGetProfile code for this request as well.
            boolean usePgs = Android.INSTANCE.isGooglePlayServicesAvailable(HiveActivity.INSTANCE.getRecentActivity(), false);

            if (!usePgs) {
                // GooglePlayServices Not available
                listener.onComplete(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialGoogleCancelGetProfile, "GooglePlayServices is not available"), null);
                return 0;
            }


            connect(new StatusCallback() {
                @Override
                public void onSuccess() {
                    // Re-enters this method after sign-in so the connected branch builds and sends
                    // the request.
                    SocialGoogleImpl.this.requestSocialConnect(listener);
                }

                @Override
                public void onCancel() {
                    listener.onComplete(new ResultAPI(ResultAPI.Companion.getCANCELED(), ResultAPI.Code.SocialGoogleCancelGetProfile, ""), null);
                    googleApiClient = null;
                }

                @Override
                public void onError(ResultAPI result) {
                    listener.onComplete(result, null);
                    googleApiClient = null;
                }
            });
        }

        return 0;
    }

    /**
     * Result of a connect() attempt. Exactly one of these should end each attempt; the in-progress
     * flags in connect() stop a host activity's onDestroy from adding a second cancel after a
     * result was already delivered.
     */
    interface StatusCallback {
        void onSuccess();

        void onCancel();

        void onError(ResultAPI result);
    }

    /**
     * Answer to updateServerFlag: allow carries the maximum number of retries, and disallow
     * carries the error to report.
     */
    interface ServerAllowCallback {
        void allow(int max);

        void disallow(ResultAPI result);
    }


    /**
     * A null client counts as not connected, so callers need no null check before branching on
     * this.
     */
    public boolean isConnected() {
        if (googleApiClient == null) {
            return false;
        }
        return googleApiClient.isConnected();
    }

    /**
     * The sign-in work is built as a thread but started only from the allow branch of
     * updateServerFlag, after the stored retry count is checked against the limit. Every outcome
     * reaches the caller through callback, sometimes from activity or Play services callbacks long
     * after this method returns.
     */
    private void connect(final StatusCallback callback) {
        LoggerImpl.INSTANCE.i(TAG, "connect()");
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a missing client is rebuilt. An existing client that is still connecting
                // ends the attempt with IN_PROGRESS instead of starting a second sign-in.
                if (googleApiClient == null) {
                    Context context = Configuration.INSTANCE.getContext();

                    // Default sign-in plus email, so the account returned later has an email for
                    // the profile and user_data fields.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();

                    googleApiClient = new GoogleApiClient.Builder(context)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(Bundle connectionHint) {
                                    LoggerImpl.INSTANCE.i(TAG, "onConnected( " + connectionHint + " )");
                                    Property.Companion.getINSTANCE().setValue(SocialKeys.INSTANCE.getRETRY_PGS(), "0", Property.PropertySaveOption.SaveEmptyString);
                                    Property.Companion.getINSTANCE().writeProperties();

                                    callback.onSuccess();
                                }

                                @Override
                                public void onConnectionSuspended(int cause) {
                                    LoggerImpl.INSTANCE.i(TAG, "onConnectionSuspended( " + cause + " )");
                                    // A suspended connection is retried in optional sign-in mode;
                                    // no callback is sent for the suspension itself.
                                    googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                                }
                            })
                            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                                // Kept per failure listener, so it persists across repeated
                                // failures of this client. While true, later failures are ignored
                                // until the resolution screen returns.
                                private boolean isIntentInProgress;

                                @Override
                                public void onConnectionFailed(final ConnectionResult connectionResult) {
                                    LoggerImpl.INSTANCE.i(TAG, "onConnectionFailed : " + connectionResult.toString());

                                    if (isIntentInProgress) {
                                        LoggerImpl.INSTANCE.i(TAG, "onConnectionFailed : IntentInProgrssing");
                                        return;
                                    }

                                    // A failure with a resolution (for example, one that needs
                                    // user consent) is shown inside a host activity whose result
                                    // comes back with request code 19000.
                                    if (!isIntentInProgress && connectionResult.hasResolution()) {
                                        HiveUiActivity.Companion.launchForResult(HiveActivity.INSTANCE.getRecentActivity(), null, 19000, new OnActivityLifecycle() {

                                            @Override
                                            public void onCreate(Activity activity, Bundle savedInstanceState) {
                                                super.onCreate(activity, savedInstanceState);
                                                try {
                                                    // Set before starting the resolution so that a
                                                    // failure reported meanwhile is ignored, and so
                                                    // onDestroy can tell the screen was left without a
                                                    // result.
                                                    isIntentInProgress = true;
                                                    connectionResult.startResolutionForResult(activity, 19000);
                                                } catch (Exception e) {
                                                    // If the resolution cannot be started, the flag is
                                                    // cleared and the client tries to connect again
                                                    // directly.
                                                    isIntentInProgress = false;
                                                    googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                                                }
                                            }

                                            @Override
                                            public void onDestroy(Activity activity) {
                                                // The host was destroyed while the resolution was
                                                // still open, which is treated as the user
                                                // cancelling.
                                                if (isIntentInProgress) {
                                                    callback.onCancel();
                                                }
                                                super.onDestroy(activity);
                                            }

                                            @Override
                                            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

                                                // Other request codes go to the default handling;
                                                // only 19000 belongs to this resolution.
                                                if (requestCode != 19000) {
                                                    super.onActivityResult(activity, requestCode, resultCode, data);
                                                    return;
                                                }

                                                // Cleared before the outcome is handled, so the
                                                // onDestroy triggered by activity.finish() below
                                                // does not also send onCancel.
                                                isIntentInProgress = false;

                                                if (resultCode == Activity.RESULT_OK) {
                                                    try {
                                                        // On success the client connects again, and
                                                        // onConnected then reports success; the null check
                                                        // turns a client dropped in the meantime into an
                                                        // error result.
                                                        if (googleApiClient == null) {
                                                            throw new NullPointerException("googleApiClient is null");
                                                        }
                                                        if (!googleApiClient.isConnected()) {
                                                            googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        callback.onError(new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialGoogleResponseFailConnect, e.getMessage()));
                                                    }
                                                } else if (resultCode == Activity.RESULT_CANCELED) {
                                                    // Each cancelled resolution adds one to the stored
                                                    // retry counter. Example: a stored "1" becomes "2",
                                                    // and connect() refuses to start once the count
                                                    // reaches the limit passed to allow.
                                                    int retry = Integer.parseInt(Property.Companion.getINSTANCE().getValue(SocialKeys.INSTANCE.getRETRY_PGS(), "0"));

                                                    // The counter goes up only while it is at most 255,
                                                    // so it stops at 256: 255 becomes 256, and 256 stays
                                                    // 256.
                                                    if (retry <= 255) {
                                                        retry++;
                                                    }

                                                    Property.Companion.getINSTANCE().setValue(SocialKeys.INSTANCE.getRETRY_PGS(), String.valueOf(retry), Property.PropertySaveOption.SaveEmptyString);
                                                    Property.Companion.getINSTANCE().writeProperties();

                                                    callback.onCancel();
                                                } else {
                                                    callback.onError(new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialGoogleResponseFailConnect, "resultCode : " + String.valueOf(resultCode)));
                                                }

                                                // Ends the host activity on every outcome so the
                                                // user returns to the calling screen.
                                                activity.finish();
                                            }
                                        });

                                    } else {
                                        // Without a resolution, only the three error codes below
                                        // get a Play services dialog; any other code ends the
                                        // attempt with NOT_SUPPORTED.
                                        final int errorCode = connectionResult.getErrorCode();

                                        // These cases are recoverable.
                                        if (errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                                                errorCode == ConnectionResult.SERVICE_DISABLED) {

                                            HiveUiActivity.Companion.launchForResult(HiveActivity.INSTANCE.getRecentActivity(), null, 19001, new OnActivityLifecycle() {

                                                // Starts true so that destroying the host before the
                                                // dialog finishes is reported as a cancel.
                                                private boolean isInProgress = true;

                                                @Override
                                                public void onCreate(final Activity activity, Bundle savedInstanceState) {
                                                    super.onCreate(activity, savedInstanceState);

                                                    // The dialog offers to install, update or enable
                                                    // Play services and returns through request code
                                                    // 19001. Dismissing it ends the attempt as
                                                    // NOT_SUPPORTED and closes the host.
                                                    GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 19001, new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // Cleared first so the onDestroy caused by
                                                            // activity.finish() does not add an onCancel after
                                                            // onError.
                                                            isInProgress = false;
                                                            callback.onError(new ResultAPI(ResultAPI.Companion.getNOT_SUPPORTED(), ResultAPI.Code.SocialGoogleCancelConnect, connectionResult.toString()));
                                                            activity.finish();
                                                        }
                                                    }).show();
                                                }

                                                @Override
                                                public void onDestroy(Activity activity) {
                                                    if (isInProgress) {
                                                        callback.onCancel();
                                                    }
                                                    super.onDestroy(activity);
                                                }

                                                ;

                                                @Override
                                                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                                                    LoggerImpl.INSTANCE.i(TAG, "GooglePlayService - errorDialog recover result :" + resultCode + "Intent data" + data);
                                                    if (requestCode != 19001) {
                                                        super.onActivityResult(activity, requestCode, resultCode, data);
                                                        return;
                                                    }

                                                    // Any non-OK result from the recovery screen is
                                                    // reported as NOT_SUPPORTED. A RESULT_OK result
                                                    // reconnects, and success is then reported through
                                                    // onConnected.
                                                    isInProgress = false;

                                                    if (resultCode == Activity.RESULT_OK) {
                                                        try {
                                                            if (googleApiClient == null) {
                                                                throw new NullPointerException("googleApiClient is null");
                                                            }
                                                            if (!googleApiClient.isConnected()) {
                                                                googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            callback.onError(new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialGoogleResponseFailConnect, e.getMessage()));
                                                        }
                                                    } else {
                                                        callback.onError(new ResultAPI(ResultAPI.Companion.getNOT_SUPPORTED(), ResultAPI.Code.SocialGoogleResponseFailConnect, connectionResult.toString()));
                                                    }

                                                    activity.finish();
                                                }
                                            });
                                        } else {
                                            callback.onError(new ResultAPI(ResultAPI.Companion.getNOT_SUPPORTED(), ResultAPI.Code.SocialGoogleResponseFailConnect, connectionResult.toString()));
                                        }
                                    }
                                }
                            })
                            .build();
                } else {
                    // Reporting in progress here keeps a second request from opening another
                    // sign-in screen over a connection already under way.
                    if (googleApiClient.isConnecting()) {
                        callback.onError(new ResultAPI(ResultAPI.Companion.getIN_PROGRESS(), ResultAPI.Code.SocialGoogleInProgressConnect, ""));
                        return;
                    }
                }

                // The sign-in screen is opened from a host activity and returns through request
                // code 24535. The host's onActivityResult turns the result into exactly one
                // callback.
                HiveUiActivity.Companion.launchForResult(HiveActivity.INSTANCE.getRecentActivity(), null, 24535, new OnActivityLifecycle() {

                    private boolean isInProgress = true;

                    @Override
                    public void onCreate(final Activity activity, Bundle savedInstanceState) {
                        super.onCreate(activity, savedInstanceState);

                        // The sign-in intent comes from the client built above, so the client must
                        // exist before this host is created.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        try {
                            activity.startActivityForResult(signInIntent, 24535);
                        } catch (Exception e) {
                            // If the intent cannot be launched, the error is reported and the host
                            // is finished; the flag is still true, so onDestroy also sends
                            // onCancel.
                            callback.onError(new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialGoogleResponseFailConnect, e.getMessage()));
                            activity.finish();
                        }
                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        // Leaving the host before a sign-in result arrives is reported as a
                        // cancel.
                        if (isInProgress) {
                            callback.onCancel();
                        }
                        super.onDestroy(activity);
                    }

                    ;

                    @Override
                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

                        if (requestCode != 24535) {
                            super.onActivityResult(activity, requestCode, resultCode, data);
                            return;
                        }

                        // Cleared before handling so finishing the host below does not send an
                        // extra onCancel.
                        isInProgress = false;
                        try {
                            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                            // Stored before the success check, so a failed sign-in leaves this
                            // field holding whatever the result returns, which may be null.
                            googleSignInAccount = result.getSignInAccount();
                            if (!result.isSuccess()) {
                                // A failed sign-in with RESULT_CANCELED is a user cancel; any
                                // other failure is thrown and reported as UNKNOWN with the status
                                // in the message.
                                if (resultCode == Activity.RESULT_CANCELED) {
                                    callback.onCancel();
                                    activity.finish();
                                    return;
                                }
                                throw new IllegalStateException("sign-in failed : " + result.getStatus());
                            }
                            if (googleApiClient == null) {
                                throw new NullPointerException("googleApiClient is null");
                            }
                            // A successful sign-in is followed by connecting the client; the
                            // caller learns of success only when onConnected fires.
                            googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(new ResultAPI(ResultAPI.Companion.getUNKNOWN(), ResultAPI.Code.SocialGoogleResponseFailConnect, e.getMessage()));
                        }
                        activity.finish();
                    }
                });
            }
        }, "connect");


        // The thread starts only if the stored retry count is below the allowed maximum; otherwise
        // the attempt fails and disconnect() resets the counter to 0.
        updateServerFlag(new ServerAllowCallback() {
            @Override
            public void allow(int max) {
                int retry = Integer.parseInt(Property.Companion.getINSTANCE().getValue(SocialKeys.INSTANCE.getRETRY_PGS(), "0"));
                // With the maximum of 3 from updateServerFlag, a stored count of 0, 1 or 2 starts
                // the sign-in, while 3 or more ends it as NOT_SUPPORTED with the message "Over
                // retry 3time".
                if (retry >= max) {
                    String errorMsg = "Over retry " + String.valueOf(max) + "time";
                    callback.onError(new ResultAPI(ResultAPI.Companion.getNOT_SUPPORTED(), ResultAPI.Code.SocialGoogleResponseFailConnect, errorMsg));
                    disconnect();
                } else {
                    LoggerImpl.INSTANCE.i(TAG, "PGS Login Try " + String.valueOf(retry) + " / " + String.valueOf(max));
                    thread.start();
                }
            }

            @Override
            public void disallow(ResultAPI result) {
                // The server's refusal is passed to the caller unchanged, and no sign-in thread is
                // started.
                callback.onError(result);
            }
        });
    }

    /**
     * Signs out of Google only when the sign-in API is connected, then disconnects. It always
     * drops the client and resets the retry counter to 0, whether or not a connection existed.
     */
    public void disconnect() {
        if (isConnected()) {
            try {
                // A sign-out failure is only logged, so the client is still disconnected and
                // cleared.
                if (googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                    Auth.GoogleSignInApi.signOut(googleApiClient);
                    googleSignInAccount = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            googleApiClient.disconnect();
        }
        googleApiClient = null;

        Property.Companion.getINSTANCE().setValue(SocialKeys.INSTANCE.getRETRY_PGS(), String.valueOf(0), Property.PropertySaveOption.SaveEmptyString);
        Property.Companion.getINSTANCE().writeProperties();
    }

    /**
     * Calls allow synchronously with a fixed maximum of 3, so connect() goes straight on to the
     * retry check.
     */
    private void updateServerFlag(ServerAllowCallback callback) {
        callback.allow(3);
    }

    /**
     * Turns a device-use-PGS server answer into an allow or disallow decision. On success it
     * stores the server's use flag and retry maximum. On failure it falls back to the maximum
     * stored under MAX_RETRY_PGS, which defaults to 1.
     */
    private static Unit updateServerFlagResult(ServerAllowCallback callback, ResultAPI result, DeviceUsePgs deviceUsePgs, Boolean isUseBlock, Integer maxRetry) {
        LoggerImpl.INSTANCE.i(TAG, "onHttpRequest deviceUsePgs");
        int currentMaxRetry = Integer.parseInt(Property.Companion.getINSTANCE().getValue(SocialKeys.INSTANCE.getMAX_RETRY_PGS(), "1"));
        boolean enablePGS = Boolean.valueOf(Property.Companion.getINSTANCE().getValue(SocialKeys.INSTANCE.getENABLE_PGS()));
        if (result.isSuccess()) {
            // The server's flag and maximum are saved first, so a later failed request uses them
            // as its local fallback.
            Property.Companion.getINSTANCE().setValue(SocialKeys.INSTANCE.getENABLE_PGS(), String.valueOf(isUseBlock), Property.PropertySaveOption.SaveEmptyString);
            Property.Companion.getINSTANCE().setValue(SocialKeys.INSTANCE.getMAX_RETRY_PGS(), String.valueOf(maxRetry), Property.PropertySaveOption.SaveEmptyString);
            Property.Companion.getINSTANCE().writeProperties();

            String disMsg = null;
            if(isUseBlock) {
            } else {
                disMsg = "UsePGS Off(from Server)";
            }

            if (isUseBlock) {
                callback.allow(maxRetry);
            } else {
                callback.disallow(new ResultAPI(ResultAPI.Companion.getNOT_SUPPORTED(), ResultAPI.Code.SocialGoogleResponseFailUpdateServerFlag, disMsg));
            }
        } else {
            // request failed: fall back to the locally stored retry limit
            if (isUseBlock) {
                // With a failed request and isUseBlock true, the last stored maximum decides; for
                // example, a stored "1" allows only one attempt before connect() refuses.
                callback.allow(currentMaxRetry);
            } else {
                callback.disallow(new ResultAPI(ResultAPI.Companion.getNOT_SUPPORTED(), ResultAPI.Code.SocialGoogleNetworkErrorUpdateServerFlag, "UsePGS Off(from Local)"));
            }
        }

        return Unit.INSTANCE;
    }

    public String getPlayerId() {
        return null;
    }

    public String getPlayerName() {
        return null;
    }

    /**
     * Builds the user_data object sent to social/connect. With an account it holds uid, email,
     * screen_name and picture; without one it holds an error object with error_code 2003 and a
     * message in place of user fields.
     */
    private JSONObject getUserDataFromGoogleSignInApi() {
        JSONObject userData = new JSONObject();

        if (googleSignInAccount != null) {
            try {
                userData.put("uid", googleSignInAccount.getId());
                userData.put("email", googleSignInAccount.getEmail());
                userData.put("screen_name", googleSignInAccount.getDisplayName());
                // The photo URL is put as returned by the account and may be null when the account
                // has no picture.
                userData.put("picture", googleSignInAccount.getPhotoUrl());

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The error payload uses the same service and type keys as the other JSON objects
            // built in this class.
            try {
                userData.put("service", SERVICE_NAME);
                userData.put("type", "social/request_user_profile");
                userData.put("error_code", 2003);
                userData.put("error_msg", "Can not get current Person.");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return userData;
    }
}
