// Stand-in for LINE SDK for Android: the API client of one channel.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public interface LineApiClient {
    LineApiResponse<LineCredential> verifyToken();

    LineApiResponse<LineProfile> getProfile();

    LineApiResponse<?> logout();
}
