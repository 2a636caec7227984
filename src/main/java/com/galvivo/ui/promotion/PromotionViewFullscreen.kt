/*
 * Shows a fullscreen promotion: it inflates a layout into itself, passes the URL to showWebView,
 * then sets up a close button. onCreateWebView binds the webview, the spinner and the loading bar
 * using view ids resolved by name at runtime. On API 28 and above, the close button's top margin
 * is moved below the display cutout. Both the insets listener and onAttachedToWindow do this. The
 * touch handler keeps isOnClose in step with the finger, swaps between two animated drawables, and
 * calls buttonClickedListener.onClose after a release inside the button.
 */
package com.galvivo.ui.promotion

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.prilerex.hivecore.Logger
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.Resource

@SuppressLint("ViewConstructor")
class PromotionViewFullscreen : PromotionView {

    /**
     * Set in drawCloseButton; onAttachedToWindow and both animation helpers read it and throw if
     * it is still unset.
     */
    private lateinit var closeBtn: AppCompatImageView

    constructor(
        activity: Activity,
        url: String
    ) : super(activity, url) {

    }

    constructor(
        activity: Activity,
        url: String,
        useCutout: Boolean
    ) : super(activity, url, useCutout) {

    }

    constructor(
        activity: Activity,
        webViewInfo: WebViewInfo,
        showAlways: String
    ) : super(activity, webViewInfo, showAlways) {
    }

    override fun onCreateView(url: String) {
        // The inflated root is cast to PromotionView. The webview is shown before the close button
        // is wired.
        mRoot = inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_view_full"), this)
                as PromotionView
        showWebView(url)
        drawCloseButton(mWebViewInfo.typeWebView)
    }

    /**
     * Needs the layout already inflated, since findViewById searches this view's children. The
     * spinner and loading bar go into inherited fields; only the webview is returned.
     */
    override fun onCreateWebView(): HiveWebView {
        //xml에 생성한 웹뷰를 바인딩
        val mHiveWebView =
            findViewById<HiveWebView>(Resource.getViewId(mActivity, "promotion_view_full_webview"))

        //xml에 생성한 스피너 바인딩
        promotion_view_spinner = findViewById(Resource.getViewId(mActivity, "promotion_view_spinner"))

        //로딩바 스타일 세팅
        val progressBar =
            findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_view_full_loadingbar"))
        // Bar colours are tinted only above LOLLIPOP; lower levels keep the default style.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            progressBar.progressTintList =
                ColorStateList.valueOf(-0xff7a21)
            progressBar.progressBackgroundTintList =
                ColorStateList.valueOf(-0x232324)
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
            ) {
                progressBar.scaleY = 4f
            }
        }
        promotion_view_full_loadingbar = progressBar //로딩바 바인딩
        return mHiveWebView
    }

    /**
     * 닫기버튼 그리기
     *
     * @param typeWebView 웹뷰 크기 타입
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun drawCloseButton(typeWebView: String) {
        closeBtn =
            findViewById(Resource.getViewId(mActivity, "iv_promotion_view_full_close_button"))

        // 처음 한 번만 기본 상단 여백을 기억해 둔다
        if (defaultCloseButtonMargin == 0) {
            defaultCloseButtonMargin = (closeBtn.layoutParams as ConstraintLayout.LayoutParams).topMargin
        }

        //.layoutParams와 setLayoutParams가 다른걸 까먹지 말것!
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                closeBtn.setOnApplyWindowInsetsListener(object: View.OnApplyWindowInsetsListener{

                    // Sets the margin absolutely, so repeated inset dispatches don't accumulate: a
                    // base of 24 px and a safe inset of 80 px gives 104 px.
                    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                        val displayCutout = insets.displayCutout
                        var paddingValue = 0
                        paddingValue = displayCutout?.safeInsetTop ?: 0

                        val layoutParams = closeBtn.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.topMargin = defaultCloseButtonMargin + paddingValue

                        // The layout pass runs later on the main thread, after this dispatch
                        // returns, so the new margin gets applied.
                        Handler(Looper.getMainLooper()).post {
                            closeBtn.requestLayout()
                            closeBtn.invalidate()
                        }

                        return insets
                    }
                })
            }
        } catch (e: Exception) {
            Logger.w("[PromotionViewFullscreen] drawCloseButton()\ne: ${e.message}")
        }

        // Returns true for down, move and up, so this handler consumes the gesture. Each animation
        // starts only when isOnClose flips.
        closeBtn.setOnTouchListener { v, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (isOnClose.not()) {
                        isOnClose = true
                        startCloseOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(v, event)) {
                        if (isOnClose.not()) {
                            isOnClose = true
                            startCloseOnAnimation()
                        }
                    } else {
                        if (isOnClose) {
                            isOnClose = false
                            startCloseOffAnimation()
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isOnClose) {
                        isOnClose = false
                        startCloseOffAnimation()
                        // Closes only if the finger lifts inside the button, 100 ms after the
                        // release animation starts.
                        if (isViewInside(v, event)) {
                            postDelayed({
                                buttonClickedListener?.onClose()
                            }, 100)
                        }
                    }
                }
                else -> return@setOnTouchListener false
            }
            true
        }
    }

    private var defaultCloseButtonMargin = 0
    /**
     * True while the button shows its pressed image.
     */
    private var isOnClose = false
    /**
     * Coordinates are relative to the view and edges count as inside: with width 48, x = 48 is
     * inside and 48.5 is not.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean {
        if (v == null) return false

        if (e.x < 0) return false
        if (e.y < 0) return false
        if (e.x > v.measuredWidth) return false
        if (e.y > v.measuredHeight) return false
        return true
    }

    private fun startCloseOffAnimation() {
        val closeImageId = Resource.getDrawableId(mActivity, "promotion_news_fullscreen_close_from_up_to_down")
        val avd2 = AnimatedVectorDrawableCompat.create(mActivity, closeImageId)
        // If the drawable can't be created, the current image stays.
        avd2?.let {
            closeBtn.setImageDrawable(avd2)
            avd2.start()
        }
    }

    /**
     * Builds a new drawable on every call.
     */
    private fun startCloseOnAnimation() {
        val closeImageId = Resource.getDrawableId(mActivity, "promotion_news_fullscreen_close_from_down_to_up")
        val avd = AnimatedVectorDrawableCompat.create(mActivity, closeImageId)
        avd?.let {
            closeBtn.setImageDrawable(avd)
            avd.start()
        }
    }

    /**
     * Reads the cutout from the decor view and adds its safe top inset to the current margin.
     * Unlike the listener, this is cumulative.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val displayCutout = mActivity.window.decorView.rootWindowInsets?.displayCutout
        var paddingValue = 0
        paddingValue = displayCutout?.safeInsetTop ?: 0
        val layoutParams = closeBtn.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin += paddingValue
    }
}
