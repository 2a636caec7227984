/*
 * Measures the on-screen part of a view with getGlobalVisibleRect and checks it against the
 * absolute size, the area ratio and the per-axis ratios in turn, failing at the first one not met.
 */
package com.kakao.adfit.web

import android.graphics.Rect
import android.view.View

/**
 * True when the view is shown and its part on screen is at least minWidth x minHeight pixels,
 * covers at least minAreaRatio of its area, and at least minVisibleRatio of its width and of its
 * height.
 */
internal fun View.isVisible(minWidth: Int, minHeight: Int, minAreaRatio: Float, minVisibleRatio: Float): Boolean {
    if (!isShown || width <= 0 || height <= 0) return false
    val rect = Rect()
    if (!getGlobalVisibleRect(rect)) return false
    val visibleWidth = rect.width()
    val visibleHeight = rect.height()
    if (visibleWidth < minWidth || visibleHeight < minHeight) return false
    // Example: a 200x100 view with 200x50 on screen gives an area ratio of 10000/20000 = 0.5, a
    // width ratio of 1.0 and a height ratio of 0.5.
    val areaRatio = (visibleWidth.toFloat() * visibleHeight) / (width.toFloat() * height)
    if (areaRatio < minAreaRatio) return false
    return visibleWidth.toFloat() / width >= minVisibleRatio && visibleHeight.toFloat() / height >= minVisibleRatio
}
