// Stand-in for the ironSource mediation SDK: the SDK's settings (client-side callbacks, the offerwall's
// custom parameters).
package com.ironsource.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig {
    private static final SupersonicConfig configObj = new SupersonicConfig();
    private final Map<String, String> offerwallCustomParams = new HashMap<>();
    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() { return configObj; }

    /**
     * Only stored; in ironSource it turns on client-side offerwall credit callbacks.
     */
    public synchronized void setClientSideCallbacks(boolean clientSideCallbacks) { this.clientSideCallbacks = clientSideCallbacks; }

    public synchronized void setOfferwallCustomParams(Map<String, String> params) {
        offerwallCustomParams.clear();
        offerwallCustomParams.putAll(params);
    }
}
