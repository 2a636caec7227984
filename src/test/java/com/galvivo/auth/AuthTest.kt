/*
 * Covers the older Auth API's main calls against the SocialEndpoints module: initialize, guest and
 * auto login, emergency mode, logout, maintenance notices, the terms screen, DataStore users data,
 * adult confirmation and the permission view. Before each test a fresh host activity is registered
 * as the recent one. The private helpers start a call with a listener that stores its answer in a
 * local, then return that answer through Drive.await. This lets each test read as straight-line
 * code even though the answers arrive later on the main looper.
 */
package com.galvivo.auth

import com.galvivo.auth.Drive.await
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.galvivo.Auth
import com.galvivo.DataStore
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.prilerex.StubServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.galvivo.ui.HiveUiActivity
import stubserver.SocialEndpoints

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server.module(SocialEndpoints::class.java)

    @Before
    fun setUp() {
        // Screens and dialogs are launched from the recent activity, so one must be set before any
        // Auth call.
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    /**
     * Returns both arguments of the initialize callback: the result and the init data that carries
     * the suggested login type.
     */
    private fun initialize(): Pair<ResultAPI, Auth.AuthInitResult?> {
        var answer: Pair<ResultAPI, Auth.AuthInitResult?>? = null
        Auth.initialize(object : Auth.AuthInitializeListener {
            override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) { answer = result to authInitResult }
        })
        return await { answer }
    }

    private fun login(type: Auth.LoginType): ResultAPI {
        var answer: ResultAPI? = null
        Auth.login(type, object : Auth.AuthLoginListener {
            override fun onAuthLogin(result: ResultAPI, loginType: Auth.LoginType?, currentAccount: Auth.Account?, usedAccount: Auth.Account?) { answer = result }
        })
        return await { answer }
    }

    @Test
    fun initializeAsksAgreementAndPreLoginThenGuestLoginAndLogout() {
        val (result, init) = initialize()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(Auth.LoginType.GUEST, init!!.loginType)
        // Initialize reaches the agreement endpoint, which shows up as the get_agreement key on
        // the server.
        assertTrue(server.activeUser.containsKey("get_agreement"))

        assertTrue(login(Auth.LoginType.GUEST).isSuccess)
        val account = Auth.getAccount()!!
        // A guest login creates exactly one guest on the server and signs in as that guest's vid,
        // holding its session as the access token.
        assertEquals(server.guests.values.single(), account.vid)
        assertEquals(server.sessions[account.vid], account.accessToken)
        // After the first login the suggested type becomes AUTO, and an AUTO login returns the
        // same vid.
        assertEquals(Auth.LoginType.AUTO, Auth.getLoginType())
        assertTrue(login(Auth.LoginType.AUTO).isSuccess)
        assertEquals(account.vid, Auth.getAccount()!!.vid)

        // Emergency mode keeps the signed-in account in place.
        assertTrue(Auth.setEmergencyMode())
        assertEquals(account.vid, Auth.getAccount()!!.vid)

        var out: ResultAPI? = null
        Auth.logout(object : Auth.AuthLogoutListener { override fun onAuthLogout(result: ResultAPI) { out = result } })
        assertTrue(await { out }.isSuccess)
        // Logout ends the session on the server, leaving the sessions map empty.
        assertTrue(server.sessions.isEmpty())
    }

    @Test
    fun checkMaintenanceHandsTheServerNoticeOver() {
        // The notice has action 1 and an empty url. After the listener passes the notice on, only
        // its title is checked.
        server.notice = JSONObject().put("title", "Down").put("message", "soon").put("action", 1).put("url", "")
        var answer: Pair<ResultAPI, Auth.AuthMaintenanceInfo?>? = null
        Auth.checkMaintenance(false, object : Auth.AuthMaintenanceListener {
            override fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: Auth.AuthMaintenanceInfo?) { answer = result to authMaintenanceInfo }
        })
        val (result, info) = await { answer }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("Down", info!!.title)
    }

    @Test
    fun showTermsOpensTheTermsScreenAndAnswersWhenItCloses() {
        assertTrue(initialize().first.isSuccess)
        var answer: ResultAPI? = null
        Auth.showTerms(object : Auth.AuthShowTermsListener { override fun onAuthShowTerms(result: ResultAPI) { answer = result } })
        // Idling lets the launch request for HiveUiActivity be recorded; the activity is then
        // created from that intent, as the system would do.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(HiveUiActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(HiveUiActivity::class.java, intent).setup()
        // The terms page is the WebView directly under the dialog's content view, and it must load
        // from the ActiveUser module's terms path.
        val page = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.startsWith(stub.server.url("ActiveUser") + "/terms?"))
        // Dismissing the dialog closes the screen, and that is what answers the listener.
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(await { answer }.isSuccess)
    }

    @Test
    fun usersDataAfterAGuestLoginAnswersTheStoredValueUnderTheVid() {
        assertTrue(initialize().first.isSuccess)
        assertTrue(login(Auth.LoginType.GUEST).isSuccess)
        var set: ResultAPI? = null
        // The value is stored under the signed-in guest. Asking for users data for the same key
        // returns a map from vid to value, here with one entry.
        DataStore.set("level", "12", object : DataStore.DataStoreSetListener { override fun onDataStoreSet(result: ResultAPI) { set = result } })
        assertTrue(await { set }.isSuccess)
        var users: Map<Long, String>? = null
        DataStore.getUsersData("level", object : DataStore.DataStoreUsersDataListener {
            override fun onDataStoreUsersData(result: ResultAPI, key: String?, usersData: MutableMap<Long, String>?) { users = usersData }
        })
        // Keys are compared as strings because the map is keyed by Long while the account vid is a
        // String.
        assertEquals(mapOf(Auth.getAccount()!!.vid to "12"), await { users }.mapKeys { it.key.toString() })
    }

    @Test
    fun adultConfirmAnswersWhatThePageSaysAndPermissionViewDataSkipsWhenNothingNeedsIt() {
        assertTrue(initialize().first.isSuccess)
        var answer: ResultAPI? = null
        Auth.showAdultConfirm(object : Auth.AuthAdultConfirmListener { override fun onAuthAdultConfirm(result: ResultAPI) { answer = result } })
        Drive.openScreen()
        // The page closes with result=1, which the listener receives as success.
        Drive.page("c2shub://close?result=1")
        assertTrue(await { answer }.isSuccess)

        var permission: ResultAPI? = null
        Auth.requestPermissionViewData(object : com.galvivo.Permission.PermissionViewDataListener {
            override fun onPermissionViewData(result: ResultAPI, data: com.galvivo.Permission.PermissionViewData?) { permission = result }
        })
        val viewData = await { permission }
        assertTrue(viewData.isSuccess)
        // When nothing needs permission, the call succeeds with the AuthSkipPermissionView code
        // instead of showing a view.
        assertEquals(ResultAPI.Code.AuthSkipPermissionView, viewData.code)
    }
}
