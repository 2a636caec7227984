package com.galvivo.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

/**
 *
 * Content will be resized to fit inside the view.
 *
 */
class TextFitTextView : AppCompatTextView {
    internal var fit: Boolean = false
    internal var expanded: Boolean = false
    internal var shrinkedSize = 0f

    constructor(context: Context): super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun setFitTextToBox(fit: Boolean) {
        this.fit = fit
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this@TextFitTextView.expanded = false
        this@TextFitTextView.shrinkedSize = 0f
    }

    /**
     * Grows text by 10 px until the last line reaches the view height, then shrinks by 10 px while
     * it overflows; returns true while another pass is needed.
     */
    protected fun fit(): Boolean {
        val viewHeight = height
        val lineCount = lineCount

        val viewBounds = Rect()
        getLineBounds(0, viewBounds)

        // baseline of the last line
        val lastLineHeight = getLineBounds(lineCount - 1, viewBounds)

        val currentTextSize = textSize

        if (!expanded && lastLineHeight < viewHeight) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize + 10)
            return true
        }

        expanded = true
        // Only a size above 10 px takes another 10 px step, so the size never reaches zero or below.
        if (lastLineHeight > viewHeight && currentTextSize > 10f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize - 10)
            return true
        }
        // Final step scales to 85 percent, e.g. 40 px becomes 34 px, and remembers it so later
        // passes skip it.
        if (shrinkedSize != currentTextSize) {
            shrinkedSize = 0.85f * currentTextSize
            setTextSize(TypedValue.COMPLEX_UNIT_PX, shrinkedSize)
        }
        return false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (fit) {
            val resize = fit()
            if (resize) {
                // Draws again in the next frame with the new size, not over this one; each pass
                // changes size by one step until fit() returns false.
                invalidate()
            }
        }
    }

    companion object {
        internal val TAG = "TextFitTextView"
    }
}
