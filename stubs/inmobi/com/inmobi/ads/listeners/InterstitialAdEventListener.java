// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, under the names its callers use): interstitial events (a clicked, b fetched, c load failed, e loaded, h dismissed,
// i display failed, k displayed, n will display, o rewards unlocked, p user left the app).
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public abstract class InterstitialAdEventListener {
    public void a(InMobiInterstitial ad, Map<Object, Object> params) {
    }

    public void b(InMobiInterstitial ad, AdMetaInfo info) {
    }

    public void c(InMobiInterstitial ad, InMobiAdRequestStatus status) {
    }

    public void e(InMobiInterstitial ad, AdMetaInfo info) {
    }

    public void h(InMobiInterstitial ad) {
    }

    public void i(InMobiInterstitial ad) {
    }

    public void k(InMobiInterstitial ad, AdMetaInfo info) {
    }

    public void n(InMobiInterstitial ad) {
    }

    public void o(InMobiInterstitial ad, Map<Object, Object> rewards) {
    }

    public void p(InMobiInterstitial ad) {
    }
}
