/*
 * A JUnit rule that gives each test its own StubServer, directs the SANDBOX zone to it and fixes
 * the core configuration for the test's duration.
 */
package com.prilerex

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * Starts the server stand-in, points the SANDBOX zone at it and turns the 5 s retry off (tests
 * that need it turn it on); puts the core settings back afterwards.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // Configuration and the SDK use this application context, so it is set before anything
        // else runs.
        HiveCoreInitProvider.initContext = RuntimeEnvironment.getApplication()
        server = StubServer.start()
        server.pointSdkAt("sandbox")
        Configuration.zone = Configuration.ZoneType.SANDBOX
        Configuration.retryNetwork = false
    }

    override fun after() {
        // Configuration is static and shared, so the settings a test may change are put back here
        // for the next one.
        server.stop()
        Configuration.retryNetwork = true
        Configuration.mirrorUrl = null
        Configuration.isMirrorUrlDirect = false
    }
}
