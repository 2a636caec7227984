/*
 * Adds press feedback and click handling to any View by installing a touch listener.
 * setTouchEffect drives a ColorAnimation and setVisibleEffect drives a VisibleAnimation.
 * ACTION_DOWN starts the forward animation, and ACTION_UP or ACTION_CANCEL starts the reverse.
 * Only an UP inside the hit rectangle schedules the click callback, which is posted delayMillis
 * later, the same length as the animation. The callback can first call setDelayClickTimer to lock
 * the view for delayClick ms. Each call replaces any touch listener the view already had.
 */
package com.galvivo.ui.effect

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * @description Touch 人机效果
 */
/**
 * 防抖
 *
 * @param delay延时 Long
 */
fun View.setDelayClickTimer(delay: Long = 500) {
    // A disabled view does not have its touch listener called, so taps during the delay give no
    // click. Each call posts its own re-enable, so overlapping calls do not extend each other: the
    // earliest pending runnable re-enables the view.
    isEnabled = false
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed({
        isEnabled = true
    }, delay)
}


@SuppressLint("ClickableViewAccessibility")
/**
 *
 * @param changeColor Int 变换的颜色
 * @param delayMillis Long 动画时间
 * @param customRect Rect? 自定组件 矩形范围真正执行监听者操作
 * @param originalColor Int 组件的原始背景色
 * @param delayClick Long 点击延时
 * @param onClickListener Function1<[@kotlin.ParameterName] View, Unit>?
 */
fun View.setTouchEffect(
    changeColor: Int = Color.argb(117, 0, 0, 0),
    originalColor: Int = Color.TRANSPARENT,
    delayMillis: Long = 150,
    customRect: Rect? = null,
    delayClick: Long = 0L,
    onClickListener: ((v: View) -> Unit)? = null
) {
    /**盒子颜色*/
    val color = if (originalColor == Color.TRANSPARENT) {
        /**为透明色 直接改变*/
        changeColor
    } else {
        // Mixes the two colours half and half. For example, the default changeColor (alpha 117,
        // black) over opaque white gives alpha 186 with each RGB channel at 127.
        ColorUtils.blendARGB(changeColor, originalColor, 0.5f)
    }
    /**盒子*/
    val colorAnimation = ColorAnimation(
        this,
        originalColor,
        color,
        delayMillis
    )
    /**设置触摸监听器*/
    this.setOnTouchListener { v, event ->
        /**自定义矩形范围 判定点击完成事件*/
        val mRect: Rect = customRect ?: Rect(v.left, v.top, v.right, v.bottom)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Because DOWN returns true below, the view keeps getting the UP or CANCEL that
                // reverses the animation.
                colorAnimation.startChangeAnimation()
            }
            MotionEvent.ACTION_UP -> {
                colorAnimation.startReverseAnimation()
                // event.x and event.y are relative to the view, so adding left and top puts the
                // point in the parent's coordinates, like the default rect. A customRect must use
                // the parent's coordinates too. For example, with left=100 and a touch at x=20,
                // the point checked is x=120.
                if (mRect.contains(v.left + event.x.toInt(), v.top + event.y.toInt())) {
                    onClickListener?.apply {
                        // The click runs after delayMillis, so it fires once the reverse animation
                        // has had its full duration. Several quick taps each post their own
                        // callback unless delayClick disables the view.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (delayClick > 0L) {
                                /**防抖*/
                                this@setTouchEffect.setDelayClickTimer(delayClick)
                            }
                            /**回调点击*/
                            invoke(this@setTouchEffect)
                        }, delayMillis)
                    }
                }
            }
            // A cancelled gesture, such as a parent taking over a scroll, only reverses the effect
            // and never clicks.
            MotionEvent.ACTION_CANCEL -> {
                colorAnimation.startReverseAnimation()
            }
            else -> {
                // Other actions, such as MOVE, are reported as not handled.
                return@setOnTouchListener false
            }
        }
        return@setOnTouchListener true
    }
}

@SuppressLint("ClickableViewAccessibility")
/**
 *
 * @param fromAlpha Float 起始透明度
 * @param toAlpha Float 目标透明度
 * @param delayMillis Long 动画时间
 * @param customRect Rect? 自定组件 矩形范围真正执行监听者操作
 * @param delayClick Long 点击延时
 * @param onClickListener Function1<[@kotlin.ParameterName] View, Unit>?
 */
fun View.setVisibleEffect(
    fromAlpha: Float = 0F,
    toAlpha: Float = 1F,
    delayMillis: Long = 150,
    customRect: Rect? = null,
    delayClick: Long = 0L,
    onClickListener: ((v: View) -> Unit)? = null
) {

    /**盒子渐变*/
    val visibleAnimation = VisibleAnimation(
        this,
        fromAlpha,
        toAlpha,
        delayMillis
    )
    /**设置触摸监听器*/
    this.setOnTouchListener { v, event ->
        /**自定义矩形范围 判定点击完成事件*/
        val mRect: Rect = customRect ?: Rect(v.left, v.top, v.right, v.bottom)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                visibleAnimation.startVisibleAnimation()
            }
            MotionEvent.ACTION_UP -> {
                visibleAnimation.startInvisibleAnimation()
                //点击在 自定义区域 完成
                if (mRect.contains(v.left + event.x.toInt(), v.top + event.y.toInt())) {
                    // Same delayed dispatch as in setTouchEffect. A null listener still gets the
                    // fade, but no click.
                    onClickListener?.apply {
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (delayClick > 0L) {
                                /**防抖*/
                                this@setVisibleEffect.setDelayClickTimer(delayClick)
                            }
                            /**回调点击*/
                            invoke(this@setVisibleEffect)
                        }, delayMillis)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                visibleAnimation.startInvisibleAnimation()
            }
            else -> {
                return@setOnTouchListener false
            }
        }
        return@setOnTouchListener true
    }
}
