/*
 * Supplies a LinearLayoutManager whose smoothScrollToPosition runs a custom LinearSmoothScroller
 * on the main looper. The inner scroller sets a fixed scroll speed and asks the outer manager for
 * the direction to the target. It also stops as soon as the target is anywhere in view instead of
 * aligning it to an edge.
 */
package com.galvivo.ui

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

internal class SmoothScrollLinearLayoutManager(private val mContext: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(mContext, orientation, reverseLayout) {
    @Override
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller: LinearSmoothScroller = AnySnappedSmoothScroller(mContext)
        smoothScroller.setTargetPosition(position)
        // The start is posted to the main looper, so it runs on a later pass rather than within
        // this call.
        Handler(Looper.getMainLooper()).post { startSmoothScroll(smoothScroller) }
    }

    private inner class AnySnappedSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        val MILLISECONDS_PER_INCH = 110f // bigger = slower
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // The result is milliseconds per pixel: at 160 dpi it is 110/160 ≈ 0.69 ms, and at 480
            // dpi about 0.23 ms. This keeps the time per physical inch about the same across
            // densities.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }

        @Override
        public override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Delegates to the outer manager, which returns the direction toward the target
            // position.
            return this@SmoothScrollLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_ANY
        }

        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_ANY
        }
    }
}
