/*
 * Holds one product's id, type, price and title as strings, and only the Builder fills them
 * because the fields have no setters. Each Builder wraps a single instance and build returns that
 * same instance. Setting a field on the Builder after build therefore still changes the product it
 * returned.
 */
package com.valralio.iap.api;

/**
 * One product of a product-detail response.
 */
public class ProductDetail2 {
    private String productId;
    private String type;
    private String price;
    private String title;

    public String getProductId() { return productId; }
    public String getType() { return type; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProductDetail2 detail = new ProductDetail2();

        public Builder productId(String productId) { detail.productId = productId; return this; }
        public Builder type(String type) { detail.type = type; return this; }
        public Builder price(String price) { detail.price = price; return this; }
        public Builder title(String title) { detail.title = title; return this; }

        public ProductDetail2 build() {
            return detail;
        }
    }
}
