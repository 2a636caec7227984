/*
 * End-card activity that shows after a reward ad, driven by the RewardAdopEntry passed in the
 * "adcode" extra. onCreate locks the orientation the screen started in and picks one branch. If
 * ety is "tem", et is rendered as HTML in a WebView whose links open externally. If ety is empty
 * or "img", the image at re is downloaded on a worker thread and shown, and tapping it opens a
 * built click URL. The back key, the close button and a failed image load all go through
 * onBackPressed, which finishes and reports completion and close. The listener is a static slot
 * filled by RewardAdopAdapter.
 */
package com.prilatec.adapter.fnc.reward.atom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import ad.bidmad.adapter.AdLogger;
import ad.bidmad.adapter.LayoutIds;
import ad.bidmad.adapter.ViewIds;

/**
 * 앤드카드에 대한 내용을 다룹니다.
 */
public class RewardAdopCard extends Activity {

    /**
     * Set to the running card in onCreate; the WebView client starts external viewers through it.
     */
    public static Context context = null;

    //이미지에 대한 처리
    private ImageView mainImage;
    private ImageView cardMainImage;
    private ImageView logoImage;

    /**
     * Written by the download thread and read on the UI thread only after join, which makes the
     * write visible.
     */
    private Bitmap mainBitmap = null;

    /**
     * Static, so each onCreate replaces it from the intent; the image click handler reads it
     * later.
     */
    private static RewardAdopEntry entry;
    /**
     * Filled by RewardAdopAdapter and must be set before the card closes or is clicked.
     */
    private static RewardAdEventListener listener;

    private WebView webView;

