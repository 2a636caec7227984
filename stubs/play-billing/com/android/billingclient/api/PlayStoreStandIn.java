// Stand-in for Google Play Billing 5.x: the store's products and purchases, kept in memory. Not part of
// the real library: tests list products here and say whether the next purchase gets paid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStoreStandIn {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static int paidPurchases = 0;
    private static int orderCount = 0;
    static boolean serviceAvailable = true;

    private PlayStoreStandIn() {}

    /** Lists a product; productType is BillingClient.ProductType.INAPP or SUBS. */
    public static synchronized void addProduct(String productId, String productType, String name, String description, long priceMicros, String currency) {
        products.put(productId, new ProductDetails(productId, productType, name, description, priceMicros, currency));
    }

    /** The starts' plain catalogue: the two consumables the server stand-in lists. */
    public static void addCatalogue() {
        addProduct("example.gold", BillingClient.ProductType.INAPP, "Gold", "100 gold", 990_000, "USD");
        addProduct("example.gem", BillingClient.ProductType.INAPP, "Gems", "10 gems", 4_990_000, "USD");
    }

    /** The next purchase flow is paid; without this call every purchase ends unpaid. */
    public static synchronized void payNextPurchase() { paidPurchases++; }

    public static synchronized void setServiceAvailable(boolean available) { serviceAvailable = available; }

    public static synchronized void reset() {
        products.clear(); owned.clear(); history.clear(); paidPurchases = 0; serviceAvailable = true;
    }

    static synchronized boolean takePayment() {
        if (paidPurchases <= 0) return false;
        paidPurchases--;
        return true;
    }

    static synchronized Purchase newPurchase(String packageName, ProductDetails details, String obfuscatedAccountId) {
        orderCount++;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + orderCount);
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray().put(details.getProductId()));
            json.put("productType", details.getProductType());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", "token-" + orderCount + "-" + details.getProductId());
            json.put("acknowledged", false);
            if (obfuscatedAccountId != null) json.put("obfuscatedAccountId", obfuscatedAccountId);
            Purchase purchase = new Purchase(json.toString(), "signature-" + orderCount);
            owned.add(purchase);
            history.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized Purchase findOwned(String productId) {
        for (Purchase p : owned) if (p.getSkus().contains(productId)) return p;
        return null;
    }

    static synchronized boolean removeOwned(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) { owned.remove(p); return true; }
        }
        return false;
    }

    static synchronized boolean acknowledge(String token) {
        for (int i = 0; i < owned.size(); i++) {
            Purchase p = owned.get(i);
            if (p.getPurchaseToken().equals(token)) {
                try {
                    JSONObject json = new JSONObject(p.getOriginalJson());
                    json.put("acknowledged", true);
                    owned.set(i, new Purchase(json.toString(), p.getSignature()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static String typeOf(Purchase p) {
        try { return new JSONObject(p.getOriginalJson()).optString("productType"); } catch (JSONException e) { return ""; }
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) if (typeOf(p).equals(productType)) list.add(p);
        return list;
    }

    static synchronized List<PurchaseHistoryRecord> history(String productType) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Purchase p : history) {
            if (!typeOf(p).equals(productType)) continue;
            try { list.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature())); } catch (JSONException ignored) { }
        }
        return list;
    }
}
