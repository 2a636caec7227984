package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.b.l;

/**
 * Holds an l callback for a Facebook cloud-gaming daemon request; only the constructor is defined
 * here.
 */
public final class FacebookCallbackL implements DaemonRequest.Callback {
    public final l callback;

    public FacebookCallbackL(l callback) {
        this.callback = callback;
    }
}
