// Stand-in for Google Mobile Ads (play-services-ads): the initialisation result.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
