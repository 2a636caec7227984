// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): full-screen events (j: filled, d: clicked, e: closed, f: expiring, i: opened).
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void j(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void d(AdColonyInterstitial ad) {
    }

    public void e(AdColonyInterstitial ad) {
    }

    public void f(AdColonyInterstitial ad) {
    }

    public void i(AdColonyInterstitial ad) {
    }
}
