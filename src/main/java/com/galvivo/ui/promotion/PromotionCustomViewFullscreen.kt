/*
 * Lays out a promotion page that fills the screen. onCreateView inflates the full-screen layout
 * into this view, shows the URL and sets up the close button. onCreateWebView hands back the
 * layout's web view and stores its two progress bars in the base-class fields.
 */
package com.galvivo.ui.promotion

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

/**
 * Custom-contents view of appearance type "fullscreen": the page fills the screen, with one close
 * button in the appearance's frame colour.
 */
internal class PromotionCustomViewFullscreen : PromotionView {

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity, webViewInfo, showAlways)

    override fun onCreateView(url: String) {
        // Inflation comes first because every lookup here and in onCreateWebView needs this
        // layout's views.
        mRoot = View.inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_view_full"), this) as PromotionView
        showWebView(url)

        val closeBtn = findViewById<View>(Resource.getViewId(mActivity, "iv_promotion_view_full_close_button")) as ImageView
        // A missing colour, or one that Color.parseColor rejects, yields null, and the button
        // keeps its own tint.
        val frameColor = mWebViewInfo.appearance?.frameColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        frameColor?.let { closeBtn.setColorFilter(it) }
        closeBtn.setTouchEffect {
            // With no listener set, tapping close does nothing.
            buttonClickedListener?.onClose()
        }
    }

    override fun onCreateWebView(): HiveWebView {
        val webView = findViewById<View>(Resource.getViewId(mActivity, "promotion_view_full_webview")) as HiveWebView
        promotion_view_spinner = findViewById<View>(Resource.getViewId(mActivity, "promotion_view_spinner")) as ProgressBar
        promotion_view_full_loadingbar = findViewById<View>(Resource.getViewId(mActivity, "promotion_view_full_loadingbar")) as ProgressBar
        return webView
    }
}
