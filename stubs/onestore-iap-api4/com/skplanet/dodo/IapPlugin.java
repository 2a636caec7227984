// Stand-in for ONE store IAP API v4 (com.skplanet.dodo): answers product-info and payment commands from
// an in-memory product list. Not part of the real library: addProduct and payNextPurchase let tests
// list products and say whether the next payment is made; without it every payment ends unpaid.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.skplanet.dodo.helper.PaymentParams;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse response);
        void onError(String identifier, String code, String msg);
    }

    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    private static int paidPurchases = 0;
    private static int requestCount = 0;
    private boolean exited;

    private IapPlugin() {}

    /**
     * Context and mode are ignored; the ONE store library uses the mode to pick test or live
     * billing.
     */
    public static IapPlugin getPlugin(Context context, String mode) { return new IapPlugin(); }

    public static synchronized void addProduct(String id, String name, double price) {
        try {
            products.put(id, new JSONObject().put("id", id).put("name", name).put("type", "IAP").put("kind", "consumable").put("price", price));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void payNextPurchase() { paidPurchases++; }

    public static synchronized void reset() { products.clear(); paidPurchases = 0; }

    private static synchronized boolean takePayment() {
        if (paidPurchases <= 0) return false;
        paidPurchases--;
        return true;
    }

    private static synchronized String nextId() { return "REQ" + (++requestCount); }

    private static String answer(String id, String method, String txid, JSONArray items) throws JSONException {
        JSONObject result = new JSONObject().put("code", "0000").put("message", "").put("count", items.length()).put("product", items);
        // The receipt is just text built from the transaction id, unlike ONE store's signed
        // receipt.
        if (txid != null) result.put("txid", txid).put("receipt", "receipt-" + txid);
        return new JSONObject().put("api_version", "1.0").put("identifier", id).put("method", method).put("result", result).toString();
    }

    public String sendCommandProductInfo(RequestCallback callback, ProcessType type, String appId) {
        if (exited) return null;
        String id = nextId();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONArray items = new JSONArray();
                // Type and appId are ignored; all listed products return, where the library asks
                // ONE store for that app's products.
                synchronized (IapPlugin.class) { for (JSONObject p : products.values()) items.put(p); }
                callback.onResponse(new IapResponse(answer(id, "request_product_info", null, items)));
            } catch (JSONException e) {
                callback.onError(id, "-1", e.toString());
            }
        });
        return id;
    }

    public String sendPaymentRequest(RequestCallback callback, PaymentParams params) {
        if (exited) return null;
        String id = nextId();
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject product;
            synchronized (IapPlugin.class) { product = products.get(params.productId); }
            if (product == null) { callback.onError(id, "-1", "unknown product"); return; }
            if (!takePayment()) { callback.onError(id, "-101", "not paid"); return; }
            try {
                callback.onResponse(new IapResponse(answer(id, "purchase", "TX" + id, new JSONArray().put(product))));
            } catch (JSONException e) {
                callback.onError(id, "-1", e.toString());
            }
        });
        return id;
    }

    public void exit() { exited = true; }
}
