// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, under the names its callers use): banner events (a clicked, b fetched, c load failed, e loaded, h dismissed,
// i displayed, k rewards unlocked, l user left the app).
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

public abstract class BannerAdEventListener {
    public void a(InMobiBanner banner, Map<Object, Object> params) {
    }

    public void b(InMobiBanner banner, AdMetaInfo info) {
    }

    public void c(InMobiBanner banner, InMobiAdRequestStatus status) {
    }

    public void e(InMobiBanner banner, AdMetaInfo info) {
    }

    public void h(InMobiBanner banner) {
    }

    public void i(InMobiBanner banner) {
    }

    public void k(InMobiBanner banner, Map<Object, Object> rewards) {
    }

    public void l(InMobiBanner banner) {
    }
}
