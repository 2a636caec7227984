// Stand-in for Huawei HMS IAP: answers from an in-memory product list and owned list. Not part of the
// real library: addProduct and payNextPurchase let tests list products and say whether the next payment
// is made; without it every payment screen answers canceled (60000). The payment screen is an intent
// started for result whose answer the activity hands back to parsePurchaseResultInfoFromIntent.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class IapClient {
    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
        public static final int IN_APP_NONCONSUMABLE = 1;
        public static final int IN_APP_SUBSCRIPTION = 2;
        private PriceType() {}
    }

    public static final String ACTION_PAY = "com.huawei.hms.iap.standin.PAY";

    private static final Map<String, ProductInfo> products = new LinkedHashMap<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static int paidPurchases = 0;
    private static int orderCount = 0;

    private final Activity activity;

    IapClient(Activity activity) { this.activity = activity; }

    public static synchronized void addProduct(String productId, int priceType, String name, long microsPrice, String currency) {
        ProductInfo info = new ProductInfo();
        info.setProductId(productId);
        info.setPriceType(priceType);
        info.setProductName(name);
        info.setProductDesc(name);
        info.setMicrosPrice(microsPrice);
        info.setPrice(currency + " " + (microsPrice / 1000000.0));
        info.setCurrency(currency);
        products.put(productId, info);
    }

    public static synchronized void payNextPurchase() { paidPurchases++; }

    public static synchronized void reset() { products.clear(); owned.clear(); paidPurchases = 0; }

    /**
     * Always succeeds with an empty result here, while HMS IAP fails this call, for example when
     * no HUAWEI ID is signed in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        IsEnvReadyResult result = new IsEnvReadyResult();
        return Task.forResult(result);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        synchronized (IapClient.class) {
            for (String id : req.getProductIds()) {
                ProductInfo info = products.get(id);
                if (info != null && info.getPriceType() == req.getPriceType()) list.add(info);
            }
        }
        ProductInfoResult result = new ProductInfoResult();
        result.setProductInfoList(list);
        return Task.forResult(result);
    }

    /**
     * The outcome is settled before any screen runs: a paid purchase is recorded as owned even if
     * the intent is never started. The request's price type is ignored, and the product's own type
     * is used.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent screen = new Intent(ACTION_PAY);
        synchronized (IapClient.class) {
            ProductInfo info = products.get(req.getProductId());
            if (info == null) return Task.forException(new IapApiException(new Status(60001, "product not found", null)));
            if (paidPurchases <= 0) {
                screen.putExtra("returnCode", 60000).putExtra("errMsg", "not paid");
            } else {
                paidPurchases--;
                orderCount++;
                try {
                    JSONObject data = new JSONObject().put("orderId", "HW-" + orderCount).put("productId", info.getProductId())
                            .put("kind", info.getPriceType()).put("purchaseToken", "token-" + orderCount)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("developerPayload", req.getDeveloperPayload() == null ? "" : req.getDeveloperPayload());
                    owned.put(data.getString("purchaseToken"), data);
                    screen.putExtra("returnCode", 0).putExtra("errMsg", "success")
                            .putExtra("inAppPurchaseData", data.toString()).putExtra("inAppDataSignature", "signature-" + orderCount);
                } catch (JSONException e) {
                    return Task.forException(e);
                }
            }
        }
        PurchaseIntentResult result = new PurchaseIntentResult();
        result.setStatus(new Status(0, "", screen));
        return Task.forResult(result);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo info = new PurchaseResultInfo();
        info.setReturnCode(data.getIntExtra("returnCode", 1));
        info.setErrMsg(data.getStringExtra("errMsg"));
        info.setInAppPurchaseData(data.getStringExtra("inAppPurchaseData"));
        info.setInAppDataSignature(data.getStringExtra("inAppDataSignature"));
        return info;
    }

    /**
     * All matching purchases come back in one page with no continuation token, and the request's
     * token is ignored, unlike HMS IAP, which pages its results.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> items = new ArrayList<>();
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (IapClient.class) {
            for (JSONObject p : owned.values()) {
                if (p.optInt("kind") != req.getPriceType()) continue;
                items.add(p.optString("productId"));
                data.add(p.toString());
                signatures.add("signature-" + p.optString("orderId"));
            }
        }
        OwnedPurchasesResult result = new OwnedPurchasesResult();
        result.setItemList(items);
        result.setInAppPurchaseDataList(data);
        result.setInAppSignature(signatures);
        return Task.forResult(result);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        boolean removed;
        synchronized (IapClient.class) { removed = owned.remove(req.getPurchaseToken()) != null; }
        ConsumeOwnedPurchaseResult result = new ConsumeOwnedPurchaseResult();
        result.setReturnCode(removed ? 0 : 60051);
        result.setErrMsg(removed ? "success" : "not owned");
        result.setStatus(new Status(result.getReturnCode(), result.getErrMsg(), null));
        return Task.forResult(result);
    }
}
