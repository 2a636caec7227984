/*
 * Keeps process-wide maps from URL to decoded bitmap and to prepared MediaPlayer, guarded by the
 * class lock so that a background prefetch and a later lookup don't race. Entries stay until the
 * remove methods drop them. The first value cached for a URL wins, and later calls get that value
 * back.
 */
package com.prilatec.adapter.fullscreen.reward.adop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the image and the prepared player of a video ad by URL, so RewardAtomAd can fetch them
 * before the ad is shown and RewardAtomActivity finds them ready.
 */
public class MediaCache {
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();
    private static final Map<String, MediaPlayer> players = new HashMap<>();

    /**
     * Returns the cached image of url. If there is none, the given bitmap is cached, or when it is
     * null the image is downloaded; null when it cannot be read.
     */
    public static synchronized Bitmap cacheBitmap(String url, Bitmap bitmap) throws IOException {
        Bitmap cached = bitmaps.get(url);
        if (cached != null) {
            return cached;
        }
        // Downloads only when no bitmap was passed and the URL is non-empty, with 5-second connect
        // and read timeouts. An undecodable response gives null, which is not cached.
        if (bitmap == null && url != null && !url.isEmpty()) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        }
        if (bitmap != null) {
            bitmaps.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns the cached player of url. If there is none, the given player (or a new one) is set
     * to url, prepared and cached.
     */
    public static synchronized MediaPlayer cachePlayer(String url, MediaPlayer player) throws IOException {
        MediaPlayer cached = players.get(url);
        if (cached != null) {
            return cached;
        }
        if (player == null) {
            player = new MediaPlayer();
        }
        player.setDataSource(url);
        // prepare() blocks until the source is ready, so it belongs off the main thread, as in
        // RewardAtomAd.prepare. If it throws, nothing is cached.
        player.prepare();
        players.put(url, player);
        return player;
    }

    public static synchronized void removeBitmap(String url) {
        bitmaps.remove(url);
    }

    public static synchronized void removePlayer(String url) {
        // Only drops the reference; the player is neither stopped nor released here.
        players.remove(url);
    }
}
