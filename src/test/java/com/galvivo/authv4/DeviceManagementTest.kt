/*
 * Drives the device management screens under Robolectric against the stub server's AuthV4 module,
 * and checks both what the screens show and what the server then holds. Each test goes through
 * signIn, which seeds the metadata, device list and phone of one LINE player before signing in.
 * Most tests also go through manage, which opens the management screen with two devices listed.
 * Screens are then advanced with tap, type and ok on whatever openScreen returns, in the order the
 * flow presents them. Awaiting the first entry of answers or shown marks the end of sign-in or of
 * device management.
 */
package com.galvivo.authv4

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.Drive.await
import com.galvivo.authv4.AuthV4Drive.find
import com.galvivo.authv4.AuthV4Drive.openScreen
import com.galvivo.authv4.AuthV4Drive.button
import com.galvivo.authv4.AuthV4Drive.ok
import com.galvivo.authv4.AuthV4Drive.showDeviceManagement
import com.galvivo.authv4.AuthV4Drive.signInLine
import com.galvivo.authv4.AuthV4Drive.type
import com.galvivo.authv4.AuthV4Drive.setup
import com.galvivo.authv4.AuthV4Drive.tap
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.ui.R
import com.prilerex.StubServerRule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AuthV4Endpoints

/** Device management's own screens (C1 on): deleting and renaming devices, changing the phone, cancelling the service. */
@RunWith(RobolectricTestRunner::class)
class DeviceManagementTest {
    /**
     * Runs the stub server for each test. The server getter below is re-evaluated on every access,
     * so it always resolves the module on the rule's current server.
     */
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server.module(AuthV4Endpoints::class.java)
    /**
     * Results reported by showDeviceManagement; a test awaits its first entry to know that device
     * management has closed.
     */
    private val shown = mutableListOf<ResultAPI>()
    /**
     * Player id set by signIn, used to read that player's devices and phone back from the server
     * after each flow.
     */
    private var id = 0L
    /**
     * Sign-in answers, each a result paired with the player info; manage awaits the first one
     * before opening device management.
     */
    private val answers = mutableListOf<Pair<ResultAPI, AuthV4.PlayerInfo?>>()

    @Before
    fun setUp() {
        AuthV4Drive.start()
    }

    /** A subscribed player with these devices signs in with LINE on this device. */
    private fun signIn(vararg devices: JSONObject) {
        // All server data is seeded before setup and signInLine run, so the sign-in sees this
        // player's flag, devices and phone.
        server.metadata["device_mgt_flag"] = "1"
        id = server.player("LINE", "line-user-40").id
        server.devices[id] = JSONArray(devices.toList())
        server.phones[id] = "82 1012345678"
        setup()
        signInLine("line-user-40", answers)
    }

    /** Signed in on this device (seq 3) with another device (seq 4) on the list; the management screen open. */
    private fun manage(): Activity {
        // Seq 3 carries DeviceManagement.key and so is this device, whose delete button is
        // disabled; seq 4 has only a name and an add date, so it is the device that can be
        // deleted.
        signIn(JSONObject().put("seq", "3").put("device_name", "This phone").put("device_key", DeviceManagement.key),
            JSONObject().put("seq", "4").put("device_name", "Old tablet").put("add_date", "2026-01-02 03:04:05"))
        // Sign-in must have succeeded before device management is shown.
        assertTrue(await { answers.firstOrNull() }.first.isSuccess)
        showDeviceManagement(shown)
        // The returned activity is the device list; tests keep it as c1 so they can tap it and
        // count its rows later.
        return openScreen()
    }

