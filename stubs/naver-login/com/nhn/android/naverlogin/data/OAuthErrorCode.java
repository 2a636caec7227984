// Stand-in for the Naver Login SDK (not on Maven Central): the error code of an OAuth token response.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("", ""),
    INVALID_REQUEST("invalid_request", "The request is missing a parameter or is malformed."),
    UNAUTHORIZED_CLIENT("unauthorized_client", "The client is not allowed to request a token."),
    ACCESS_DENIED("access_denied", "The user or the server denied the request."),
    SERVER_ERROR("server_error", "The server could not answer the request."),
    UNKNOWN_ERROR("unknown_error", "The response named an error this SDK does not know.");

    private final String code;
    private final String description;

    OAuthErrorCode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /** NONE for a missing or empty code; UNKNOWN_ERROR for a code not listed here. */
    public static OAuthErrorCode fromString(String code) {
        if (code == null || code.isEmpty()) return NONE;
        for (OAuthErrorCode value : values()) {
            if (value.code.equals(code)) return value;
        }
        return UNKNOWN_ERROR;
    }
}
