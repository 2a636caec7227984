/*
 * Drives RewardAdmobCustomAdapter through AdMob's mediation interfaces under Robolectric and
 * checks the exact order of the callbacks it fires. The load helper passes a JSON server parameter
 * and records onSuccess or onFailure into the shared events list. On success it keeps the returned
 * ad in loaded and hands back adCallback, which records every show-time callback into the same
 * list. Each step idles the main looper so that posted callbacks have run before the list is
 * compared.
 */
package com.prilatec.adapter.tapjoy.reward;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** AdMob mediation's custom event loads a Pangle rewarded video and reports it to AdMob. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdmobCustomAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One ordered log for both load and show callbacks, so a single list comparison checks the
     * sequence as well as the presence of each event.
     */
    private final List<String> events = new ArrayList<>();
    private MediationRewardedAd loaded;

    /**
     * The load callback returns this object from onSuccess, and each method appends a fixed label,
     * so the expected lists below spell out the adapter's callback order.
     */
    private final MediationRewardedAdCallback adCallback = new MediationRewardedAdCallback() {
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdFailedToShow(AdError adError) { events.add("show failed"); }
        @Override public void onUserEarnedReward(RewardItem rewardItem) { events.add("reward " + rewardItem.getAmount()); }
        @Override public void onVideoStart() { events.add("video start"); }
        @Override public void onVideoComplete() { events.add("video complete"); }
        @Override public void reportAdImpression() { events.add("impression"); }
        @Override public void reportAdClicked() { events.add("clicked"); }
    };

    private void load(String parameter) {
        Bundle server = new Bundle();
        // The adapter reads its settings from the "parameter" entry as a JSON string; each test
        // passes the JSON it wants checked.
        server.putString("parameter", parameter);
        new RewardAdmobCustomAdapter().loadRewardedAd(new MediationRewardedAdConfiguration(activity, server),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    @Override public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        events.add("loaded");
                        loaded = ad;
                        // Returning adCallback makes it the target of the ad's later show events,
                        // which is why they land in events as well.
                        return adCallback;
                    }

                    @Override public void onFailure(AdError error) {
                        events.add("failed: " + error.getMessage());
                    }
                });
        // Idling runs the callbacks posted to the main looper, so the list is complete when the
        // caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsAndShowsThePangleVideo() {
        load("{\"AppID\":\"app-1\",\"PlacementID\":\"code-1\"}");
        assertEquals(Arrays.asList("loaded"), events);

        // loaded was set only by onSuccess, which the preceding assertion proved has run.
        loaded.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // "reward 1" shows that the reported RewardItem carries an amount of 1.
        assertEquals(Arrays.asList("loaded", "opened", "video start", "impression", "video complete", "reward 1", "closed"), events);
    }

    @Test
    public void withoutAnAppIdTheLoadFails() {
        load("{\"PlacementID\":\"code-1\"}");
        // No onSuccess is recorded, so loaded stays null, and the message names the missing
        // application id as null.
        assertEquals(Arrays.asList("failed: Application Id null"), events);
    }
}
