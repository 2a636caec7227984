// Stand-in for Google Mobile Ads (play-services-ads): mediation initialisation result.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
