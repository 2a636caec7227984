// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, under the names its callers use): a failed request (a(): message, b(): status code).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL, INTERNAL_ERROR }

    private final StatusCode code;
    private final String message;

    public InMobiAdRequestStatus(StatusCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public StatusCode b() {
        return code;
    }

    /**
     * This is not an InMobi call: the stub fails every request made before initialisation and
     * every non-positive placement id.
     */
    static InMobiAdRequestStatus check(long placementId) {
        if (!com.inmobi.sdk.InMobiSdk.isSDKInitialized()) return new InMobiAdRequestStatus(StatusCode.INTERNAL_ERROR, "SDK not initialised");
        if (placementId <= 0) return new InMobiAdRequestStatus(StatusCode.NO_FILL, "No fill");
        return null;
    }
}
