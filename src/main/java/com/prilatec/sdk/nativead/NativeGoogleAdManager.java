/*
 * A subclass that changes only the network id and the request type. It also adds a six-argument
 * load that takes the ad options from the BaseNativeAd instead of from a parameter.
 */
package com.prilatec.sdk.nativead;

import android.widget.Button;
import android.widget.ImageView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * Loads a Google AdManager native ad into BaseNativeAd: NativeGoogleAdmob's work under the Ad Manager network id, with an Ad Manager request.
 */
public class NativeGoogleAdManager extends NativeGoogleAdmob {
    public NativeGoogleAdManager() {
        super("41350b05-4415-44b2-8e17-b5fe52d1bd6e");
    }

    @Override
    protected AdRequest newRequest() {
        return new AdManagerAdRequest.Builder().build();
    }

    public void loadNativeAd(BaseNativeAd nativeAd, AdEntry entry, ImageView iconView, ImageView mainView, Button ctaView, ARPMEntry labelInfo) {
        // Reads nativeAd.adOpt at call time and forwards everything to the parent's seven-argument
        // load.
        loadNativeAd(nativeAd, entry, iconView, mainView, ctaView, labelInfo, nativeAd.adOpt);
    }
}
