// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): a reward (d(): whether it was earned).
package com.adcolony.sdk;

public class AdColonyReward {
    private final boolean success;

    AdColonyReward(boolean success) {
        this.success = success;
    }

    public boolean d() {
        return success;
    }
}
