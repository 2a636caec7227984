/*
 * Tests two paths of Configuration. Values set through its properties must reach the core
 * Configuration and survive a fresh parse of the bundled hive_config. getMetaData must ask the
 * server once when forced, then answer later unforced calls from what it kept. The second test
 * polls a CopyOnWriteArrayList for up to ten seconds until the forced call answers.
 */
package com.galvivo.configuration

import com.prilerex.StubServerRule
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.FoundationEndpoints

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun settingsSetThroughTheApiReachTheCoreAndOutliveTheHiveConfigParse() {
        Configuration.appId = "com.example.game"
        Configuration.httpReadTimeout = 30
        val parsed = Configuration.configuration!! // res/raw/hive_config.xml, parsed again

        assertEquals("com.example.game", com.prilerex.hivecore.Configuration.appId)
        assertEquals(30, com.prilerex.hivecore.Configuration.readTimeoutSeconds)
        // The parsed map holds the values set above, as strings, in place of the file's own; keys
        // that were not set keep the file's values.
        assertEquals("com.example.game", parsed["appId"])
        assertEquals("30", parsed["httpReadTimeout"])
        assertEquals("SANDBOX", parsed["zone"])
        assertEquals("ACME", parsed["company"])
        assertEquals("10", parsed["httpConnectTimeout"])
        assertTrue(com.prilerex.hivecore.Logger.logEnable)
    }

    @Test
    fun getMetaDataAsksTheServerWhenForcedThenAnswersFromWhatItKept() {
        val server = stub.server.module(FoundationEndpoints::class.java)
        server.metadata.put("notice_url", "https://notice")
        val answers = java.util.concurrent.CopyOnWriteArrayList<Pair<ResultAPI, String?>>()
        val listener = object : Configuration.GetMetaDataListener {
            override fun onGetMetaData(result: ResultAPI, data: String?) { answers += result to data }
        }
        Configuration.getMetaData("notice_url", true, listener)
        // Waits only for the forced call; the assertions below expect both unforced calls to have
        // answered by the time they return.
        val end = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        // Changing the server's value after the first call shows that the later unforced calls do
        // not reach the server.
        server.metadata.put("notice_url", "changed")
        Configuration.getMetaData("notice_url", false, listener)
        Configuration.getMetaData("missing", false, listener)

        assertTrue(answers[0].first.isSuccess)
        // A key that was never fetched answers with an empty string.
        assertEquals(listOf("https://notice", "https://notice", ""), answers.map { it.second })
        // Exactly one metadata request was made across all three calls.
        assertEquals(1, stub.server.calls("Provision", "/provision/metadata-init-interaction").size)
    }
}
