// Stand-in for Amazon Appstore SDK 3.x: builds a Product.
package com.amazon.device.iap.internal.model;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;

public final class ProductBuilder {
    private String sku, price, title, description, smallIconUrl;
    private ProductType productType;
    private int coinsRewardAmount;
    public ProductBuilder setSku(String v) { sku = v; return this; }
    public ProductBuilder setProductType(ProductType v) { productType = v; return this; }
    public ProductBuilder setPrice(String v) { price = v; return this; }
    public ProductBuilder setTitle(String v) { title = v; return this; }
    public ProductBuilder setDescription(String v) { description = v; return this; }
    public ProductBuilder setSmallIconUrl(String v) { smallIconUrl = v; return this; }
    public ProductBuilder setCoinsRewardAmount(int v) { coinsRewardAmount = v; return this; }
    public Product build() { return new Product(sku, productType, price, title, description, smallIconUrl, coinsRewardAmount); }
}
