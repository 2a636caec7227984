// Stand-in for ONE store IAP SDK v21: the purchase to finish.
package com.gaa.sdk.iap;

public final class AcknowledgeParams {
    PurchaseData purchaseData;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgeParams p = new AcknowledgeParams();
        public Builder setPurchaseData(PurchaseData purchaseData) { p.purchaseData = purchaseData; return this; }
        public AcknowledgeParams build() { return p; }
    }
}
