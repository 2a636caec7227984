package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.functions.Function3;

/**
 * Pairs a Function3 callback with the FBCloudGamePurchase it concerns, so both are available when the
 * daemon request answers.
 */
public final class FacebookPurchaseCallback implements DaemonRequest.Callback {
    public final Function3 callback;
    public final FBCloudGamePurchase purchase;

    public FacebookPurchaseCallback(Function3 callback, FBCloudGamePurchase purchase) {
        this.callback = callback;
        this.purchase = purchase;
    }
}
