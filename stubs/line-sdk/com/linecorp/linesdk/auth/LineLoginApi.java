// Stand-in for LINE SDK for Android: the login screen's intent and its result. The result intent
// carries the user (extras "user_id", "display_name", "access_token"); with none it is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LineSession;

public final class LineLoginApi {
    public static final String EXTRA_CHANNEL_ID = "channel_id";

    private LineLoginApi() {}

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        // Context and params are ignored; the LINE SDK's intent opens its own login screen with
        // the requested scopes.
        return new Intent("com.linecorp.linesdk.LOGIN").putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("user_id") == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        String token = data.getStringExtra("access_token");
        if (token == null || token.isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null);
        }
        LineProfile profile = new LineProfile(data.getStringExtra("user_id"), data.getStringExtra("display_name"), null);
        LineCredential credential = new LineCredential(new LineAccessToken(token));
        String channel = data.getStringExtra(EXTRA_CHANNEL_ID);
        LineSession.save(channel == null ? "" : channel, credential, profile);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, credential);
    }
}
