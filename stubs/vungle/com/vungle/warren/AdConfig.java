// Stand-in for the Vungle SDK 6 (com.vungle:publisher-sdk-android, under the names its callers use): play settings (f: orientation, g: muted) and ad sizes.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { VUNGLE_DEFAULT, VUNGLE_MREC, BANNER, BANNER_SHORT, BANNER_LEADERBOARD }

    private int orientation = 2;
    private boolean muted = false;

    public void f(int orientation) {
        this.orientation = orientation;
    }

    public void g(boolean muted) {
        this.muted = muted;
    }
}
