// Stand-in for Amazon Appstore SDK 3.x: kinds of product.
package com.amazon.device.iap.model;

public enum ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
