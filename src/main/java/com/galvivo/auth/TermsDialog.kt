/*
 * Displays one URL in a full-screen dialog whose web view has JavaScript enabled. The URL is read
 * only when the dialog shows, so setUrl must be called before show; a later call takes effect only
 * on the next show. Links are routed through HiveWebViewClient.schemeEvent, where the c2shub
 * scheme is handled here.
 */
package com.galvivo.auth

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.view.ViewGroup
import android.webkit.WebView
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Scheme

/**
 * Shows the terms page (the stored review URL) in a full-screen web view. The page closes it with
 * c2shub://close, the back key too; the caller learns of it through setOnDismissListener.
 */
class TermsDialog(private val activity: Activity) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar) {

    private val webView = HiveWebView(activity)
    private var url: String = ""

    init {
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : HiveWebViewClient() {
            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
                // Other schemes return false and are left to the web view. Any c2shub link is
                // consumed, but only the close host dismisses.
                if (scheme.scheme != "c2shub") return false
                if (scheme.host == "close") dismiss()
                return true
            }
        }
        setOnShowListener { webView.loadUrl(url) }
    }

    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * The web view keeps filling the window after a rotation.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        // This is not an override, so it runs only when the owner forwards the configuration
        // change.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
