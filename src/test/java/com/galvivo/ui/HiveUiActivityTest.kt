/*
 * Checks how HiveUiActivity.launch hands an OnActivityLifecycle to the activity it starts. The
 * lifecycle object records the callbacks it gets. The test builds the started HiveUiActivity from
 * the captured intent, presses back and tears the activity down, then expects create, resume, the
 * back press, and a destroy that knows the activity was finished.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.prilerex.hivecore.HiveCoreInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HiveUiActivityTest {
    @Test
    fun launchedScreenGetsItsLifecycleAndFinishesWhenItSaysSo() {
        val app = RuntimeEnvironment.getApplication()
        HiveCoreInitProvider.initContext = app
        val events = mutableListOf<String>()
        HiveUiActivity.launch(app, Intent(), object : OnActivityLifecycle() {
            // Set only in onCreate, so onBackPressed depends on create having run first.
            lateinit var screen: Activity
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                events += "create"
                screen = activity
                activity.setContentView(R.layout.hive_socialv4_ui)
            }
            override fun onResume(activity: Activity) { events += "resume" }
            // The screen closes itself on back, as the feature dialogs do.
            override fun onBackPressed(): Boolean { events += "back"; screen.finish(); return true }
            override fun onDestroy(activity: Activity) { events += "destroy finished=$isCalledFinish" }
        })
        // Idled so a launch posted to the main looper starts its activity before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(HiveUiActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(HiveUiActivity::class.java, intent).setup()
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
        // pause and stop are not overridden, so only destroy adds an event, and isCalledFinish is
        // true there because finish ran on back.
        controller.pause().stop().destroy()

        // The whole ordered list is compared, so a missing, late or repeated event fails the
        // check.
        assertEquals(listOf("create", "resume", "back", "destroy finished=true"), events)
    }
}
