package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.b.p_2;

/**
 * Holds a p_2 callback for a Facebook cloud-gaming daemon request; only the constructor is defined
 * here.
 */
public final class FacebookCallbackP2 implements DaemonRequest.Callback {
    public final p_2 callback;

    public FacebookCallbackP2(p_2 callback) {
        this.callback = callback;
    }
}
