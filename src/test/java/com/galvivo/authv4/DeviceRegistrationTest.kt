/*
 * Covers what a LINE sign-in does when device management is on. It tests the subscription path for
 * a player with no record, and the code path for a player whose device list lacks this device. It
 * also tests the two ways that code path ends in failure. Every test clears the stored
 * subscription-guide flag and sets the metadata flag before signing in, and subscribed seeds a
 * player whose only device is seq 7. After signInLine, each test steps through the guide screens
 * with openScreen, type and ok. It then reads the outcome from the first sign-in answer and from
 * the server's devices, phones, links and call log.
 */
package com.galvivo.authv4

import android.view.View
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.Drive.await
import com.galvivo.authv4.AuthV4Drive.openScreen
import com.galvivo.authv4.AuthV4Drive.ok
import com.galvivo.authv4.AuthV4Drive.type
import com.galvivo.authv4.AuthV4Drive.setup
import com.galvivo.authv4.AuthV4Drive.tap
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.base.Property
import com.galvivo.ui.R
import com.prilerex.StubServerRule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AuthV4Endpoints

/** Device management's registration: subscribing with a phone code, adding this device, and the limits on codes. */
@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {
    @get:Rule val stub = StubServerRule()
    /**
     * A getter, so each access resolves the module on the rule's current server.
     */
    private val server get() = stub.server.module(AuthV4Endpoints::class.java)
    /**
     * The first entry is the sign-in result once the whole flow has finished; tests await it.
     */
    private val answers = mutableListOf<Pair<ResultAPI, AuthV4.PlayerInfo?>>()

    @Before
    fun setUp() {
        AuthV4Drive.start()
        // A fresh install has offered the subscription guide to no one.
        Property.INSTANCE.removeValue(AuthV4Keys.DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE)
        server.metadata["device_mgt_flag"] = "1"
    }

    /**
     * Pairs setup with the drive's signInLine, because every sign-in here needs setup run first.
     */
    private fun signInLine(user: String) {
        setup()
        AuthV4Drive.signInLine(user, answers)
    }


    /** A player with another device on record; this device is not in the list. */
    private fun subscribed(user: String): Long {
        // The device list holds only seq 7 with no device key, so this device is not on it; the
        // stored phone is where codes are sent.
        val p = server.player("LINE", user)
        server.devices[p.id] = JSONArray().put(JSONObject().put("seq", "7").put("device_name", "Other phone"))
        server.phones[p.id] = "82 1012345678"
        return p.id
    }

    @Test
    fun aPlayerSubscribesWithThisDeviceAfterVerifyingThePhone() {
        // No player exists beforehand, so this sign-in goes through the subscription guides rather
        // than the code path.
        signInLine("line-user-30")
        openScreen().ok() // A1 guide
        openScreen().apply { tap(findViewById(R.id.hive_device_management_btn_check)); ok() } // A2 consent
        openScreen().apply { type("1012345678"); ok() } // A3 phone
        openScreen().apply { type(server.sms["82 1012345678"]!!); ok() } // A4 code
        openScreen().ok() // A5-2 registered
        assertEquals(true, await { answers.firstOrNull() }.first.isSuccess)
        // The new player's id is found through the server's link for the LINE user. Its first
        // device must carry this device's key, and its seq must match DeviceManagement.mySeq.
        val device = server.devices[server.links["LINE:line-user-30"]]!!.getJSONObject(0)
        assertEquals(DeviceManagement.key, device.getString("device_key"))
        assertEquals(device.getString("seq"), DeviceManagement.mySeq)
        assertEquals("82 1012345678", server.phones[AuthV4.getPlayerInfo()!!.playerId])
    }

    @Test
    fun aNotRegisteredDeviceIsAddedOnceTheRightCodeIsTyped() {
        val id = subscribed("line-user-31")
        signInLine("line-user-31")
        openScreen().ok() // B1 guide
        val a4 = openScreen()
        // A wrong code shows the error message on A4 itself and adds no device; the same screen
        // then takes the right code.
        a4.type("wrong")
        a4.ok()
        await { a4.findViewById<View>(R.id.hive_device_management_error_message).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(1, server.devices[id]!!.length())
        a4.type(server.sms["82 1012345678"]!!)
        a4.ok()
        openScreen().ok() // A5-2 registered
        assertEquals(true, await { answers.firstOrNull() }.first.isSuccess)
        // The added device is appended after seq 7, at index 1.
        assertEquals(DeviceManagement.key, server.devices[id]!!.getJSONObject(1).getString("device_key"))
    }

    @Test
    fun tooManyCodeRequestsShowTheLimitGuideAndSignInFails() {
        subscribed("line-user-32")
        // A limit of zero means the first code request already exceeds the SMS limit.
        server.smsLimit = 0
        signInLine("line-user-32")
        openScreen().ok() // B1 guide
        // The limit guide has no error code view, which tells it apart from the error guide.
        openScreen().apply { assertNull(findViewById(R.id.hive_device_management_error_code)); ok() } // B3 limit guide, not the error guide
        // Closing the limit guide ends sign-in with AuthV4NotRegisteredDevice.
        assertEquals(ResultAPI.Code.AuthV4NotRegisteredDevice, await { answers.firstOrNull() }.first.code)
    }

    @Test
    fun aFullDeviceListLeadsToTheDeviceListAndSignInFailsWhenItIsClosed() {
        // With the count at 1 and seq 7 listed, this device cannot be added, so B2 appears instead
        // of B1.
        server.metadata["device_mgt_count"] = "1"
        subscribed("line-user-33")
        signInLine("line-user-33")
        openScreen().ok() // B2 guide leads to the device list, not to a code
        // Backing out of the device list ends sign-in as not registered, and no SMS was ever
        // requested.
        openScreen().onBackPressed() // C1 device list
        assertEquals(ResultAPI.Code.AuthV4NotRegisteredDevice, await { answers.firstOrNull() }.first.code)
        assertEquals(0, stub.server.calls("AuthV4", "/sms/send").size)
    }
}
