/*
 * Shows queued promotion web views in a translucent dialog that cannot be cancelled, taking
 * entries from the front of the given list. createPromotionView2 drops entries already dismissed
 * today, using dates kept in Property, and picks a view class from each entry's appearance type or
 * style. It also wires in the optional scheme and post-data lambdas and the close callback.
 * Closing a view calls showPromotionOrClose, which shows the next entry or tells the listener to
 * close, passing along any invalid-data result. The Builder sets autoOn and the lambdas, and show
 * then displays the first entry.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.Util
import com.galvivo.ui.promotion.PromotionCustomViewBanner
import com.galvivo.ui.promotion.PromotionCustomViewFullscreen
import com.galvivo.ui.promotion.PromotionView
import com.galvivo.ui.promotion.PromotionViewBanner
import com.galvivo.ui.promotion.PromotionViewFrame
import com.galvivo.ui.promotion.PromotionViewFullscreen
import com.galvivo.ui.promotion.PromotionViewImageBanner
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedList

/**
 * The constructor is private, so instances come from Builder. webViewInfoList is consumed in
 * place: each entry is removed as soon as it is examined.
 */
internal class PromotionDialog private constructor(val activity: Activity, private val webViewInfoList: ArrayList<PromotionView.WebViewInfo>, val callback: PromotionDialogListener) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {
    private val promotionViews: MutableList<PromotionView> = LinkedList()
    val container: FrameLayout
    /**
     * Becomes the "on"/"off" string passed to each view and to generatePostDataFunc. It also lets
     * non-spot entries already dismissed today appear again.
     */
    private var autoOn: Boolean = false
    /**
     * Holds the failure from an invalid entry until the next close report. takeCloseResult hands
     * it out only once.
     */
    private var invalidDataResult: ResultAPI? = null
    /**
     * Optional. Each use checks isInitialized first, so leaving it unset just skips the wiring.
     */
    lateinit var schemeEventFunc: (Scheme) -> Boolean
    lateinit var generatePostDataFunc : (PromotionView.WebViewInfo, String) -> String
    var imageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener? = null

    init {
        // Because the dialog is not cancelable, the super call in onBackPressed does not dismiss
        // it. Only the container logic there decides what closes.
        setCancelable(false)

        setContentView(Resource.getLayoutId(context, "promotion_dialog"))
        // Must run after setContentView, since the view is looked up in the inflated layout.
        container = findViewById(Resource.getViewId(activity, "promotion_dialog"))

        window?.run {
            this.decorView?.run {
                Util.setOnSystemUiVisibilityChangeListener(this)
            }
        }
    }

    private val delayMillis: Long = 10000L

    fun closeDialog() {
        showPromotionOrClose("")
    }

    /**
     * Returns the stored failure once and clears it, so a later close reports a default ResultAPI
     * instead.
     */
    private fun takeCloseResult(): ResultAPI {
        val result = invalidDataResult ?: ResultAPI()
        invalidDataResult = null
        return result
    }

    /**
     * Replaces the current content with the next usable entry. When none is left, it asks the
     * listener to close.
     */
    fun showPromotionOrClose(message: String?) {
        container.removeAllViews()
        createPromotionView2()?.run {
            show()
            container.addView(this)
        } ?: when {
            // An empty or null message picks the one-argument overload, so the listener never
            // receives an empty message.
            message == null || message.isEmpty() -> callback.needDialogClosed(takeCloseResult())
            else -> callback.needDialogClosed(takeCloseResult(), message)
        }
    }

    /**
     * Reports a default result right away. It ignores the remaining entries and any stored invalid
     * result.
     */
    fun clearAndClose() {
        container.removeAllViews()
        callback.needDialogClosed(ResultAPI())
    }

    fun dismissDialog() {
        super.dismiss()
    }

    fun dismissImmediately() {
        super.dismiss()
    }

