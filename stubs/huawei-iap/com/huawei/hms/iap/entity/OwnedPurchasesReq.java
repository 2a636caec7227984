// Stand-in for Huawei HMS IAP: which owned purchases to list, page by page.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;
    public int getPriceType() { return priceType; }
    public void setPriceType(int priceType) { this.priceType = priceType; }
    private String continuationToken;
    public String getContinuationToken() { return continuationToken; }
    public void setContinuationToken(String continuationToken) { this.continuationToken = continuationToken; }
}
