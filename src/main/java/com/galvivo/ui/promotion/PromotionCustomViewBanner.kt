/*
 * Builds a promotion banner that hosts a HiveWebView above a bottom bar with previous, next,
 * refresh and close buttons. onCreateView inflates the banner layout, calls showWebView, then
 * initButtons. When the web info has an appearance, initButtons tints the frame, bar and buttons
 * and attaches their touch handlers. It also installs a history listener that enables or disables
 * the buttons from the web view's back/forward state. The handlers and listener read myWebView,
 * which only onCreateWebView assigns, so that method must run before any of them fire.
 */
package com.galvivo.ui.promotion

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.galvivo.ui.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

internal class PromotionCustomViewBanner : PromotionView {

    /**
     * Assigned only in onCreateWebView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myWebView: HiveWebView
    /**
     * These four buttons are assigned in initButtons, so they stay uninitialized until
     * onCreateView has run.
     */
    internal lateinit var btnPrev: ImageView
    internal lateinit var btnNext: ImageView
    internal lateinit var btnRefresh: ImageView
    internal lateinit var btnClose: ImageView

    constructor(activity: Activity, url: String) : super(activity, url)

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity, webViewInfo, showAlways)

    private fun initButtons() {
        val bottomBar = findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_bottom")) as LinearLayout
        val contentBackground = findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_bg")) as LinearLayout
        btnPrev = findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_prev")) as ImageView
        btnNext = findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_next")) as ImageView
        btnRefresh = findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_refresh")) as ImageView
        btnClose = findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_close")) as ImageView

        // Every color here goes through Color.parseColor, which throws on a malformed string, and
        // the cast assumes the background's current drawable is a GradientDrawable. Without an
        // appearance, none of the four buttons gets a touch handler here.
        mWebViewInfo.appearance?.let {
            (contentBackground.background.current as GradientDrawable).setColor(Color.parseColor(it.frameColor))
            bottomBar.setBackgroundColor(Color.parseColor(it.navbarColor))
            btnPrev.setColorFilter(Color.parseColor(it.frameColor))
            btnNext.setColorFilter(Color.parseColor(it.frameColor))
            btnRefresh.setColorFilter(Color.parseColor(it.frameColor))
            btnClose.setColorFilter(Color.parseColor(it.frameColor))
            btnPrev.setTouchEffect(changeColor = Color.parseColor(it.frameColor)) {
                // The index is used as a step count for goBackOrForward, where negative values
                // move back and positive values move forward; zero means there is no entry to move
                // to, so nothing happens.
                if (getBackUrlIndex() != 0) {
                    myWebView.goBackOrForward(getBackUrlIndex())
                }
            }
            btnNext.setTouchEffect(changeColor = Color.parseColor(it.frameColor)) {
                if (getForwardUrlIndex() != 0) {
                    myWebView.goBackOrForward(getForwardUrlIndex())
                }
            }
            btnRefresh.setTouchEffect(changeColor = Color.parseColor(it.frameColor)) {
                myWebView.reload()
            }
            btnClose.setTouchEffect(changeColor = Color.parseColor(it.frameColor)) {
                // Dropping the listener before reporting the close stops later history checks from
                // updating these buttons.
                if (mWebViewHistoryListener != null) {
                    mWebViewHistoryListener = null
                }
                buttonClickedListener?.onClose()
            }
        }

        // Icons are set whether or not an appearance exists.
        btnPrev.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_prev_vector"))
        btnNext.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_next_vector"))
        btnRefresh.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_refresh_vector"))
        btnClose.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_close_vector"))

        // Replaces any listener already held in mWebViewHistoryListener; the close handler above
        // clears it again.
        mWebViewHistoryListener = object : PromotionWebViewHistoryListener {
            override fun checkHistoryAndUpdateButtons() {
                val web = myWebView
                val history = web.copyBackForwardList()
                // With an empty history there is nothing to step through, but refresh stays
                // usable.
                if (history.size == 0) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, true)
                } else {
                    val currentItem = history.getItemAtIndex(history.currentIndex)
                    // The embedded error page disables all navigation buttons, including refresh
                    val isCurrentPageErrorPage = currentItem != null && currentItem.url.contains("hive_error_embed.html")
                    if (isCurrentPageErrorPage) {
                        updateButtons(btnPrev, false)
                        updateButtons(btnNext, false)
                        updateButtons(btnRefresh, false)
                    } else {
                        // The enabled state follows getBackUrlIndex() and getForwardUrlIndex() rather than
                        // the copied list, so those indexes must be current before this check
                        // runs.
                        if (getBackUrlIndex() == 0) {
                            updateButtons(btnPrev, false)
                        } else {
                            updateButtons(btnPrev, true)
                        }

                        if (getForwardUrlIndex() == 0) {
                            updateButtons(btnNext, false)
                        } else {
                            updateButtons(btnNext, true)
                        }

                        updateButtons(btnRefresh, true)
                    }
                }
            }
        }
    }

    /**
     * Sets the enabled flag first, so the state changes even when the method returns early for a
     * missing appearance.
     */
    private fun updateButtons(btn: ImageView, enable: Boolean) {
        btn.isEnabled = enable

        // Enabled buttons use frameColor and disabled ones use navbarButtonInactiveColor;
        // without an appearance only the enabled state changes, and Color.parseColor throws if
        // the chosen color is missing or malformed.
        val appearance = mWebViewInfo.appearance ?: return
        if (enable == true) {
            btn.setColorFilter(Color.parseColor(appearance.frameColor))
        } else {
            btn.setColorFilter(Color.parseColor(appearance.navbarButtonInactiveColor))
        }
    }

    override fun onCreateView(url: String) {
        // Inflates with this view as the root. showWebView runs before initButtons, so the
        // buttons' handlers are attached only after the web view is shown.
        mRoot = View.inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_customview_v2_banner"), this) as PromotionView
        showWebView(url)
        initButtons()
    }

    override fun onCreateWebView(): HiveWebView {
        // Besides returning the web view, this stores it in myWebView and fills the two
        // progress-bar fields from the same layout, so the banner layout must already be inflated.
        val webView = findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_webview")) as HiveWebView
        myWebView = webView
        promotion_view_spinner = findViewById<View>(Resource.getViewId(mActivity, "promotion_view_spinner")) as ProgressBar
        promotion_customview_loading_progress = findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_loadingbar")) as ProgressBar
        return webView
    }

}
