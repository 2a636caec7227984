package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import kotlin.jvm.b.q_2;

/**
 * Holds a q_2 callback for a Facebook cloud-gaming daemon request; only the constructor is defined
 * here.
 */
public final class FacebookCallbackQ implements DaemonRequest.Callback {
    public final q_2 callback;

    public FacebookCallbackQ(q_2 callback) {
        this.callback = callback;
    }
}
