// Stand-in for Huawei HMS IAP: the outcome of the payment screen.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private int returnCode;
    public int getReturnCode() { return returnCode; }
    public void setReturnCode(int returnCode) { this.returnCode = returnCode; }
    private String errMsg;
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    private String inAppPurchaseData;
    public String getInAppPurchaseData() { return inAppPurchaseData; }
    public void setInAppPurchaseData(String inAppPurchaseData) { this.inAppPurchaseData = inAppPurchaseData; }
    private String inAppDataSignature;
    public String getInAppDataSignature() { return inAppDataSignature; }
    public void setInAppDataSignature(String inAppDataSignature) { this.inAppDataSignature = inAppDataSignature; }
}
