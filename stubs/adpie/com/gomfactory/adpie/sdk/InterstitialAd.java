// Stand-in for the AdPie SDK (com.gomfactory.adpie:adpie-sdk): an interstitial (s() sets the listener, q() loads, t() shows). Showing plays it
// through on the main thread: b() shown, then a() dismissed; it shows once.
package com.gomfactory.adpie.sdk;

import android.content.Context;

public class InterstitialAd {
    public interface d {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();

        void a();

        void b();
    }

    private final String slotId;
    private d listener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void s(d listener) {
        this.listener = listener;
    }

    public void q() {
        final int error = AdPieSDK.check(slotId);
        AdPieSDK.post(() -> {
            loaded = error == 0;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(error);
        });
    }

    public void t() {
        if (!loaded) return;
        loaded = false;
        AdPieSDK.post(() -> {
            if (listener == null) return;
            listener.b();
            listener.a();
        });
    }
}
