// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): a placement. A request needs a connection (else onRequestFailure); a named
// placement has content, an unnamed one answers success without content. Showing plays the content through on the main
// thread: shown, video start and complete, dismissed.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable = false;
    private boolean contentReady = false;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            if (!Tapjoy.isConnected()) {
                if (listener != null) listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected"));
                return;
            }
            contentAvailable = name != null && !name.isEmpty();
            contentReady = contentAvailable;
            if (listener == null) return;
            listener.onRequestSuccess(this);
            if (contentReady) listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) return;
        contentReady = false;
        contentAvailable = false;
        Tapjoy.post(() -> {
            if (listener != null) listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            if (listener != null) listener.onContentDismiss(this);
        });
    }
}
