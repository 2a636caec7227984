package com.galvivo.iapv4.facebook;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.functions.Function3;

/**
 * Holds a Function3 callback for a Facebook cloud-gaming daemon request and hands the answer to the
 * FBCloudGameHelper's handlePurchaseResponse, as purchase's lambda does.
 */
public final class FacebookCallbackQ2 implements DaemonRequest.Callback {
    public final FBCloudGameHelper helper;
    public final Function3 callback;

    public FacebookCallbackQ2(FBCloudGameHelper helper, Function3 callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        helper.handlePurchaseResponse(callback, response);
    }
}
