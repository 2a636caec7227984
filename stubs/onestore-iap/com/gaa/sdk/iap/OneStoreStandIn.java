// Stand-in for ONE store IAP SDK v21: the store's products and purchases, kept in memory. Not part of
// the real library: tests list products here and say whether the next purchase gets paid.
package com.gaa.sdk.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class OneStoreStandIn {
    static final Map<String, ProductDetail> products = new LinkedHashMap<>();
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static int paidPurchases = 0;
    private static int orderCount = 0;
    static String storeCode = "MKT_ONE";

    private OneStoreStandIn() {}

    /** Lists a product; type is "inapp" or "auto". */
    public static synchronized void addProduct(String productId, String type, String title, long priceMicros, String currency) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("type", type);
            json.put("title", title);
            json.put("price", String.valueOf(priceMicros / 1000000.0));
            json.put("priceCurrencyCode", currency);
            json.put("priceAmountMicros", String.valueOf(priceMicros));
            products.put(productId, new ProductDetail(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The starts' plain catalogue: the two consumables the server stand-in lists. */
    public static void addCatalogue() {
        addProduct("example.gold", "inapp", "Gold", 990_000, "USD");
        addProduct("example.gem", "inapp", "Gems", 4_990_000, "USD");
    }

    /** The next purchase flow is paid; without this call every purchase ends unpaid. */
    public static synchronized void payNextPurchase() { paidPurchases++; }

    public static synchronized void reset() { products.clear(); owned.clear(); paidPurchases = 0; }

    static synchronized boolean takePayment() {
        if (paidPurchases <= 0) return false;
        paidPurchases--;
        return true;
    }

    static synchronized PurchaseData newPurchase(String packageName, PurchaseFlowParams params) {
        orderCount++;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "ONESTORE-" + orderCount);
            json.put("packageName", packageName);
            json.put("productId", params.productId);
            json.put("type", params.productType);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", "token-" + orderCount);
            json.put("billingKey", "billing-" + orderCount);
            json.put("purchaseState", 0);
            json.put("acknowledgeState", 0);
            json.put("developerPayload", params.developerPayload == null ? "" : params.developerPayload);
            PurchaseData data = new PurchaseData(json.toString(), "signature-" + orderCount);
            owned.add(data);
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized PurchaseData findOwned(String productId) {
        for (PurchaseData p : owned) if (p.getProductId().equals(productId)) return p;
        return null;
    }

    static synchronized boolean removeOwned(String token) {
        for (PurchaseData p : owned) {
            if (p.getPurchaseToken().equals(token)) { owned.remove(p); return true; }
        }
        return false;
    }

    static synchronized PurchaseData acknowledge(String token) {
        for (int i = 0; i < owned.size(); i++) {
            PurchaseData p = owned.get(i);
            if (!p.getPurchaseToken().equals(token)) continue;
            try {
                JSONObject json = new JSONObject(p.getOriginalJson());
                json.put("acknowledgeState", 1);
                PurchaseData acknowledged = new PurchaseData(json.toString(), p.getSignature());
                owned.set(i, acknowledged);
                return acknowledged;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    static synchronized List<PurchaseData> owned(String type) {
        List<PurchaseData> list = new ArrayList<>();
        for (PurchaseData p : owned) {
            try {
                if (new JSONObject(p.getOriginalJson()).optString("type").equals(type)) list.add(p);
            } catch (JSONException ignored) { }
        }
        return list;
    }
}
