// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): what an impression reports.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String spotId;

    ImpressionData(String spotId) {
        this.spotId = spotId;
    }

    @Override
    public String toString() {
        return "ImpressionData{" + spotId + "}";
    }
}
