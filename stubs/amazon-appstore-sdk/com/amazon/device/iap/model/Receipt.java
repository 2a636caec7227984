// Stand-in for Amazon Appstore SDK 3.x: a purchase.
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;
    private Date cancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() { return receiptId; }
    public String getSku() { return sku; }
    public ProductType getProductType() { return productType; }
    public Date getPurchaseDate() { return purchaseDate; }
    public Date getCancelDate() { return cancelDate; }
    /**
     * No code sets cancelDate, so this is always false; the SDK reports canceled purchases.
     */
    public boolean isCanceled() { return cancelDate != null; }
    @Override public String toString() { return "Receipt{" + receiptId + ", " + sku + "}"; }
}
