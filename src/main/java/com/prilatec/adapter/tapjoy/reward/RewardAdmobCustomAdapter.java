/*
 * Mediation Adapter entry point whose rewarded loads are handed to PangleRewardAdapter. initialize
 * only stores the context and logs; each loadRewardedAd call creates a new PangleRewardAdapter
 * with the request's configuration and load callback and starts it, so no ad state is shared
 * between requests.
 */
package com.prilatec.adapter.tapjoy.reward;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import ad.bidmad.adapter.AdLogger;

import java.util.List;

public class RewardAdmobCustomAdapter extends Adapter {

    private Context context;

    /**
     * Stores the context, which the load path does not read; loads use the context from their own
     * configuration.
     */
    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        this.context = context;
        AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter initialize "  );
    }
    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // Here you can return your SDK version.
        return null;
    }
    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        // Here you can return your mediation adapter version.
        return null;
    }
    /**
     * The configuration and callback go to the new adapter, which reports success or failure
     * through loadCallback; this method returns before that outcome.
     */
    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        PangleRewardAdapter pangleAdapter = new PangleRewardAdapter(mediationRewardedAdConfiguration, loadCallback);
        AdLogger.log("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardAdmobCustomAdapter" + " loadRewardedAd");
        // Starts with the configuration's context, which PangleRewardAdapter passes to SDK init
        // and ad creation.
        pangleAdapter.loadAd(mediationRewardedAdConfiguration.getContext()) ;

    }
}
