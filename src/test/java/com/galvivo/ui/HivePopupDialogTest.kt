/*
 * Exercises HiveDefaultPopupDialog and HivePopupDialog through their builders on a Robolectric
 * activity, after HiveCoreInitProvider.initContext is pointed at the application. The first test
 * reads the rendered title, message and button views and checks that a button's callback runs
 * before the dismiss listener. The second sets up a close button on a PROMOTION_REVIEW dialog,
 * drives it with raw touch events, and checks that its callback fires and the dialog closes. The
 * main looper is idled after each action because dismissal work is delivered through it.
 */
package com.galvivo.ui

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.galvivo.ui.dialog.HiveDefaultPopupDialog
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams.NativeDialogType
import com.galvivo.ui.view.HiveAnimationButton
import com.prilerex.hivecore.HiveCoreInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HivePopupDialogTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        HiveCoreInitProvider.initContext = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun defaultPopupShowsItsTextsAndReportsTheButtonPressedBeforeItsDismissal() {
        var pressed = ""
        var seenOnDismiss = ""
        val dialog = HiveDefaultPopupDialog.Builder(activity).run {
            setTitle("Charge")
            setHtmlMessage("<b>Balance</b> 10")
            // Each button callback records which button ran and the dismiss listener copies that
            // value, so seenOnDismiss is "main" only if the button's callback ran before
            // dismissal.
            setSubButton("Later") { pressed = "sub" }
            setMainButton("Charge now") { pressed = "main" }
            setDismissListener { seenOnDismiss = pressed }
            create()
        }
        dialog.show()

        assertEquals("Charge", dialog.findViewById<TextView>(R.id.hive_default_popup_dialog_title).text.toString())
        // The HTML tags become styling, so the plain text is "Balance 10".
        assertEquals("Balance 10", dialog.findViewById<TextView>(R.id.hive_default_popup_dialog_message).text.toString())
        assertEquals("Later", dialog.findViewById<TextView>(R.id.hive_default_popup_dialog_sub_button).text.toString())
        // No close button was configured, so its view stays GONE.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.hive_default_popup_dialog_close_button).visibility)

        dialog.findViewById<TextView>(R.id.hive_default_popup_dialog_main_button).performClick()
        // Dialog dismissal reaches the dismiss listener through a message on the main looper, so
        // the looper is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("main", seenOnDismiss)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun reviewPopupCloseButtonReportsItsTouch() {
        var closed = false
        val dialog = HivePopupDialog.Builder(activity)
            .setTitle("Rate us")
            .setCloseButton("") { closed = true }
            .setDialogType(NativeDialogType.PROMOTION_REVIEW)
            .create()
        dialog.show()
        assertEquals(NativeDialogType.PROMOTION_REVIEW, dialog.dialogType)

        val close = dialog.findViewById<HiveAnimationButton>(R.id.hive_default_popup_dialog_close_button)
        // Explicit 40 by 40 bounds and measurement make the touch at (20, 20) land inside the
        // button.
        close.layout(0, 0, 40, 40)
        close.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
        val t = SystemClock.uptimeMillis()
        close.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        // An UP at the same point 50 ms after the DOWN completes a tap.
        close.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20f, 20f, 0))
        // Advances the looper clock 200 ms so anything the button posts or delays after the tap
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        assertTrue(closed)
        assertFalse(dialog.isShowing)
    }
}