    /**
     * Pops entries until one yields a view and returns it. Returns null when the list runs out or
     * an invalid entry is found.
     */
    private fun createPromotionView2(): PromotionView? {
        LoggerImpl.i(TAG, "Call createPromotionView()")
        val callMethodName = LoggerImpl.getCallMethodName(2)

        // 오늘 날짜 가져와서 오토오프 팝업이면 같은날은 안뜨게
        val today = "" + Calendar.getInstance()[Calendar.YEAR] + Calendar.getInstance()[Calendar.MONTH] + Calendar.getInstance()[Calendar.DATE]

        while (webViewInfoList.isNotEmpty()) {
            val webViewInfo = webViewInfoList[0]
            // The entry is removed before it is checked, so skipped or invalid entries are never
            // seen again.
            webViewInfoList.removeAt(0)

            val appearance = webViewInfo.appearance
            val apperanceType = appearance?.type

            // An entry is invalid if its url is blank, or if both its style and its appearance
            // type are blank. The method then returns null at once, so any later valid entries in
            // the list are not tried on this call.
            if (webViewInfo.url.isNullOrBlank() || (webViewInfo.style.isNullOrBlank() && (apperanceType.isNullOrBlank()))) {
                val api = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PromotionInvalidResponseData, webViewInfo.toString())
                LoggerImpl.w(TAG, "[Mercury::show] responseInit error : $webViewInfo")
                LoggerImpl.apiCallbackLog(TAG, callMethodName, api.toString())
                invalidDataResult = api
                return null
            }

            // When the stored date equals today, the entry is skipped unless autoOn is set and the
            // type is not "spot". For example, with autoOn true a "banner" is still shown, but a
            // "spot" is skipped.
            if (today == getOffAutoParams(webViewInfo.typeWebView, webViewInfo.pid)) {
                LoggerImpl.i(TAG, "getOffAutoParams says you have already seen this webview.")
                if (!autoOn || webViewInfo.typeWebView == "spot") {
                    continue
                }
            }

            // appearance takes precedence over style. An unknown type or style goes on to the next
            // entry.
            val view = if (webViewInfo.appearance != null) {
                when (apperanceType) {
                    "frame" -> PromotionCustomViewBanner(activity, webViewInfo, if (autoOn) "on" else "off")
                    "fullscreen" -> PromotionCustomViewFullscreen(activity, webViewInfo, if (autoOn) "on" else "off")
                    "classic" -> PromotionViewFullscreen(activity, webViewInfo, if (autoOn) "on" else "off")
                    else -> continue
                }
            } else {
                when (webViewInfo.style) {
                    "frame" -> PromotionViewFrame(activity, webViewInfo.url)
                    "banner" -> {
                        // When webBanner.use is 1, PromotionViewBanner is used even if
                        // bannerDetail is present.
                        val isAzitBanner = webViewInfo.webBanner?.use == 1
                        if (!isAzitBanner && webViewInfo.bannerDetail != null) {
                            PromotionViewImageBanner(activity, webViewInfo, if (autoOn) "on" else "off").apply {
                                this.setOnPromotionViewImageBannerListener(imageBannerListener)
                            }
                        } else {
                            PromotionViewBanner(activity, webViewInfo, if (autoOn) "on" else "off")
                        }
                    }
                    "fullscreen" -> PromotionViewFullscreen(activity, webViewInfo, if (autoOn) "on" else "off")
                    else -> continue
                }
            }

            if (::schemeEventFunc.isInitialized) {
                view.schemeEventFunc = schemeEventFunc
            }

            if (::generatePostDataFunc.isInitialized) {
                view.mPostdata = generatePostDataFunc.invoke(webViewInfo, if(autoOn) "on" else "off")
            }

            // onForce stores today's date for this type and pid, so later calls on the same day
            // skip that entry.
            view.setOnButtonClickedListener(object : PromotionView.ButtonClickedListener {
                override fun onClose() {
                    closeDialog()
                }

                override fun onForce(type: String, pid: Int) {
                    memorizeOffAutoParams(type, pid)
                }
            })

            // Only the first buildable entry is returned. The rest stay in the list for later
            // close calls.
            return view
        }

