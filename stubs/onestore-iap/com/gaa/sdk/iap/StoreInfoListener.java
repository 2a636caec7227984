// Stand-in for ONE store IAP SDK v21: callback interface.
package com.gaa.sdk.iap;

public interface StoreInfoListener {
    void onStoreInfoResponse(IapResult iapResult, String storeCode);
}
