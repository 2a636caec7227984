// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, under the names its callers use): an interstitial for a placement id (e() loads, f() shows, d() creative id, c() meta
// info). A positive placement id fills once the SDK is initialised; showing plays it through on the main thread: will
// display, displayed, rewards unlocked, dismissed; it shows once.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo metaInfo;
    private boolean ready = false;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void e() {
        final InMobiAdRequestStatus error = InMobiAdRequestStatus.check(placementId);
        InMobiSdk.post(() -> {
            if (error != null) {
                listener.c(this, error);
                return;
            }
            metaInfo = new AdMetaInfo("creative-" + placementId);
            ready = true;
            listener.b(this, metaInfo);
            listener.e(this, metaInfo);
        });
    }

    public void f() {
        if (!ready) {
            InMobiSdk.post(() -> listener.i(this));
            return;
        }
        ready = false;
        InMobiSdk.post(() -> {
            listener.n(this);
            listener.k(this, metaInfo);
            // The reward is fixed at one coin here, where InMobi hands over the reward set up for
            // the placement.
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put("coins", 1);
            listener.o(this, rewards);
            listener.h(this);
        });
    }

    public String d() {
        return metaInfo == null ? null : metaInfo.getCreativeID();
    }

    public AdMetaInfo c() {
        return metaInfo;
    }
}