        return null
    }

    fun reCreatePromotionViews() {
        LoggerImpl.i(TAG, "Call onConfigurationChanged()")
        // Calls reCreate on every child currently in the container.
        container.childCount?.run {
            if (this > 0) {
                for (i in 0 until this) {
                    (container.getChildAt(i) as PromotionView).reCreate()
                }
            }
        }
    }

    fun notifyPlaybackFinish(resultAPI: ResultAPI) {
        callback.onPlaybackFinish(resultAPI)
    }

    /**
     * Back first steps back in the top view's web history. If there is no history, or no web view,
     * the top view is removed.
     */
    @Suppress("UNUSED_VARIABLE")
    override fun onBackPressed() {
        // 프로모션 다이얼로그가 여러 개 쌓여 있는 상태인데 백키가 눌린 경우 현재 View가 닫힘.
        container.childCount.run {
            if (this <= 0) {
                super.onBackPressed()
                return
            }
        }

        container.getChildAt(container.childCount - 1)?.run {
            (this as PromotionView).getWebView()?.run {
                if(this.canGoBack()) {
                    LoggerImpl.d(TAG, "webview can go back")
                    goBack()
                }else{
                    LoggerImpl.d(TAG, "webview can not go back")
                    container.removeViewAt(container.childCount - 1)
                }
            } ?: container.removeViewAt(container.childCount - 1)
        }

        if (container.childCount == 0) {
            // When the container becomes empty, closeDialog moves on to the next queued entry or
            // reports the close.
            closeDialog()
        }

        super.onBackPressed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplies the system UI listener each time the window regains focus.
            Util.setOnSystemUiVisibilityChangeListener(window?.decorView)
        }
    }

    fun notifyPlaybackStart(resultAPI: ResultAPI) {
        callback.onPlaybackStart(resultAPI)
    }

    /**
     * Overrides show so the dialog window appears only when a first view could be built.
     */
    override fun show() {
        LoggerImpl.i(TAG, "Call show()")

        createPromotionView2()?.run {

            when(this) {
                is PromotionViewImageBanner -> {
                    // An image banner also gets addViewSelf on the container, and the container is
                    // hidden while the banner is added.
                    addViewSelf(container)
                    container.visibility = View.INVISIBLE
                }
            }

            show()
            container.addView(this)
        } ?: run {
            // With no usable entry, the listener is told to close and super.show is never called,
            // so the window stays hidden.
            callback.needDialogClosed(takeCloseResult())
            return
        }

        if (container.childCount == 0) {
            callback.needDialogClosed(ResultAPI())
            return
        }

        // Displays the dialog window, which only happens after a view was added above.
        super.show()

        // onDialogShow fires only after the window is actually shown.
        callback.onDialogShow()
    }

    /**
     * Replaces the content with a single fullscreen view for the given URL and leaves the queue
     * untouched. Closing it calls closeDialog, so queued entries can still follow.
     */
    fun showUrl(url: String) {
        container.removeAllViews()
        val view = PromotionViewFullscreen(activity, url, false)
        view.setOnButtonClickedListener(object : PromotionView.ButtonClickedListener {
            override fun onClose() {
                closeDialog()
            }

            // onForce is deliberately empty, so URL views record no dismiss date.
            override fun onForce(type: String, pid: Int) {
            }
        })
        if (::schemeEventFunc.isInitialized) {
            view.schemeEventFunc = schemeEventFunc
        }
        view.show()
        container.addView(view)
    }

    /**
     * The dialog is created at once. Each setter changes that same instance, and build returns it
     * unchanged.
     */
    class Builder internal constructor(activity: Activity, webViewInfoList: ArrayList<PromotionView.WebViewInfo>, listener: PromotionDialogListener) {
        val dialog: PromotionDialog = PromotionDialog(activity, webViewInfoList, listener)

        fun setAutoOn(autoOn: Boolean): Builder {
            dialog.autoOn = autoOn
            return this
        }

        fun setSchemeEventFunc(schemeEventFunc: (Scheme) -> Boolean): Builder{
            dialog.schemeEventFunc = schemeEventFunc
            return this
        }

        fun setImageBannerListener(listener: PromotionViewImageBanner.PromotionViewImageBannerListener): Builder {
            dialog.imageBannerListener = listener
            return this
        }

        fun setGeneratePostDataFunc(generatePostDataFunc: (PromotionView.WebViewInfo, String) -> String): Builder{
            dialog.generatePostDataFunc = generatePostDataFunc
            return this
        }

        fun build(): PromotionDialog = dialog
    }

    /**
     * Receives close requests, the show notice and playback start and finish events from the
     * dialog.
     */
    interface PromotionDialogListener {
        fun needDialogClosed(resultAPI: ResultAPI, message: String)
        fun needDialogClosed(resultAPI: ResultAPI)
        fun onDialogShow()
        fun onPlaybackStart(resultAPI: ResultAPI)
        fun onPlaybackFinish(resultAPI: ResultAPI)
    }

    companion object {
        private val TAG = PromotionDialog::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        /**
         * The key is "offauto" plus the type plus the pid; for example, banner with pid 12 gives
         * "offautobanner12". "news" always uses pid 0, so all news entries share one key. Other
         * types return an empty string, which never matches today's date.
         */
        fun getOffAutoParams(typeWebView: String, pid: Int): String {
            var offAutoParams = ""

            when (typeWebView) {
                "banner", "spot" -> {
                    offAutoParams = Property.INSTANCE.getValue("offauto$typeWebView$pid") ?: ""
                }
                "news" -> {
                    offAutoParams = Property.INSTANCE.getValue("offauto$typeWebView${0}") ?: ""
                }
            }

            return offAutoParams
        }

        /**
         * Writes today's date under the same key scheme as getOffAutoParams. For other types
         * nothing is written, but the call still logs and persists.
         */
        fun memorizeOffAutoParams(typeWebView: String, pid: Int) {
            var pid = pid

            // memorize when it is off until today
            val today = "" + Calendar.getInstance()[Calendar.YEAR] + Calendar.getInstance()[Calendar.MONTH] + Calendar.getInstance()[Calendar.DATE]

            // news entries are always stored under pid 0
            when (typeWebView) {
                "banner", "spot" -> {
                    Property.INSTANCE.setValue("offauto$typeWebView$pid", today)
                }

                "news" -> {
                    pid = 0
                    Property.INSTANCE.setValue("offauto$typeWebView$pid", today)
                }
            }

            LoggerImpl.i(TAG, "memorizeOffAutoParams. typeWebView : $typeWebView, pid : $pid, today : $today")
            // Persists the change so the skip still applies after the app restarts.
            Property.INSTANCE.writeProperties()
        }
    }
}
