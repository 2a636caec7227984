/*
 * Hosts a promotion web page inside an abstract FrameLayout; subclasses build the layout in
 * onCreateView and supply the web view through onCreateWebView. showWebView creates that view,
 * attaches the page and chrome clients, and registers an "Android" JavaScript bridge whose retry
 * calls post reload to the main-thread handler. show loads mUrl once, guarded by isRequest. The
 * clients toggle the loading bars, record nanoTime stamps, cancel the pending timeout and swap in
 * the bundled error page on main-frame errors. The back and forward helpers skip error-page
 * entries in history, and the nested WebViewInfo parses the promotion JSON.
 */
package com.galvivo.ui.promotion

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.DisplayCutout
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.MainThread

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Logger
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Scheme

import org.json.JSONException
import org.json.JSONObject

abstract class PromotionView : FrameLayout {
    companion object {
        val TAG = PromotionView::class.java.simpleName
    }

    /**
     * Called after every finished page load so navigation buttons can reflect the new history.
     */
    protected var mWebViewHistoryListener: PromotionWebViewHistoryListener? = null
    /**
     * Optional scheme handler; it is read only after isSchemeEventFuncInitialized confirms it was
     * assigned, otherwise the base client's schemeEvent runs.
     */
    lateinit var schemeEventFunc: ((scheme: Scheme) -> Boolean)

    /**
     * Must be assigned before the view is attached when useCutout is false, since
     * onAttachedToWindow reads this lateinit property and would throw otherwise.
     */
    internal lateinit var mRoot: PromotionView
    internal var mWebViewInfo: WebViewInfo
    internal var mActivity: Activity
    protected lateinit var mWebView: HiveWebView
    internal var mUrl: String? = null
    var mPostdata: String? = null

    protected var buttonClickedListener: ButtonClickedListener? = null

    private var webBundle = Bundle()

    private var useCutout = true

    /**
     * onCreateView runs here, inside construction, so subclasses see mActivity and mWebViewInfo
     * already set.
     */
    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity) {
        mActivity = activity
        mWebViewInfo = webViewInfo

        onCreateView(webViewInfo.url)
    }

    constructor(activity: Activity, url: String) : super(activity) {
        mActivity = activity
        // Uses an empty WebViewInfo, so every parsed field keeps its default.
        mWebViewInfo = WebViewInfo(JSONObject())

        onCreateView(url)
    }

    /**
     * The delegated constructor has already run onCreateView, but useCutout is read only at attach
     * time, so setting it here still takes effect.
     */
    constructor(activity: Activity, url: String, useCutout: Boolean) : this(activity, url) {
        this.useCutout = useCutout
    }

    internal abstract fun onCreateView(url: String)
    internal abstract fun onCreateWebView(): HiveWebView

