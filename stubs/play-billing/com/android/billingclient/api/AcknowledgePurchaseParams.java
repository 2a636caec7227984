// Stand-in for Google Play Billing 5.x: the purchase token to finish.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();
        public Builder setPurchaseToken(String purchaseToken) { p.purchaseToken = purchaseToken; return this; }
        public AcknowledgePurchaseParams build() { return p; }
    }
}
