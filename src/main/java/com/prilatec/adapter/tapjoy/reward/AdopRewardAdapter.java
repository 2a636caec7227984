/*
 * Loads a rewarded ad through RewardAtomAd and relays its events to a BaseReward. load records the
 * reward, entries and option, rejects a device whose upper-cased country differs from a non-empty
 * entry region, then builds the RewardAtomAd, attaches a listener that maps each event to one
 * BaseReward method, and calls prepare. When the ad reports ready, the listener sets
 * reward.nSuccesCode and either shows at once or passes the entry to reward.loadAd, according to
 * adOption.isDirect(). onAdLoaded shows the prepared ad and labels the reward, so it depends on
 * load having run first.
 */
package com.prilatec.adapter.tapjoy.reward;

import android.content.Context;

import com.prilatec.adapter.fullscreen.reward.adop.RewardAdListener;
import com.prilatec.adapter.fullscreen.reward.adop.RewardAtomAd;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.DeviceInfo;

import ad.bidmad.adapter.AdLogger;

public class AdopRewardAdapter {

    private RewardAtomAd loader;
    private BaseReward reward;

    private ARPMEntry arpmEntry;
    private AdEntry adEntry = null;
    private AdOption adOption = null;
    private Context context;
    /**
     * Fixed key used for every log line, for the ARPM label and for reward.nSuccesCode; load
     * returns it whether loading starts or fails.
     */
    private static final String AD_RESULT = "ee5efa3b-6dd9-11ec-8e02-021baddf8c08";

    /**
     * Uses loader, reward and arpmEntry, which only load assigns; show is called before
     * labelInReward, so the label is applied after the ad was asked to display.
     */
    public void onAdLoaded() {
        AdLogger.log(AD_RESULT,  "reward AD loaded." );
        loader.show();
        reward.mArpmLabel.labelInReward(arpmEntry,reward, AD_RESULT);
    }
    /**
     * Failures are reported through reward.loadFailed, never thrown or signalled by the return
     * value.
     */
    public String load(BaseReward type, AdEntry adEntry, AdOption adOption, ARPMEntry arpmEntry) {
        try {
            // Fields are set before any step that can throw, so the catch block and the listener
            // callbacks refer to this call's reward and entry.
            this.arpmEntry = arpmEntry;
            this.reward = type;
            this.adOption = adOption;
            this.adEntry = adEntry;

            this.context = type.getContext();

            DeviceInfo deviceInfo = new DeviceInfo(this.context);
            // An empty region means no restriction; otherwise the match is exact after
            // upper-casing, so country "us" passes region "US" but fails region "KR" and ends as
            // TYPE_FAIL in the catch below.
            String countryCode = deviceInfo.getCountry().toUpperCase();
            if (!adEntry.getRegion().isEmpty() && !countryCode.equals(adEntry.getRegion())) throw new Exception("It isn't target region");

            loader = new RewardAtomAd(type.getContext(), adEntry);
            loader.setAdListener(new RewardAdListener() {
                @Override
                public void onLoadAd() {
                    AdLogger.log(AD_RESULT, "onLoadAd" );
                    reward.nSuccesCode = AD_RESULT;
                    // isDirect true shows immediately; otherwise the loaded entry goes to
                    // reward.loadAd.
                    if(AdopRewardAdapter.this.adOption.isDirect()) reward.show();
                    else reward.loadAd(AdopRewardAdapter.this.adEntry);
                }

                @Override
                public void onFailedAd() {
                    // Every load failure is reported as TYPE_FAIL; this listener has no no-fill
                    // case.
                    reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), AdopRewardAdapter.this.adEntry);
                }

                @Override
                public void onPlayStart() {
                    AdLogger.log(AD_RESULT, "onOpenAd" );
                    reward.loadOpened(AdopRewardAdapter.this.adEntry);
                }

                @Override
                public void onShowAd() {
                    AdLogger.log(AD_RESULT, "onShowAd" );
                    reward.showAd(AdopRewardAdapter.this.adEntry);
                }

                @Override
                public void onRewardGranted() {
                    AdLogger.log(AD_RESULT, "onSkippedAd" );
                    reward.loadSkipped(AdopRewardAdapter.this.adEntry);
                }

                @Override
                public void onCompleteAd() {
                    AdLogger.log(AD_RESULT, "onCompleteAd" );
                    reward.loadCompleted(AdopRewardAdapter.this.adEntry);
                }

                @Override
                public void onClickAd() {
                    AdLogger.log(AD_RESULT, "onClickAd" );
                    reward.loadClicked(AdopRewardAdapter.this.adEntry);
                }

                @Override
                public void onCloseAd() {
                    AdLogger.log(AD_RESULT, "onCloseAd" );
                    reward.loadClosed(AdopRewardAdapter.this.adEntry);
                }



            });
            // Loading starts here; its outcome arrives only through the listener.
            loader.prepare();

        }catch (Exception e){
            // Covers the region mismatch and any exception from building or preparing the ad, all
            // reported as TYPE_FAIL with the stored entry.
            AdLogger.log(AD_RESULT, "Exception loadReward : " + e.getMessage() );
            e.printStackTrace();
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),this.adEntry);
        }
        return AD_RESULT;
    }

}
