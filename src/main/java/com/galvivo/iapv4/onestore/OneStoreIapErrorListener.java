/*
 * Stateless singleton IapResultListener; the private constructor leaves INSTANCE as its only
 * object.
 */
package com.galvivo.iapv4.onestore;

import com.gaa.sdk.iap.IapResultListener;

public final class OneStoreIapErrorListener implements IapResultListener {
    public static final OneStoreIapErrorListener INSTANCE = new OneStoreIapErrorListener();
    private OneStoreIapErrorListener(){}

}
