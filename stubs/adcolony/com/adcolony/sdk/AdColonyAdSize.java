// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): banner sizes (a: 300x250, b: 320x50).
package com.adcolony.sdk;

public class AdColonyAdSize {
    public static final AdColonyAdSize a = new AdColonyAdSize(300, 250);
    public static final AdColonyAdSize b = new AdColonyAdSize(320, 50);

    final int width;
    final int height;

    AdColonyAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
