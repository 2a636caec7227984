// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the ad info builder (app code, effect g, dynamic reload d, size k, user data h,
// child-directed m, interstitial types a and i; e() builds).
package com.fsn.cauly;

public class l {
    final String appCode;
    String effect = "None";
    boolean dynamicReload = true;
    int width = 320;
    int height = 50;
    boolean useUserData = false;
    boolean childDirected = false;
    String type = "all";
    String interstitialType = "all";

    public l(String appCode) {
        this.appCode = appCode;
    }

    public l g(String effect) {
        this.effect = effect;
        return this;
    }

    public l d(boolean dynamicReload) {
        this.dynamicReload = dynamicReload;
        return this;
    }

    public l k(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public l h(boolean useUserData) {
        this.useUserData = useUserData;
        return this;
    }

    public l m(boolean childDirected) {
        this.childDirected = childDirected;
        return this;
    }

    public l a(String type) {
        this.type = type;
        return this;
    }

    public l i(String interstitialType) {
        this.interstitialType = interstitialType;
        return this;
    }

    public CaulyAdInfo e() {
        return new CaulyAdInfo(this);
    }
}
