// Stand-in for Twitter Kit: a failed request.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) { super(detailMessage); }
}
