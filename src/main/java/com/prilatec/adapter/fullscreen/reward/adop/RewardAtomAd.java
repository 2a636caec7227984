package com.prilatec.adapter.fullscreen.reward.adop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ConnectionUtil;
import com.google.gson.Gson;

import ad.bidmad.adapter.AdLogger;

/**
 * Adop video reward ad: prepare() reads the ad from the entry's adcode and caches its image and
 * video, show() plays it in RewardAtomActivity, sendImpression() reports the playback events.
 */
public class RewardAtomAd {
    private static final String AD_RESULT = "ee5efa3b-6dd9-11ec-8e02-021baddf8c08";

    /**
     * Static, like the Atom adapter's entry: the ad prepared last is the one that is tracked.
     */
    private static RewardAtomEntry entry;
    private final Context context;
    private final AdEntry adEntry;
    private RewardAdListener listener;

    public RewardAtomAd(Context context, AdEntry adEntry) {
        this.context = context;
        this.adEntry = adEntry;
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
        RewardAtomActivity.setCallback(listener);
    }

    /**
     * Throws if the adcode cannot be parsed. The image and the video are fetched off the main
     * thread; onLoadAd follows on the main thread once both are cached, onFailedAd when either
     * cannot be fetched or prepared.
     */
    public void prepare() throws Exception {
        final RewardAtomEntry prepared = new Gson().fromJson(adEntry.getAdcode(), RewardAtomEntry.class);
        if (prepared == null || prepared.getAvod() == null) {
            throw new Exception("No video in the ad : " + adEntry.getAdcode());
        }
        entry = prepared;
        new Thread(() -> {
            try {
                MediaCache.cacheBitmap(prepared.getAimg(), null);
                MediaCache.cachePlayer(prepared.getAvod(), null);
                new Handler(Looper.getMainLooper()).post(() -> listener.onLoadAd());
            } catch (Exception e) {
                AdLogger.log(AD_RESULT, "RewardAtomAd prepare error : " + e.getMessage());
                new Handler(Looper.getMainLooper()).post(() -> listener.onFailedAd());
            }
        }).start();
    }

    public void show() {
        Intent intent = new Intent(context, RewardAtomActivity.class);
        intent.putExtra("adcode", entry);
        intent.putExtra("image", entry.getAimg());
        intent.putExtra("player", entry.getAvod());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        listener.onShowAd();
    }

    /**
     * Reports a playback event ("st" start, "cp" complete, "sk" skip) for the ad prepared last;
     * fire-and-forget, the result is only logged.
     */
    public static void sendImpression(final String type) {
        final RewardAtomEntry tracked = entry;
        if (tracked == null) {
            return;
        }
        new Thread(() -> {
            try {
                String url = String.format("https://atomvideolog.adop.cc/imp_v?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&rg=%s&ty=%s",
                        tracked.getUi(), tracked.getGi(), tracked.getCi(), tracked.getCmi(), tracked.getTr(), tracked.getIi(),
                        tracked.getIgi(), tracked.getAreaIdx(), tracked.getTp(), tracked.getTarPriceAgency(), tracked.getTarPriceFee(),
                        tracked.getTarPriceAdop(), tracked.getRg(), type);
                AdLogger.log(AD_RESULT, "Adop Video Reward Tracking result : " + type + " : " + ConnectionUtil.callApi(url));
            } catch (Exception e) {
                AdLogger.log(AD_RESULT, "Adop Video Reward Tracking error : " + e.getMessage());
            }
        }).start();
    }
}
