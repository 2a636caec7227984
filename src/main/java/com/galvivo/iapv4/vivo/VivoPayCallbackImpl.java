/*
 * When the Vivo SDK reports a payment result, onVivoPayResult passes the six order values stored
 * at construction, together with the result code and the OrderResultInfo, to
 * VivoStore.INSTANCE.onPayResult.
 */
package com.galvivo.iapv4.vivo;

import com.galvivo.IAPV4;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;

/**
 * Vivo payment callback that captures the whole order context: order id, order amount, product,
 * listener and extra info.
 */
public final class VivoPayCallbackImpl implements VivoPayCallback {
    public final String gameOrderId;
    public final String extraInfo;
    public final String productId;
    public final String orderAmount;
    public final IAPV4.IAPV4Product product;
    public final IAPV4.IAPV4PurchaseListener purchaseListener;

    /**
     * The parameter order here differs both from the order of the fields and from the order of
     * onPayResult's arguments, and four of the values are Strings, so a caller that swaps two of
     * them gets no compile error.
     */
    public VivoPayCallbackImpl(String gameOrderId, String orderAmount, IAPV4.IAPV4Product product, String productId, IAPV4.IAPV4PurchaseListener purchaseListener, String extraInfo) {
        this.gameOrderId = gameOrderId;
        this.orderAmount = orderAmount;
        this.product = product;
        this.productId = productId;
        this.purchaseListener = purchaseListener;
        this.extraInfo = extraInfo;
    }

    @Override
    public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
        // Arguments are reordered for onPayResult: productId, orderAmount, product, extraInfo,
        // listener and gameOrderId, then the SDK's result code and OrderResultInfo last.
        VivoStore.INSTANCE.onPayResult(productId, orderAmount, product, extraInfo, purchaseListener, gameOrderId, resultCode, orderResultInfo);
    }
}