   /**
    * Puts thirteen entry fields in raw and URL-encodes clk as UTF-8 into r, with adt fixed to
    * video. For example, a clk of "a b&c" becomes r=a+b%26c, so it cannot break the query. If
    * encoding throws, r becomes the text "null".
    */
   private static String buildClickUrl(RewardAdopEntry entry){
        String encodedRe = null;
        try{
            encodedRe = URLEncoder.encode(entry.getClk(),"utf-8");
        }catch(UnsupportedEncodingException e) {
            AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "ADOP Atom Reward parseClickUrl : " + e.toString());
        }
        return String.format("https://dsp.adop.cc/serving/c?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&adt=video&rg=%s&r=%s",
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
                encodedRe);
    }

    /**
     * Called by RewardAdopAdapter from both setListener and showAd.
     */
    public static void setListener(RewardAdEventListener eventListener) {
        listener = eventListener;
    }

    //시작할때 이미지가 있는지 여부를 Check 후 이미지가 있다면 화면 출력
    //이미지가 없다면 뒤로기동

    @Override
    public void onBackPressed() {

        // Finishes first, then reports completion before close. The failure paths in onCreate also
        // report completion this way.
        this.finish();
        listener.onCompleteAd();
        listener.onCloseAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.rewardCard);

        // Locks the card to whichever orientation it opened in, while still letting the sensor
        // flip it within that orientation.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        context = this;

        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301","Reward End Card loaded.");


        final Intent intent = getIntent();

        // The intent must carry a RewardAdopEntry under this key; every branch below reads it.
        entry = (RewardAdopEntry) intent.getSerializableExtra("adcode");

        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301"," rewardAdopEntry.getEty(): " + entry.getEty());
        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301"," rewardAdopEntry.getEt(): " + entry.getEt());
        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301"," rewardAdopEntry.getRe(): " + entry.getRe());

        final String et = entry.getEt();
        webView = findViewById(ViewIds.cardWebView);

        if("tem".equals(entry.getEty())){
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // et is loaded as inline HTML with JavaScript on, not fetched from a URL.
            webView.loadDataWithBaseURL(null,et,"text/html","UTF-8",null);
            webView.setWebViewClient(new WebViewClient(){
                // Hands every link the page navigates to to an external viewer. Returning true
                // keeps the WebView on the card HTML. Clearing component and selector makes the
                // intent resolve by action and browsable category alone.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    context.startActivity(intent);
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "landing Url = " + url);
                    return true;
                }

                // Same handling for API 24 and up, where the WebView calls this request-based
                // overload instead.
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,request.getUrl());
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    context.startActivity(intent);
                    AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "landing getUrl = " + request.getUrl());
                    return true;
                }
            });

            webView.bringToFront();
            webView.setVisibility(View.VISIBLE);
            AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "webView.setVisibility(View.VISIBLE);");
        }else{
            // Any ety other than "tem" leaves the WebView hidden.
            webView.setVisibility(View.GONE);
        }

        // Despite the field name, this is the close button; a tap goes through onBackPressed.
        mainImage = findViewById(ViewIds.cardCloseButton);
        mainImage.bringToFront();
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardMainImage = findViewById(ViewIds.cardMainImage);

        // The image branch runs when ety is empty or "img". Any other ety besides "tem" shows
        // neither the WebView nor the main image.
        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301","TextUtils.isEmpty(rewardAdopEntry.getEty()) : " + TextUtils.isEmpty(entry.getEty()));
        //"ety" 값이 있고 "img" 가 아니면 "card_main_image" 를 숨겨준다
        if(TextUtils.isEmpty(entry.getEty()) || "img".equals(entry.getEty())){
            //card main image 처리

            Thread mainImageThread = new Thread() {
                @Override
                public void run() {

                    try {
                        // A malformed re is caught below. The connection type depends on whether
                        // re contains "https" or else "http"; with neither, nothing is fetched,
                        // mainBitmap stays null, and the card closes.
                        URL mainImageUrl = new URL(entry.getRe());

                        if(entry.getRe().contains("https")) {
                            InputStream mainImageIs = null;
                            HttpsURLConnection conn = null;

                            try {
                                conn = (HttpsURLConnection) mainImageUrl.openConnection();

                                // Connect and read timeouts bound how long the thread, and the
                                // join below, can wait.
                                conn.setConnectTimeout(5000);
                                conn.setReadTimeout(5000);
                                conn.setDoInput(true);

                                conn.connect();
                                mainImageIs = conn.getInputStream();
                                // decodeStream yields null for data it cannot decode, which also
                                // closes the card.
                                mainBitmap = BitmapFactory.decodeStream(mainImageIs);

                            } catch (IOException e) {
                                AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "RewardAdopCard mainImage(https) IOException : " + e.toString());
                            } finally {
                                if (mainImageIs != null)
                                    mainImageIs.close();
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }else if(entry.getRe().contains("http")) {
                            InputStream mainImageIs  = null;
                            HttpURLConnection conn = null;

                            try {
                                conn = (HttpURLConnection) mainImageUrl.openConnection();

                                conn.setConnectTimeout(5000);
                                conn.setReadTimeout(5000);
                                conn.setDoInput(true);

                                conn.connect();
                                mainImageIs = conn.getInputStream();
                                mainBitmap = BitmapFactory.decodeStream(mainImageIs);

                            } catch (IOException e) {
                                AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "RewardAdopCard mainImage(http) IOException : " + e.toString());
                            } finally {
                                if (mainImageIs != null)
                                    mainImageIs.close();
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }
                    } catch (MalformedURLException e) {
                        AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "RewardAdopCard mainImage MalformedURLException : " + e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            mainImageThread.start();

            try {
                // Blocks onCreate on the UI thread until the download ends, so the bitmap is in
                // place before the card is first drawn.
                mainImageThread.join();

                // No bitmap means nothing to show, so the card closes at once and still fires
                // onCompleteAd and onCloseAd.
                if (mainBitmap == null) {
                    onBackPressed();
                } else {
                    cardMainImage.setImageBitmap(mainBitmap);
                }
            } catch (InterruptedException e) {
                AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "RewardAdopCard mainImage InterruptedException : " + e.toString());
                onBackPressed();
            } catch (Exception e) {
                AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "RewardAdopCard mainImage Exception : " + e.toString());
                onBackPressed();
            }

            // Opens the built click URL in an external viewer and reports onClickAd.
            cardMainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(buildClickUrl(entry)));
                    startActivity(intent);
                    listener.onClickAd();
                }
            });

            //XML 정의된 ImageView 가로 Logo 삽입
            logoImage = findViewById(ViewIds.cardLogoImage);
            //상단에 위치한 클릭 방지
            logoImage.bringToFront();
            // Opens a fixed site and reports nothing to the listener.
            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://adop.cc"));
                    startActivity(intent);
                }
            });

            logoImage.setVisibility(View.VISIBLE);
            AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", "adopCardLogoImage.setVisibility(View.VISIBLE); ");
        }else{
            // Only the main image view is hidden here; the WebView keeps the visibility set above.
            cardMainImage.setVisibility(View.GONE);
            AdLogger.log("143e7311-4538-11e9-9e1d-02c31b446301", " adopCardMainImage.setVisibility(View.GONE) ");
        }
    }
}
