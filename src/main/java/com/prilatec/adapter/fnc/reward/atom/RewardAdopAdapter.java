/*
 * Wraps one reward ad whose adcode JSON is parsed by Gson into a RewardAdopEntry. setListener must
 * come before loadAd or showAd, because both call the listener, which starts out null. loadAd only
 * sends an "imp" tracking call and reports onLoadAd. showAd stores its entry in the shared static
 * field, puts this adapter's listener back into the static slots of RewardAdopActivity and
 * RewardAdopCard, starts RewardAdopActivity with the entry, and reports onShowAd. TrackingTask
 * sends each tracking call on an io thread and logs the reply on the main thread; the static
 * trackEvent reuses it for the last entry shown.
 */
package com.prilatec.adapter.fnc.reward.atom;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.UiThread;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ConnectionUtil;
import com.google.gson.Gson;

import ad.bidmad.adapter.AdLogger;

/**
 * Atom 리워드 광고의 로드, 노출 및 트래킹을 다룹니다.
 */
@UiThread
public class RewardAdopAdapter {
    private Context context;
    private AdEntry adEntry;
    /**
     * Static, holding the entry of the most recently shown adapter, which trackEvent uses.
     */
    private static RewardAdopEntry entry;
    /**
     * Entry parsed from this adapter's adcode; showAd copies it into the static entry.
     */
    private RewardAdopEntry adopEntry;
    private RewardAdEventListener listener = null;

    /**
     * On any parse failure this logs the given entry and the current static entry, then rethrows
     * only the message, so no adapter is created.
     */
    public RewardAdopAdapter(final Context context, final AdEntry entry) throws Exception {
        this.context = context;
        this.adEntry = entry;

        try {
            this.adopEntry = parseEntry(entry.getAdcode());
        } catch (Exception e) {
            e.printStackTrace();

            if (entry != null) {
                AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", entry.toString());
            }
            // this.entry is the static field, which holds the last shown ad's entry, not the one
            // being parsed.
            if (this.entry != null) {
                AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", this.entry.toString());
            }
            throw new Exception(e.getMessage());
        }

    }

    private RewardAdopEntry parseEntry(final String entry) throws Exception {
        return new Gson().fromJson(entry, RewardAdopEntry.class);
    }

    /**
     * Tracks the entry of the most recent showAd on any adapter. Before any showAd the entry is
     * null, so building the URL fails and the logged result is "400".
     */
    public static void trackEvent(final String eventType){
        new TrackingTask(entry, eventType).send();
    }

    public void loadAd()
    {
        // Nothing is downloaded here; loading means only the impression call and the callback
        // right after it.
        new TrackingTask(adopEntry, "imp").send();
        listener.onLoadAd();
    }

    /**
     * Activity 가 Pause 될때 수행
     */
    public void pauseActivity()
    {
        // Forwards to the running ad activity through the static context that RewardAdopActivity
        // keeps, and calls its lifecycle method directly.
        RewardAdopActivity adActivity = (RewardAdopActivity) RewardAdopActivity.context;
        adActivity.onPause();
    }

    /**
     * Activity 가 재시작 될때 수행
     */
    public void resumeActivity()
    {
        RewardAdopActivity adActivity = (RewardAdopActivity) RewardAdopActivity.context;
        adActivity.onResume();
    }

    /**
     * Listener 등록 후 이벤트 초기화
     */
    public void setListener(RewardAdEventListener listener) {
        // The static slots are shared, so the last adapter to call this wins until showAd puts its
        // own listener back.
        this.listener = listener;

        RewardAdopActivity.setListener(listener);
        RewardAdopCard.setListener(listener);
    }

    /**
     * 광고를 화면에 노출하는 부분
     */
    public void showAd()
    {
        // Makes trackEvent report against the ad that is now going on screen.
        entry = adopEntry;
        // A later adapter's setListener replaces the activities' static listener, so this
        // adapter's listener is put back before its ad is shown.
        RewardAdopActivity.setListener(listener);
        RewardAdopCard.setListener(listener);
        Intent intent = new Intent(context, RewardAdopActivity.class);
        // Sent as a Serializable extra; RewardAdopCard reads the same "adcode" key.
        intent.putExtra("adcode", entry);
        context.startActivity(intent);

        // Fires as soon as the start is requested, not when the activity becomes visible.
        listener.onShowAd();
    }
    /**
     * One fire-and-forget tracking request for an entry and an event type.
     */
    public static class TrackingTask {

        private RewardAdopEntry entry;
        private String eventType;

        public TrackingTask(final RewardAdopEntry entry, final String eventType) {
            this.entry = entry;
            this.eventType = eventType;
        }

        /**
         * Both branches build the same fourteen query fields in the same order, with ty set to the
         * event, so eventType "click" gives ty=click. The URL is then fetched, and the response
         * text becomes the result.
         */
        private String buildTrackingUrl() throws Exception {

            String url = "";

            try {
                switch (eventType) {
                    case "imp":
                        url = String.format("https://atomvideolog.adop.cc/imp_v?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&rg=%s&ty=%s",
                                entry.getUi(),
                                entry.getGi(),
                                entry.getCi(),
                                entry.getCmi(),
                                entry.getTi(),
                                entry.getIi(),
                                entry.getIgi(),
                                entry.getAreaIdx(),
                                entry.getTp(),
                                entry.getTarPriceAgency(),
                                entry.getTarPriceFee(),
                                entry.getTarPriceAdop(),
                                entry.getTr(),
                                "imp");
                        break;

                    default:
                        url = String.format("https://atomvideolog.adop.cc/imp_v?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&rg=%s&ty=%s",
                                entry.getUi(),
                                entry.getGi(),
                                entry.getCi(),
                                entry.getCmi(),
                                entry.getTi(),
                                entry.getIi(),
                                entry.getIgi(),
                                entry.getAreaIdx(),
                                entry.getTp(),
                                entry.getTarPriceAgency(),
                                entry.getTarPriceFee(),
                                entry.getTarPriceAdop(),
                                entry.getTr(),
                                eventType);
                        break;
                }

                String result = ConnectionUtil.callApi(url);
                return result;

            } catch (Exception e) {
                // Any failure here becomes the result "400", including a null entry or event type
                // or a failing callApi. The success path still runs and logs it.
                AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "ADOP Atom Reward Tracking url encode error : " + e.toString());
                return "400";
            }
        }

        /**
         * Runs on the main thread once the request is done, then disposes the kept subscription.
         */
        private void handleResult(final String result) throws Exception {
            AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "ADOP Atom Reward Tracking result : " + this.eventType + " : " + result);
            subscription.dispose();
        }

        io.reactivex.disposables.Disposable subscription;

        /**
         * fromCallable runs buildTrackingUrl on an io scheduler thread, and the result is
         * delivered on the main thread. The Disposable is kept so handleResult can end it.
         */
        protected void send() {
            subscription = io.reactivex.Single
                    .fromCallable(() -> buildTrackingUrl())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> handleResult(result), error ->
                            AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "ADOP Atom Reward subscribe onError : " + error.toString() ));
        }
    }
}
