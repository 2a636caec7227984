/*
 * Shows a promotion banner image picked by screen orientation, with a close button, a "force"
 * button and an optional remaining-time panel. onCreateView inflates the layout, binds the views,
 * wires the touch handlers and text sizing, and leaves the banner invisible. show() then loads the
 * image from Glide's cache only, and its callbacks make the banner and the host layout visible.
 * Button presses are tracked in the isOnClose/isOnForce flags, which pick the animated drawable to
 * play. A release inside a button posts a delayed callback to buttonClickedListener and then
 * clears it. Image taps go to a separate PromotionViewImageBannerListener, at most one per second.
 */
package com.galvivo.ui.promotion

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.getResourceContext
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

/**
 * The lint suppression is needed because the only constructor takes an Activity, WebViewInfo and
 * showAlways string, so the view can't be inflated from XML; all three go straight to
 * PromotionView.
 */
@SuppressLint("ViewConstructor")
class PromotionViewImageBanner(
    activity: Activity,
    webViewInfo: PromotionView.WebViewInfo,
    showAlways: String
) : PromotionView(
    activity, webViewInfo, showAlways
) {
    /**
     * Set in drawOutline, so the close animations must not run before onCreateView.
     */
    private lateinit var closeBtn: AppCompatImageView
    /**
     * True while the close button shows its pressed drawable; animations play only when this flag
     * flips, so repeated MOVE events don't restart them.
     */
    private var isOnClose = false
    private var isOnForce = false
    /**
     * elapsedRealtime of the last accepted image tap; starting at 0 lets the first tap pass the
     * interval check.
     */
    private var mLastClickTime: Long = 0

    @MainThread
    override fun show() {
        // Example: in portrait with a blank portImageUrl, the URL falls back to detail.imageUrl;
        // with no bannerDetail the URL stays null.
        var displayImageUrl = mWebViewInfo.bannerDetail?.let { detail ->
            when (Util.isPortrait(mActivity)) {
                true -> detail.portImageUrl
                else -> detail.landImageUrl
            }.let {
                return@let when {
                    (it.isNullOrBlank()) -> detail.imageUrl
                    else -> it
                }
            }
        }
        // With onlyRetrieveFromCache(true) Glide never fetches from the network, so the image must
        // already be cached or the load fails.
        Glide.with(mActivity)
            .load(displayImageUrl)
            .onlyRetrieveFromCache(true)
            .listener(object : RequestListener<Drawable> {
                // Even on failure the host layout and banner are made visible, and onClose is
                // reported, but the listener is not cleared here. Returning false leaves Glide's
                // default failure handling in place.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.w(
                        TAG, ("show($displayImageUrl) onLoadFailed()\n"
                                + "GlideException: " + e)
                    )
                    if (targetMainLayout != null) {
                        targetMainLayout?.visibility = VISIBLE
                    }
                    imageBannerInstance?.visibility = VISIBLE
                    if (null != buttonClickedListener) {
                        buttonClickedListener?.onClose()
                    }
                    return false
                }

                // Returning false lets Glide set the drawable into imageView itself after the host
                // and banner become visible and onLoadingComplete is reported.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.d(
                        TAG, ("show($displayImageUrl) onResourceReady()\n")
                    )
                    if (targetMainLayout != null) {
                        targetMainLayout?.visibility = VISIBLE
                    }
                    imageBannerInstance?.visibility = VISIBLE
                    promotionViewImageViewBanner?.onLoadingComplete(
                        mWebViewInfo
                    )
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * The force button's height can change on rotation, so text sizes are recomputed; the image
     * URL is not re-chosen here.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        setAutoTextSize()
    }

    /**
     * Points at this view once onCreateView runs; before that it is null and the visibility calls
     * in show() do nothing.
     */
    private var imageBannerInstance: PromotionViewImageBanner? = null
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var forceTextView: TextView
    /**
     * Receives image taps and load completion; separate from the base class's
     * buttonClickedListener, which gets close and force.
     */
    private var promotionViewImageViewBanner: PromotionViewImageBannerListener? = null

    private lateinit var imageView: ImageView
    private lateinit var remainTimeTextView: TextView
    private lateinit var remainTimeTitleTextView: TextView
    /**
     * Host layout supplied by addViewSelf; while null, show() leaves the host alone.
     */
    private var targetMainLayout: FrameLayout? = null
    /**
     * Order matters: imageView and the remain-time text views are bound before setupImageView and
     * drawRemainTimeLayout use them. drawOutline assigns forceBtn and forceTextView, which
     * setAutoTextSize's listener reads. The banner ends invisible until a Glide callback in show()
     * reveals it.
     */
    internal override fun onCreateView(url: String) {
        val themeContext = mActivity.getResourceContext()
        mRoot = inflate(
            themeContext,
            Resource.getLayoutId(themeContext, "promotion_view_banner"),
            this
        ) as PromotionView

        imageView = mRoot.findViewById(
            Resource.getViewId(
                mActivity,
                "promotion_view_custom_imageview"
            )
        )

        mWebView = HiveWebView(mActivity)

        remainTimeTitleTextView = mRoot.findViewById(
            Resource.getViewId(
                mActivity,
                "remain_time_title_textView"
            )
        )
        remainTimeTextView = mRoot.findViewById(
            Resource.getViewId(
                mActivity,
                "remain_time_textView"
            )
        )

        setupImageView()
        drawRemainTimeLayout()
        drawOutline(mWebViewInfo)
        setAutoTextSize()
        imageBannerInstance = this
        imageBannerInstance?.visibility = INVISIBLE
    }

    /**
     * Hands the base class the layout's own web view, hidden, so only the image is shown.
     */
    override fun onCreateWebView(): HiveWebView {
        val _imageScrollBannerWebView = mRoot.findViewById<View>(
            Resource.getViewId(mActivity, "promotion_view_custom_webview")
        ) as HiveWebView
        _imageScrollBannerWebView.visibility = GONE
        return _imageScrollBannerWebView
    }

    /**
     * Binds the force and close controls and wires their touch handlers. Both handlers follow the
     * same pattern. DOWN or MOVE back inside switches to the pressed drawable. MOVE outside or UP
     * switches it back. UP inside posts the callback 300 ms later. Other actions return false and
     * are not consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun drawOutline(webViewInfo: WebViewInfo) {
        val forceLayout = findViewById<ConstraintLayout>(
            Resource.getViewId(mActivity, "promotion_view_banner_force_layout")
        )
        forceBtn = findViewById(
            Resource.getViewId(mActivity, "promotion_view_banner_force_btn")
        )
        forceTextView = findViewById(
            Resource.getViewId(mActivity, "promotion_view_banner_force_textview")
        )
        forceLayout.setOnTouchListener { v, e ->
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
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
                        if (isViewInside(v, e)) {
                            // Fires onForce with the view type and pid, then onClose, then nulls
                            // the listener, so a later release finds it null and does nothing.
                            postDelayed({
                                if (null != buttonClickedListener) {
                                    buttonClickedListener?.onForce(
                                        webViewInfo.typeWebView,
                                        webViewInfo.pid
                                    )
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
        closeBtn = findViewById<AppCompatImageView>(
            Resource.getViewId(
                mActivity,
                "promotion_view_banner_close_btn"
            )
        )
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
                            // Reports onClose once; clearing the listener keeps a second quick tap
                            // from closing twice.
                            postDelayed({
                                if (null != buttonClickedListener) {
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
     * Event coordinates are relative to the view, and the bounds are inclusive: for a 200 px wide
     * view, x = 200 counts as inside and x = 201 or -1 as outside.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean {
        return v != null && !(e.x < 0 ||
                e.y < 0 ||
                e.x > v.measuredWidth ||
                e.y > v.measuredHeight)
    }

    //standard residual time layout
    private fun drawRemainTimeLayout() {
        // TextUtils.equals is null-safe, so a missing bannerDetail or eventPeriod returns here.
        // The panel is shown only when visiable is exactly "y" and both message and time are
        // non-blank.
        if (false == TextUtils.equals("y", mWebViewInfo.bannerDetail?.eventPeriod?.visiable)) {
            return
        }
        if (mWebViewInfo.bannerDetail?.eventPeriod?.message.isNullOrBlank()) {
            return
        }
        if (mWebViewInfo.bannerDetail?.eventPeriod?.time.isNullOrBlank()) {
            return
        }
        val layout =
            mRoot.findViewById<ConstraintLayout>(
                Resource.getViewId(
                    mActivity,
                    "promotion_banner_remain_time_layout"
                )
            )
        layout.visibility = VISIBLE
        remainTimeTitleTextView.text = mWebViewInfo.bannerDetail?.eventPeriod?.message
        remainTimeTextView.text = mWebViewInfo.bannerDetail?.eventPeriod?.time
    }

    /**
     * Defers sizing until layout is measured. While forceBtn's height is 0 the listener returns
     * true and the frame draws unchanged. After removing itself it returns false, cancelling that
     * draw so the next frame uses the new sizes. Each call adds another listener, for example one
     * per configuration change.
     */
    private fun setAutoTextSize() {
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (forceBtn.measuredHeight == 0) {
                        return true
                    }
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    val isTablet = resources.getBoolean(
                        mActivity.resources.getIdentifier(
                            "com_galvivo_sdk_is_tablet", "bool",
                            mActivity.packageName
                        )
                    )
                    val heightPercent: Float = when {
                        isTablet -> {
                            0.55f
                        }
                        else -> {
                            0.46f
                        }
                    }
                    val sizePercent: Float = when {
                        isTablet -> {
                            0.9f
                        }
                        else -> {
                            0.86f
                        }
                    }
                    // Example: on a phone with forceBtn 100 px high and scaledDensity 2.0, 100 ×
                    // 0.46 / 2 = 23 sp for the force text. The remain-time texts get 23 × 0.86 =
                    // 19.78 sp; the TextView textSize setter takes sp.
                    val textSize: Float =
                        (forceBtn.measuredHeight * heightPercent) / resources.displayMetrics.scaledDensity
                    forceTextView.textSize = textSize
                    remainTimeTitleTextView.textSize = (textSize * sizePercent)
                    remainTimeTextView.textSize = (textSize * sizePercent)
                    return false
                }
            })
        }
    }

    /**
     * The local closeBtn here is the web view, which is hidden, not the closeBtn field. Returning
     * true for every event makes the image consume the whole gesture; only ACTION_UP triggers a
     * tap.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupImageView() {
        val closeBtn =
            mRoot.findViewById<View>(
                Resource.getViewId(
                    mActivity,
                    "promotion_view_custom_webview"
                )
            ) as WebView
        closeBtn.visibility = GONE
        promotion_view_spinner = mRoot.findViewById<View>(
            Resource.getViewId(
                mActivity,
                "promotion_view_spinner"
            )
        ) as ProgressBar
        promotion_view_spinner?.visibility = GONE
        imageView.setOnTouchListener(OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Example: last accepted tap at 5000 ms; an UP at 5600 ms is dropped without
                    // updating mLastClickTime, and an UP at 6100 ms is accepted.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) return@OnTouchListener false
                    mLastClickTime = SystemClock.elapsedRealtime()
                    promotionViewImageViewBanner?.onTouch(mWebViewInfo)
                }
            }
            true
        })
        imageView.visibility = VISIBLE
    }

    private fun startCloseOffAnimation() {
        val mAnimationResourceId = Resource.getDrawableId(
            mActivity,
            "promotion_banner_close_from_up_to_down"
        )
        val compat = AnimatedVectorDrawableCompat.create(
            mActivity, mAnimationResourceId
        )
        // If the animated drawable can't be created, the button keeps its current image.
        compat?.let {
            closeBtn.setImageDrawable(compat)
            it.start()
        }
    }

    private fun startCloseOnAnimation() {
        val mAnimationResourceId = Resource.getDrawableId(
            mActivity,
            "promotion_banner_close_from_down_to_up"
        )
        val compat = AnimatedVectorDrawableCompat.create(
            mActivity, mAnimationResourceId
        )
        compat?.let {
            closeBtn.setImageDrawable(compat)
            it.start()
        }
    }


    /**
     * Unlike the image swap, the text color change happens even when the drawable is null.
     */
    private fun startForceOffAnimation() {
        val mAnimationResourceId = Resource.getDrawableId(
            mActivity,
            "promotion_banner_force_from_on_to_off"
        )
        val compat = AnimatedVectorDrawableCompat.create(
            mActivity, mAnimationResourceId
        )
        compat?.let {
            forceBtn.setImageDrawable(compat)
            it.start()
        }
        forceTextView.setTextColor(
            Resource.getColor(
                mActivity, "com_galvivo_sdk_promotion_banner_force_text_off_color"
            )
        )
    }

    /**
     * Mirrors startForceOffAnimation with the off-to-on drawable and the "on" text color.
     */
    private fun startForceOnAnimation() {
        val mAnimationResourceId = Resource.getDrawableId(
            mActivity,
            "promotion_banner_force_from_off_to_on"
        )
        val compat = AnimatedVectorDrawableCompat.create(
            mActivity, mAnimationResourceId
        )
        compat?.let {
            forceBtn.setImageDrawable(compat)
            it.start()
        }
        forceTextView.setTextColor(
            Resource.getColor(
                mActivity, "com_galvivo_sdk_promotion_banner_force_text_on_color"
            )
        )
    }

    /**
     * Rebuilds the children and reloads the image. onCreateView hides the banner again until the
     * load callbacks show it. A null mUrl is passed as an empty string.
     */
    override fun reCreate() {
        removeAllViewsInLayout()
        onCreateView(mUrl ?: "")
        show()
    }

    /**
     * Only stores the layout whose visibility show()'s callbacks set; it does not attach this view
     * to it.
     */
    fun addViewSelf(mMainLayout: FrameLayout) {
        targetMainLayout = mMainLayout
    }

    /**
     * A null argument is ignored, so the previous listener stays registered.
     */
    fun setOnPromotionViewImageBannerListener(listener: PromotionViewImageBannerListener?) {
        if (null != listener) {
            promotionViewImageViewBanner = listener
        }
    }

    /**
     * Implemented by the owner to hear image taps (throttled) and successful image loads from the
     * cache.
     */
    interface PromotionViewImageBannerListener {
        fun onTouch(webViewInfo: WebViewInfo)
        fun onLoadingComplete(webViewInfo: WebViewInfo)
    }

    /**
     * Delegates unchanged to PromotionView.
     */
    override fun showWebView(url: String) {
        super.showWebView(url)
    }

    companion object {
        /**
         * Milliseconds, compared against SystemClock.elapsedRealtime() differences.
         */
        private const val MIN_CLICK_INTERVAL: Long = 1000
    }
}
