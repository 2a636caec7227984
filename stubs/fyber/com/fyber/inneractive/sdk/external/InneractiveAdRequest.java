// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): an ad request for a spot id.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    private final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() {
        return spotId;
    }
}
