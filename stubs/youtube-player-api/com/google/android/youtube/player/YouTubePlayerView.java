// Stand-in for the YouTube Android Player API: the player lives in the YouTube app's service,
// which this machine does not have, so initialize() reports SERVICE_MISSING to the listener.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        final YouTubeInitializationResult result = developerKey == null || developerKey.isEmpty()
                ? YouTubeInitializationResult.DEVELOPER_KEY_INVALID
                : YouTubeInitializationResult.SERVICE_MISSING;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationFailure(this, result));
    }
}
