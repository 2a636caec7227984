// Stand-in for Google Mobile Ads (play-services-ads): the mediation adapter base that custom events extend.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;

import java.util.List;

public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> configurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public void loadRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(new AdError(7, getClass().getSimpleName() + " does not support rewarded ads.", "com.google.android.gms.ads"));
    }
}
