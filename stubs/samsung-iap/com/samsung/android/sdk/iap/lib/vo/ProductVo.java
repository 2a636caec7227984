// Stand-in for Samsung In-App Purchase SDK 6.x: a product as the store lists it.
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo extends BaseVo {
    public ProductVo(String jsonString) { super(jsonString); }
}
