// Stand-in for Twitter Kit: an authorization that did not complete.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String detailMessage) { super(detailMessage); }
}