//==================================================================================================================================
//==================================================================================================================================
/* LOADING 라인 */
    protected var promotion_view_spinner: ProgressBar? = null
    protected var promotion_view_full_loadingbar: ProgressBar? = null
    protected var promotion_customview_loading_progress: ProgressBar? = null
    internal var isLoading = false

    /**
     * Bound to the main looper; the timeout runnable and the JavaScript retry callbacks are posted
     * here so they touch the WebView on the UI thread.
     */
    internal var myHandler = Handler(Looper.getMainLooper())

    /**
     * From API 28 on, paints the root black and pads it by the cutout safe insets;
     * rootWindowInsets can be null before attachment, and that failure is caught and only logged.
     */
    private fun setDisplayCutoutNever(rootView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootView.setBackgroundColor(Color.BLACK)

            try {
                val cutout: DisplayCutout? = rootView.rootWindowInsets.displayCutout
                if (cutout != null) {
                    rootView.setPadding(
                        cutout.safeInsetLeft,
                        cutout.safeInsetTop,
                        cutout.safeInsetRight,
                        cutout.safeInsetBottom
                    )
                }
            } catch (e: Exception) {
                Logger.w("[PromotionView] setDisplayCutoutNever()\ne: ${e.message}")
            }
        }
    }

    /**
     * Re-applies the padding on every insets dispatch and returns the insets unconsumed so
     * children still receive them.
     */
    private fun setOnDisplayCutoutNever(rootView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootView.setOnApplyWindowInsetsListener { view, insets ->
                setDisplayCutoutNever(view)

                insets
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!useCutout) {
            setDisplayCutoutNever(mRoot)
            setOnDisplayCutoutNever(mRoot)
        }
    }

    interface PromotionWebViewHistoryListener {
        fun checkHistoryAndUpdateButtons()
    }

    /**
     * True once a load has been issued, which makes show a no-op until reload clears it.
     */
    internal var isRequest = false

    /**
     * Delay passed to postDelayed in updateTimeout; zero or less means no timeout is armed.
     */
    internal var targetTimeout: Long = 0
    internal var startTime: Long = 0
    internal var lastUpdateTime: Long = 0
    internal var finishTime: Long = 0
    /**
     * Whenever this fires, it replaces the page with the error page; the gap comparison only adds
     * a debug log.
     */
    internal var timeoutEvent: Runnable = Runnable {
        val gap = System.nanoTime() - startTime
        if (gap < targetTimeout) {
            Logger.d(TAG, "TimeoutEvent in = $gap/ $targetTimeout")
        }
        showErrorPage()
    }

    private var mWebViewClient: HiveWebViewClient = object : HiveWebViewClient() {
        // Raises both loading bars above the web view and restarts startTime for the new load.
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            Logger.d(TAG, "onPageStarted : loading url is $url")

            promotion_view_spinner?.let {
                it.bringToFront()
                it.visibility = View.VISIBLE
            }
            promotion_view_full_loadingbar?.let {
                it.bringToFront()
                it.visibility = View.VISIBLE
            }

            startTime = System.nanoTime()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            finishTime = System.nanoTime()

            val gap = finishTime - startTime
            Logger.d(TAG, "onPageFinished : loaded url is $url recordTime : $gap")

            // Cancels the pending timeout so a page that loaded does not later flip to the error
            // page.
            removeTimeout()
            promotion_view_spinner?.let {
                it.visibility = View.GONE
            }

            promotion_view_full_loadingbar?.let {
                it.visibility = View.GONE
            }

            mWebViewHistoryListener?.checkHistoryAndUpdateButtons()
        }

        // Legacy callback with no frame information, so any reported error shows the error page.
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            Logger.w(TAG, "onReceivedError : code(${errorCode}):${description}\n fail url is $failingUrl")
            super.onReceivedError(view, errorCode, description, failingUrl)
            removeTimeout()
            showErrorPage()
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            Logger.w(TAG, "onReceivedError : error(${error?.errorCode}): ${error?.description}\n fail url is ${request?.url}")
            super.onReceivedError(view, request, error)
            // A null request counts as main frame; subresource failures such as a missing image
            // are logged but keep the page.
            if (request?.isForMainFrame != false) {
                removeTimeout()
                showErrorPage()
            }
        }

        // Logs the request details and then hands the URL string to the String overload, so both
        // API paths share one decision.
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            if (request.requestHeaders != null) {
                val headers = request.requestHeaders
                Logger.d(TAG, "request.getRequestHeaders() : $headers")
            }

            val url = request.url
            Logger.d(TAG, "request.getUrl() : $url")
            Logger.d(TAG, "request.getMethod() : " + request.method)
            Logger.d(TAG, "request : $request")

            val location = request.url.toString()
            return shouldOverrideUrlLoading(view, location)
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
            Logger.d(TAG, "onLoadResource : loaded url is $url")
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            // Transparency is applied before dispatch, so a hive_transparent=true scheme takes
            // effect even if the handler consumes the event.
            webViewBackgroundTransparency(scheme)
            if (isSchemeEventFuncInitialized())
                return schemeEventFunc.invoke(scheme)
            else
                return super.schemeEvent(view, scheme)
        }
    }

    private fun removeTimeout() {
        myHandler.removeCallbacks(timeoutEvent)
    }

    /**
     * Always clears the old callback first; it re-arms only when the timeout is positive and no
     * page has finished since finishTime was last reset. Example: finishTime 0 and timeout 5000
     * posts the event, but after onPageFinished stamps finishTime a later call posts nothing.
     */
    private fun updateTimeout(timeout: Long) {
        targetTimeout = timeout
        myHandler.removeCallbacks(timeoutEvent)
        if (targetTimeout > 0 && finishTime == 0L) {
            myHandler.postDelayed(timeoutEvent, targetTimeout)
        }
    }

    /**
     * Only the exact string "true" makes the background transparent; any other value leaves the
     * current color.
     */
    private fun webViewBackgroundTransparency(scheme: Scheme) {
        when {
            scheme.parameter.get("hive_transparent") == "true" -> {
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Counts back past consecutive error-page entries. Example: history [A, err, err, current]
     * with currentIndex 3 checks 2 and 1 as errors, giving -3, then stops at A and returns -3.
     * Returns 0, meaning no move, when there is no list or the computed step is not possible.
     */
    protected fun getBackUrlIndex(): Int {
        val backWebBackForwardList: WebBackForwardList? = mWebView.copyBackForwardList()
        if (backWebBackForwardList == null) return 0

        var index = -1
        var nowIndex = backWebBackForwardList.currentIndex - 1


        // If every earlier entry is an error page, the loop runs out with a step past the start,
        // and canGoBackOrForward then yields 0.
        while (nowIndex >= 0) {
            val currentLink = backWebBackForwardList.getItemAtIndex(nowIndex).url
            if (currentLink.contains("hive_error_embed.html")) {
                index -= 1
                nowIndex--
            } else {
                break
            }
        }
        return if (mWebView.canGoBackOrForward(index)) index else 0
    }

    /**
     * Mirror of getBackUrlIndex: starts at +1 and adds one per consecutive error page ahead, so
     * [current, err, B] returns +2.
     */
    protected fun getForwardUrlIndex(): Int {
        val backWebBackForwardList: WebBackForwardList? = mWebView.copyBackForwardList()
        if (backWebBackForwardList == null) return 0

        var index = 1
        var nowIndex = backWebBackForwardList.currentIndex + 1

        while (nowIndex < backWebBackForwardList.size) {
            val currentLink = backWebBackForwardList.getItemAtIndex(nowIndex).url
            if (currentLink.contains("hive_error_embed.html")) {
                index += 1
                nowIndex++
            } else {
                break
            }
        }
        return if (mWebView.canGoBackOrForward(index)) index else 0
    }

    private var mWebChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            Logger.d("LoadingProgress = $newProgress")

            // isLoading becomes true for progress 1 to 99 and false at 100; a report of 0 leaves
            // it unchanged.
            if (newProgress == 100) {
                isLoading = false

            } else if (newProgress > 0) {
                isLoading = true

            }

            promotion_view_spinner?.let {
                it.progress = newProgress
            }
            promotion_view_full_loadingbar?.let {
                it.progress = newProgress
            }

            // Unlike the other two bars, the custom progress bar hides itself once progress
            // reaches 100 instead of waiting for onPageFinished.
            promotion_customview_loading_progress?.let {
                it.apply {
                    setProgress(newProgress)
                    if (newProgress >= 100) {
                        visibility = View.INVISIBLE
                    } else {
                        visibility = View.VISIBLE
                    }
                }
            }

            lastUpdateTime = System.nanoTime()
        }
    }

    fun getWebView(): HiveWebView {
        return mWebView
    }

    fun isSchemeEventFuncInitialized(): Boolean {
        return ::schemeEventFunc.isInitialized
    }

    /**
     * Saves history into webBundle, rebuilds the children through onCreateView with mUrl or an
     * empty string, and restores the history into the new web view; if nothing was restored,
     * reload loads the page again.
     */
    open fun reCreate() {
        getWebView()?.saveState(webBundle)
        removeAllViewsInLayout()
        onCreateView(mUrl ?: "")
        getWebView()?.restoreState(webBundle)
        if (getWebView()?.copyBackForwardList()?.size == 0) {
            reload()
        }
    }

    @MainThread
    protected fun reload() {
        // The three listed subclasses step back one entry when they can, keeping isRequest set and
        // re-arming the timeout; otherwise, and for every other type, isRequest is cleared so show
        // reloads mUrl.
        when (mRoot) {
            is PromotionCustomViewBanner, is PromotionViewFullscreen,  is PromotionCustomViewFullscreen -> {
                if (mWebView.canGoBack()) {
                    mWebView.goBackOrForward(-1)
                    isRequest = true
                    updateTimeout(targetTimeout)
                } else {
                    isRequest = false
                    show()
                }
            }
            else -> {
                isRequest = false
                // Resetting finishTime lets a later updateTimeout arm the timeout again for the
                // fresh load.
                finishTime = 0
                show()
            }
        }
    }

    fun setOnButtonClickedListener(listener: ButtonClickedListener?) {
        // A null listener is ignored, so the previous listener stays registered.
        listener?.also {
            buttonClickedListener = it
        }
    }

    @MainThread
    open fun show() {
        // isRequest becomes true even when mUrl is null, so a later call still does nothing until
        // reload clears it.
        if (!isRequest) {
            if (mUrl != null) {
                if (mPostdata != null) {
                    // With post data the page is requested by POST using the UTF-8 bytes of
                    // mPostdata; otherwise it is a plain GET.
                    mWebView.postUrl(mUrl!!, mPostdata!!.toByteArray(charset("UTF-8")))
                } else {
                    mWebView.loadUrl(mUrl!!)
                }
            }
            isRequest = true
        }
    }

    interface ButtonClickedListener {
        fun onForce(type: String, pid: Int)
        fun onClose()
    }

    @MainThread
    fun showErrorPage() {
        // Stops the current load first so its late callbacks do not compete with the error page.
        // The page comes from raw resources and carries the game language as a query parameter,
        // and its file name is what the history helpers skip.
        mWebView.stopLoading()
        mWebView.loadUrl("""file:///android_res/raw/hive_error_embed.html?lang=${Configuration.gameLanguage}""")
    }

    open fun showWebView(url: String) {
        // A fresh web view replaces any earlier one, so the clients and settings below must be
        // attached again on each call.
        mWebView = onCreateWebView()

        val uri = Uri.parse(url)
        webViewBackgroundTransparency(Scheme(uri))

        mWebView.webViewClient = mWebViewClient
        mWebView.webChromeClient = mWebChromeClient

        mWebView.settings.apply {
            javaScriptEnabled = true
            setDefaultTextEncodingName("UTF-8")
            // Serves cached content whenever it exists, even if expired, and goes to the network
            // only on a cache miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            textZoom = 100
        }

        // Bridge methods run off the UI thread, so both retry overloads only post reload to
        // myHandler; the JSON argument is logged and otherwise ignored.
        mWebView.addJavascriptInterface(object {
            @JavascriptInterface
            fun retry() {
                Log.d("JS", "retry no params")
                myHandler.post { reload() }

            }
            @JavascriptInterface
            fun retry(json: String) {
                Log.d("JS", "retry with params: $json")
                myHandler.post { reload() }
            }
        }, "Android")

        // Only records the URL; nothing is loaded until show is called.
        mUrl = url
    }

//==================================================================================================================================
//==================================================================================================================================
/* Class 구성 라인 */

    class WebViewInfo(private val jsonObj: JSONObject) {
        /**
         * Missing string keys become empty strings and missing integer keys become 0 because opt
         * accessors are used.
         */
        var url = ""
        var typeWebView = ""
        var contentKey = ""
        var pid: Int = 0
        var state: Int = 0
        var style = ""
        var badge: Badge? = null
        var appearance: ViewAppearance? = null
        var bannerDetail: BannerDetail? = null
        var webBanner: WebBanner? = null

        init {
            url = jsonObj.optString("url", "")
            typeWebView = jsonObj.optString("type_webview", "")
            contentKey = jsonObj.optString("content_key", "")
            pid = jsonObj.optInt("pid")
            state = jsonObj.optInt("state")
            style = jsonObj.optString("style", "")

            // Each nested object is built only when its key holds a JSON object; otherwise the
            // field stays null.
            jsonObj.optJSONObject("badge")?.let {
	            badge = Badge(it)
            }

            jsonObj.optJSONObject("appearance")?.let {
	            appearance = ViewAppearance(it)
            }

            jsonObj.optJSONObject("banner_detail")?.let {
	            bannerDetail = BannerDetail(it)
            }

            jsonObj.optJSONObject("web_banner")?.let {
	            webBanner = WebBanner(it)
            }
        }

        override fun toString(): String {
            // Pretty-prints the source JSON with four-space indentation.
            return jsonObj.toString(4)
        }

        class Badge(private val jsonObj: JSONObject) {
            var typeBadge = ""
            var startDate: Int = -1
            var expire: Int = -1

            /**
             * All three keys are required. A missing one stops parsing at that point, so earlier
             * values stay set; for example, without startdate, typeBadge is filled while startDate
             * and expire stay -1.
             */
            init {
                try {
                    typeBadge = jsonObj.getString("type_badge")
                    startDate = jsonObj.getInt("startdate")
                    expire = jsonObj.getInt("expire_second")
                } catch (e: Exception) {
                    Logger.w(TAG, "[PromotionNetwork] Badge Exception: $e")
                }
            }

            override fun toString(): String {
                return jsonObj.toString(4)
            }
        }

        class ViewAppearance(private val jsonObj: JSONObject) {
            var type = ""
            var frameColor = "#ff9030"
            var navbarColor = "#ba9d81"
            var navbarButtonInactiveColor = "#f9f9f9"
            init {
                // type is required and read first, so when it is missing the three colors keep
                // their defaults, which match the fallbacks used below.
                try {
                    type = jsonObj.getString("type")
                    frameColor = jsonObj.optString("frame_color", "#ff9030")
                    navbarColor = jsonObj.optString("navbar_color", "#ba9d81")
                    navbarButtonInactiveColor = jsonObj.optString("navbar_button_inactive_color", "#f9f9f9")
                } catch (e: Exception) {
                    Logger.w(TAG, "[PromotionNetwork] ViewAppearance Exception: $e")
                }
            }

            override fun toString(): String {
                return jsonObj.toString(4)
            }
        }

        @Suppress("kotlin:S1192")
        class BannerDetail(private val jsonObj: JSONObject) {
            /**
             * Keeps the whole source object as a string, set before parsing so it survives a parse
             * failure.
             */
            var rawdata: String? = null

            // 응답으로 받는 data

            var bucketNumber: Int = 0
            var imageUrl: String? = null       // 이미지
            var interworkUrl: String? = null   // 인터워크 URL
            var portImageUrl: String? = null   // 세로 이미지
            var landImageUrl: String? = null   // 가로 이미지
            var bannerLink: String? = null     // link Url
            var typeLink: String? = null       // link Type
            var eventPeriod: EventPeriod? = null

            init {
                rawdata = jsonObj.toString()
                try {
                    // 응답으로 받는 data
                    bucketNumber = jsonObj.optInt("bucket_number")
                    // optString returns an empty string rather than null for missing keys, so
                    // these URLs are empty strings after a normal parse.
                    imageUrl = jsonObj.optString("image")
                    interworkUrl = jsonObj.optString("interwork_url")
                    portImageUrl = jsonObj.optString("port_image")
                    landImageUrl = jsonObj.optString("land_image")
                    // link and type_link are required; if link is missing, typeLink and
                    // eventPeriod stay null while the image fields above are already set.
                    bannerLink = jsonObj.getString("link")
                    typeLink = jsonObj.getString("type_link")

                    jsonObj.optJSONObject("event_period")?.let {
	                    eventPeriod = EventPeriod(it)
                    }
                } catch (e: JSONException) {
                    Logger.w("[PromotionView] BannerDetail.init()\ne: ${e.message}")
                }
            }

            class EventPeriod(jsonObj: JSONObject) {
                var visiable: String = "n"
                var periodText: String? = null
                var message: String? = null
                var time: String? = null

                init {
                    try {
                        visiable = jsonObj.optString("visiable", "n")
                        // The text fields are read only when visiable is exactly "y"; otherwise
                        // they stay null.
                        if ("y" == visiable) {
                            // The null fallback leaves periodText null when text is absent, unlike
                            // message and time, which become empty strings.
                            periodText = jsonObj.optString("text", null)
                            message = jsonObj.optString("message")
                            time = jsonObj.optString("time")
                        }
                    } catch (e: JSONException) {
                        Logger.w("[PromotionView] EventPeriod.init()\ne: ${e.message}")
                    }
                }
            }

            override fun toString(): String {
                return jsonObj.toString(4)
            }
        }

        class WebBanner(private val jsonObj: JSONObject) {
	        var use: Int = 0
	        init {
                // use is 0 when the key is absent.
                use = jsonObj.optInt("use")
            }
	        override fun toString(): String {
		        return jsonObj.toString(4)
	        }
        }
    }
}
