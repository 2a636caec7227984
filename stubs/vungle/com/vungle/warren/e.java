// Stand-in for the Vungle SDK 6 (com.vungle:publisher-sdk-android, under the names its callers use): banners (g loads, c tells whether a loaded banner can play, e makes its view).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class e {
    private static final Set<String> loaded = new HashSet<>();

    private e() {
    }

    public static void g(String placementId, d config, LoadAdCallback callback) {
        final VungleException error = Vungle.check(placementId);
        Vungle.post(() -> {
            if (error != null) {
                callback.onError(placementId, error);
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean c(String placementId, AdConfig.AdSize size) {
        return loaded.contains(placementId);
    }

    public static VungleBanner e(String placementId, d config, PlayAdCallback callback) {
        if (!loaded.remove(placementId)) return null;
        return new VungleBanner(placementId, callback);
    }
}
