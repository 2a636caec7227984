/*
 * Checks that game log calls through the galvivo Logger reach the Android log only while the
 * hivecore Logger's logEnable is true, and only at or above the filter's serviceLog level. The
 * output is read through Robolectric's ShadowLog.
 */
package com.galvivo.analytics

import com.galvivo.Logger
import com.prilerex.hivecore.HiveCoreInitProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun gameLogsPrintAtTheirLevelOnlyWhenLoggingIsOnAndTheFilterLetsThemThrough() {
        HiveCoreInitProvider.initContext = RuntimeEnvironment.getApplication() // the app's start-up provider does this
        com.prilerex.hivecore.Logger.logEnable = false
        // Logging is off at this point, so this error must not show up among the printed logs.
        Logger.e("Game", "hidden while logging is off")
        com.prilerex.hivecore.Logger.logEnable = true
        // With the filter at Warning, the info line is dropped while the warning and the error
        // pass.
        Logger.logFilter = com.prilerex.hivecore.Logger.LogFilter().apply { serviceLog = com.prilerex.hivecore.Logger.LogType.Warning }
        Logger.i("Game", "below the filter")
        Logger.w("Game", "a warning")
        Logger.e("an error")

        val printed = ShadowLog.getLogs().filter { it.tag.startsWith("Hive") }
        // Tags are printed as Hive/<tag>. The one-argument error call, which has no tag, prints
        // under Hive/Hive.
        assertEquals(listOf("Hive/Game" to android.util.Log.WARN, "Hive/Hive" to android.util.Log.ERROR), printed.map { it.tag to it.type })
        assertEquals(true, printed[0].msg.startsWith("a warning"))
    }
}
