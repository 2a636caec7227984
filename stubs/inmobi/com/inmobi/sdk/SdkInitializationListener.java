// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, under the names its callers use): the init callback (null error = success).
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
