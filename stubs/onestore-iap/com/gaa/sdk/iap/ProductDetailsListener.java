// Stand-in for ONE store IAP SDK v21: callback interface.
package com.gaa.sdk.iap;

public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult iapResult, java.util.List<ProductDetail> productDetails);
}
