/*
 * Holds the fields of one purchase record, and only the Builder fills them because none of the
 * fields has a setter. The Builder writes straight into one instance, and build returns it as is.
 * Reusing a Builder after build changes the purchase it already returned.
 */
package com.valralio.iap.api;

/**
 * One verified purchase of a purchase response.
 */
public class Purchase2 {
    private String orderId;
    private String packageName;
    private String productId;
    /**
     * Stored exactly as given, with no unit conversion; an unset time reads 0.
     */
    private long purchaseTime;
    /**
     * Raw state numbers are kept as ints and not checked against any set of values; unset ones
     * read 0.
     */
    private int purchaseState;
    private int recurringState;
    private String purchaseId;
    private String developerPayload;
    /**
     * Stored as given; nothing here checks the signature against purchaseData.
     */
    private String signature;
    private String purchaseData;

    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public String getProductId() { return productId; }
    public long getPurchaseTime() { return purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
    public int getRecurringState() { return recurringState; }
    public String getPurchaseId() { return purchaseId; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getSignature() { return signature; }
    public String getPurchaseData() { return purchaseData; }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Purchase2 purchase = new Purchase2();

        public Builder orderId(String v) { purchase.orderId = v; return this; }
        public Builder packageName(String v) { purchase.packageName = v; return this; }
        public Builder productId(String v) { purchase.productId = v; return this; }
        public Builder purchaseTime(long v) { purchase.purchaseTime = v; return this; }
        public Builder purchaseState(int v) { purchase.purchaseState = v; return this; }
        public Builder recurringState(int v) { purchase.recurringState = v; return this; }
        public Builder purchaseId(String v) { purchase.purchaseId = v; return this; }
        public Builder developerPayload(String v) { purchase.developerPayload = v; return this; }
        public Builder signature(String v) { purchase.signature = v; return this; }
        public Builder purchaseData(String v) { purchase.purchaseData = v; return this; }

        /**
         * Returns the same instance on every call, not a copy.
         */
        public Purchase2 build() {
            return purchase;
        }
    }
}
