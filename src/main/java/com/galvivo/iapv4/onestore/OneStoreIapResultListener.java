/*
 * Stateless singleton IapResultListener; the private constructor leaves INSTANCE as its only
 * object.
 */
package com.galvivo.iapv4.onestore;

import com.gaa.sdk.iap.IapResultListener;

public final class OneStoreIapResultListener implements IapResultListener {

    public static final OneStoreIapResultListener INSTANCE = new OneStoreIapResultListener();
    private OneStoreIapResultListener(){}
}
