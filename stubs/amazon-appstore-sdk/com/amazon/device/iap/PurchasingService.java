// Stand-in for Amazon Appstore SDK 3.x: answers from an in-memory catalogue and receipt list. Not part
// of the real library: addProduct and payNextPurchase let tests list products and say whether the next
// purchase is paid; without it every purchase answers FAILED. Receipts stay until notifyFulfillment.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static PurchasingListener listener;
    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final Map<String, Receipt> receipts = new LinkedHashMap<>();
    private static final UserData user = new UserData("amzn-user-1", "US");
    private static int paidPurchases = 0;
    private static int orderCount = 0;

    private PurchasingService() {}

    public static synchronized void addProduct(String sku, ProductType type, String title, String price) {
        catalogue.put(sku, new ProductBuilder().setSku(sku).setProductType(type).setTitle(title).setDescription(title)
                .setPrice(price).setSmallIconUrl("").setCoinsRewardAmount(0).build());
    }

    public static synchronized void payNextPurchase() { paidPurchases++; }

    public static synchronized void reset() { catalogue.clear(); receipts.clear(); paidPurchases = 0; }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) { listener = purchasingListener; }

    private static void deliver(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        PurchasingListener l = listener;
        if (l != null) deliver(() -> l.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user)));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        synchronized (PurchasingService.class) {
            for (String sku : skus) {
                Product p = catalogue.get(sku);
                if (p != null) found.put(sku, p); else unavailable.add(sku);
            }
        }
        PurchasingListener l = listener;
        if (l != null) deliver(() -> l.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable)));
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        PurchaseResponse response;
        synchronized (PurchasingService.class) {
            Product p = catalogue.get(sku);
            if (p == null) {
                response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.INVALID_SKU, user, null);
            } else if (paidPurchases <= 0) {
                response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, user, null);
            } else {
                paidPurchases--;
                orderCount++;
                Receipt receipt = new Receipt("receipt-" + orderCount, sku, p.getProductType(), new Date());
                receipts.put(receipt.getReceiptId(), receipt);
                response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, user, receipt);
            }
        }
        PurchasingListener l = listener;
        if (l != null) deliver(() -> l.onPurchaseResponse(response));
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        ArrayList<Receipt> list;
        synchronized (PurchasingService.class) { list = new ArrayList<>(receipts.values()); }
        PurchasingListener l = listener;
        if (l != null) deliver(() -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, list, false)));
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) receipts.remove(receiptId);
    }
}
