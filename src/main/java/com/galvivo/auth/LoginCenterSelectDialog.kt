/*
 * Shows a fullscreen dialog whose web view POSTs the given data to a URL, and reports a selection
 * back through AuthLoginCenterSelectDialogListener when the dialog closes. Either constructor
 * builds the dialog, scales its top bar, wires the close-button touch handling and starts the page
 * load, while show() only displays it. WebViewCallBack watches scheme navigations: a match stores
 * a value in select and dismisses the dialog. The dismiss listener then passes select to the
 * listener, and select is still null when the close button or a cancel ended the dialog.
 */
package com.galvivo.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvivo.Auth
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.effect.ColorAnimation

import java.io.UnsupportedEncodingException

import kotlin.math.roundToInt

class LoginCenterSelectDialog {
    /**
     * Called once per dismissal of the dialog, with the captured selection, or null if no matching
     * scheme was seen.
     */
    interface AuthLoginCenterSelectDialogListener {
        fun onWebViewFinish(select: String?)
    }

    private lateinit var topLayout: RelativeLayout
    private lateinit var closeButton: ImageView
    private lateinit var closeButtonText: TextView
    private lateinit var closeButtonAnimation: ColorAnimation
    private lateinit var closeButtonTextAnimation: ColorAnimation
    private lateinit var webViewDialog: Dialog

    /**
     * Written only by WebViewCallBack.schemeEvent, just before it dismisses the dialog.
     */
    private var select: String? = null
    val activity: Activity
    private val initiallyShowing: Boolean
    private var authLoginCenterSelectDialogListener: AuthLoginCenterSelectDialogListener? = null


    /**
     * Both stay null with the first constructor, so the first branch of schemeEvent then matches
     * only a Scheme whose scheme and host are null as well.
     */
    private var schemePrefix: String?
    private var schemeHost: String?

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(webView: HiveWebView, strURL: String, postData: String): View {
        var data = postData
        if (TextUtils.isEmpty(data)) data = ""

        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        webView.setPadding(0, 0, 0, 0)
        // The client is attached before the POST below starts loading, so the first onPageStarted
        // and any scheme event already reach WebViewCallBack.
        webView.webViewClient = WebViewCallBack()
        webView.settings.javaScriptEnabled = true

        try {
            val binary = data.toByteArray(Charsets.UTF_8)
            webView.postUrlCI(strURL, binary)
        } catch (e: UnsupportedEncodingException) {
            LoggerImpl.w(Auth.TAG, "[LoginCenterSelectDialog] createWebView Exception : $e")
        }

        return webView
    }

    /**
     * The hit rectangle runs from the text's left/top to the arrow's right/bottom in parent
     * coordinates, so both views act as one button; callers must pass x relative to
     * closeButtonText.
     */
    private fun onCloseButtonTouch(event: MotionEvent, delayMillis: Long): Boolean {
        val left = closeButtonText.left
        val top = closeButtonText.top
        val right = closeButton.right
        val bottom = closeButton.bottom

        val rect = Rect(left, top, right, bottom)

        // DOWN highlights; UP inside dismisses and keeps the highlight; UP or MOVE outside
        // reverses it; any other action returns false and leaves the event unconsumed.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                closeButtonTextAnimation.startChangeAnimation()
                closeButtonAnimation.startChangeAnimation()
            }
            MotionEvent.ACTION_UP -> {
                val contains = rect.contains(
                        rect.left + event.x.toInt(),
                        rect.top + event.y.toInt()
                )


                if (contains) {
                    // Callers pass 150 ms, the same value given to both ColorAnimation instances.
                    Handler(Looper.getMainLooper()).postDelayed({
                        dismiss()
                    }, delayMillis)
                } else {
                    closeButtonTextAnimation.startReverseAnimation()
                    closeButtonAnimation.startReverseAnimation()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val contains = rect.contains(
                        rect.left + event.x.toInt(),
                        rect.top + event.y.toInt()
                )

                if (contains) {
                    closeButtonTextAnimation.startChangeAnimation()
                    closeButtonAnimation.startChangeAnimation()
                } else {
                    closeButtonTextAnimation.startReverseAnimation()
                    closeButtonAnimation.startReverseAnimation()
                }
            }
            else -> return false
        }

