package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.b.q_2;

/**
 * Pairs a q_2 callback with the FBCloudGamePurchase it concerns, so both are available when the
 * daemon request answers.
 */
public final class FacebookPurchaseCallback implements DaemonRequest.Callback {
    public final q_2 callback;
    public final FBCloudGamePurchase purchase;

    public FacebookPurchaseCallback(q_2 callback, FBCloudGamePurchase purchase) {
        this.callback = callback;
        this.purchase = purchase;
    }
}
