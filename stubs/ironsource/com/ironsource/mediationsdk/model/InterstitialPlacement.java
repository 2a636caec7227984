// Stand-in for the ironSource mediation SDK (com.ironsource.sdk:mediationsdk): an interstitial placement.
package com.ironsource.mediationsdk.model;

public class InterstitialPlacement {
    private final String name;

    public InterstitialPlacement(String name) {
        this.name = name;
    }

    public String getPlacementName() {
        return name;
    }
}
