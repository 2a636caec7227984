// Stand-in for Samsung In-App Purchase SDK 6.x: answers from an in-memory product list and owned list.
// Not part of the real library: addProduct and payNextPurchase let tests list products and say whether
// the next payment is made; without it every payment ends unpaid (canceled).
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class IapHelper {
    private static IapHelper instance;
    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static int paidPurchases = 0;
    private static int orderCount = 0;

    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private IapHelper() {}

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) instance = new IapHelper();
        return instance;
    }

    /** Lists a product; type is "item" or "subscription". */
    public static synchronized void addProduct(String itemId, String type, String name, double price, String currency) {
        try {
            products.put(itemId, new JSONObject().put("mItemId", itemId).put("mType", type).put("mItemName", name)
                    .put("mItemPrice", price).put("mCurrencyCode", currency).put("mItemDesc", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void payNextPurchase() { paidPurchases++; }

    public static synchronized void reset() { products.clear(); owned.clear(); paidPurchases = 0; }

    public void setShowErrorDialog(boolean show) {}

    public void setOperationMode(HelperDefine.OperationMode mode) { this.mode = mode; }

    public void dispose() {}

    private static ErrorVo ok() { return new ErrorVo(); }

    private static ErrorVo error(int code, String text) {
        ErrorVo vo = new ErrorVo();
        vo.setError(code, text);
        return vo;
    }

    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (JSONObject p : products.values()) {
                if (productIds.isEmpty() || ("," + productIds + ",").contains("," + p.optString("mItemId") + ",")) {
                    list.add(new ProductVo(p.toString()));
                }
            }
        }
        handler.post(() -> listener.onGetProducts(ok(), list));
    }

    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (JSONObject p : owned.values()) {
                if ("all".equals(productType) || productType.equals(p.optString("mType"))) list.add(new OwnedProductVo(p.toString()));
            }
        }
        handler.post(() -> listener.onGetOwnedProducts(ok(), list));
        return true;
    }

    public boolean startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        handler.post(() -> {
            JSONObject product;
            boolean paid;
            synchronized (IapHelper.class) {
                product = products.get(itemId);
                paid = product != null && paidPurchases > 0;
                if (paid) paidPurchases--;
            }
            if (product == null) { listener.onPayment(error(HelperDefine.IAP_ERROR_ITEM_UNAVAILABLE, "Item unavailable"), null); return; }
            if (!paid) { listener.onPayment(error(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null); return; }
            try {
                JSONObject purchase = new JSONObject(product.toString());
                synchronized (IapHelper.class) {
                    orderCount++;
                    purchase.put("mPurchaseId", "purchase-" + orderCount).put("mPaymentId", "payment-" + orderCount)
                            .put("mPassThroughParam", passThroughParam).put("mPurchaseDate", System.currentTimeMillis());
                    owned.put(purchase.getString("mPurchaseId"), purchase);
                }
                listener.onPayment(ok(), new PurchaseVo(purchase.toString()));
            } catch (JSONException e) {
                listener.onPayment(error(-1002, e.toString()), null);
            }
        });
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : purchaseIds.split(",")) list.add(new ConsumeVo(id, owned.remove(id) != null ? 0 : 1));
        }
        handler.post(() -> listener.onConsumePurchasedItems(ok(), list));
        return true;
    }
}
