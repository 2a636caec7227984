/*
 * Plays a timed reward ad, then hands off to an end card. onCreate reads the entry, builds a
 * full-screen WebView with a countdown label and reports the ad ready. onResume starts the
 * countdown and onPause cancels it, with remainingMs carrying the time left between them. The
 * countdown either runs out and opens the end card, or a back press reports a stop and close; the
 * ended flag lets only one of these happen and keeps a later resume from restarting the countdown.
 */
package com.prilatec.adapter.fnc.reward.atom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.bidmad.adapter.AdLogger;

/**
 * 리워드 광고를 보여주는 화면입니다. Shows the ad of the "adcode" extra for its interval ("in",
 * seconds), then opens the end card (RewardAdopCard), which reports completion and close. Leaving
 * before the end stops the reward.
 */
public class RewardAdopActivity extends Activity {

    /**
     * Set to this activity in onCreate; RewardAdopAdapter pauses and resumes it through this.
     */
    public static Context context = null;

    /**
     * Static, so the listener set last serves every instance and must be set before the activity
     * starts.
     */
    private static RewardAdEventListener listener;

    private RewardAdopEntry entry;
    private TextView countdownText;
    private CountDownTimer timer;
    private long remainingMs;
    private boolean ended = false;

    public static void setListener(RewardAdEventListener eventListener) {
        listener = eventListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;

        entry = (RewardAdopEntry) getIntent().getSerializableExtra("adcode");
        try {
            // Seconds to milliseconds: "15" gives 15000. A non-number gives 0, and a zero-length
            // timer finishes at once, so the end card follows right after the first resume.
            remainingMs = Long.parseLong(entry.getIn()) * 1000L;
        } catch (NumberFormatException e) {
            remainingMs = 0L;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        WebView webView = new WebView(this);
        // An entry of type "tem" renders its own HTML; otherwise the page at re is loaded, and
        // with neither the view stays blank.
        if ("tem".equals(entry.getEty())) {
            webView.loadDataWithBaseURL(null, entry.getEt(), "text/html", "UTF-8", null);
        } else if (entry.getRe() != null) {
            webView.loadUrl(entry.getRe());
        }
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        countdownText = new TextView(this);
        countdownText.setTextColor(Color.WHITE);
        root.addView(countdownText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "Reward Ad started : " + remainingMs + "ms");
        listener.onRewardAdReady();
    }

    private void startTimer() {
        if (ended) {
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        // Starts from remainingMs, so after a pause the countdown resumes with the time that was
        // left rather than the full interval.
        timer = new CountDownTimer(remainingMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMs = millisUntilFinished;
                // Rounds up: 14500 ms left shows 15, so a partial second still counts as a whole
                // one.
                countdownText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                remainingMs = 0L;
                showEndCard();
            }
        }.start();
    }

    private void showEndCard() {
        if (ended) {
            return;
        }
        ended = true;
        Intent intent = new Intent(this, RewardAdopCard.class);
        intent.putExtra("adcode", entry);
        startActivity(intent);
        // Finishing here keeps back navigation from the end card from returning to the ad.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (ended) {
            return;
        }
        ended = true;
        if (timer != null) {
            timer.cancel();
        }
        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "Reward Ad stopped : " + remainingMs + "ms left");
        listener.onRewardAdStopped();
        listener.onCloseAd();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulled so that onResume builds a fresh timer from remainingMs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }
}
