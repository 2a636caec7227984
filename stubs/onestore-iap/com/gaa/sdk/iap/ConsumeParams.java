// Stand-in for ONE store IAP SDK v21: the purchase to finish.
package com.gaa.sdk.iap;

public final class ConsumeParams {
    PurchaseData purchaseData;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final ConsumeParams p = new ConsumeParams();
        public Builder setPurchaseData(PurchaseData purchaseData) { p.purchaseData = purchaseData; return this; }
        public ConsumeParams build() { return p; }
    }
}
