/*
 * Hosts a HiveWebView in a FrameLayout and loads one page by POSTing a JSON body to a URL. A
 * subclass's onCreateView must assign webView before initialize calls onCreateWebView, or setup
 * returns without doing anything. onCreateWebView installs a client that swaps failed loads for a
 * bundled error page and routes scheme events to NewsV2Activity when its handler is set. It also
 * gives page script a retry call that posts the same data again. The URL, body and back-button
 * flag are saved in a SavedState parcel, and the Bundle overloads store that parcel next to the
 * WebView's own history.
 */
package com.galvivo.ui.promotion.news

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.customview.view.AbsSavedState

import com.prilerex.hivecore.Configuration
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Scheme

import org.json.JSONObject

/**
 * url and basePostData are vars so that onRestoreInstanceState can replace them after recreation.
 */
abstract class NewsV2View(public val activity: Activity, private var url: String, private var basePostData: JSONObject?, var showBackButton: Boolean): FrameLayout(activity) {
    companion object {
        const val KEY_SAVE_PARCEL = "NewsV2View.SAVE_PARCEL_KEY"
    }

    enum class ViewType(val value: String) {
        FrameView("FrameView"),
        FullScreenView("FullScreenView")
    }

    lateinit var viewType: ViewType

    /**
     * All three values are stored as nullable strings, so a null body and the boolean flag go
     * through the parcel as strings; the parcel constructor must read them in the order
     * writeToParcel writes them: url, basePostData, showBackButton.
     */
    class SavedState: AbsSavedState {
        var url: String? = null
        var basePostData: String? = null
        var showBackButton: String? = null

        constructor(superState: Parcelable): super(superState)

        constructor(source: Parcel, loader: ClassLoader?): super(source, loader) {
            this.url = source.readString()
            this.basePostData = source.readString()
            this.showBackButton = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(this.url)
            dest.writeString(this.basePostData)
            dest.writeString(this.showBackButton)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                // The framework passes a class loader for the super state here, while the
                // one-argument form passes null.
                override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                    return SavedState(source, loader)
                }

                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source, null)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    interface ButtonClickListener {
        fun onBack()
    }

    /**
     * Must assign webView, because onCreateWebView does nothing while webView is uninitialized.
     */
    abstract fun onCreateView()
    protected var buttonClickListener: ButtonClickListener? = null

    lateinit var webView: HiveWebView

    /**
     * Loads nothing if url is blank or basePostData is null; the JSON is sent as the UTF-8 bytes
     * of its string form.
     */
    private fun postWebView() {
        if (url.isBlank()) return
        basePostData?.let {
            webView.postUrl(url, it.toString().toByteArray())
        }
    }

    /**
     * The order matters because onCreateWebView configures the webView that onCreateView creates.
     */
    fun initialize() {
        onCreateView()
        onCreateWebView()
    }

    /**
     * Steps back through web history first, and leaves the view through the listener only when no
     * page is left.
     */
    fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            buttonClickListener?.onBack()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    open fun onCreateWebView() {
        if (!this::webView.isInitialized) return

        webView.setWebViewClient(object : HiveWebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // This deprecated callback shows the error page only below API 23; from M onward
                // the request-based overload below handles it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showErrorPage()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures replace the page, so failed subresources leave the
                // current content in place.
                if (request?.isForMainFrame == true) {
                    showErrorPage()
                }
            }

            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
                // Falls back to HiveWebViewClient's default handling until NewsV2Activity's
                // handler has been set.
                if (NewsV2Activity.isSchemeEventFuncInitialized()) {
                    return NewsV2Activity.schemeEventFunc(scheme)
                }
                return super.schemeEvent(view, scheme)
            }
        })
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Serves cached content even when it is stale and uses the network only when nothing is
        // cached.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.textZoom = 100 // 시스템 폰트 사이즈 변화 미적용.
        // JavaScript interface calls arrive on a background thread, so retry posts to the main
        // looper before touching the WebView.
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun retry() {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    postWebView()
                }
            }
        }, "Android")
        postWebView()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            // A missing url becomes an empty string, which postWebView treats as blank; a missing
            // flag defaults to true.
            url = state.url ?: ""
            // A null saved string restores basePostData as null.
            basePostData = state.basePostData?.let { JSONObject(it) }
            showBackButton = state.showBackButton?.toBoolean() ?: true
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // If the superclass saves nothing, this view saves nothing either.
        val superState = super.onSaveInstanceState() ?: return null
        val savedState = SavedState(superState)
        savedState.url = url
        // A null basePostData is saved as a null string.
        savedState.basePostData = basePostData?.toString()
        savedState.showBackButton = showBackButton.toString()
        return savedState
    }

    /**
     * A null listener is ignored, so this cannot clear a listener that was set earlier.
     */
    fun setOnButtonClickListener(listener: ButtonClickListener?) {
        listener?.let {
            buttonClickListener = it
        }
    }

    fun showErrorPage() {
        webView.stopLoading()
        // The lang query passes Configuration.gameLanguage to the bundled error page.
        webView.loadUrl("file:///android_res/raw/hive_error_embed_v2.html?lang=${Configuration.gameLanguage}")
        webView.clearHistory()
    }

    /**
     * Writes the view's parcel under KEY_SAVE_PARCEL and the WebView's history into the same
     * bundle, and onRestoreInstanceState(Bundle) must be given that bundle.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_SAVE_PARCEL, onSaveInstanceState())
        webView.saveState(outState)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        onRestoreInstanceState(savedInstanceState.getParcelable<Parcelable>(KEY_SAVE_PARCEL))
        webView.restoreState(savedInstanceState)
    }
}
