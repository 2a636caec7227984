// Stand-in for Google Play Billing 5.x: what the purchase screen is asked to buy.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    SubscriptionUpdateParams subscriptionUpdateParams;
    String obfuscatedAccountId;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams p = new BillingFlowParams();
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { p.productDetailsParamsList = list; return this; }
        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) { p.subscriptionUpdateParams = params; return this; }
        public Builder setObfuscatedAccountId(String accountId) { p.obfuscatedAccountId = accountId; return this; }
        public BillingFlowParams build() { return p; }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();
            public Builder setProductDetails(ProductDetails details) { p.productDetails = details; return this; }
            public Builder setOfferToken(String offerToken) { p.offerToken = offerToken; return this; }
            public ProductDetailsParams build() { return p; }
        }
    }

    public static final class SubscriptionUpdateParams {
        String oldPurchaseToken;
        int prorationMode;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final SubscriptionUpdateParams p = new SubscriptionUpdateParams();
            public Builder setOldPurchaseToken(String token) { p.oldPurchaseToken = token; return this; }
            public Builder setReplaceProrationMode(int mode) { p.prorationMode = mode; return this; }
            public SubscriptionUpdateParams build() { return p; }
        }
    }

    public static final class ProrationMode {
        public static final int UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY = 0;
        public static final int IMMEDIATE_WITH_TIME_PRORATION = 1;
        private ProrationMode() {}
    }
}
