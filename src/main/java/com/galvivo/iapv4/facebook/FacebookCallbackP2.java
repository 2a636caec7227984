package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.functions.Function2;

/**
 * Holds a Function2 callback for a Facebook cloud-gaming daemon request; only the constructor is defined
 * here.
 */
public final class FacebookCallbackP2 implements DaemonRequest.Callback {
    public final Function2 callback;

    public FacebookCallbackP2(Function2 callback) {
        this.callback = callback;
    }
}
