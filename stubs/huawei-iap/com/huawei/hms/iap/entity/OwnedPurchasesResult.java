// Stand-in for Huawei HMS IAP: one page of owned purchases.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private List<String> itemList;
    public List<String> getItemList() { return itemList; }
    public void setItemList(List<String> itemList) { this.itemList = itemList; }
    private List<String> inAppPurchaseDataList;
    public List<String> getInAppPurchaseDataList() { return inAppPurchaseDataList; }
    public void setInAppPurchaseDataList(List<String> inAppPurchaseDataList) { this.inAppPurchaseDataList = inAppPurchaseDataList; }
    private List<String> inAppSignature;
    public List<String> getInAppSignature() { return inAppSignature; }
    public void setInAppSignature(List<String> inAppSignature) { this.inAppSignature = inAppSignature; }
    private String continuationToken;
    public String getContinuationToken() { return continuationToken; }
    public void setContinuationToken(String continuationToken) { this.continuationToken = continuationToken; }
}
