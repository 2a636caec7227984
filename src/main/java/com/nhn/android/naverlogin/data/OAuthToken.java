/*
 * Holds the outcome of an OAuth token request. It is built either from a bare error code or from
 * the response parameter map, and it exposes the token fields and the error through getters.
 */
package com.nhn.android.naverlogin.data;

import android.text.TextUtils;

import java.util.Map;

public class OAuthToken {
    private String accessToken;
    private OAuthErrorCode errorCode;
    private String errorDescription;
    private long expiresIn;
    private String refreshToken;
    private String result;
    private String tokenType;

    /**
     * Error-only form: the access token, refresh token and token type stay null and expiresIn
     * stays 0, so isSuccessful returns false for it.
     */
    public OAuthToken(OAuthErrorCode errorCode) {
        this.errorCode = errorCode;
        this.errorDescription = errorCode.getDescription();
    }

    /**
     * Reads each field by its response key, and any absent key leaves its field null. The error
     * code is still derived from the "error" entry when the response succeeded.
     */
    public OAuthToken(Map<String, String> responseParamMap) {
        this.accessToken = responseParamMap.get("access_token");
        this.refreshToken = responseParamMap.get("refresh_token");
        this.tokenType = responseParamMap.get("token_type");
        try {
            this.expiresIn = Long.parseLong(responseParamMap.get("expires_in"));
        } catch (Exception e) {
            // Missing or malformed expiry falls back to one hour
            this.expiresIn = 3600;
        }
        this.errorCode = OAuthErrorCode.fromString(responseParamMap.get("error"));
        this.errorDescription = responseParamMap.get("error_description");
        this.result = responseParamMap.get("result");
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getTokenType() {
        return this.tokenType;
    }

    public long getExpiresIn() {
        return this.expiresIn;
    }

    public OAuthErrorCode getError() {
        return this.errorCode;
    }

    public String getErrorDescription() {
        return this.errorDescription;
    }

    public boolean isSuccessful() {
        // Success needs both an empty code string on the error and a non-empty access token, so an
        // access token that arrives alongside any error code still counts as a failure.
        return TextUtils.isEmpty(this.errorCode.getCode()) && !TextUtils.isEmpty(this.accessToken);
    }
}
