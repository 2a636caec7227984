/*
 * Shows a promotion as a banner on top of the PromotionView base: a web view with a force button
 * and a close button drawn around it. onCreateView inflates the layout, loads the URL with an
 * initial scale taken from the screen size, wires the two buttons, and sizes the force button text
 * once it has been measured. Both buttons keep a pressed flag across touch events and swap
 * animated vector images when it changes. A release inside a button is reported to
 * buttonClickedListener after 300 ms, and the listener is then cleared so only one report is made.
 */
package com.galvivo.ui.promotion

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.prilerex.hivecore.getResourceContext
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

class PromotionViewBanner(
    activity: Activity,
    webViewInfo: PromotionView.WebViewInfo,
    showAlways: String
) : PromotionView(activity, webViewInfo, showAlways) {
    private lateinit var closeBtn: AppCompatImageView
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var forceTextView: TextView
    /**
     * True while the force button is shown pressed, so each on or off animation starts only once
     * per change of state.
     */
    private var isOnForce = false
    /**
     * The same pressed state, kept for the close button.
     */
    private var isOnClose = false

    @SuppressLint("ClickableViewAccessibility")
    private fun drawOutline(webViewInfo: WebViewInfo) {
        run {
            val force = findViewById<ConstraintLayout>(
                Resource.getViewId(mActivity, "promotion_view_banner_force_layout")
            )
            forceBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_btn"))
            forceTextView = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_textview"))
            // Listens on the whole force layout rather than on the button, so the full area
            // responds. Any action other than down, move or up returns false and leaves the state
            // unchanged.
            force.setOnTouchListener { v, e ->
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!isOnForce) {
                            isOnForce = true
                            startForceOnAnimation()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Dragging out of the layout shows the off state, and dragging back in
                        // shows the on state again.
                        if (isViewInside(v, e)) {
                            if (!isOnForce) {
                                isOnForce = true
                                startForceOnAnimation()
                            }
                        } else {
                            if (isOnForce) {
                                isOnForce = false
                                startForceOffAnimation()
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (isOnForce) {
                            isOnForce = false
                            startForceOffAnimation()
                            // A release outside the bounds only turns the button off. The delay
                            // lets the off animation play first. onForce is followed by onClose,
                            // and nulling the listener stops a later tap from reporting again.
                            if (isViewInside(v, e)) {
                                postDelayed({
                                    if (buttonClickedListener != null) {
                                        buttonClickedListener?.onForce(webViewInfo.typeWebView, webViewInfo.pid)
                                        buttonClickedListener?.onClose()
                                        buttonClickedListener = null
                                    }
                                }, 300)
                            }
                        }
                    }
                    else -> return@setOnTouchListener false
                }
                true
            }
        }

        closeBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_close_btn"))
        // Mirrors the force handling, but a release inside reports only onClose.
        closeBtn.setOnTouchListener { v, e ->
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnClose) {
                        isOnClose = true
                        startCloseOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(v, e)) {
                        if (!isOnClose) {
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
                        if (isViewInside(v, e)) {
                            postDelayed({
                                if (buttonClickedListener != null) {
                                    buttonClickedListener?.onClose()
                                    buttonClickedListener = null
                                }
                            }, 300)
                        }
                    }
                }
                else -> return@setOnTouchListener false
            }
            true
        }
    }

    /**
     * The event coordinates are relative to the touched view, so inside means between zero and its
     * measured size, edges included; a null view counts as outside.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean =
        v?.let {
            e.x >= 0 && e.y >= 0 && e.x <= it.measuredWidth && e.y <= it.measuredHeight
        } ?: false

    /**
     * Defers sizing to the first pre-draw where the force button has a height, then removes the
     * listener so it runs once per call.
     */
    private fun setAutoTextSize() {
        viewTreeObserver.run {
            if (!isAlive) return
            addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Returning true lets this frame draw and keeps the listener for the next
                    // pass.
                    if (forceBtn.measuredHeight == 0) return true
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    val buttonRatio = if (resources.getBoolean(
                            mActivity.resources.getIdentifier(
                                "com_galvivo_sdk_is_tablet",
                                "bool",
                                mActivity.packageName
                            )
                        )
                    ) 0.55f else 0.46f

                    // Text size in sp is the button height scaled by the ratio and converted from
                    // pixels; for example, a 120 px button at 0.46 with scaledDensity 3 gives 120
                    // * 0.46 / 3 = 18.4 sp.
                    val autoTextSize = forceBtn.measuredHeight * buttonRatio / resources.displayMetrics.scaledDensity

                    forceTextView.textSize = autoTextSize
                    // Returning false cancels this draw, so the next one uses the new text size.
                    return false
                }
            })
        }
    }

    private fun startCloseOffAnimation() {
        Resource.getDrawableId(mActivity, "promotion_banner_close_from_up_to_down").run {
            AnimatedVectorDrawableCompat.create(mActivity, this)?.let {
                closeBtn.setImageDrawable(it)
                it.start()
            }
        }
    }

    private fun startCloseOnAnimation() {
        Resource.getDrawableId(mActivity, "promotion_banner_close_from_down_to_up").run {
            AnimatedVectorDrawableCompat.create(mActivity, this)?.let {
                closeBtn.setImageDrawable(it)
                it.start()
            }
        }
    }

    private fun startForceOffAnimation() {
        Resource.getDrawableId(mActivity, "promotion_banner_force_from_on_to_off").run {
            AnimatedVectorDrawableCompat.create(mActivity, this)?.let {
                forceBtn.setImageDrawable(it)
                it.start()
            }
        }
        forceTextView.setTextColor(Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_off_color"))
    }

    private fun startForceOnAnimation() {
        Resource.getDrawableId(mActivity, "promotion_banner_force_from_off_to_on").run {
            AnimatedVectorDrawableCompat.create(mActivity, this)?.let {
                forceBtn.setImageDrawable(it)
                it.start()
            }
        }
        forceTextView.setTextColor(Resource.getColor(mActivity, "com_galvivo_sdk_promotion_banner_force_text_on_color"))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The force button height can change with the configuration, so the text is sized again.
        setAutoTextSize()
    }

    override fun onCreateView(url: String) {
        val resourceContext = mActivity.getResourceContext()
        // Inflating into this view returns this view as the root, which is why the cast holds.
        mRoot = View.inflate(
            resourceContext,
            Resource.getLayoutId(resourceContext, "promotion_view_banner"),
            this
        ) as PromotionView
        mUrl = url
        showWebView(mUrl ?: "")
        // drawOutline needs the inflated views, and setAutoTextSize reads fields that drawOutline
        // assigns, so these calls must keep this order.
        drawOutline(mWebViewInfo)
        setAutoTextSize()
    }

    override fun onCreateWebView(): HiveWebView = (mRoot.findViewById<View>(
        Resource.getViewId(mActivity, "promotion_view_custom_webview")
    ) as HiveWebView).also {
        it.run {
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            // Consuming move events stops the web view from scrolling, while taps and other events
            // still reach it.
            setOnTouchListener { _, event ->
                return@setOnTouchListener event.action == MotionEvent.ACTION_MOVE
            }
        }

        // The spinner is looked up on this view rather than on the web view.
        promotion_view_spinner = this.findViewById<View>(Resource.getViewId(mActivity, "promotion_view_spinner")) as ProgressBar
    }

    override fun showWebView(url: String) {
        super.showWebView(url)
        // Initial scale follows the screen height on tablets and the screen width otherwise
        val dropOpacityLevel = if (resources.getBoolean(
                mActivity.resources.getIdentifier(
                    "com_galvivo_sdk_is_tablet",
                    "bool",
                    mActivity.packageName
                )
            )
        ) {
            // Integer arithmetic truncates; for example, a tablet height of 1600 gives 30 * 1600 /
            // 976 = 49, and a phone width of 1080 gives 95 * 1080 / 480 = 213.
            Util.getScreenSize(mActivity).run { 30 * y / 976 }
        } else {
            Util.getScreenSize(mActivity).run { 95 * x / 480 }
        }
        mWebView.setInitialScale(dropOpacityLevel)
    }
}
