// Stand-in for LINE SDK for Android: builds a client that answers from the kept session.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LineSession;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        final String channel = channelId;
        // The client answers from the saved session with no network calls, where the LINE SDK
        // verifies, fetches and revokes through the LINE server.
        return new LineApiClient() {
            @Override
            public LineApiResponse<LineCredential> verifyToken() {
                LineCredential c = LineSession.credential(channel);
                return new LineApiResponse<>(c == null ? LineApiResponseCode.AUTHENTICATION_AGENT_ERROR : LineApiResponseCode.SUCCESS, c);
            }

            @Override
            public LineApiResponse<LineProfile> getProfile() {
                LineProfile p = LineSession.profile(channel);
                return new LineApiResponse<>(p == null ? LineApiResponseCode.AUTHENTICATION_AGENT_ERROR : LineApiResponseCode.SUCCESS, p);
            }

            @Override
            public LineApiResponse<?> logout() {
                LineSession.clear(channel);
                return new LineApiResponse<Object>(LineApiResponseCode.SUCCESS, null);
            }
        };
    }
}
