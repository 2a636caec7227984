// Stand-in for Huawei HMS IAP: the listed products.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult {
    private int returnCode;
    public int getReturnCode() { return returnCode; }
    public void setReturnCode(int returnCode) { this.returnCode = returnCode; }
    private List<ProductInfo> productInfoList;
    public List<ProductInfo> getProductInfoList() { return productInfoList; }
    public void setProductInfoList(List<ProductInfo> productInfoList) { this.productInfoList = productInfoList; }
}
