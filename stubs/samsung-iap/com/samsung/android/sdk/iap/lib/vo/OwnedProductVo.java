// Stand-in for Samsung In-App Purchase SDK 6.x: an item the user owns.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo extends BaseVo {
    public OwnedProductVo(String jsonString) { super(jsonString); }
    public String getPurchaseId() { return json.optString("mPurchaseId"); }
    public String getPassThroughParam() { return json.optString("mPassThroughParam"); }
}
