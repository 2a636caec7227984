// Stand-in for the Pangle SDK (com.pangle.global:ads-sdk): a feed (native) ad: an image ad without image files (image mode 3, no images).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class TTFeedAd extends TTNativeAd {
    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    private VideoAdListener videoAdListener;

    TTFeedAd(Context context, String codeId) {
        super(codeId);
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    public int getImageMode() {
        return 3;
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    /** Only video ads have their own view. */
    public View getAdView() {
        return null;
    }
}
