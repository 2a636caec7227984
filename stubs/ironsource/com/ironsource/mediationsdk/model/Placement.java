// Stand-in for the ironSource mediation SDK (com.ironsource.sdk:mediationsdk): a rewarded placement.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    public String getPlacementName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
