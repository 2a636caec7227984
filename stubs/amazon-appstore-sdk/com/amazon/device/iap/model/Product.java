// Stand-in for Amazon Appstore SDK 3.x: a product as the store lists it.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String price;
    private final String title;
    private final String description;
    private final String smallIconUrl;
    private final int coinsRewardAmount;

    public Product(String sku, ProductType productType, String price, String title, String description, String smallIconUrl, int coinsRewardAmount) {
        this.sku = sku;
        this.productType = productType;
        this.price = price;
        this.title = title;
        this.description = description;
        this.smallIconUrl = smallIconUrl;
        this.coinsRewardAmount = coinsRewardAmount;
    }

    public String getSku() { return sku; }
    public ProductType getProductType() { return productType; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getSmallIconUrl() { return smallIconUrl; }
    public CoinsReward getCoinsReward() { return new CoinsReward(coinsRewardAmount); }
    @Override public String toString() { return "Product{" + sku + ", " + productType + ", " + price + "}"; }
}
