// Stand-in for LINE SDK for Android: the signed-in user's profile.
package com.linecorp.linesdk;

import android.net.Uri;

public class LineProfile {
    private final String userId;
    private final String displayName;
    private final Uri pictureUrl;

    public LineProfile(String userId, String displayName, Uri pictureUrl) {
        this.userId = userId;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }

    public String getUserId() { return userId; }

    public String getDisplayName() { return displayName; }

    public Uri getPictureUrl() { return pictureUrl; }

    @Override
    public String toString() {
        return "LineProfile{userId=" + userId + ", displayName=" + displayName + "}";
    }
}
