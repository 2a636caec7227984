/*
 * Sends real protocol requests through Protocol to stub servers started by StubServerRule.
 * Endpoint modules set the answers, and the servers' call lists show which host was reached and
 * how often. The tests cover plain and encrypted replies, the 5 s retry, moving to a mirror URL,
 * host choice by zone, and rejecting a failed status or a bad signature. The retry test advances
 * Robolectric's clock while the request waits on a background thread, so it polls the server's
 * call list to know when each step has happened.
 */
package com.prilerex.hiveprotocol

import com.prilerex.StubServerRule
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Result
import com.prilerex.hiveprotocol.provision.GetMaintenance
import com.prilerex.hiveprotocol.timezone.GetCountryCodeByIp
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import stubserver.ProvisionEndpoints
import stubserver.StubServer
import stubserver.TimeZoneEndpoints

@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    @get:Rule val stub = StubServerRule()

    private val tz = "/public/api/getCountryCodeByIp"
    private val maintenance = "/provision/get-maintenance"

    /**
     * A blocking request whose parsed response is returned, used by every test that only needs the
     * country lookup.
     */
    private fun country() = Protocol<GetCountryCodeByIp>().request().response

    @Test
    fun plainRequestReachesServerAndIsParsed() {
        stub.server.module(TimeZoneEndpoints::class.java).country = "JP"
        assertEquals("JP", country().hiveCountry)
    }

    @Test
    fun encryptedProvisionRequestRoundTrip() {
        stub.server.module(ProvisionEndpoints::class.java).maintenance["app.test"] =
            JSONArray().put(JSONObject().put("title", "Down"))
        // The appid parameter selects the "app.test" entry set just above, so the response shows
        // the request's parameter reached the server.
        val response = Protocol<GetMaintenance>().setParam(HiveKeys.KEY_appid, "app.test").request().response
        assertTrue(response.isSuccess)
        assertEquals("Down", response.maintenanceInfoJSONArray!!.getJSONObject(0).getString("title"))
    }

    @Test
    fun failedRequestIsRetriedAfterFiveSeconds() {
        // The rule turns retry off; it is enabled here and turned back on by the rule afterwards
        // anyway.
        Configuration.retryNetwork = true
        stub.server.failNext("TimeZone", tz, 503)
        val done = CountDownLatch(1)
        var response: GetCountryCodeByIp.GetCountryCodeByIpResponse? = null
        // The callback form runs in the background, so completion is signalled through the latch.
        Protocol<GetCountryCodeByIp>().request { response = it.response; done.countDown() }
        // The clock is advanced only after the first call has reached the server, so the 5 s wait
        // has already begun.
        while (stub.server.calls("TimeZone", tz).isEmpty()) Thread.sleep(20)
        // 4999 ms is one millisecond short of the delay, and the 300 ms sleep gives a premature
        // retry time to show up, so the count must still be 1.
        ShadowSystemClock.advanceBy(Duration.ofMillis(4999))
        Thread.sleep(300)
        assertEquals(1, stub.server.calls("TimeZone", tz).size)
        // The last millisecond brings the total to exactly 5000 ms, which must release the retry.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertTrue(response!!.isSuccess)
        // Two calls: the one that failed with 503 and its retry.
        assertEquals(2, stub.server.calls("TimeZone", tz).size)
    }

    @Test
    fun failedRequestGoesToMirrorAndLaterRequestsGoThereDirectly() {
        val mirror = StubServer.start()
        try {
            // Maps the stub's host and path of the endpoint to the same path on the mirror's port.
            UrlManager.setMirrorUrl(JSONObject().put("127.0.0.1/TimeZone$tz", "127.0.0.1:${mirror.port()}/TimeZone$tz"))
            stub.server.failNext("TimeZone", tz, 503)
            assertTrue(country().isSuccess)
            assertTrue(country().isSuccess)
            // The first request fails on the stub and is answered by the mirror; the second goes
            // straight to the mirror, giving 1 call on the stub and 2 on the mirror.
            assertEquals(1, stub.server.calls("TimeZone", tz).size)
            assertEquals(2, mirror.calls("TimeZone", tz).size)
        } finally {
            mirror.stop()
        }
    }

    @Test
    fun zoneChoosesHost() {
        val real = StubServer.start()
        try {
            // A second server answers the REAL zone, and each server returns a different country,
            // so the answer shows which host was used.
            real.pointSdkAt("real")
            real.module(TimeZoneEndpoints::class.java).country = "KR"
            stub.server.module(TimeZoneEndpoints::class.java).country = "JP"
            assertEquals("JP", country().hiveCountry)
            Configuration.zone = Configuration.ZoneType.REAL
            assertEquals("KR", country().hiveCountry)
        } finally {
            real.stop()
        }
    }

    @Test
    fun failedStatusFailsOnceWithoutRetry() {
        // Retry is off from the rule, so the 500 must surface as the result after a single call.
        stub.server.failNext("Provision", maintenance, 500)
        val response = Protocol<GetMaintenance>().request().response
        assertFalse(response.isSuccess)
        assertEquals(500, response.httpStatusCode)
        assertEquals(1, stub.server.calls("Provision", maintenance).size)
    }

    @Test
    fun replyWithBadSignatureIsRejected() {
        stub.server.on("Provision", maintenance) { call ->
            call.reply(ProvisionEndpoints.ok()).also { it.headers["SIGNATURE"] = "0".repeat(64) }
        }
        val response = Protocol<GetMaintenance>().request().response
        assertFalse(response.isSuccess)
        assertEquals(Result.Code.DecryptionFailed, response.result.code)
    }
}
