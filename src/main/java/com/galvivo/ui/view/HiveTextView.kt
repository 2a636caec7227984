/*
 * Text view with two optional behaviours set from XML attributes or from code: rebuilding its text
 * as explicit newline-separated lines fitted to the content width, and setting line spacing so
 * each line takes a given pixel height. The rewrap runs in onDraw after normal drawing.
 * lastMeasuredWidth limits it to changes of the width between the compound paddings, so its own
 * setText does not trigger another rewrap on the next draw at the same width.
 */
package com.galvivo.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.annotation.IntRange
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatTextView

import com.prilerex.hivecore.Logger
import com.galvivo.ui.R

class HiveTextView : AppCompatTextView {
    private var syncLineHeight = 0
    var forceLineBreak = false

    private var lastMeasuredWidth = 0

    // Re-wraps the text word by word with explicit line breaks whenever the measured width changes
    private fun forceLineBreak() {
        val currentMeasuredWidth = measuredWidth - compoundPaddingLeft - compoundPaddingRight

        if (lastMeasuredWidth != currentMeasuredWidth) {
            lastMeasuredWidth = currentMeasuredWidth

            val result = StringBuilder()
            val line = StringBuilder()

            // Pixels already used on the last row of a word that was too wide and was written
            // unbroken; the next word must fit in what is left of that row.
            var usedWidth = 0
            for(word in text.split(" ")){

                if(line.isEmpty() && usedWidth == 0){
                    line.append(word)
                    val lineWidth = paint.measureText(line.toString()).toInt()

                    // A first word wider than the row goes straight to the result; for a 250 px
                    // word in a 100 px row, usedWidth becomes 50.
                    if(lineWidth > currentMeasuredWidth){
                        result.append(line.toString())
                        line.clear()
                        usedWidth = lineWidth % currentMeasuredWidth
                    }
                }else{
                    // A word joins the line only if its width with a leading space is strictly
                    // less than the space left; with a 100 px row, a 40 px line and " bb" at 45
                    // px, 60 > 45, so "aa bb" stays on one row.
                    if(currentMeasuredWidth - usedWidth - paint.measureText(line.toString()) > paint.measureText(
                            " $word"
                        ).toInt()
                    ){
                        line.append(" ")
                        line.append(word)
                    }else{
                        // The newline ends the current row. The word then starts the next row, or
                        // is written unbroken if it alone is wider than the row.
                        line.append("\n")
                        result.append(line.toString())
                        line.clear()
                        val wordWidth = paint.measureText(word).toInt()
                        if(currentMeasuredWidth < wordWidth){
                            result.append(word)
                            usedWidth = wordWidth % currentMeasuredWidth
                        }else{
                            line.append(word)
                            usedWidth = 0
                        }
                    }
                }
            }

            if(line.isNotEmpty()){
                result.append(line.toString())
                line.clear()
            }

            setText(result.toString())
        }
    }

    private fun onCreateView(attrs: AttributeSet?, defStyleAttr: Int) {

        try {
            val a = context.obtainStyledAttributes(attrs, R.styleable.HiveTextView, defStyleAttr, 0)
            forceLineBreak = a.getBoolean(R.styleable.HiveTextView_forceLineBreak, false)
            syncLineHeight =
                a.getDimension(R.styleable.HiveTextView_syncLineHeight, 0f).toInt()

            a.recycle()
        } catch (e: Exception) {
            Logger.w("[HiveTextView] onCreateView() \ne: " + e.message)
        }

        if (syncLineHeight != 0) {
            setSyncLineHeight(syncLineHeight)
        }
    }

    constructor(context: Context): super(context) {
        this@HiveTextView.onCreateView(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this@HiveTextView.onCreateView(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        onCreateView(attrs, defStyleAttr)
    }

    override fun onDraw(canvas: Canvas) {
      super.onDraw(canvas)

        if(forceLineBreak) {
           forceLineBreak()
        }
    }

    fun setSyncLineHeight(@IntRange(from = 0) @Px lineHeight: Int) {
        if (lineHeight < 0) {
            return
        }

        // getFontMetricsInt(null) returns the font's recommended line spacing in pixels; with a
        // metric of 20 and a target of 28, 8 px is added to each line, and a smaller target gives
        // negative extra spacing.
        val lineHeightMetric = paint.getFontMetricsInt(null)
        if (lineHeight != lineHeightMetric) {
            val startHeight = lineHeight - lineHeightMetric
            setLineSpacing(startHeight.toFloat(), 1f)
        }
    }
}
