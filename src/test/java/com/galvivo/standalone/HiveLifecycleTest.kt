/*
 * Checks that HiveLifecycle's setup and sign-in events reach the listener registered by
 * HiveInitProvider, which then reports to the server's FoundationEndpoints module. The test polls
 * the server's log and CCU records, decodes the first CCU record as little-endian longs, and
 * finally confirms that onSignOut clears the stored account.
 */
package com.galvivo.standalone

import com.prilerex.StubServerRule
import com.galvivo.base.HiveInitProvider
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.FoundationEndpoints

@RunWith(RobolectricTestRunner::class)
class HiveLifecycleTest {
    @get:Rule val stub = StubServerRule()

    /**
     * A getter, so each read looks up the FoundationEndpoints module of the current rule's server.
     */
    private val server get() = stub.server.module(FoundationEndpoints::class.java)

    @Test
    fun setupAndSignInReachAnalyticsWhichReportsTheInstallTheLoginAndThePlayer() {
        // The manifest's provider registers the SDK's part that listens to these events.
        Robolectric.setupContentProvider(HiveInitProvider::class.java)
        HiveLifecycle.onSetupFinished(JSONObject(), null, "31")
        HiveLifecycle.onSignIn(HiveLifecycle.HiveAccount().apply { vid = "1001"; did = "31"; accessToken = "t" })

        val end = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 seconds until both the sectionId 900 log and at least one
        // CCU record have arrived; on timeout the lookups below fail instead.
        while ((server.logs.none { it.optInt("sectionId") == 900 } || server.ccu.isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals("install", server.logs.first { it.getString("category") == "hive_first_open" }.getString("installType"))
        assertEquals("1001", server.logs.first { it.optInt("sectionId") == 900 }.getString("vid"))
        // Each long read moves the buffer 8 bytes, so vid sits at bytes 16 to 23 and did at 24 to
        // 31, as the numbers 1001 and 31 matching the account's strings.
        val ccu = ByteBuffer.wrap(server.ccu[0]).order(ByteOrder.LITTLE_ENDIAN)
        ccu.long // time
        ccu.long // app index
        assertEquals(1001L, ccu.long)
        assertEquals(31L, ccu.long)

        HiveLifecycle.onSignOut()
        // Sign-out both clears the live account's vid and leaves no recent account.
        assertNull(HiveLifecycle.account.vid)
        assertNull(HiveLifecycle.getRecentHiveAccount())
    }
}
