// Stand-in for ONE store IAP SDK v21: which products to list.
package com.gaa.sdk.iap;

import java.util.List;

public final class ProductDetailsParams {
    List<String> productIdList;
    String productType;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final ProductDetailsParams p = new ProductDetailsParams();
        public Builder setProductIdList(List<String> list) { p.productIdList = list; return this; }
        public Builder setProductType(String type) { p.productType = type; return this; }
        public ProductDetailsParams build() { return p; }
    }
}