    /**
     * Asserts that the array holds exactly one entry and returns it, so one call both checks the
     * count and reads the remaining device.
     */
    private fun JSONArray.single() = also { assertEquals(1, length()) }.getJSONObject(0)
    /**
     * Counts items through the list's adapter rather than through the visible children, so rows
     * that are not laid out still count.
     */
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.hive_device_management_device_management_info_recycler_view).adapter!!.itemCount

    @Test
    fun anotherDeviceIsDeletedAfterTheGuide() {
        val c1 = manage()
        tap(c1.button(R.id.hive_device_management_device_management_info_item_delete)) // this device's own is disabled
        openScreen().ok() // C2
        // Waits until the list has dropped to one row; by then the server must hold only seq 3.
        await { c1.takeIf { it.rows() == 1 } }
        assertEquals("3", server.devices[id]!!.single().getString("seq"))
        // Backing out of C1 closes device management, which reports its result into shown.
        c1.onBackPressed()
        assertTrue(await { shown.firstOrNull() }.isSuccess)
    }

    @Test
    fun theOnlyDeviceOnTheListIsNotDeletedButExplained() {
        // With the count at 1 and seq 7 already listed, the list is full before sign-in, and this
        // device has no keyed entry in it.
        server.metadata["device_mgt_count"] = "1"
        signIn(JSONObject().put("seq", "7").put("device_name", "Other phone"))
        openScreen().ok() // B2: the list is full and this device is not on it
        tap(openScreen().button(R.id.hive_device_management_device_management_info_item_delete)) // C1
        val c15 = openScreen()
        c15.ok()
        // The short sleep after the screen finishes gives any delete request time to reach the
        // server, so the empty call list shows that none was sent.
        await { c15.takeIf { it.isFinishing } }
        Thread.sleep(300)
        assertEquals(1, server.devices[id]!!.length())
        assertTrue(stub.server.calls("AuthV4", "/device/delete").isEmpty())
    }

    @Test
    fun aRenameGoesToTheServerAndTheList() {
        val c1 = manage()
        tap(c1.button(R.id.hive_device_management_device_management_info_item_edit))
        openScreen().apply { type("Kitchen phone"); ok() } // C5
        // Waits until some TextView in c1's window shows the new name, proving the list itself was
        // updated.
        await { find(c1.window.decorView) { (it as? TextView)?.text?.toString() == "Kitchen phone" } }
        // The rename lands on the first server entry, seq 3.
        assertEquals("Kitchen phone", server.devices[id]!!.getJSONObject(0).getString("device_name"))
    }

    @Test
    fun aDeviceGoneFromTheServerShowsTheDeleteAndRenameErrorGuides() {
        val c1 = manage()
        // Removes seq 4 on the server while the list still shows it, so the delete confirmed at C2
        // names a device the server no longer has.
        server.devices[id]!!.remove(1)
        tap(c1.button(R.id.hive_device_management_device_management_info_item_delete))
        openScreen().ok() // C2
        assertEquals("[3101]", openScreen().findViewById<TextView>(R.id.hive_device_management_error_code).text.toString()) // C4
        // The failed delete leaves both rows on screen even though the server now holds one
        // device.
        assertEquals(2, c1.rows())
        // Changing the remaining entry's seq means the seq 3 the list holds is unknown to the
        // server, so the rename fails in the same way.
        server.devices[id]!!.getJSONObject(0).put("seq", "9")
        tap(c1.button(R.id.hive_device_management_device_management_info_item_edit))
        openScreen().apply { type("Kitchen phone"); ok() } // C5
        assertEquals("[3101]", openScreen().findViewById<TextView>(R.id.hive_device_management_error_code).text.toString()) // C6
    }

    @Test
    fun thePhoneNumberChangesAfterBothNumbersAreVerified() {
        val c1 = manage()
        // Pressing ok on C1 itself starts the phone change.
        c1.ok()
        openScreen().apply { assertEquals("+82 1012345678", findViewById<TextView>(R.id.hive_device_management_phone_number).text.toString()); ok() } // C10
        // server.sms is keyed by number and holds the last code sent to it.
        openScreen().apply { type(server.sms["82 1012345678"]!!); ok() } // C11: the code sent to the old number
        val c12 = openScreen()
        c12.type("1099998888", R.id.hive_device_management_button_input_1)
        tap(c12.button(R.id.hive_device_management_send_verification_code_button))
        c12.button(R.id.hive_device_management_button_input_2) // the code field opens once the send is answered
        c12.type(server.sms["82 1099998888"]!!, R.id.hive_device_management_button_input_2)
        // The new number's code is checked with btn_check before ok submits the change.
        tap(c12.findViewById(R.id.hive_device_management_btn_check))
        c12.ok()
        openScreen().ok() // C14
        assertTrue(await { shown.firstOrNull() }.isSuccess)
        assertEquals("82 1099998888", server.phones[id])
    }

    @Test
    fun cancellingTheServiceDropsThePlayersDevicesOnceTheCodeIsTyped() {
        val c1 = manage()
        // The cancel button leads through C7, the code sent to the stored number at A4, and C8,
        // after which the server keeps no device list for the player.
        tap(c1.button(R.id.hive_device_management_cancel_button))
        openScreen().ok() // C7
        openScreen().apply { type(server.sms["82 1012345678"]!!); ok() } // A4
        openScreen().ok() // C8
        assertTrue(await { shown.firstOrNull() }.isSuccess)
        assertFalse(server.devices.containsKey(id))
    }
}
