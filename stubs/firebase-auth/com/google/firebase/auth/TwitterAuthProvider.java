// Stand-in for Firebase Auth: credentials from a Twitter login.
package com.google.firebase.auth;

public class TwitterAuthProvider {
    public static final String PROVIDER_ID = "twitter.com";

    public static AuthCredential getCredential(String token, String secret) {
        // Secret ignored here, unlike Firebase.
        return new AuthCredential(PROVIDER_ID, token);
    }
}
