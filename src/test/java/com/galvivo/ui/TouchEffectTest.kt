/*
 * Checks setTouchEffect on a bare view. Pressing swaps the background for a ColorDrawable of the
 * given colour, and releasing restores a transparent one and runs the click lambda once.
 * Robolectric's looper clock is advanced after each event so delayed effect work finishes before
 * the background is read.
 */
package com.galvivo.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.galvivo.ui.effect.setTouchEffect
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TouchEffectTest {
    @Test
    fun touchEffectColoursThePressedViewAndClicksOnRelease() {
        val view = View(RuntimeEnvironment.getApplication())
        // Laid out to 100 by 40 so the touches at (10, 10) fall inside the view.
        view.layout(0, 0, 100, 40)
        var clicks = 0
        view.setTouchEffect(changeColor = Color.RED) { clicks++ }

        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(Color.RED, (view.background as ColorDrawable).color)

        // The UP comes 400 ms after the DOWN at the same point and still counts as exactly one
        // click.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(Color.TRANSPARENT, (view.background as ColorDrawable).color)
        assertEquals(1, clicks)
    }
}
