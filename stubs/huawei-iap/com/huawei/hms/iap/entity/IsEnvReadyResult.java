// Stand-in for Huawei HMS IAP: whether the store can take payments here.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private int returnCode;
    public int getReturnCode() { return returnCode; }
    public void setReturnCode(int returnCode) { this.returnCode = returnCode; }
    private int accountFlag;
    public int getAccountFlag() { return accountFlag; }
    public void setAccountFlag(int accountFlag) { this.accountFlag = accountFlag; }
    private String carrierId;
    public String getCarrierId() { return carrierId; }
    public void setCarrierId(String carrierId) { this.carrierId = carrierId; }
    private String country;
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
}