        return true
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun onCreateWebViewDialog(strURL: String, postData: String): Dialog {
        val theme = android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
        val dialog = Dialog(activity, theme)

        // Runs for every dismissal: close button, schemeEvent, or a back-key cancel.
        dialog.setOnDismissListener {
            if (null != authLoginCenterSelectDialogListener) {
                authLoginCenterSelectDialogListener!!.onWebViewFinish(select)
            }
        }

        dialog.setContentView(Resource.getLayoutId(activity, "social_dialog"))

        // Each lookup is cast to a non-null type, so a view id missing from the layout throws
        // here.
        topLayout = dialog.findViewById<View>(Resource.getViewId(activity, "social_DialogTopBar"))
                as RelativeLayout
        val webView = dialog.findViewById<View>(Resource.getViewId(activity, "social_HiveWebview"))
                as HiveWebView
        val spinner = dialog.findViewById<View>(Resource.getViewId(activity, "social_HiveSpinner"))
                as ProgressBar
        closeButton = dialog.findViewById<View>(Resource.getViewId(activity, "social_BackToGameArrow"))
                as ImageView
        closeButtonText = dialog.findViewById<View>(Resource.getViewId(activity, "social_BackToGame"))
                as TextView

        // Scale the top bar and its close button to the screen
        updateNativeTopBar()

        // Loading feedback comes from WebViewCallBack's ProgressDialog, not this spinner.
        spinner.visibility = View.GONE

        val arrowHightlighted = Color.argb(117, 255, 255, 255)
        val arrowNormal = Color.argb(117, 0, 0, 0)

        closeButtonTextAnimation =
                ColorAnimation(closeButtonText, Color.WHITE, arrowHightlighted, 150)
        closeButtonAnimation =
                ColorAnimation(closeButton, Color.TRANSPARENT, arrowNormal, 150)

        closeButtonText.setOnTouchListener { _, event ->
            onCloseButtonTouch(event, 150)
        }

        // Shifts x so it reads as if measured from closeButtonText: with the text at left 500 and
        // the arrow at left 700, a touch at x=10 on the arrow becomes 210, and 500+210=710 lies
        // inside the arrow.
        closeButton.setOnTouchListener { _, event ->
            event.setLocation(
                    event.x + (closeButton.left - closeButtonText.left),
                    event.y)
            onCloseButtonTouch(event, 150)
        }

        // Runs last, so the load starts only after all views and listeners are set.
        createWebView(webView, strURL, postData)

        return dialog
    }

    init {
        // Runs before either constructor body, so webViewDialog is never initialized here and
        // initiallyShowing is always false; isShowing() reads the dialog's current state
        // instead.
        initiallyShowing = if (::webViewDialog.isInitialized) webViewDialog.isShowing else false
    }

    // Scales a design size by the screen width in dp; non-text sizes are converted to pixels
    private fun setTopBarSize(size: Int, isText: Boolean): Int {
        val metrics = activity.resources.displayMetrics

        var realSize : Point

        // On API 24 and later in multi-window mode, the size comes from Android.getDisplaySize;
        // otherwise it comes from Android.getRealDisplaySize.
        realSize = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode) {
            Android.getDisplaySize(activity)
        } else {
            Android.getRealDisplaySize(activity)
        }

        val widthDp = realSize.x / metrics.density
        val heightDp = realSize.y / metrics.density
        var newSize: Float

        // Landscape and portrait use separate breakpoints. Portrait example: 1080 px at density 3
        // is 360 dp, so 68/1.7777778 = 38.25. Landscape example: 2340 px at density 3 is 780 dp,
        // so 68/1.25 = 54.4.
        if(widthDp > heightDp) {

            newSize =
                    if (widthDp >= 1024) size / 1.0F
                    else if (widthDp >= 768) size / 1.25F
                    else if (widthDp >= 736) size / 1.3043479F
                    else if (widthDp >= 640) size / 1.5F
                    else if (widthDp >= 568) size / 1.6901408F
                    else size / 2F
        } else {
            newSize =
                    if (widthDp >= 640) size / 1.0F
                    else if (widthDp >= 600) size / 1.0666667F
                    else if (widthDp >= 480) size / 1.3333334F
                    else if (widthDp >= 414) size / 1.5458937F
                    else if (widthDp >= 360) size / 1.7777778F
                    else size / 2F
        }

