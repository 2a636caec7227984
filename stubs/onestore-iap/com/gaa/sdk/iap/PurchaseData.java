// Stand-in for ONE store IAP SDK v21: a purchase read from its JSON.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public PurchaseData(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getOrderId() { return json.optString("orderId"); }
    public String getPackageName() { return json.optString("packageName"); }
    public String getProductId() { return json.optString("productId"); }
    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
    public boolean isAcknowledged() { return json.optInt("acknowledgeState") == 1; }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public String getBillingKey() { return json.optString("billingKey"); }
    public int getPurchaseState() { return json.optInt("purchaseState"); }
    public int getRecurringState() { return json.optInt("recurringState"); }
    public String getDeveloperPayload() { return json.optString("developerPayload"); }

    @Override public String toString() { return "PurchaseData: " + originalJson; }
}
