// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): an ad spot. A spot id fills once the SDK is initialised; an empty spot id is
// NO_FILL, a request before init ERROR_CONFIG. Answers come on the main thread.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController controller;
    private RequestListener requestListener;
    private boolean ready = false;
    private boolean destroyed = false;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        controller.spot = this;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return controller;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        final InneractiveErrorCode error = !InneractiveAdManager.wasInitialized() ? InneractiveErrorCode.ERROR_CONFIG
                : (request == null || request.getSpotId() == null || request.getSpotId().isEmpty()) ? InneractiveErrorCode.NO_FILL : null;
        InneractiveAdManager.post(() -> {
            if (destroyed || requestListener == null) return;
            if (error != null) {
                requestListener.onInneractiveFailedAdRequest(this, error);
            } else {
                ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    void consumed() {
        ready = false;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
