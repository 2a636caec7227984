// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): per-request ad options.
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
