/*
 * Sizes a dialog's content view to the window's visible height and recomputes it on each global
 * layout pass between start and stop. The constructor takes the first child of the dialog's
 * content frame, so the dialog's content must already be set. stop detaches the listener and
 * restores the full root height.
 */
package com.galvivo.ui

import android.app.Dialog
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

@Suppress("unused")
class DialogResizer(val dialog: Dialog) {
    private val mChildOfContent: View
    /**
     * The last height applied; a resize happens only when the visible frame height differs from
     * it.
     */
    private var visibleHeightPrevious: Int = 0
    var observer: ViewTreeObserver

    val listener = ViewTreeObserver.OnGlobalLayoutListener { resizeChildOfContent() }

    private fun resizeChildOfContent() {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)

        val visibleHeightCurrent = r.height()
        if (visibleHeightCurrent != visibleHeightPrevious) {
            val visibleHeightMax = mChildOfContent.rootView.height
            // A root height of zero means the view has not been laid out yet, so nothing is
            // changed.
            if (visibleHeightMax == 0) {
                return
            }

            // Example: with a root height of 2000 and a visible height of 1200, the gap of 800
            // exceeds 500, so the height becomes 2000 - 800 = 1200.
            if (visibleHeightMax - visibleHeightCurrent > visibleHeightMax / 4) {
                val heightDifference = visibleHeightMax - visibleHeightCurrent
                mChildOfContent.layoutParams.height = visibleHeightMax - heightDifference
            } else {
                mChildOfContent.layoutParams.height = visibleHeightCurrent
            }

            mChildOfContent.requestLayout()

            visibleHeightPrevious = visibleHeightCurrent
        }
    }

    fun start() {
        resizeChildOfContent()

        // A ViewTreeObserver can stop being alive, so a fresh one is fetched from the view before
        // the listener is added or removed.
        if (!observer.isAlive) {
            observer = mChildOfContent.viewTreeObserver
        }
        observer.addOnGlobalLayoutListener(listener)
    }

    fun stop() {
        if (!observer.isAlive) {
            observer = mChildOfContent.viewTreeObserver
        }
        observer.removeOnGlobalLayoutListener(listener)

        val visibleHeightMax = mChildOfContent.rootView.height
        mChildOfContent.layoutParams.height = visibleHeightMax
        mChildOfContent.requestLayout()

        // Recording the full height makes the next visible-height change after a restart trigger a
        // resize.
        visibleHeightPrevious = visibleHeightMax
    }

    init {
        val content = dialog.findViewById<FrameLayout>(android.R.id.content)
        mChildOfContent = content.getChildAt(0)
        observer = mChildOfContent.viewTreeObserver
    }
}
