/*
 * Checks that HiveActivity relays a launcher activity's lifecycle, intent, focus, result,
 * permission and configuration callbacks to a registered listener, in the order they happen, and
 * that it stops once the listener is unregistered. The listener appends one tag per callback to
 * seen. The test drives MainActivity through Robolectric's controller with one callback of each
 * kind and then compares the whole sequence.
 */
package com.galvivo.base

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.ui.OnActivityLifecycle
import com.teldeza.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HiveActivityTest {
    /**
     * Tags in arrival order; the final assertion compares the full list, so a missing, extra or
     * reordered callback fails the test.
     */
    private val seen = mutableListOf<String>()

    /**
     * Each override records its callback; newIntent also records the intent's action, focus
     * records the flag, and result and permissions record the request code.
     */
    private val listener = object : OnActivityLifecycle() {
        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { seen += "create" }
        override fun onStart(activity: Activity) { seen += "start" }
        override fun onRestart(activity: Activity) { seen += "restart" }
        override fun onResume(activity: Activity) { seen += "resume" }
        override fun onPause(activity: Activity) { seen += "pause" }
        override fun onStop(activity: Activity) { seen += "stop" }
        override fun onDestroy(activity: Activity) { seen += "destroy" }
        override fun onNewIntent(activity: Activity, intent: Intent?) { seen += "newIntent ${intent?.action}" }
        override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) { seen += "focus $hasFocus" }
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) { seen += "result $requestCode" }
        override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            seen += "permissions $requestCode"
        }
        override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) { seen += "configuration" }
    }

    @Test
    fun theLaunchersCallbacksReachEveryRegisteredListenerUntilItLeaves() {
        // Registered before the activity is built, so that onCreate is seen.
        HiveActivity.registerHiveActivityLifecycleListeners(listener)
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = launcher.get()
        // Setting up the launcher also makes it HiveActivity's recent activity.
        assertSame(activity, HiveActivity.getRecentActivity())
        launcher.newIntent(Intent("open")).windowFocusChanged(true)
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_OK, null)
        activity.onRequestPermissionsResult(7, arrayOf("p"), intArrayOf(0))
        // The configuration change is delivered through HiveActivity's static call, with a copy of
        // the activity's configuration.
        HiveActivity.onConfigurationChanged(activity, Configuration(activity.resources.configuration))
        // Restarting records restart followed by start.
        launcher.pause().stop().restart()
        // After unregistering, the second stop and the destroy add nothing, so the list ends at
        // the start that followed restart.
        HiveActivity.unregisterHiveActivityLifecycleListeners(listener)
        launcher.stop().destroy()

        assertEquals(listOf("create", "start", "resume", "newIntent open", "focus true", "result 5", "permissions 7", "configuration", "pause", "stop", "restart", "start"), seen)
    }
}
