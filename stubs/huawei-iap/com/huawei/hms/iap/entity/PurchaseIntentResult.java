// Stand-in for Huawei HMS IAP: a purchase ready to be shown to the user.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private int returnCode;
    public int getReturnCode() { return returnCode; }
    public void setReturnCode(int returnCode) { this.returnCode = returnCode; }
    private String errMsg;
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    private Status status;
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
}
