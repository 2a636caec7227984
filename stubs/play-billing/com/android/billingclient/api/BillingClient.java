// Stand-in for Google Play Billing 5.x: a billing client over the in-memory store of PlayStoreStandIn.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        private BillingResponseCode() {}
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
        private ConnectionState() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
        private ProductType() {}
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
        public static final String PRICE_CHANGE_CONFIRMATION = "priceChangeConfirmation";
        public static final String IN_APP_MESSAGING = "bbb";
        public static final String PRODUCT_DETAILS = "fff";
        private FeatureType() {}
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private Builder(Context context) { this.context = context; }
        public Builder enablePendingPurchases() { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }

    public int getConnectionState() { return state; }

    public boolean isReady() { return state == ConnectionState.CONNECTED; }

    public void startConnection(BillingClientStateListener stateListener) {
        if (!PlayStoreStandIn.serviceAvailable) {
            state = ConnectionState.DISCONNECTED;
            stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        state = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
    }

    public void endConnection() { state = ConnectionState.CLOSED; }

    public BillingResult isFeatureSupported(String feature) {
        return isReady() ? BillingResult.of(BillingResponseCode.OK, "") : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private BillingResult notReady() { return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."); }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!isReady()) { responseListener.onProductDetailsResponse(notReady(), new ArrayList<>()); return; }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            ProductDetails details = PlayStoreStandIn.products.get(p.productId);
            if (details != null && details.getProductType().equals(p.productType)) found.add(details);
        }
        responseListener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), found);
    }

    /** Returns OK when the purchase screen opens; the outcome reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return notReady();
        if (params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty()) {
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "No product given.");
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (details == null || PlayStoreStandIn.products.get(details.getProductId()) == null) {
            return BillingResult.of(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable.");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PlayStoreStandIn.findOwned(details.getProductId()) != null) {
                listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned."), null);
                return;
            }
            if (!PlayStoreStandIn.takePayment()) {
                listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "Not paid."), null);
                return;
            }
            if (params.subscriptionUpdateParams != null) PlayStoreStandIn.removeOwned(params.subscriptionUpdateParams.oldPurchaseToken);
            Purchase purchase = PlayStoreStandIn.newPurchase(context.getPackageName(), details, params.obfuscatedAccountId);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), list);
        });
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!isReady()) { responseListener.onConsumeResponse(notReady(), params.purchaseToken); return; }
        boolean removed = PlayStoreStandIn.removeOwned(params.purchaseToken);
        responseListener.onConsumeResponse(removed ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!isReady()) { responseListener.onAcknowledgePurchaseResponse(notReady()); return; }
        boolean done = PlayStoreStandIn.acknowledge(params.purchaseToken);
        responseListener.onAcknowledgePurchaseResponse(done ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!isReady()) { responseListener.onQueryPurchasesResponse(notReady(), new ArrayList<>()); return; }
        responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), PlayStoreStandIn.owned(params.productType));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        if (!isReady()) { responseListener.onPurchaseHistoryResponse(notReady(), null); return; }
        responseListener.onPurchaseHistoryResponse(BillingResult.of(BillingResponseCode.OK, ""), PlayStoreStandIn.history(params.productType));
    }
}
