// Stand-in for ONE store IAP SDK v21: callback interface.
package com.gaa.sdk.iap;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult iapResult, java.util.List<PurchaseData> purchaseData);
}
