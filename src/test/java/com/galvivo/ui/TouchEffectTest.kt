/*
 * Robolectric tests for two UI pieces. The touch effect from setTouchEffect is checked by sending
 * a press and a release to a plain View while moving the main looper clock forward.
 * TextFitTextView is checked by drawing it into Bitmaps. fitView builds, measures, lays out and
 * draws one view, so each text-fit test starts from the same first frame. The tests then redraw
 * into that Bitmap and read the text size the view has settled on.
 */
package com.galvivo.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.TextFitTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TouchEffectTest {
    @Test
    fun touchEffectColoursThePressedViewAndClicksOnRelease() {
        val view = View(RuntimeEnvironment.getApplication())
        // Laying the view out to 100 x 40 puts the touch point (10, 10) inside its bounds.
        view.layout(0, 0, 100, 40)
        var clicks = 0
        view.setTouchEffect(changeColor = Color.RED) { clicks++ }

        // Both events share t as their down time, so the release's event time of t + 400 makes the
        // press last 400 ms.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Advances the paused main looper by 300 ms, so any colour change it has posted or delayed
        // runs before the background is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(Color.RED, (view.background as ColorDrawable).color)

        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // After the release the background must read TRANSPARENT, and the click lambda must have
        // run exactly once.
        assertEquals(Color.TRANSPARENT, (view.background as ColorDrawable).color)
        assertEquals(1, clicks)
    }

    /** A laid-out TextFitTextView of [text] at [size] px in [width] x [height] px, and the Bitmap of its first draw. */
    private fun fitView(text: String, size: Float, fit: Boolean, width: Int = 200, height: Int = 100): Pair<TextFitTextView, Bitmap> {
        val view = TextFitTextView(RuntimeEnvironment.getApplication())
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        view.setFitTextToBox(fit)
        // EXACTLY specs force the measured size to width x height whatever the text needs, so
        // oversized text cannot grow the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The Bitmap returned to the caller holds what this first draw painted.
        view.draw(Canvas(bitmap))
        return view to bitmap
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun textFitTextViewTooTallAtNinePxSettlesOnASmallerPositiveSize() {
        // A box 5 px tall cannot hold 9 px text, so fitting has to shrink it.
        val (view, bitmap) = fitView("Fit", 9f, fit = true, height = 5)
        // The extra draws give the fit several passes. The assertion only needs the final size to
        // lie strictly between 0 and 9.
        repeat(5) { view.draw(Canvas(bitmap)) }
        assertTrue("${view.textSize}", view.textSize > 0f && view.textSize < 9f)
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun textFitTextViewPaintsOneSizePerDrawAndFitsOverLaterDraws() {
        val (view, bitmap) = fitView("Fit", 10f, fit = true)
        // The first fitting draw must match a non-fitting draw pixel for pixel, so any size change
        // can only show up in later draws.
        assertTrue(bitmap.sameAs(fitView("Fit", 10f, fit = false).second))
        repeat(20) { view.draw(Canvas(bitmap)) }
        // After 20 more draws the size must have grown past 10 px, while the first line's baseline
        // from getLineBounds stays within the view's 100 px height.
        assertTrue("${view.textSize}", view.textSize > 10f && view.getLineBounds(0, null) <= view.height)
    }
}
