/*
 * Checks the analytics log queue from start to end, and how revenue prices are parsed under a
 * locale that uses a decimal comma. The first test queues logs and pauses the activity, which
 * writes the queue to one file under hive_analytics. It then resumes, which reads the file back
 * and removes it. Last, it marks transfer ready and polls the StubServerRule's Analytics module
 * until three gzipped logs arrive. The second test sets the default Locale to Germany and restores
 * it in finally, so later tests keep their own locale.
 */
package com.galvivo.analytics

import android.app.Activity
import com.prilerex.StubServerRule
import com.galvivo.Analytics
import com.galvivo.standalone.HiveLifecycle
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.FoundationEndpoints

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @get:Rule val stub = StubServerRule()

    private val server get() = stub.server.module(FoundationEndpoints::class.java)
    /**
     * Counts the files in the app's hive_analytics directory. File.list() returns null when that
     * directory does not exist, and the !! then fails the test.
     */
    private val savedFiles get() = File(RuntimeEnvironment.getApplication().filesDir, "hive_analytics").list()!!.size

    @Test
    fun logsWaitInTheQueueAndItsFileUntilSendingIsReadyThenReachTheServerGzipped() {
        // The account is set before anything is logged, because the game-stage log that reaches
        // the server must carry this vid and did, as asserted at the end.
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vid = "11"; did = "22" }
        assertTrue(Analytics.sendAnalyticsLog(mapOf<String, Any>("category" to "game_stage", "stage" to 3)))
        Analytics.sendUserEntryFunnelsLogs("700", "patch")
        Analytics.sendUserEntryFunnelsLogs("700", "patch")
        Analytics.sendTutorialComplete() // reaches the trackers only
        Analytics.sendEvent("Install")
        // The count is three, not five: the repeated funnel call adds nothing and the tutorial log
        // never enters this queue. That leaves the game-stage log, one funnel log and the install
        // event.
        assertEquals(3, Analytics.getRemainAnalyticsLogCount())

        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Pausing empties the in-memory queue into exactly one saved file. Resuming loads the logs
        // back (three again) and removes the file.
        AnalyticsImpl.onPause(activity)
        assertEquals(0, Analytics.getRemainAnalyticsLogCount())
        assertEquals(1, savedFiles)
        AnalyticsImpl.onResume(activity)
        assertEquals(3, Analytics.getRemainAnalyticsLogCount())
        assertEquals(0, savedFiles)

        // Nothing is sent until transfer is marked ready. Delivery happens asynchronously, so the
        // loop polls every 50 ms for up to ten seconds.
        AnalyticsImpl.setTransferReadyState(true)
        val end = System.currentTimeMillis() + 10_000
        while (server.logs.size < 3 && System.currentTimeMillis() < end) Thread.sleep(50)

        val call = stub.server.calls("Analytics", "/v1/recv")[0]
        assertEquals("gzip", call.headers.getFirst("Content-Encoding"))
        assertEquals("com.teldeza", call.json().getString("appId"))
        // The server receives the logs as install, funnel, game, which is the reverse of the order
        // they were queued.
        val (install, funnel, game) = server.logs
        assertEquals("install", install.getString("installType"))
        assertEquals(700, funnel.getInt("sectionId"))
        assertEquals("patch", funnel.getString("tag3"))
        assertEquals(3, game.getInt("stage"))
        assertEquals("11", game.getString("vid"))
        assertEquals("22", game.getString("did"))
        assertEquals(0, Analytics.getRemainAnalyticsLogCount())
    }

    @Test
    fun aRevenuePriceReadsRightUnderACommaDecimalLocale() {
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            // "1.99" from the engine is a plain number; "1,99" and "12.000" are as the store writes them here.
            assertEquals(1.99, AnalyticsImpl.AnalyticsRevenue(price = "1.99").priceDouble, 1e-9)
            assertEquals(1.99f, AnalyticsImpl.AnalyticsRevenue(price = "1.99").priceFloat, 1e-6f)
            assertEquals(1.99, AnalyticsImpl.AnalyticsRevenue(price = "1,99").priceDouble, 1e-9)
            // The same dot reads two ways here: "1.99" is one point ninety-nine, while "12.000"
            // comes out as 12000.0.
            assertEquals(12000.0, AnalyticsImpl.AnalyticsRevenue(price = "12.000").priceDouble, 1e-9)
        } finally {
            // Restored even when an assertion fails, because the default locale is process-wide.
            Locale.setDefault(saved)
        }
    }
}
