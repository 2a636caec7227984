// Stand-in for Huawei HMS IAP: purchase data read from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String jsonInAppPurchaseData) throws JSONException {
        this.json = new JSONObject(jsonInAppPurchaseData);
    }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public String getProductId() { return json.optString("productId"); }
    public String getOrderID() { return json.optString("orderId"); }
    public String getDeveloperPayload() { return json.optString("developerPayload"); }
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
}