        // Text sizes are rounded but not converted; TextView.setTextSize(float) treats the value
        // as sp, so 28 at 360 dp gives 15.75 → 16 sp.
        if(isText) {
            return (newSize).roundToInt()
        } else {
            // The value is floored before the dp-to-px conversion and rounded after it: 38.25 → 38
            // dp → 114 px at density 3.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.floor(newSize.toDouble()).toInt().toFloat(), metrics).roundToInt()
        }
    }

    private fun updateNativeTopBar() {
        topLayout.layoutParams.height = setTopBarSize(68, false)

        val arrowLayout = closeButton.layoutParams as RelativeLayout.LayoutParams
        arrowLayout.width = setTopBarSize(16, false)
        arrowLayout.height = setTopBarSize(26, false)
        arrowLayout.rightMargin = setTopBarSize(20, false)

        (closeButtonText.layoutParams as RelativeLayout.LayoutParams)
                .rightMargin = setTopBarSize(10, false)

        closeButtonText.textSize = setTopBarSize(28, true).toFloat()

        // Requests a redraw after the layout-param changes.
        topLayout.invalidate()
    }


    /**
     * Construction builds the Dialog and starts the page load, so it must run where views can be
     * created; show() is the only step posted to the main looper.
     */
    constructor(
            activity: Activity,
            url: String,
            postData: String,
            onPostWebViewListener: AuthLoginCenterSelectDialogListener?
    ) {
        LoggerImpl.dL(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url , postData : $postData")
        LoggerImpl.dR(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url")


        this.activity = activity
        schemePrefix = null
        schemeHost = null

        authLoginCenterSelectDialogListener = onPostWebViewListener
        // Must come after activity and the listener are set, because onCreateWebViewDialog reads
        // both.
        webViewDialog = onCreateWebViewDialog(url, postData)
    }

    constructor(
            activity: Activity,
            url: String,
            postData: String,
            scheme: String,
            host: String,
            onPostWebViewListener: AuthLoginCenterSelectDialogListener?
    ) {
        LoggerImpl.dL(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url , postData : $postData")
        LoggerImpl.dR(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url")


        this.activity = activity
        this.schemePrefix = scheme
        this.schemeHost = host

        authLoginCenterSelectDialogListener = onPostWebViewListener
        webViewDialog = onCreateWebViewDialog(url, postData)
    }


    /**
     * Goes through the dialog's dismiss listener, so the listener is notified with the current
     * select.
     */
    internal fun dismiss() {
        webViewDialog.dismiss()
    }

    fun isShowing(): Boolean {
        return webViewDialog.isShowing
    }

    fun show() {
        LoggerImpl.i(Auth.TAG, "[AuthLoginCenterSelectDialog] show")
        // Posting lets show() be called from any thread; the dialog appears on a later main-loop
        // pass.
        Handler(Looper.getMainLooper()).post { webViewDialog.show() }
    }

    inner class WebViewCallBack : HiveWebViewClient() {
        /**
         * Set by the first matching scheme and never reset, so later matches fall through to super
         * and cannot overwrite select or dismiss again.
         */
        var isProgressingScheme = false
        /**
         * Created lazily on the first page start; it is cancelable, so back closes only this
         * progress dialog.
         */
        internal val webProgressDialog: ProgressDialog by lazy {
            ProgressDialog(activity).apply {
                setMessage(setLoadingText())
                setCancelable(true)
            }
        }


        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.d(Auth.TAG, "[LoginCenterSelectDialog] onPageFinished url: $url")
            super.onPageFinished(view, url)
            // Hides the progress dialog that onPageStarted shows for each load.
            if (webProgressDialog.isShowing()) {
                webProgressDialog.dismiss()
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LoggerImpl.d(Auth.TAG, "[LoginCenterSelectDialog] onPageStarted url: $url")

            // Shown on every page start, including redirects, and hidden again in onPageFinished
            // or schemeEvent.
            webProgressDialog.show()
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d(Auth.TAG, "[LoginCenterSelectDialog] schemeEvent: $scheme")
            try {
                // A configured scheme and host store the whole URL; the c2s/logincenter pair
                // stores only its vid parameter.
                if (TextUtils.equals(schemePrefix, scheme.scheme)
                        && TextUtils.equals(schemeHost, scheme.host)) {

                    if (!isProgressingScheme) {
                        isProgressingScheme = true
                        select = scheme.url

                        if (webProgressDialog.isShowing()) {
                            webProgressDialog.dismiss()
                        }
                        webViewDialog.dismiss()
                        // Returning true marks the navigation as handled here.
                        return true
                    }
                } else if(TextUtils.equals("c2s", scheme.scheme)
                        && TextUtils.equals("logincenter", scheme.host)) {
                    if (!isProgressingScheme) {
                        isProgressingScheme = true
                        // A vid that is not a String makes the cast throw; the catch below logs it
                        // and the event falls to super.
                        select = scheme.parameter["vid"] as String?
                        webViewDialog.dismiss()
                        return true
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w(Auth.TAG, "[LoginCenterSelectDialog] schemeEvent Exception : $e")
            }
            // Reached for non-matching schemes, repeated matches, and exceptions.
            return super.schemeEvent(view, scheme)
        }

        private fun setLoadingText() : String {
            val text = Resource.getString("hive_logincenter_select_dialog_loading")
            // Falls back to fixed text when the resource lookup returns null.
            return text?: "Loading..."
        }
    }
}
