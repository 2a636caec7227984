package com.galvivo.iapv4.facebook;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.functions.Function3;

/**
 * Pairs a Function3 callback with the FBCloudGamePurchase it concerns, so both reach the
 * FBCloudGameHelper's handleConsumeResponse when the daemon request answers, as consumePurchase's lambda does.
 */
public final class FacebookPurchaseCallback implements DaemonRequest.Callback {
    public final FBCloudGameHelper helper;
    public final Function3 callback;
    public final FBCloudGamePurchase purchase;

    public FacebookPurchaseCallback(FBCloudGameHelper helper, Function3 callback, FBCloudGamePurchase purchase) {
        this.helper = helper;
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        helper.handleConsumeResponse(callback, purchase, response);
    }
}
