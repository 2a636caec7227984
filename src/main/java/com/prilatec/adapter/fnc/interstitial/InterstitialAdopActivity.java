/*
 * Shows the HTML creative from the ad code intent extra in a full-screen, portrait web view, and
 * closes when the page's script asks. The HTML is Base64-encoded before loadData, and a JavaScript
 * bridge exposes closeBtnClick, which finishes the activity. finish then tells the static
 * interstitial that the ad closed.
 */
package com.prilatec.adapter.fnc.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.CustomWebView;
import com.prilatec.sdk.interstitial.BaseInterstitial;

import java.nio.charset.Charset;

public class InterstitialAdopActivity extends Activity {
    static BaseInterstitial interstitial; //set by AdopInterstitialLoader.showAd, told when the ad closes.
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags must come before setContentView; requestWindowFeature throws
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        try {
            String adcode = getIntent().getStringExtra("adopAdCode");

            RelativeLayout rl = new RelativeLayout(this);
            rl.setBackgroundColor(Color.BLACK);
            LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webView = new CustomWebView(this);
            // An initial scale of 1 percent, together with overview mode and a wide viewport, lets
            // the page zoom out to fit the screen width.
            webView.setInitialScale(1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            } else {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            webView.setScrollbarFadingEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Raw loadData treats characters such as # and % in the markup specially. Base64 with
            // the base64 encoding argument passes the page through unchanged, and the UTF-8 bytes
            // match the charset in the MIME type.
            String encodedHtml = Base64.encodeToString(adcode.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
            webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
            LayoutParams mi = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // -1 equals RelativeLayout.TRUE, the value used for rules that take no sibling id.
            mi.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            mi.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            mi.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            mi.setMargins(0, 0, 0, 0);
            webView.setLayoutParams(mi);
            rl.addView(webView);
            // Only the @JavascriptInterface methods of this object can be called from the page's
            // script, under the name given below.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void closeBtnClick() {
                    finish();
                }
            }, "adop");

            this.setContentView(rl,rlp);
        } catch (Exception e) {
            // If the extra is missing, adcode is null and getBytes throws; the failure is only
            // logged, and no content view is set.
            AdLogger.log("2d4833cf-330b-11e8-bbc3-02c31b446301", "Exception Adop Interstitial onCreate : "+e.getMessage());
        }
    }

    /**
     * Both the creative's close button and back end here; the close is handed on on the main thread.
     */
    @Override
    public void finish() {
        super.finish();
        // Read once into a local, so the null check and the call see the same value even if the
        // static field changes in between.
        BaseInterstitial target = interstitial;
        if (target != null) {
            // closeBtnClick runs on the web view's script thread rather than the UI thread, so
            // loadClose is posted to the UI thread; when finish is already on the UI thread,
            // loadClose runs at once.
            runOnUiThread(target::loadClose);
        }
    }
}
