package com.galvivo.iapv4.facebook;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.functions.Function1;

/**
 * Holds a Function1 callback for a Facebook cloud-gaming daemon request and hands the answer to the
 * FBCloudGameHelper's handleReadyResponse, as onReady's lambda does.
 */
public final class FacebookCallbackL implements DaemonRequest.Callback {
    public final FBCloudGameHelper helper;
    public final Function1 callback;

    public FacebookCallbackL(FBCloudGameHelper helper, Function1 callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        helper.handleReadyResponse(callback, response);
    }
}
