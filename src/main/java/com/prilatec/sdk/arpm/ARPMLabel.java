/*
 * labelInfoParsing turns the ad list JSON into an ARPMEntry. After a show, the banner,
 * interstitial or reward path hands that entry and its layout to addLabel, which places a small
 * text view at the top right. The static ad id is shared by every instance, and AdidTask fills it
 * off the main thread. Label errors are caught and logged, so they never fail the ad.
 */
package com.prilatec.sdk.arpm;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.reward.BaseReward;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The ad label: the ad list's "label" object ({"use": "Y", "text": ...}) says whether the shown
 * ad carries a small label naming the ad and its network, placed in the ad's layout after each
 * show.
 */
public class ARPMLabel {
    /**
     * Never null: it starts empty, and setAdId maps null to empty.
     */
    private static String sAdId = "";

    public static void setAdId(String adId) {
        sAdId = adId == null ? "" : adId;
    }

    public static String getAdId() {
        return sAdId;
    }

    /**
     * Density-scaled conversion: 9 dp at density 2.0 gives 18 px.
     */
    public static float dp2pixel(Resources res, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public ARPMEntry labelInfoParsing(JSONObject json) {
        JSONObject label = json == null ? null : json.optJSONObject("label");
        // A missing label object turns the label off, so callers always get an entry.
        if (label == null) return new ARPMEntry(false, "");
        String use = label.optString("use", "N");
        // Example: {"use":"y"} gives a label with the text "AD"; a missing or other "use" value
        // turns the label off.
        return new ARPMEntry("Y".equalsIgnoreCase(use) || "true".equalsIgnoreCase(use), label.optString("text", "AD"));
    }

    public void labelInBanner(ARPMEntry entry, BaseAdView view, String network) {
        addLabel(entry, view, network);
    }

    public void labelInInterstitial(ARPMEntry entry, BaseInterstitial view, String network) {
        addLabel(entry, view, network);
    }

    public void labelInReward(ARPMEntry entry, BaseReward view, String network) {
        addLabel(entry, view, network);
    }

    private void addLabel(ARPMEntry entry, ViewGroup layout, String network) {
        // Each call adds a new view; nothing here removes an earlier label.
        if (entry == null || !entry.isUse() || layout == null) return;
        try {
            TextView label = new TextView(layout.getContext());
            label.setText(entry.getText() + " " + ADS.getNetworkName(network));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            label.setTextColor(Color.WHITE);
            // Black at alpha 0x99 of 0xFF, so the ad shows through.
            label.setBackgroundColor(0x99000000);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // These rules take effect only when the layout is a RelativeLayout.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(label, params);
        } catch (Exception e) {
            LogUtil.write_Log("", "ARPMLabel label error : " + e.getMessage());
        }
    }

    /** Reads the advertising id off the main thread and keeps it for the label. */
    public static class AdidTask {
        /**
         * Typed as Object; execute does nothing unless it is a ViewGroup.
         */
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object layout) {
            this.layout = layout;
        }

        public void execute() {
            if (!(layout instanceof ViewGroup)) return;
            final ViewGroup view = (ViewGroup) layout;
            // getADID runs on the io scheduler, and its result is delivered on the main thread.
            backgroundTask = Single.fromCallable(() -> Common.getADID(view.getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adid -> {
                        setAdId(adid);
                        // Disposes its own subscription after storing the id; on error the id
                        // stays as it was.
                        backgroundTask.dispose();
                    }, e -> LogUtil.write_Log("", "ARPMLabel AdidTask onError : " + e.toString()));
        }
    }
}
