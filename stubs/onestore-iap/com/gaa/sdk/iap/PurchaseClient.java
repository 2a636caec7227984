// Stand-in for ONE store IAP SDK v21: a purchase client over the in-memory store of OneStoreStandIn.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
    public static final class ResponseCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
        public static final int RESULT_SERVICE_UNAVAILABLE = 2;
        public static final int RESULT_BILLING_UNAVAILABLE = 3;
        public static final int RESULT_ITEM_UNAVAILABLE = 4;
        public static final int RESULT_DEVELOPER_ERROR = 5;
        public static final int RESULT_ERROR = 6;
        public static final int RESULT_ITEM_ALREADY_OWNED = 7;
        public static final int RESULT_ITEM_NOT_OWNED = 8;
        public static final int RESULT_NEED_LOGIN = 10;
        private ResponseCode() {}
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private PurchaseClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private Builder(Context context) { this.context = context; }
        public Builder setBase64PublicKey(String key) { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public PurchaseClient build() { return new PurchaseClient(context, listener); }
    }

    private IapResult ok() { return IapResult.of(ResponseCode.RESULT_OK, ""); }
    private IapResult notConnected() { return IapResult.of(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "not connected"); }

    /**
     * Connects at once and always succeeds, and onServiceDisconnected is never called, whereas the
     * real SDK binds to the store's service and can fail or drop.
     */
    public void startConnection(PurchaseClientStateListener stateListener) {
        connected = true;
        stateListener.onSetupFinished(ok());
    }

    public void endConnection() { connected = false; }

    /**
     * Shows no login screen and always answers OK at once, unlike the real SDK.
     */
    public void launchLoginFlowAsync(Activity activity, IapResultListener resultListener) { resultListener.onResponse(ok()); }

    public void launchUpdateOrInstallFlow(Activity activity, IapResultListener resultListener) { resultListener.onResponse(ok()); }

    /**
     * Always reports OneStoreStandIn.storeCode, where the real call reports the store installed on
     * the device.
     */
    public void getStoreInfoAsync(StoreInfoListener storeInfoListener) { storeInfoListener.onStoreInfoResponse(ok(), OneStoreStandIn.storeCode); }

    /**
     * Answers on the calling thread before returning, from OneStoreStandIn's list alone, where the
     * real SDK asks the store and answers later.
     */
    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener detailsListener) {
        if (!connected) { detailsListener.onProductDetailsResponse(notConnected(), null); return; }
        List<ProductDetail> list = new ArrayList<>();
        for (String id : params.productIdList) {
            ProductDetail detail = OneStoreStandIn.products.get(id);
            if (detail != null && detail.getType().equals(params.productType)) list.add(detail);
        }
        detailsListener.onProductDetailsResponse(ok(), list);
    }

    /** Returns OK when the purchase screen opens; the outcome reaches the PurchasesUpdatedListener afterwards. */
    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        if (!connected) return notConnected();
        if (OneStoreStandIn.products.get(params.productId) == null) return IapResult.of(ResponseCode.RESULT_ITEM_UNAVAILABLE, "item unavailable");
        // No purchase screen is shown: the outcome comes only from OneStoreStandIn's owned list
        // and paid count, posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (OneStoreStandIn.findOwned(params.productId) != null) {
                listener.onPurchasesUpdated(IapResult.of(ResponseCode.RESULT_ITEM_ALREADY_OWNED, "item already owned"), null);
            } else if (!OneStoreStandIn.takePayment()) {
                listener.onPurchasesUpdated(IapResult.of(ResponseCode.RESULT_USER_CANCELED, "not paid"), null);
            } else {
                List<PurchaseData> list = new ArrayList<>();
                list.add(OneStoreStandIn.newPurchase(context.getPackageName(), params));
                listener.onPurchasesUpdated(ok(), list);
            }
        });
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        boolean removed = connected && OneStoreStandIn.removeOwned(params.purchaseData.getPurchaseToken());
        consumeListener.onConsumeResponse(removed ? ok() : IapResult.of(ResponseCode.RESULT_ITEM_NOT_OWNED, "item not owned"), params.purchaseData);
    }

    public void acknowledgeAsync(AcknowledgeParams params, AcknowledgeListener acknowledgeListener) {
        PurchaseData data = connected ? OneStoreStandIn.acknowledge(params.purchaseData.getPurchaseToken()) : null;
        acknowledgeListener.onAcknowledgeResponse(data != null ? ok() : IapResult.of(ResponseCode.RESULT_ITEM_NOT_OWNED, "item not owned"), data);
    }

    public void queryPurchasesAsync(String productType, PurchasesListener purchasesListener) {
        if (!connected) { purchasesListener.onPurchasesResponse(notConnected(), null); return; }
        purchasesListener.onPurchasesResponse(ok(), OneStoreStandIn.owned(productType));
    }
}
