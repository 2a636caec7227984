// Stand-in for Huawei HMS IAP: what to buy.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String productId;
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    private int priceType;
    public int getPriceType() { return priceType; }
    public void setPriceType(int priceType) { this.priceType = priceType; }
    private String developerPayload;
    public String getDeveloperPayload() { return developerPayload; }
    public void setDeveloperPayload(String developerPayload) { this.developerPayload = developerPayload; }
}
