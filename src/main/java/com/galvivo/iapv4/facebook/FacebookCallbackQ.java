package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.functions.Function3;

/**
 * Holds a Function3 callback for a Facebook cloud-gaming daemon request; only the constructor is defined
 * here.
 */
public final class FacebookCallbackQ implements DaemonRequest.Callback {
    public final Function3 callback;

    public FacebookCallbackQ(Function3 callback) {
        this.callback = callback;
    }
}
