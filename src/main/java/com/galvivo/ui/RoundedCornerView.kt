/*
 * Clips children to a rounded rectangle whose radius scales with the view's width or height. The
 * path is rebuilt whenever the size or the scaling settings change. dispatchDraw clips only when
 * the path is non-empty, so an unset or zero-sized view draws its children unclipped.
 */
package com.galvivo.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout that clips its children to rounded corners. setScaledCornerSize makes the radius
 * follow the view's size: cornerDp at a view of referenceDp along the axis (0 width, 1 height).
 */
class RoundedCornerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var axis = 0
    private var referenceDp = 0f
    private var cornerDp = 0f
    private val path = Path()

    fun setScaledCornerSize(axis: Int, referenceDp: Float, cornerDp: Float) {
        this.axis = axis
        this.referenceDp = referenceDp
        this.cornerDp = cornerDp
        // Before the first layout, width and height are 0, so the path stays empty until
        // onSizeChanged rebuilds it.
        updatePath(width, height)
        invalidate()
    }

    private fun updatePath(w: Int, h: Int) {
        path.reset()
        if (referenceDp <= 0f || w == 0 || h == 0) return

        val size = if (axis == 0) w else h
        // The corner grows in proportion to the chosen side. For example, a corner of 20 at a
        // reference of 360 on a 720px-wide view gives 720 × 20 / 360 = 40px, as long as
        // convertDpToPx scales both values by the same factor.
        val radius = Util.convertDpToPx(context, cornerDp) * size / Util.convertDpToPx(context, referenceDp)
        path.addRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, Path.Direction.CW)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePath(w, h)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (path.isEmpty) {
            super.dispatchDraw(canvas)
            return
        }
        // Restoring to the saved count keeps the clip from applying to anything drawn after the
        // children.
        val save = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
