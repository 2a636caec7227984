// Stand-in for the Vungle SDK 6 (com.vungle:publisher-sdk-android, under the names its callers use): the banner settings (c sets the size, a() reads it).
package com.vungle.warren;

public class d extends AdConfig {
    private AdConfig.AdSize size = AdConfig.AdSize.BANNER;

    public void c(AdConfig.AdSize size) {
        this.size = size;
    }

    public AdConfig.AdSize a() {
        return size;
    }
}
