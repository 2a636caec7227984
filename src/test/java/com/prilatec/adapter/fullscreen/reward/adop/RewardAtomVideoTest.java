/*
 * Drives one video reward from load to close. play registers a 15 s media item with
 * ShadowMediaPlayer and serves a waterfall zone whose single ad JSON points at that item. It then
 * loads and shows a BaseReward, builds the RewardAtomActivity that the show started, and gives its
 * TextureView a surface. Listener callbacks are written into events through recorder, and
 * awaitTracked polls the server's request log for a tracking call of a given type. Each test then
 * plays to the end, backs out early or fails the fetch, and checks callback order, the tracked
 * type and whether the activity is finishing.
 */
package com.prilatec.adapter.fullscreen.reward.adop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.prilatec.sdk.reward.BaseReward;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.bidmad.adapter.ViewIds;
import adnetwork.AdServerRule;
import adserver.AdServer;

import static adnetwork.InterstitialNetworksTest.await;
import static adnetwork.RewardNetworksTest.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Adop video reward (network ee5efa3b): RewardAtomAd loads the video, RewardAtomActivity plays
 * it and reports start, completion or skip to the tracker and to the reward's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAtomVideoTest {
    /**
     * This URL is both registered with ShadowMediaPlayer and placed in the ad JSON, so the player
     * finds the media info under the same key.
     */
    private static final String VIDEO = "https://adop.cc/video.mp4";
    /**
     * The length reported for the video. The completion test idles one second beyond it to reach
     * the end.
     */
    private static final int VIDEO_MS = 15_000;

    @Rule
    public final AdServerRule ads = new AdServerRule();

    /**
     * A thread-safe list, so the recorder's appends and await's polling reads need no extra
     * locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private RewardAtomActivity play(String zone) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        JSONObject video = new JSONObject().put("ui", "u1").put("ii", "i1").put("adr", "P").put("ask", "5")
                .put("anm", "Title").put("abt", "Open").put("adc", "Desc").put("ack", "https://adop.cc/landing.html")
                .put("aimg", "https://adop.cc/image.html").put("avod", VIDEO);
        // A waterfall with only one ad, so a successful load can only come from this video entry.
        ads.server().zone(zone, "waterfall", AdServer.ad("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", video.toString(), 1, 100));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseReward reward = new BaseReward(host);
        reward.setAdInfo(zone);
        reward.setRewardListener(recorder(events));
        reward.load();
        // Waits for the first callback and requires it to be load before anything is shown.
        await(() -> !events.isEmpty());
        assertEquals("load", events.get(0));

        reward.show();
        // Under Robolectric, show only records the started Intent. The activity is then built from
        // that Intent here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RewardAtomActivity activity = Robolectric.buildActivity(RewardAtomActivity.class, started).setup().get();
        TextureView videoView = activity.findViewById(ViewIds.videoView);
        // Robolectric supplies no real surface, so the listener is called directly with a 1080 x
        // 1920 size to run the activity's surface callback.
        videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        return activity;
    }

    private void awaitTracked(String type) throws InterruptedException {
        // Matches any request that starts with the tracking host and path and ends with &ty= plus
        // the given type.
        await(() -> ads.server().requests().stream().anyMatch(r -> r.startsWith("atomvideolog.adop.cc/imp_v") && r.endsWith("&ty=" + type)));
    }

    @Test
    public void playedToTheEndCompletesAndCloses() throws Exception {
        RewardAtomActivity activity = play("video-complete");
        awaitTracked("st");
        assertTrue(events.toString(), events.contains("show") && events.contains("open"));

        // Idling VIDEO_MS + 1000 = 16,000 ms runs playback past its end. The test then reads the
        // latest dialog as the end screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS + 1000));
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(ViewIds.endCloseButton).performClick();

        awaitTracked("cp");
        // complete must come before close, and skip must not appear at all.
        assertTrue(events.toString(), events.indexOf("complete") < events.indexOf("close"));
        assertTrue(!events.contains("skip"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedEarlySkipsAndCloses() throws Exception {
        RewardAtomActivity activity = play("video-skip");
        // Backing out during playback brings up a dialog, and pressing its close button ends
        // playback early.
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ViewIds.dialogCloseButton).performClick();

        awaitTracked("sk");
        assertTrue(events.toString(), events.indexOf("skip") < events.indexOf("close"));
        assertTrue(!events.contains("complete"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoThatCannotBeFetchedFailsTheLoad() throws Exception {
        String missing = "https://adop.cc/missing.mp4";
        // The media player throws on this URL, so preparing the video fails during load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("404 Not Found"));
        JSONObject video = new JSONObject().put("ui", "u1").put("ii", "i1").put("aimg", "https://adop.cc/image.html").put("avod", missing);
        ads.server().zone("video-missing", "waterfall", AdServer.ad("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", video.toString(), 1, 100));
        BaseReward reward = new BaseReward(Robolectric.buildActivity(Activity.class).setup().get());
        reward.setAdInfo("video-missing");
        reward.setRewardListener(recorder(events));
        reward.load();
        await(() -> !events.isEmpty());
        // fail is the only callback: neither load nor any show event may appear.
        assertEquals(Arrays.asList("fail"), events);
    }
}
