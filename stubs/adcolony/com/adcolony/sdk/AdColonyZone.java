// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): a zone (l(): its id).
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String l() {
        return zoneId;
    }
}
