/*
 * Shows a full-screen web page inside the dialog layout. It wraps the caller's web and chrome
 * clients with its own, which drive a progress spinner and replace failed main-frame loads with a
 * bundled error page. Construction runs the base initialize: onCreateView inflates the layout,
 * then mWebViewClient and mChromeClient are attached and url is loaded, posting postData when
 * present. Scheme events and file-chooser requests go to the caller's clients when given,
 * otherwise to the default handling. Tapping the close button notifies the listener and then
 * finishes the activity.
 */
package com.galvivo.ui.common.view

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import com.prilerex.hivecore.Configuration
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.view.HiveAnimationButton

class HiveFullscreenView(
    activity: Activity,
    data: HiveFullscreenViewData,
    private val listener: OnClosedListener?
) : HiveView(activity) {
    private val url: String? = data.url
    private val postData: String? = data.postData
    private val webViewClient: HiveWebViewClient? = data.webViewClient
    private val chromeClient: WebChromeClient? = data.chromeClient

    /**
     * Assigned in onCreateView, which initialize runs before any page loads, so the page and
     * progress callbacks below can use it.
     */
    private lateinit var progressBar: ProgressBar
    private var closeButton: HiveAnimationButton? = null

    private val mWebViewClient: HiveWebViewClient = object : HiveWebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            progressBar.visibility = View.GONE
        }

        // Stops the failed load, then loads the bundled error page with the game language as the
        // lang query parameter.
        private fun showErrorPage(view: WebView?) {
            view?.apply {
                stopLoading()
            }

            val language = Configuration.gameLanguage
            view?.loadUrl("file:///android_res/raw/hive_error_embed.html?lang=$language")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            // A null request counts as a main-frame failure, while errors for subresources such as
            // images leave the page as it is.
            if (request?.isForMainFrame != false) {
                showErrorPage(view)
            }
        }

        // This overload carries no request, so every error it reports replaces the page.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            showErrorPage(view)
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            // Falls back to the base handling only when no caller client was supplied.
            return webViewClient?.schemeEvent(view, scheme) ?: super.schemeEvent(view, scheme)
        }
    }

    private val mChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progressBar.progress = newProgress
        }

        @RequiresApi(21)
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Only file-chooser requests reach the caller's chrome client; progress is handled
            // here and other callbacks keep their defaults.
            return chromeClient?.onShowFileChooser(
                webView,
                filePathCallback,
                fileChooserParams
            ) ?: super.onShowFileChooser(
                webView,
                filePathCallback,
                fileChooserParams
            )
        }
    }

    /**
     * Declared after both client properties so they are already built when passed on, since Kotlin
     * runs initializers in declaration order.
     */
    init {
        initialize(activity, url, postData, mWebViewClient, mChromeClient)
    }

    override fun onCreateView(activity: Activity) {
        val layoutId = Resource.getLayoutId(activity, "hive_authv4_dialog")
        // mRoot and webView must be set here, because initialize skips all web setup while webView
        // is uninitialized.
        mRoot = inflate(activity, layoutId, this) as HiveView

        val webViewId = Resource.getViewId(activity, "hive_authv4_webview")
        webView = findViewById(webViewId)

        val closeButtonId = Resource.getViewId(activity, "hive_authv4_close_button")
        closeButton = (findViewById<View>(closeButtonId) as HiveAnimationButton).apply {
            setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)

            offAnimationResourcesId = R.drawable.authv4_social_close_btn_up_to_down_dark
            onAnimationResourcesId = R.drawable.authv4_social_close_btn_down_to_up_dark

            setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    listener?.onClosed()

                    activity.finish()
                }
            })
        }

        val progressId = Resource.getViewId(activity, "hive_authv4_webview_spinner")
        progressBar = findViewById(progressId)
    }
}
