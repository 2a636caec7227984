/*
 * Shows one navigation menu's link in a HiveWebView by POSTing basePostData after marking it with
 * a promotion view_type of "contents". On a fresh create it posts at once. On recreation it
 * restores the WebView history from the saved bundle and posts again only when that history is
 * empty. Load errors bring up a bundled error page, scheme links go to
 * NewsV2Activity.schemeEventFunc, and a JavaScript retry posts again. Back presses step through
 * web history and then finish the activity.
 */
package com.galvivo.ui.promotion.news

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Logger
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.Scheme

import org.json.JSONObject

/**
 * The framework uses the no-argument constructor on recreation, and menu and basePostData stay
 * null, so postUrl and retry load nothing.
 */
class NewsV2WebFragment(): NewsV2Fragment() {
    lateinit var webView: HiveWebView
    private var menu: Navigation.Menu? = null
    private var basePostData: JSONObject? = null

    constructor(menu: Navigation.Menu, basePostData: JSONObject?): this() {
        this.menu = menu
        this.basePostData = basePostData
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.news_web_fragment, container, false) as ViewGroup
        webView = view.findViewById(R.id.webView)

        webView.setWebViewClient(object : HiveWebViewClient() {
            @Suppress("DEPRECATION")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                showErrorPage(webView)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame == true) {
                    showErrorPage(webView)
                }
            }

            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
                // Calls NewsV2Activity.schemeEventFunc without first checking that it has been
                // initialized.
                return NewsV2Activity.schemeEventFunc.invoke(scheme)
            }
        })
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.textZoom = 100 // 시스템 폰트 사이즈 변화 미적용.
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun retry() {
                val link = menu?.contents?.link
                val postData = basePostData
                // Retry does nothing when the menu has no link or no body; otherwise it sends the
                // body as postUrl left it, promotion key included.
                if (link != null && postData != null) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        webView.postUrl(link, postData.toString().toByteArray())
                    }
                }
            }
        }, "Android")

        if (savedInstanceState == null) {
            postUrl()
        } else {
            webView.restoreState(savedInstanceState)
            val webBackForwardList = webView.copyBackForwardList()
            // Restoring can leave an empty history list, for example when nothing was saved, and
            // then the page is posted again.
            if (webBackForwardList.size == 0) {
                postUrl()
            }
        }

        return view
    }

    /**
     * Changes basePostData in place, and so also the object the caller passed in: {"a":1} becomes
     * {"a":1,"promotion":{"view_type":"contents"}}. A second call replaces the same key, and a
     * failure is only logged before the post goes ahead.
     */
    private fun postUrl() {
        basePostData?.let {
            try {
                val promotionObject = JSONObject()
                promotionObject.put("view_type", "contents")
                it.put("promotion", promotionObject)
            } catch (e: Exception) {
                Logger.w("[NewsV2WebFragment] postUrl() \ne: ${e.message}")
            }
        }

        menu?.contents?.link?.let { url ->
            basePostData?.let { postData ->
                webView.postUrl(url, postData.toString().toByteArray())
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // webView is still unset if the state is saved before onCreateView has run.
        if (this::webView.isInitialized) {
            webView.saveState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        if (this::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            // activity is null once the fragment is detached, and then a back press does nothing.
            activity?.finish()
        }
    }

    /**
     * Unlike NewsV2View, this does not clear history, so going back can return to the page that
     * failed.
     */
    fun showErrorPage(webView: WebView) {
        webView.stopLoading()
        webView.loadUrl("file:///android_res/raw/hive_error_embed_v2.html?lang=${Configuration.gameLanguage}")
    }
}
