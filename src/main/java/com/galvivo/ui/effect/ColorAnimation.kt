/*
 * Animates a view between two ARGB colours with a ValueAnimator, writing each frame to the text
 * colour of a TextView or the background of any other view. isChanged records which end was last
 * requested, so a repeated press call, or a repeated release call, does nothing.
 */
package com.galvivo.ui.effect

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

/**
 * Plays a colour change from fromColor to toColor on press and back on release: the text colour
 * of a TextView, the background colour of any other view. Like VisibleAnimation, the same
 * direction does not run twice in a row.
 */
class ColorAnimation(
    private val view: View,
    private val fromColor: Int,
    private val toColor: Int,
    private val delayMillis: Long) {
    private var isChanged = false

    private fun animate(from: Int, to: Int) {
        ValueAnimator.ofArgb(from, to).apply {
            // delayMillis is the length of each run, not a wait before it starts.
            duration = delayMillis
            addUpdateListener {
                val color = it.animatedValue as Int
                if (view is TextView) view.setTextColor(color) else view.setBackgroundColor(color)
            }
        }.start()
    }

    fun startChangeAnimation() {
        if (!isChanged) {
            isChanged = true
            animate(fromColor, toColor)
        }
    }

    fun startReverseAnimation() {
        if (isChanged) {
            isChanged = false
            animate(toColor, fromColor)
        }
    }
}
