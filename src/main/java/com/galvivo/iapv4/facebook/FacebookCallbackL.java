package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.functions.Function1;

/**
 * Holds a Function1 callback for a Facebook cloud-gaming daemon request; only the constructor is defined
 * here.
 */
public final class FacebookCallbackL implements DaemonRequest.Callback {
    public final Function1 callback;

    public FacebookCallbackL(Function1 callback) {
        this.callback = callback;
    }
}
