// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): banner events (k: filled, g: clicked, h: closed, i: left the app, j: opened).
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void k(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void g(AdColonyAdView ad) {
    }

    public void h(AdColonyAdView ad) {
    }

    public void i(AdColonyAdView ad) {
    }

    public void j(AdColonyAdView ad) {
    }
}
