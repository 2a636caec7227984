// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): a provider credential; the stand-in
// tells accounts apart by the provider's token (Google id token, Facebook access token, Twitter token).
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    final String providerUserKey;

    AuthCredential(String provider, String providerUserKey) {
        this.provider = provider;
        this.providerUserKey = providerUserKey;
    }

    public String getProvider() { return provider; }
}
