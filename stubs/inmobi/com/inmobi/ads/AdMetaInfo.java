// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, under the names its callers use): what a loaded ad tells about itself.
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeId;

    public AdMetaInfo(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeID() {
        return creativeId;
    }

    @Override
    public String toString() {
        return "AdMetaInfo{" + creativeId + "}";
    }
}
