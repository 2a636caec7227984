/*
 * PurchasesUpdatedListener that only keeps the OneStoreHelper given at construction; it declares
 * no other members.
 */
package com.galvivo.iapv4.onestore;

import com.gaa.sdk.iap.PurchasesUpdatedListener;

public final class OneStorePurchasesUpdatedListener implements PurchasesUpdatedListener {
    public final OneStoreHelper helper;

    public OneStorePurchasesUpdatedListener(OneStoreHelper helper) {
        this.helper = helper;
    }

}
