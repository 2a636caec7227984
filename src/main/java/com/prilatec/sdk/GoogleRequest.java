/*
 * Applies shared Google Mobile Ads settings before a load. The request configuration is built step
 * by step through toBuilder, so earlier settings carry over to later steps.
 */
package com.prilatec.sdk;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;

/**
 * What the Google adapters set before each request: SDK start, app mute, the test device from
 * Common and the child-directed tag (as RewardGoogleAdMob does).
 */
public class GoogleRequest {

    public static void configure(Context context, AdOption adOpt) {
        MobileAds.initialize(context);
        // Only ever turns mute on, so a later unmuted option leaves the app muted.
        if (adOpt != null && adOpt.isMute()) MobileAds.setAppMuted(true);

        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
        if (!Common.getGgTestDeviceid().isEmpty()) {
            requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(Arrays.asList(Common.getGgTestDeviceid())).build();
        }
        if (adOpt != null && adOpt.isChildDirected()) {
            requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        }
        // The configuration is global to the SDK and applies to all later requests.
        MobileAds.setRequestConfiguration(requestConfiguration);
    }
}
