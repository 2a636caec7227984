// Stand-in for ONE store IAP SDK v21: a product read from its JSON.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {
    private final String originalJson;
    private final JSONObject json;

    public ProductDetail(String jsonProductDetail) throws JSONException {
        this.originalJson = jsonProductDetail;
        this.json = new JSONObject(jsonProductDetail);
    }

    public String getOriginalJson() { return originalJson; }
    public String getProductId() { return json.optString("productId"); }
    public String getType() { return json.optString("type"); }
    public String getTitle() { return json.optString("title"); }
    public String getPrice() { return json.optString("price"); }
    public String getPriceCurrencyCode() { return json.optString("priceCurrencyCode"); }
    public String getPriceAmountMicros() { return json.optString("priceAmountMicros"); }

    @Override public String toString() { return "ProductDetail: " + originalJson; }
}
