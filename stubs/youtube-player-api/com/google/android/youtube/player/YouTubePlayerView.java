// Stand-in for the YouTube Android Player API: with no YouTube app service on this machine, the
// view's player plays locally: nothing is fetched, loadVideo reports the load and start to the
// listeners, and the clip plays through CLIP_MILLIS on the main looper's clock, pausing on a tap,
// until it ends or the player is released.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private static final long CLIP_MILLIS = 30_000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocalPlayer player;

    /**
     * Any context is accepted here, whereas the library's view must be created in an activity that
     * extends YouTubeBaseActivity and throws otherwise.
     */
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
        if (developerKey == null || developerKey.isEmpty()) {
            main.post(() -> listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID));
        } else {
            main.post(() -> listener.onInitializationSuccess(this, player = new LocalPlayer(), false));
        }
    }

    /** A tap on the video pauses it, as the player's own controls do. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && player != null) player.pause();
        return true;
    }

    /** Keeps the player's settings and state; every event reaches the listeners on the main looper. */
    private final class LocalPlayer implements YouTubePlayer {
        private YouTubePlayer.PlaybackEventListener playback;
        private YouTubePlayer.PlayerStateChangeListener state;
        private YouTubePlayer.OnFullscreenListener fullscreenListener;
        private YouTubePlayer.PlayerStyle style = YouTubePlayer.PlayerStyle.DEFAULT;
        private int fullscreenFlags;
        private boolean fullscreen;
        private String videoId;
        private boolean playing;
        private boolean released;
        private long left = CLIP_MILLIS;
        private long endsAt;
        private final Runnable ended = () -> {
            playing = false;
            left = CLIP_MILLIS;
            if (state != null) state.onVideoEnded();
            if (playback != null) playback.onStopped();
        };

        private void check() {
            if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        }

        @Override
        public void loadVideo(String id) {
            check();
            videoId = id;
            main.post(() -> {
                if (released) return;
                if (state != null) {
                    state.onLoading();
                    state.onLoaded(id);
                    state.onVideoStarted();
                }
                run();
            });
        }

        @Override
        public void play() {
            check();
            if (videoId != null) main.post(this::run);
        }

        private void run() {
            if (released || playing) return;
            playing = true;
            endsAt = SystemClock.uptimeMillis() + left;
            main.postAtTime(ended, endsAt);
            if (playback != null) playback.onPlaying();
        }

        void pause() {
            if (released || !playing) return;
            playing = false;
            main.removeCallbacks(ended);
            left = endsAt - SystemClock.uptimeMillis();
            if (playback != null) playback.onPaused();
        }

        @Override
        public void release() {
            released = true;
            playing = false;
            main.removeCallbacks(ended);
        }

        @Override
        public void setFullscreen(boolean on) {
            check();
            if (fullscreen == on) return;
            fullscreen = on;
            if (fullscreenListener != null) main.post(() -> fullscreenListener.onFullscreen(on));
        }

        @Override
        public void setPlayerStyle(YouTubePlayer.PlayerStyle playerStyle) {
            check();
            // Only stored in this stub, so the player's look never changes, unlike the library,
            // where the style sets which controls are drawn.
            style = playerStyle;
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            check();
            // Only stored in this stub: nothing here turns the screen or hides system bars, which
            // the library's player does for these flags.
            fullscreenFlags |= flag;
        }

        @Override
        public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
            playback = listener;
        }

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            state = listener;
        }
    }
}
