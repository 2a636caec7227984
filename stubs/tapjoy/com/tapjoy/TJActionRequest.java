// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk): a reward or purchase request raised by content.
package com.tapjoy;

/**
 * This is a class here, while Tapjoy's TJActionRequest is an interface that also offers getToken,
 * completed and cancelled.
 */
public class TJActionRequest {
    private final String requestId;

    public TJActionRequest(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
