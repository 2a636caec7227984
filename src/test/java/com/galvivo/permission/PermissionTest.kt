/*
 * Checks how the permission module reports and presents runtime permissions that the app requests
 * but that are not granted. The setup replaces the package's requested-permission list before the
 * launcher activity starts, so every test sees camera and microphone as denied. One test reads the
 * view data through Permission's listener. The other builds CheckPermission's UserAgreeDialog
 * screen with its action, reads the rows it shows, and taps the main button to let the waiting
 * flow go on.
 */
package com.galvivo.permission

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.Permission
import com.galvivo.Permission.PermissionCategory
import com.galvivo.ResultAPI
import com.galvivo.auth.UserAgreeDialog
import com.teldeza.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    /**
     * A getter, so each access reads the application Robolectric built for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // The app asks for the camera and the microphone (not yet granted) besides the internet.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions =
            arrayOf(Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Started only after the list is replaced, so anything that reads the requested
        // permissions during startup already sees camera and microphone.
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun viewDataExplainsEachDeniedGroupTheAppAsksFor() {
        // Stays null unless the listener runs before requestPermissionViewData returns, so the !!
        // below fails the test if the answer comes later.
        var answer: Pair<ResultAPI, Permission.PermissionViewData?>? = null
        Permission.requestPermissionViewData(object : Permission.PermissionViewDataListener {
            override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) { answer = result to data }
        })
        val (result, data) = answer!!
        assertEquals(ResultAPI.Code.Success, result.code)
        assertEquals("This game asks for the following permissions.", data!!.contents)
        // Only the two requested but ungranted groups appear, each keyed by category with its
        // display title; internet is not among them.
        assertEquals(mapOf(PermissionCategory.Camera to "Camera", PermissionCategory.Microphone to "Microphone"),
            data.permissions.associate { it.permissionCategory to it.title })
        assertEquals(listOf(PermissionCategory.Common), data.commons.map { it.permissionCategory })
    }

    @Test
    fun thePermissionScreenListsTheGroupsAndItsButtonGoesOnWithTheFlow() {
        var resumed = false
        CheckPermission.setListener(object : CheckPermission.OnAuthCheckPermissionListener {
            override fun onAuthCheckPermissionListener() { resumed = true }
        })
        // Camera and microphone, the same two groups the screen below must show as rows.
        assertEquals(2, CheckPermission.getShouldShowRationalePermissions().size)
        val screen = Robolectric.buildActivity(UserAgreeDialog::class.java, Intent(CheckPermission.CHECK_PERMISSION_ACTION)).setup().get()
        val rows = screen.findViewById<LinearLayout>(screen.resources.getIdentifier("hive_permission_scroll_content_linear", "id", screen.packageName))
        // Each child of the container is one row, and the row's first child is the text view
        // holding the group's label.
        val texts = (0 until rows.childCount).map { (rows.getChildAt(it) as LinearLayout).getChildAt(0) as TextView }.map { it.text.toString() }
        assertEquals(2, texts.size)
        assertTrue(texts.any { it.contains("Camera") } && texts.any { it.contains("Microphone") })

        val ok = screen.findViewById<TextView>(screen.resources.getIdentifier("hive_permission_dialog_main_button", "id", screen.packageName))
        val now = SystemClock.uptimeMillis()
        // A down and an up event at the same point form a tap, which runs the button's click
        // handling as a real touch would.
        ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Runs main-looper work that is due within the next 200 ms of virtual time, so anything
        // the tap posted or delayed has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // One tap both resumes the waiting flow through the listener and closes the screen.
        assertTrue(resumed)
        assertTrue(screen.isFinishing)
    }
}
