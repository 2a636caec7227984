package com.galvivo.iapv4.facebook;

import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.functions.Function2;

/**
 * Holds a Function2 callback for a Facebook cloud-gaming daemon request and hands the answer to the
 * FBCloudGameHelper's handleCatalogResponse, as getCatalog's lambda does.
 */
public final class FacebookCallbackP2 implements DaemonRequest.Callback {
    public final FBCloudGameHelper helper;
    public final Function2 callback;

    public FacebookCallbackP2(FBCloudGameHelper helper, Function2 callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        helper.handleCatalogResponse(callback, response);
    }
}
