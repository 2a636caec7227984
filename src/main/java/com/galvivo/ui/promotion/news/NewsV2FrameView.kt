/*
 * Hosts a news web view inside a rounded frame, with a bottom bar holding a press-and-release
 * control whose visibility follows isForced. onCreateView inflates the layout, binds the views and
 * wires the back button and the bottom bar; the same wiring runs again after a state restore
 * through updateView. Touches on the bar flip isOnForce and swap animated drawables and text
 * colours. Releasing inside the bar reports the activity's data type to
 * NewsV2Activity.forceListener and finishes the activity. isForced survives recreation through
 * SavedState, where it travels as a string.
 */
package com.galvivo.ui.promotion.news

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.view.AbsSavedState
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.RoundedCornerView
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import org.json.JSONObject

class NewsV2FrameView(activity: Activity
                      , var isForced:Boolean = true
                      , url: String = ""
                      , basePostData: JSONObject? = null, showBackButton: Boolean = true):NewsV2View(activity, url, basePostData, showBackButton) {

    /**
     * True while the control shows its on state; it guards each animation so one starts only when
     * the state actually changes.
     */
    private var isOnForce = false

    private lateinit var forceTextView:AppCompatTextView
    private lateinit var forceBtn:AppCompatImageView

    private var backBtn:AppCompatImageView? = null
    internal lateinit var bottomLayout:ConstraintLayout
        private set
    internal lateinit var roundedCornerView:RoundedCornerView
        private set

    init {
        // viewType is set before initialize() so it is already in place for whatever initialize()
        // does.
        viewType = ViewType.FrameView

        initialize()
    }

    private fun initBackButton() {
        val btn = rootView
                .findViewById<HiveAnimationButton>(R.id.back_imageView)
                .also {
                    it.setOnClickedListener(object :
                            HiveAnimationButton.OnClickedListener {
                        override fun onClick() {
                            this@NewsV2FrameView.onBackPressed()
                        }
                    })
                    // INVISIBLE rather than GONE keeps the button's space in the layout when it is
                    // hidden.
                    it.visibility = if(showBackButton) View.VISIBLE else View.INVISIBLE
                }

        backBtn = btn
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initForceLayout() {
        // When forced, the bar stays INVISIBLE, so it keeps its space but is not shown, and the
        // padding in the layout callback below is skipped.
        bottomLayout.visibility = if(isForced) View.INVISIBLE else View.VISIBLE

        // measuredHeight is only meaningful after layout, so the padding is applied from a global
        // layout callback instead of here.
        val viewTreeObserver = bottomLayout.viewTreeObserver
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(
                    object: ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (viewTreeObserver.isAlive) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    // The listener removes itself on its first callback, so the
                                    // padding is set once per call to initForceLayout.
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                } else {
                                    @Suppress("DEPRECATION")
                                    viewTreeObserver.removeGlobalOnLayoutListener(this)
                                }
                            }

                            if(!isForced) {
                                // Bottom padding equal to the bar's measured height reserves that
                                // much space at the bottom of the rounded view.
                                roundedCornerView.setPadding(0, 0, 0, bottomLayout.measuredHeight)
                            }
                        }
                    }
            )
        }
        val size = Util.getScreenSize(activity)
        val forceHeightPercent = Util.getFloat(activity, "promotion_news_force_textView_height_percent")
        // setTextSize takes sp, so the pixel height is divided by scaledDensity: a 2000 px tall
        // screen with a percent of 0.02 gives 40 px, and with a scaledDensity of 2.0 that is 20
        // sp, which renders back as 40 px.
        val textViewSize = (size.y * forceHeightPercent) /resources.displayMetrics.scaledDensity

        forceTextView.textSize = textViewSize
        forceTextView.text = Resource.getString("hive_promotion_style_banner")

        findViewById<ConstraintLayout>(R.id.forceLayout)
                .also {
                    // Pressing turns the control on, dragging out of the bar turns it off and
                    // dragging back in turns it on again; returning true consumes these events.
                    it.setOnTouchListener { v, e ->
                        when(e.action) {
                            MotionEvent.ACTION_DOWN -> {
                                if(!isOnForce) {
                                    isOnForce = true
                                    startForceOnAnimation()
                                }
                            }
                            MotionEvent.ACTION_MOVE -> {
                                if(isViewInside(v, e)) {
                                    if(!isOnForce) {
                                        isOnForce = true
                                        startForceOnAnimation()
                                    }
                                } else {
                                    if(isOnForce) {
                                        isOnForce = false
                                        startForceOffAnimation()
                                    }
                                }
                            }
                            MotionEvent.ACTION_UP -> {
                                if(isOnForce) {
                                    isOnForce = false
                                    startForceOffAnimation()

                                    // Only a release inside the bar counts as a tap; the callback
                                    // and finish run 100 ms later, after the off animation has
                                    // been started.
                                    if(isViewInside(v, e)) {
                                        postDelayed({
                                            // Nothing is reported or finished unless the host
                                            // activity is a NewsV2Activity.
                                            if(activity is NewsV2Activity) {
                                                NewsV2Activity.forceListener?.onClickedForceButton((activity as NewsV2Activity).getData().type)
                                                (activity as NewsV2Activity).finish()
                                            }
                                        }, 100)
                                    }
                                }
                            }
                            else -> return@setOnTouchListener false
                        }

                        // Down, move and up all reach this line; any other action has already
                        // returned false without changing isOnForce.
                        return@setOnTouchListener true
                    }
                }
    }

    /**
     * Coordinates are relative to v, so the bounds run from 0 to the measured size with edges
     * included: with a width of 200, an x of 200 is inside and 200.5 is outside. A null view
     * counts as outside.
     */
    private fun isViewInside(v:View?, e: MotionEvent):Boolean {
        if(v != null) {
            if(e.x < 0f || e.y < 0f || e.x > v.measuredWidth || e.y > v.measuredHeight)
                return false

            return true
        } else {
            return false
        }
    }

    /**
     * Plays the on-to-off drawable and applies the theme's newsOffColor, falling back to black
     * when the theme does not define it. If the drawable cannot be created, the icon is left
     * unchanged but the colour still changes.
     */
    private fun startForceOffAnimation() {
        val forceDrawable = Resource.getDrawableId(activity
                , "promotion_news_force_from_on_to_off")

        val drawable = AnimatedVectorDrawableCompat
                .create(activity, forceDrawable)

        drawable?.let {
            forceBtn.setImageDrawable(it)
            it.start()
        }

        var forceOffColor = Color.BLACK
        activity.theme.obtainStyledAttributes(R.styleable.NewsColorSytle).also {
            forceOffColor = it
                    .getColor(R.styleable.NewsColorSytle_newsOffColor, Color.BLACK)
        }

        forceTextView.setTextColor(forceOffColor)
    }

    /**
     * Mirror of startForceOffAnimation, using the off-to-on drawable and newsOnColor.
     */
    private fun startForceOnAnimation() {
        val forceDrawable = Resource.getDrawableId(activity
                , "promotion_news_force_from_off_to_on")

        val drawable = AnimatedVectorDrawableCompat
                .create(activity, forceDrawable)

        drawable?.let {
            forceBtn.setImageDrawable(it)
            it.start()
        }

        var forceOnColor = Color.BLACK
        activity.theme.obtainStyledAttributes(R.styleable.NewsColorSytle).also {
            forceOnColor = it
                    .getColor(R.styleable.NewsColorSytle_newsOnColor, Color.BLACK)
        }

        forceTextView.setTextColor(forceOnColor)
    }

    /**
     * Re-runs the button and bar wiring so that a restored isForced takes effect.
     */
    private fun updateView() {
        initBackButton()
        initForceLayout()
    }

    /**
     * The lateinit fields must be bound before initBackButton and initForceLayout run, because
     * both use them.
     */
    override fun onCreateView() {
        val rootView = View.inflate(activity, R.layout.news_frame_view, this) as ViewGroup

        roundedCornerView = rootView.findViewById(R.id.rounded_corner)
        bottomLayout = rootView.findViewById(R.id.contentLayout_bottom)
        webView = rootView.findViewById<HiveWebView>(R.id.webView)

        forceTextView = findViewById(R.id.forceTextView)
        forceBtn = findViewById(R.id.forceBtn)

        initBackButton()
        initForceLayout()

        // Portrait and landscape pass different corner-size arguments to the rounded view.
        if(Util.isPortrait(activity))
            roundedCornerView.setScaledCornerSize(0x1, 439f, 8.5f)
        else
            roundedCornerView.setScaledCornerSize(0x0, 456f, 8.5f)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if(state is SavedState) {
            super.onRestoreInstanceState(state.superState)

            // Only the string true restores as true; any other string gives false, and a missing
            // value falls back to true.
            isForced = state.isForced?.toBoolean() ?: true

            updateView()
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // If the superclass saves nothing, null is returned and isForced is not saved.
        val superState = super.onSaveInstanceState() ?: return null

        val savedState = SavedState(superState)
        savedState.isForced = isForced.toString()

        return savedState
    }

    /**
     * Carries isForced across recreation on top of the superclass state; the write in
     * writeToParcel must stay in the same order as the read in the Parcel constructor.
     */
    class SavedState : AbsSavedState {

        var isForced:String? = null

        constructor(superState: Parcelable):super(superState)

        constructor(source: Parcel, loader: ClassLoader?)
                :super(source, loader) {
            isForced = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(isForced)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is how Parcelable creators are
             * found by name; the overload without a loader passes null.
             */
            @JvmField
            val CREATOR:Parcelable.ClassLoaderCreator<NewsV2FrameView.SavedState>
                    = object : Parcelable.ClassLoaderCreator<NewsV2FrameView.SavedState>
            {
                override fun newArray(size: Int): Array<NewsV2FrameView.SavedState?> = arrayOfNulls(size)
                override fun createFromParcel(source: Parcel, loader: ClassLoader): NewsV2FrameView.SavedState = SavedState(source, loader)
                override fun createFromParcel(source: Parcel): NewsV2FrameView.SavedState = SavedState(source, null)
            }
        }
    }
}
