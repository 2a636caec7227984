// Stand-in for Google Play Billing 5.x: a past purchase, read from its JSON.
package com.android.billingclient.api;

import java.util.ArrayList;
import org.json.JSONException;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        this.purchase = new Purchase(jsonPurchaseInfo, signature);
    }

    public String getOriginalJson() { return purchase.getOriginalJson(); }
    public String getSignature() { return purchase.getSignature(); }
    public ArrayList<String> getSkus() { return purchase.getSkus(); }
}
