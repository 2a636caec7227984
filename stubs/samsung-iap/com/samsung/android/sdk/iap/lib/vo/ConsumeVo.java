// Stand-in for Samsung In-App Purchase SDK 6.x: the outcome of consuming one purchase (status 0 is done).
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;
    private final int statusCode;
    /**
     * The SDK builds this object by parsing the store's JSON; this stub takes both values as plain
     * arguments instead.
     */
    public ConsumeVo(String purchaseId, int statusCode) { this.purchaseId = purchaseId; this.statusCode = statusCode; }
    public String getPurchaseId() { return purchaseId; }
    public int getStatusCode() { return statusCode; }
}
