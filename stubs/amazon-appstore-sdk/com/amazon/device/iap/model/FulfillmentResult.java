// Stand-in for Amazon Appstore SDK 3.x: outcome of delivering a purchase.
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
