/*
 * Base frame for the SDK web views. Subclasses inflate their layout and assign webView in
 * onCreateView; initialize then configures the WebView and starts the first load. The
 * configuration enables JavaScript, prefers cached content and exposes a retry bridge to page
 * scripts. The two history helpers return back or forward step counts that skip error-page
 * entries.
 */
package com.galvivo.ui.common.view

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebHistoryItem
import android.webkit.WebSettings
import android.widget.FrameLayout
import com.prilerex.hivecore.Logger
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient

abstract class HiveView(val activity: Activity) : FrameLayout(activity) {
    private val TAG: String = HiveView::class.java.simpleName

    lateinit var mRoot: HiveView
    lateinit var webView: HiveWebView

    /**
     * Registered under the name Android, so page scripts can call Android.retry() with or without
     * a string; both forms reload the page, and the string is only logged.
     */
    private inner class Android {

        @JavascriptInterface
        fun retry() {
            Log.d("JS", "retry no params")

            // JavaScript bridge calls arrive off the main thread, so the reload is posted to the
            // UI thread.
            activity.runOnUiThread {
                webView.reload()
            }
        }

        @JavascriptInterface
        fun retry(json: String) {
            Log.d("JS", "retry with params: $json")

            activity.runOnUiThread {
                webView.reload()
            }
        }
    }

    abstract fun onCreateView(activity: Activity)

    @SuppressLint("SetJavaScriptEnabled")
    open fun onCreateWebView(
        webViewClient: HiveWebViewClient?,
        webChromeClient: WebChromeClient?
    ) {
        webViewClient?.let { webView.webViewClient = it }
        webChromeClient?.let { webView.webChromeClient = it }
        webView.settings.javaScriptEnabled = true
        webView.settings.setDefaultTextEncodingName(Charsets.UTF_8.name())
        // Cached responses are used even when stale, and the network is used only when nothing is
        // cached.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.addJavascriptInterface(Android(), "Android")
    }

    open fun onLoadWebView(url: String?, postData: String?) {
        // A missing or empty url loads nothing; without postData the page is fetched by GET,
        // otherwise postData is sent as UTF-8 bytes in a POST.
        if (url.isNullOrEmpty()) return

        if (postData.isNullOrEmpty()) {
            webView.loadUrl(url!!)
            return
        }

        val postDataBytes = postData!!.toByteArray()
        webView.postUrl(url, postDataBytes)
    }

    // Steps back past history entries that show the embedded error page.
    protected fun getBackUrlIndex(): Int {
        // Example: with history A, error, error, current at index 3, the loop walks down from
        // index 2, drops next to -3 and stops at A. If every earlier entry is an error page, the
        // target is out of range and 0 is returned.
        val backForwardList = webView.copyBackForwardList()
        var pos = backForwardList.currentIndex - 1
        var histitem: WebHistoryItem
        var next = -1

        while (pos >= 0) {
            histitem = backForwardList.getItemAtIndex(pos--)
            if (!histitem.url.contains("hive_error_embed.html")) {
                break
            }
            next--
        }

        return if (webView.canGoBackOrForward(next)) {
            next
        } else {
            0
        }
    }

    // Steps forward past history entries that show the embedded error page.
    protected fun getForwardUrlIndex(): Int {
        val backForwardList = webView.copyBackForwardList() ?: return 0
        val currentIndex = backForwardList.currentIndex
        // Example: with history current, error, B the result is 2; when no non-error entry lies
        // ahead, 0 is returned.
        var pos = currentIndex + 1
        var histitem: WebHistoryItem
        var next = 1

        while (pos < backForwardList.size) {
            histitem = backForwardList.getItemAtIndex(pos++)
            if (!histitem.url.contains("hive_error_embed.html")) {
                break
            }
            next++
        }

        return if (webView.canGoBackOrForward(next)) {
            next
        } else {
            0
        }
    }

    fun initialize(
        activity: Activity,
        url: String? = null,
        postData: String? = null,
        webViewClient: HiveWebViewClient? = null,
        webChromeClient: WebChromeClient? = null
    ) {
        onCreateView(activity)

        // If onCreateView did not assign webView, client setup and loading are skipped and the
        // view shows no page.
        if (::webView.isInitialized) {
            Logger.d(TAG, "onCreateWebView")
            onCreateWebView(webViewClient, webChromeClient)
            onLoadWebView(url, postData)
        } else {
            Logger.d(TAG, "Not onCreateWebView. ")
            return
        }
    }
}
