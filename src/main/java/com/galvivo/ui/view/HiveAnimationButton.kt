/*
 * Image button that plays one animated vector drawable when a press starts or slides back onto it,
 * and another when the press ends or slides off. If the finger lifts inside the view, it then
 * calls the listener. Each constructor stores the context and then calls onCreateView, which loads
 * both drawable ids from XML attributes and installs the touch listener. The isOnClicked flag
 * holds the shared pressed state, so each animation starts only when that state flips, not on
 * every move event.
 */
package com.galvivo.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.prilerex.hivecore.Logger
import com.galvivo.ui.R

class HiveAnimationButton : AppCompatImageView {

    fun interface OnClickedListener {
        fun onClick()
    }

    /**
     * Assigned first in every constructor, because onCreateView and both animation methods read
     * it.
     */
    internal lateinit var context: Context

    private var isOnClicked = false
    private var onClickedListener: OnClickedListener? = null

    @DrawableRes
    var onAnimationResourcesId: Int = 0

    @DrawableRes
    var offAnimationResourcesId: Int = 0


    /**
     * Works in the view's own coordinates and counts the edges as inside; for a view measured 100
     * px wide, x = 100 is inside and x = 100.5 is not.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean {
        if (v == null) {
            return false
        }
        if (e.x < 0 || e.y < 0) {
            return false
        }
        if (e.x > v.measuredWidth || e.y > v.measuredHeight) {
            return false
        }
        return true
    }


    private fun offAnimation() {
        // A zero id, as left when attribute reading throws before assignment, only logs and keeps
        // the current image.
        if (offAnimationResourcesId == 0) {
            Logger.d("OffAnimation attribute is not set")
            return
        }

        // The drawable is built anew on each call, so it plays from its first frame; a null result
        // leaves the image unchanged.
        val drawable = AnimatedVectorDrawableCompat.create(context, offAnimationResourcesId)
        drawable?.let {
            setImageDrawable(it)
            it.start()
        }
    }

    private fun onAnimation() {
        if (onAnimationResourcesId == 0) {
            Logger.d("OnAnimation attribute is not set")
            return
        }

        val drawable = AnimatedVectorDrawableCompat.create(context, onAnimationResourcesId)
        drawable?.let {
            setImageDrawable(it)
            it.start()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onCreateView(attrs: AttributeSet?, defStyleAttr: Int) {

        try {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.HiveAnimationButton,
                defStyleAttr,
                0
            )
            // Without the attribute, the close_up and close_down drawables serve as defaults, so
            // the ids are non-zero unless set to 0 later through the public properties.
            onAnimationResourcesId =
                a.getResourceId(
                    R.styleable.HiveAnimationButton_OnAnimation,
                    R.drawable.hive_default_popup_btn_close_up
                )

            offAnimationResourcesId =
                a.getResourceId(
                    R.styleable.HiveAnimationButton_OffAnimation,
                    R.drawable.hive_default_popup_btn_close_down
                )

            a.recycle()
        } catch (e: Exception) {
            // If reading throws, both ids keep 0 and the animation methods only log, but the touch
            // listener below is still installed.
            Logger.w("[HiveAnimationButton] onCreateView() \ne: " + e.message)
        }

        // Returning true consumes DOWN, UP and MOVE, so a regular OnClickListener is not fired by
        // these touches; all other actions, cancel included, return false and leave isOnClicked as
        // it was.
        setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnClicked) {
                        isOnClicked = true
                        onAnimation()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isOnClicked) {
                        isOnClicked = false
                        offAnimation()

                        if (isViewInside(view, event)) {
                            // The listener is read when the posted runnable runs, 100 ms after the
                            // release, not at the time of the up event.
                            postDelayed({
                                onClickedListener?.onClick()
                            }, 100L)
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(view, event)) {
                        if (!isOnClicked) {
                            isOnClicked = true
                            onAnimation()
                        }
                    } else {
                        if (isOnClicked) {
                            isOnClicked = false
                            offAnimation()
                        }
                    }
                }
                else -> return@setOnTouchListener false
            }
            return@setOnTouchListener true
        }
    }

    constructor(context: Context): super(context) {
        this@HiveAnimationButton.context = context
        this@HiveAnimationButton.onCreateView(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this@HiveAnimationButton.context = context
        this@HiveAnimationButton.onCreateView(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this@HiveAnimationButton.context = context
        this@HiveAnimationButton.onCreateView(attrs, defStyleAttr)
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    fun setOnClickedListener(listener: OnClickedListener) {
        onClickedListener = listener
    }
}
