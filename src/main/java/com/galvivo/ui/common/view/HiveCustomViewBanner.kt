/*
 * Shows a web banner: a WebView inside a colored frame, with back, forward, refresh and close
 * buttons, loading a given URL with optional post data. The init block hands the URL and the two
 * inner clients to the base view's initialize, and onCreateView fills the lateinit views that
 * those clients and the buttons use. The web client shows a spinner while a page loads and
 * replaces the page with a bundled error page when the main frame fails. Once a page finishes, it
 * re-checks history to enable or dim the buttons. Scheme events and file chooser requests go to
 * the caller's clients when they are supplied.
 */
package com.galvivo.ui.common.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import com.prilerex.hivecore.Configuration
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.effect.setTouchEffect

/**
 * The class has only this three-argument constructor, so it cannot be inflated from XML; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("ViewConstructor")
class HiveCustomViewBanner(
    activity: Activity,
    data: HiveCustomViewBannerData,
    private val listener: OnClosedListener?
) : HiveView(activity) {

    /**
     * Each color string goes through Color.parseColor, so it must be in a format that method
     * accepts, such as "#RRGGBB"; any other value throws IllegalArgumentException.
     */
    data class ViewAppearance(
        val frameColor: String,
        val navbarColor: String,
        val navbarButtonInactiveColor: String
    )

    /**
     * These are lateinit and are assigned in onCreateView and initButtons; a page callback that
     * runs before then would throw.
     */
    private lateinit var btnClose : ImageView
    private lateinit var btnNext: ImageView
    private lateinit var btnPrev: ImageView
    private lateinit var btnRefresh: ImageView
    private lateinit var loadingProgressBar : ProgressBar
    private lateinit var spinnerProgressBar: ProgressBar

    private val appearance : ViewAppearance = data.appearance
    private val url: String = data.url
    private val postData: String = data.postData
    private val webViewClient: HiveWebViewClient? = data.webViewClient
    private val chromeClient: WebChromeClient? = data.chromeClient

    /**
     * Sets button states from the WebView history. Empty history leaves only refresh enabled, and
     * the bundled error page disables all three buttons.
     */
    private fun checkHistoryAndUpdateButton() {
        val historyList = webView.copyBackForwardList()
        if (historyList.size == 0) {
            updateButtons(btnPrev, false)
            updateButtons(btnNext, false)
            updateButtons(btnRefresh, true)
            return
        }
        // getItemAtIndex can return null, and then errorPageURL becomes false through the elvis
        // default.
        val currentItem = historyList.getItemAtIndex(historyList.currentIndex)
        val errorPageURL = currentItem?.url?.contains("hive_error_embed.html") ?: false
        // All navigation is disabled while the error page is shown
        if (errorPageURL) {
            updateButtons(btnPrev, false)
            updateButtons(btnNext, false)
            updateButtons(btnRefresh, false)
            return
        }
        // A zero from getBackUrlIndex or getForwardUrlIndex means there is no step in that
        // direction, so that button is dimmed.
        if (getBackUrlIndex() == 0) updateButtons(btnPrev, false)
        else updateButtons(btnPrev,true)

        if (getForwardUrlIndex() == 0) updateButtons(btnNext, false)
        else updateButtons(btnNext,true)

        updateButtons(btnRefresh, true)
    }

    private fun initButtons() {
        val res = Resource
        val navBarLayout = findViewById<LinearLayout>(res.getViewId(activity, "promotion_customview_v2_bottom"))
        val bgView = findViewById<LinearLayout>(res.getViewId(activity, "promotion_customview_v2_bg"))
        btnPrev = findViewById(res.getViewId(activity, "promotion_customview_v2_btn_prev"))
        btnNext = findViewById(res.getViewId(activity, "promotion_customview_v2_btn_next"))
        btnRefresh = findViewById(res.getViewId(activity, "promotion_customview_v2_btn_refresh"))
        btnClose = findViewById(res.getViewId(activity, "promotion_customview_v2_btn_close"))

        // The layout's background must resolve to a GradientDrawable, or this cast throws
        // ClassCastException.
        val backgrounDrawable : GradientDrawable = bgView.background.current as GradientDrawable
        backgrounDrawable.setColor(Color.parseColor(appearance.frameColor))

        navBarLayout.setBackgroundColor(Color.parseColor(appearance.navbarColor))
        btnPrev.setColorFilter(Color.parseColor(appearance.frameColor))
        btnNext.setColorFilter(Color.parseColor(appearance.frameColor))
        btnRefresh.setColorFilter(Color.parseColor(appearance.frameColor))
        btnClose.setColorFilter(Color.parseColor(appearance.frameColor))

        btnPrev.setTouchEffect(
            changeColor = Color.parseColor(appearance.frameColor),
        ) {
            // Uses the same zero check as checkHistoryAndUpdateButton, so a tap with nowhere to go
            // does nothing; otherwise the index is passed as the step offset to goBackOrForward.
            if (getBackUrlIndex() == 0) return@setTouchEffect
            webView.goBackOrForward(getBackUrlIndex())
        }
        btnNext.setTouchEffect(
            changeColor = Color.parseColor(appearance.frameColor),
        ) {
            if (getForwardUrlIndex() == 0) return@setTouchEffect
            webView.goBackOrForward(getForwardUrlIndex())
        }
        btnRefresh.setTouchEffect(
            changeColor = Color.parseColor(appearance.frameColor),
        ) {
            webView.reload()
        }
        btnClose.setTouchEffect(
            changeColor = Color.parseColor(appearance.frameColor),
        ) {
            // The listener is notified before the hosting activity finishes.
            listener?.onClosed()
            activity.finish()
        }

        btnPrev.setImageResource(res.getDrawableId(activity, "promotion_customview_btn_prev_vector"))
        btnNext.setImageResource(res.getDrawableId(activity, "promotion_customview_btn_next_vector"))
        btnRefresh.setImageResource(res.getDrawableId(activity, "promotion_customview_btn_refresh_vector"))
        btnClose.setImageResource(res.getDrawableId(activity, "promotion_customview_btn_close_vector"))

    }

    /**
     * Enabled buttons use the frame color and disabled buttons use the inactive navbar color.
     */
    private fun updateButtons(view: ImageView, enabled: Boolean) {
        view.isEnabled = enabled
        if (enabled) view.setColorFilter(Color.parseColor(appearance.frameColor))
        else view.setColorFilter(Color.parseColor(appearance.navbarButtonInactiveColor))
    }

    private val mWebViewClient: HiveWebViewClient = object : HiveWebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // bringToFront keeps the spinner drawn above the WebView inside the shared parent.
            spinnerProgressBar.bringToFront()
            spinnerProgressBar.visibility = View.VISIBLE
        }
        override fun onPageFinished(view: WebView, url: String) {
            spinnerProgressBar.visibility = View.GONE
            checkHistoryAndUpdateButton()
        }

        // Stops the failed load and loads the bundled error page, passing the game language as a
        // query. That URL contains the marker that checkHistoryAndUpdateButton looks for.
        private fun showErrorPage(view: WebView?) {
            view?.stopLoading()

            val language = Configuration.gameLanguage
            view?.loadUrl("file:///android_res/raw/hive_error_embed.html?lang=${language}")
        }

        // This older overload covers API levels that do not call the WebResourceRequest variant.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            showErrorPage(view)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // "!= false" treats a null request as a main-frame request. Failed subresources such
            // as images leave the page in place.
            if (request?.isForMainFrame != false) showErrorPage(view)
        }

        // The caller's client takes scheme events when present; otherwise the base
        // HiveWebViewClient handles them.
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            if (webViewClient != null) {
                return webViewClient.schemeEvent(view, scheme)
            } else {
                return super.schemeEvent(view, scheme)
            }
        }
    }

    private val  mChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, progress: Int) {
            spinnerProgressBar.progress = progress
            loadingProgressBar.progress = progress
            // Progress runs from 0 to 100. At 60 the bar stays visible, and at 100 it becomes
            // INVISIBLE, which keeps its layout space.
            if (progress >= 100) loadingProgressBar.visibility = View.INVISIBLE
            else loadingProgressBar.visibility = View.VISIBLE
        }
        // onShowFileChooser exists only from Lollipop, so the override is marked with that level.
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            return if (chromeClient != null)
                chromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            else
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
    }

    /**
     * Properties initialize in declaration order, so mWebViewClient and mChromeClient are already
     * set here. Moving this block above them would pass null clients.
     */
    init {
        initialize(activity, url, postData, mWebViewClient, mChromeClient)
    }

    override fun onCreateView(activity: Activity) {
        val res = Resource
        // With this as the root, inflate attaches the layout to this view and returns it, so the
        // cast to HiveView succeeds.
        mRoot = inflate(activity, res.getLayoutId(activity, "promotion_customview_v2_banner"), this) as HiveView
        webView = findViewById(res.getViewId(activity, "promotion_customview_v2_webview"))
        spinnerProgressBar = findViewById(res.getViewId(activity, "promotion_view_spinner"))
        loadingProgressBar = findViewById(res.getViewId(activity, "promotion_customview_v2_loadingbar"))

        initButtons()
    }
}
