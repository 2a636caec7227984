/*
 * Holds the fixed strings the SDK exchanges with its servers. Each enum constant carries a
 * lowercase name, read through getName, and a static table turns network ids into readable network
 * names. Adapters pass on these names rather than the constants, for example
 * ADS.LOGTYPE.TYPE_NOFILL.getName() when a load fails for lack of fill.
 */
package com.prilatec.sdk.defined;

import java.util.HashMap;
import java.util.Map;

/**
 * The names the SDK sends to its servers and matches against them: ad formats, event log types,
 * load states, the serving types of the ad list, and the networks by their ids.
 */
public class ADS {

    /**
     * Ad formats, each keyed by the lowercase word the servers use, such as "banner".
     */
    public enum ADTYPE {
        TYPE_BANNER("banner"),
        TYPE_INTERSTITIAL("interstitial"),
        TYPE_REWARD("reward"),
        TYPE_REWARDINTERSTITIAL("rewardinterstitial"),
        TYPE_NATIVE("native"),
        TYPE_APPOPEN("appopen"),
        TYPE_OFFERWALL("offerwall");

        private final String name;

        ADTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Event kinds for the ad log. The chosen getName value becomes the log_type field in
     * DeviceInfo.getAdidLogData, and the adapters pick TYPE_NOFILL or TYPE_FAIL from the load
     * error code.
     */
    public enum LOGTYPE {
        TYPE_REQ("req"),
        TYPE_LOAD("load"),
        TYPE_SHOW("show"),
        TYPE_CLICK("click"),
        TYPE_COMPLETE("complete"),
        TYPE_SKIP("skip"),
        TYPE_FAIL("fail"),
        TYPE_NOFILL("nofill"),
        TYPE_NOSHOW("noshow"),
        TYPE_HOUSE("house");

        private final String name;

        LOGTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The three load stages in the order declared (idle, loading, loaded); getName gives the
     * matching lowercase word.
     */
    public enum LOADSTATUS {
        IDLE("idle"),
        LOADING("loading"),
        LOADED("loaded");

        private final String name;

        LOADSTATUS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The ad list's "type": how a zone is served. */
    public enum COMPASSADTYPE {
        BIDDING("bidding");

        private final String name;

        COMPASSADTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Maps each network id to its network name and is filled once by the static block below.
     * Several ids map to the same name, so a name does not lead back to a single id.
     */
    private static final Map<String, String> NETWORKS = new HashMap<>();

    static {
        NETWORKS.put("ce56da00-1a18-11e9-9ed2-02c31b446301", "AdMob");
        NETWORKS.put("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "AdManager");
        NETWORKS.put("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Cauly");
        NETWORKS.put("2d4833cf-330b-11e8-bbc3-02c31b446301", "Adop");
        NETWORKS.put("c7923801-a94e-11ea-8e02-021baddf8c08", "AdPie");
        NETWORKS.put("5e0ce4ec-57ec-4dbd-9703-dc330d027c40", "AdFit");
        NETWORKS.put("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "Pangle");
        NETWORKS.put("b0745bea-6069-11eb-8e02-021baddf8c08", "Fyber");
        NETWORKS.put("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy");
        NETWORKS.put("e0d7c94e-d391-11e9-9e1d-02c31b446301", "AdColony");
        NETWORKS.put("2e88609b-d916-11e9-9e1d-02c31b446301", "UnityAds");
        NETWORKS.put("b45c4d16-fa13-11e9-9e1d-02c31b446301", "AppLovin");
        NETWORKS.put("f32a2be4-476b-4ddb-85dc-27e98e81e111", "InMobi");
        NETWORKS.put("defa83bc-d2e0-11ea-8e02-021baddf8c08", "IronSource");
        NETWORKS.put("1e1947d2-eff2-11e9-9e1d-02c31b446301", "Vungle");
        NETWORKS.put("143e7311-4538-11e9-9e1d-02c31b446301", "AdopVideo");
        NETWORKS.put("ee5efa3b-4538-11e9-9e1d-02c31b446301", "AdopVideo");
        NETWORKS.put("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "AdopVideo");
        NETWORKS.put("e2678be7-2fbf-11ec-8e02-021baddf8c08", "OpenBidding");
    }

    /** The network's name for its id; an unknown id is returned as it is. */
    public static String getNetworkName(String adtype) {
        // The parameter holds a network id. HashMap.get returns null for a missing or null key, so
        // the id InterstitialGoogleAdManager passes yields "AdManager", "x" comes back as "x", and
        // null comes back as null.
        String name = NETWORKS.get(adtype);
        return name != null ? name : adtype;
    }
}
