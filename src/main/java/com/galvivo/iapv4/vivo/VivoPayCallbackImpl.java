package com.galvivo.iapv4.vivo;

import com.galvivo.IAPV4;
import com.vivo.unionsdk.open.VivoPayCallback;

/**
 * Vivo payment callback that captures the whole order context: order id, signed data, product,
 * listener and extra info.
 */
public final class VivoPayCallbackImpl implements VivoPayCallback {
    /**
     * These values must still be present when the asynchronous pay result comes back.
     */
    public final String gameOrderId;
    public final String extraInfo;
    public final String productId;
    public final String signedData;
    public final IAPV4.IAPV4Product product;
    public final IAPV4.IAPV4PurchaseListener purchaseListener;

    /**
     * The parameter order differs from the field order, so check positions at every call site.
     */
    public VivoPayCallbackImpl(String gameOrderId, String signedData, IAPV4.IAPV4Product product, String productId, IAPV4.IAPV4PurchaseListener purchaseListener, String extraInfo) {
        this.gameOrderId = gameOrderId;
        this.signedData = signedData;
        this.product = product;
        this.productId = productId;
        this.purchaseListener = purchaseListener;
        this.extraInfo = extraInfo;
    }

}
