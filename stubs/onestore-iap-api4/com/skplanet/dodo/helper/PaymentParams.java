// Stand-in for ONE store IAP API v4 (com.skplanet.dodo): what a payment request buys.
package com.skplanet.dodo.helper;

public final class PaymentParams {
    public final String appId;
    public final String productId;
    public String tid;
    public String gameUserId;

    private PaymentParams(String appId, String productId) { this.appId = appId; this.productId = productId; }

    public static final class Builder {
        private final PaymentParams p;
        public Builder(String appId, String productId) { p = new PaymentParams(appId, productId); }
        public Builder addTid(String tid) { p.tid = tid; return this; }
        public Builder addGameUserId(String gameUserId) { p.gameUserId = gameUserId; return this; }
        public PaymentParams build() { return p; }
    }
}
