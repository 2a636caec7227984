/*
 * Turns a billing result bundle into a list of product details. The constructor checks the
 * response code first, throwing a distinct exception for security, update-needed and other non-OK
 * codes. It then parses each JSON string in the product detail list into a ProductDetail2, and
 * callers read the result through getProductDetails.
 */
package com.valralio.iap.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ProductDetailResponse {
    final List<ProductDetail2> productDetails = new ArrayList<>();

    ProductDetailResponse(Bundle productDetailsBundle)
            throws PurchaseClient.IapException, PurchaseClient.SecurityException,
            PurchaseClient.NeedUpdateException {
        // A null bundle is reported as unparseable data rather than treated as an empty result.
        if (productDetailsBundle == null) {
            throw new PurchaseClient.IapException(IapResult.IAP_ERROR_DATA_PARSING);
        }

        final int responseCode = productDetailsBundle.getInt("responseCode");
        // Security and update codes are tested before the general OK test so that they surface as
        // their own exception types instead of a plain IapException.
        if (IapResult.RESULT_SECURITY_ERROR.matches(responseCode)) {
            throw new PurchaseClient.SecurityException();
        }
        if (IapResult.RESULT_NEED_UPDATE.matches(responseCode)) {
            throw new PurchaseClient.NeedUpdateException();
        }
        if (!IapResult.RESULT_OK.matches(responseCode)) {
            throw new PurchaseClient.IapException(responseCode);
        }

        final List<String> productDetailList = productDetailsBundle.getStringArrayList("productDetailList");
        // A missing list leaves productDetails empty without raising an error.
        if (productDetailList != null) {
            try {
                for (String productDetail : productDetailList) {
                    // optString returns an empty string for absent keys, so an entry missing a
                    // field still yields a product; only a string that is not a JSON object aborts
                    // the parse.
                    JSONObject jsonObject = new JSONObject(productDetail);
                    ProductDetail2 productDetail2 = ProductDetail2.builder()
                            .productId(jsonObject.optString("productId"))
                            .type(jsonObject.optString("type"))
                            .price(jsonObject.optString("price"))
                            .title(jsonObject.optString("title"))
                            .build();
                    productDetails.add(productDetail2);
                }
            } catch (JSONException e) {
                // One malformed entry fails the whole constructor, so no partially filled response
                // reaches callers.
                throw new PurchaseClient.IapException(IapResult.IAP_ERROR_DATA_PARSING);
            }
        }
    }

    /**
     * Returns the internal list itself rather than a copy.
     */
    public List<ProductDetail2> getProductDetails() {
        return productDetails;
    }
}
