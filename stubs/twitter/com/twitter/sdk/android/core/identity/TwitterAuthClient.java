// Stand-in for Twitter Kit: the login step. The user who signs in is the one TwitterStandIn names; with
// none named the user backs out of the login screen. Answers on the main thread, as the real one does.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // The activity is never used here. The real client starts the login screen from it.
        TwitterSession session = TwitterStandIn.takeNextSession();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session != null) {
                callback.success(new Result<>(session));
            } else {
                callback.failure(new TwitterAuthException("Authorization failed, request was canceled."));
            }
        });
    }
}
