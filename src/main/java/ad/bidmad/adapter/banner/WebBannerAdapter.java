/*
 * Shows HTML ad markup from the entry's adcode in a WebView inside a BaseAdView. An adcode
 * containing an HTML doctype is loaded with JavaScript and DOM storage enabled, and the view stays
 * hidden until the page finishes; any other adcode is reported as no fill. Link taps open an
 * external activity instead of navigating inside the WebView. Success is reported as soon as the
 * view is added, before the page finishes loading.
 */
package ad.bidmad.adapter.banner;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ad.bidmad.adapter.AdLogger;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;

/**
 * WebBannerAdapter가 Banner Ad를 로드합니다.
 */
public class WebBannerAdapter {

    private BaseAdView baseAdView;
    private AdEntry adEntry = null;
    private ARPMEntry arpmEntry;
    private WebView webView;

    /**
     * WebBanner를 Load하여 BaseAdView를 리턴합니다.
     * @param adView BaseAdView
     * @param adEntry adcode
     * @param arpmEntry arpmInfo
     * @return view 로드된 View
     */
    public View loadWebBanner(BaseAdView adView, AdEntry adEntry, ARPMEntry arpmEntry)
    {
        baseAdView = adView;
        this.arpmEntry = arpmEntry;
        this.adEntry = adEntry;

        try {
            // A WebView from an earlier call on this adapter is destroyed before it is replaced.
            if(webView != null) {
                webView.destroy();
            }
            webView = new WebView(adView.getContext());
            String adcode = adEntry.getAdcode();

            // Only an adcode containing the literal "<!DOCTYPE html>" is treated as an ad; a null
            // adcode or any other text is reported as no-fill.
            if(adcode!=null && adcode.contains("<!DOCTYPE html>")) {
                // Remote WebView debugging is enabled only when the app build is debuggable.
                if ((adView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webView.setNetworkAvailable(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // The base URL and history URL are null, so the HTML string itself is the whole
                // content.
                webView.loadDataWithBaseURL(null, adcode, "text/html;", "UTF-8", null);
                webView.bringToFront();
                // The WebView stays hidden until onPageFinished makes it visible, so a partly
                // rendered page is not shown.
                webView.setVisibility(View.GONE);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        webView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Uri url = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            url = request.getUrl();
                        }

                        String strLine = url.toString();
                        // Only http and https links start an ACTION_VIEW activity; true is
                        // returned in every case, so the WebView itself never navigates.
                        if(strLine.contains("http://") || strLine.contains("https://")) {

                            Intent baseIntent = new Intent(Intent.ACTION_VIEW, url);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that
                            // may not be an Activity.
                            baseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            baseAdView.getCurrentContext().startActivity(baseIntent);
                        }
                        return true;
                    }
                });

                // Success Load
                adView.addView(adView.setPlaceCenter(webView, this.adEntry));
                // Success is reported here, before the page has finished rendering.
                adView.loadSuccess(this.adEntry);
                adView.mArpmLabel.labelInBanner(arpmEntry, adView, "2d4833cf-330b-11e8-bbc3-02c31b446301");
            } else {
                String uuId = "2d4833cf-330b-11e8-bbc3-02c31b446301";
                AdLogger.log(uuId, "no ad");
                adView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), this.adEntry);
            }
        } catch (Exception e) {
            String uuId = "2d4833cf-330b-11e8-bbc3-02c31b446301";
            AdLogger.log(uuId, "Exception AdViewAdop loadAdview : " + e.getMessage());
            adView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        // Returns the BaseAdView, which holds the WebView after a successful load.
        return baseAdView;
    }
}
