// Stand-in for the Pangle SDK (com.pangle.global:ads-sdk): loads ads. A code id fills once the SDK is initialised; an empty code id, or a
// load before init, is answered with error 20001 (no ad). Callbacks come on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public static final int ERROR_NO_AD = 20001;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean fills(AdSlot slot) {
        return TTAdSdk.isInitSuccess() && slot != null && slot.getCodeId() != null && !slot.getCodeId().isEmpty();
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (!fills(slot)) {
            TTAdSdk.post(() -> listener.onError(ERROR_NO_AD, "no ad"));
            return;
        }
        TTNativeExpressAd ad = new TTNativeExpressAd(context, slot);
        TTAdSdk.post(() -> listener.onNativeExpressAdLoad(Collections.singletonList(ad)));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (!fills(slot)) {
            TTAdSdk.post(() -> listener.onError(ERROR_NO_AD, "no ad"));
            return;
        }
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd(slot.getCodeId());
        // The cached callback follows the load in the same post, with nothing downloaded.
        TTAdSdk.post(() -> {
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (!fills(slot)) {
            TTAdSdk.post(() -> listener.onError(ERROR_NO_AD, "no ad"));
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd(slot.getCodeId());
        TTAdSdk.post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
        });
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (!fills(slot)) {
            TTAdSdk.post(() -> listener.onError(ERROR_NO_AD, "no ad"));
            return;
        }
        List<TTFeedAd> ads = new ArrayList<>();
        // Always gives exactly max(1, adCount) ads, so adCount 0 gives 1 and adCount 3 gives 3,
        // where the real SDK may fill fewer.
        for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) ads.add(new TTFeedAd(context, slot.getCodeId()));
        TTAdSdk.post(() -> listener.onFeedAdLoad(ads));
    }
}
