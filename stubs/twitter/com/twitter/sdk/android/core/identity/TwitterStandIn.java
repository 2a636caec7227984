// Stand-in for Twitter Kit: not part of the real library. Tests name the user who signs in next; each
// user keeps the same token and secret for the whole run.
package com.twitter.sdk.android.core.identity;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class TwitterStandIn {
    private static final Map<String, TwitterAuthToken> tokens = new HashMap<>();
    private static String nextUser;

    private TwitterStandIn() {}

    /** The next authorize signs this user in. */
    public static synchronized void signInAs(String userName) { nextUser = userName; }

    static synchronized TwitterSession takeNextSession() {
        if (nextUser == null) return null;
        String user = nextUser;
        nextUser = null;
        TwitterAuthToken token = tokens.get(user);
        if (token == null) {
            token = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
            tokens.put(user, token);
        }
        return new TwitterSession(token);
    }
}
