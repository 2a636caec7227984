// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): app options (k: keep the screen on, q/p: privacy consent flags and strings,
// s: user id); each returns the options.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private boolean keepScreenOn = false;
    private final Map<String, Object> privacy = new HashMap<>();
    private String userId;

    public AdColonyAppOptions k(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        return this;
    }

    /**
     * Consent values are only kept in this map; nothing in the stub reads them.
     */
    public AdColonyAppOptions q(String framework, boolean required) {
        privacy.put(framework + "_required", required);
        return this;
    }

    public AdColonyAppOptions p(String framework, String consent) {
        privacy.put(framework + "_consent", consent);
        return this;
    }

    public AdColonyAppOptions s(String userId) {
        this.userId = userId;
        return this;
    }
}
