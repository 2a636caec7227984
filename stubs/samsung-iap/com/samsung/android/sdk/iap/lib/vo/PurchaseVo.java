// Stand-in for Samsung In-App Purchase SDK 6.x: a finished payment.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo extends BaseVo {
    public PurchaseVo(String jsonString) { super(jsonString); }
    public String getPurchaseId() { return json.optString("mPurchaseId"); }
    public String getPassThroughParam() { return json.optString("mPassThroughParam"); }
}
