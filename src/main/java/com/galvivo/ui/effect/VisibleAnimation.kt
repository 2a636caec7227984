/*
 * Fades a View between two alpha values with view animations: fromAlpha to toAlpha on press, and
 * back on release. The isChanged flag pairs the calls. A fade-in runs only from the released
 * state, and a fade-out only after a fade-in, so repeated calls in the same state do nothing. Each
 * start clears the animation that is running, so a quick release cuts the fade-in short.
 */
package com.galvivo.ui.effect

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class VisibleAnimation(
    private val view: View,
    private val fromAlpha: Float,
    private val toAlpha: Float,
    private val delayMillis: Long) {
    /** 按下为 true:可见 松开为 false:不可见*/
    private var isChanged = false

    /** 可见*/
    private val visibleAnimation = AlphaAnimation(fromAlpha, toAlpha).apply {
        // Both directions use the same duration, which setVisibleEffect also uses as its click
        // delay.
        duration = delayMillis
    }

    /** 不可见*/
    private val invisibleAnimation = AlphaAnimation(toAlpha, fromAlpha).apply {
        duration = delayMillis
    }

    /**
     * 不可见
     * @param start start 执行属性动画前
     * @param end end 执行属性动画后
     */
    fun startInvisibleAnimation(start: (() -> Unit)? = null, end: (() -> Unit)? = null) {
        if (isChanged) {
            isChanged = false
            /**执行Animation*/
            invisibleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // The animated alpha is combined with the view's own alpha and is dropped when
                    // the animation ends. So the view holds toAlpha during the fade, and
                    // onAnimationEnd sets fromAlpha to keep it there. With the defaults 0 and 1,
                    // the view ends hidden.
                    view.alpha = toAlpha
                    start?.run { this.invoke() }
                }

                override fun onAnimationEnd(animation: Animation) {
                    view.alpha = fromAlpha
                    end?.run { this.invoke() }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            view.clearAnimation()
            view.startAnimation(invisibleAnimation)
        }
    }

    /**
     * 可见
     * @param start start 执行属性动画前
     * @param end end 执行属性动画后
     */
    fun startVisibleAnimation(start: (() -> Unit)? = null, end: (() -> Unit)? = null) {
        if (!isChanged) {
            isChanged = true
            /**执行Animation*/
            visibleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // No reset happens at the end, so the view keeps toAlpha after the fade-in
                    // until the release fades it back.
                    view.alpha = toAlpha
                    start?.run { this.invoke() }
                }

                override fun onAnimationEnd(animation: Animation) {
                    end?.run { this.invoke() }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            view.clearAnimation()
            view.startAnimation(visibleAnimation)

        }
    }
}
