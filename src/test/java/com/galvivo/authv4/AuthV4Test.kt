/*
 * Exercises AuthV4 sign-in, account linking, conflicts, notices and web screens against a stub
 * server under Robolectric. Each test starts from the activity AuthV4Drive.start returns and
 * builds state with the drive's helpers, such as setup, guest and lineLogin. Because every call
 * reports through a listener, the test then awaits that listener's answer. Where a call opens a
 * screen, openScreen brings it up and the test acts on the latest dialog before the answer
 * arrives: it taps a button, dismisses the dialog or steers its WebView to an address. The private
 * helpers each wrap one listener into a value the test can await.
 */
package com.galvivo.authv4

import com.galvivo.auth.Drive.await
import com.galvivo.authv4.AuthV4Drive.find
import com.galvivo.authv4.AuthV4Drive.guest
import com.galvivo.authv4.AuthV4Drive.lineLogin
import com.galvivo.authv4.AuthV4Drive.openScreen
import com.galvivo.authv4.AuthV4Drive.setup
import com.galvivo.authv4.AuthV4Drive.showDeviceManagement
import com.galvivo.authv4.AuthV4Drive.signIn
import com.galvivo.authv4.AuthV4Drive.signInLine
import com.galvivo.authv4.AuthV4Drive.signInListener
import com.galvivo.authv4.AuthV4Drive.tap
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.HiveInitProvider
import com.galvivo.base.Property
import com.galvivo.auth.TermsDialog
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.helper.AuthV4HelperConflictDialog
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.social.AuthV4SocialDialog
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.prilerex.StubServerRule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
import java.time.Duration
import stubserver.AuthV4Endpoints
import stubserver.ProvisionEndpoints

@RunWith(RobolectricTestRunner::class)
class AuthV4Test {
    @get:Rule val stub = StubServerRule()
    /**
     * The getter reads the module on each use, so it names the AuthV4 endpoints of the current
     * test's stub.
     */
    private val server get() = stub.server.module(AuthV4Endpoints::class.java)
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The install test calls start again after wiping the stored settings.
        activity = AuthV4Drive.start()
    }

    /**
     * A fresh install's setup is not an auto sign-in, lists GUEST and HIVE, and registers the
     * stored DID on the server. The guest player's token must then match the server's record for
     * that player id.
     */
    @Test
    fun setupTakesTheDidAndProviderListThenGuestSignsIn() {
        val (result, auto) = setup()
        assertTrue(result.toString(), result.isSuccess)
        assertFalse(auto)
        assertEquals(listOf(ProviderType.GUEST, ProviderType.HIVE), AuthV4.getIdpList())
        assertTrue(server.dids.contains(Property.INSTANCE.getValue(AuthV4Keys.DID)))

        val (signIn, player) = signIn(ProviderType.GUEST)
        assertTrue(signIn.toString(), signIn.isSuccess)
        assertEquals(server.players[player!!.playerId]!!.token, player.playerToken)
        assertEquals(player.playerId, AuthV4.getPlayerInfo()!!.playerId)
    }

    @Test
    fun setupStopsAtABlockedCountryWhenItsNoticeSaysExit() {
        // A blocked-country notice whose action is 2, with exitEventEnabled on, is expected to
        // show a dialog with an Exit button. Tapping it answers setup with
        // AuthV4MaintenanceActionExit_DoExit, and no DID reaches the server.
        server.blockedCountry = JSONArray().put(JSONObject().put("title", "Blocked").put("message", "Not here").put("button", "Exit").put("action", 2))
        ConfigurationImpl.exitEventEnabled = true
        var answer: ResultAPI? = null
        AuthV4.setup(object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<ProviderType>?) { answer = result }
        })
        openScreen()
        val dialog = await { ShadowDialog.getLatestDialog() }
        find(dialog.window!!.decorView) { it is TextView && it.text.toString() == "Exit" }!!.performClick()
        assertEquals(ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, await { answer }.code)
        assertTrue(server.dids.isEmpty())
        ConfigurationImpl.exitEventEnabled = false
    }

    @Test
    fun connectingALineUserOfAnotherPlayerIsAConflictThatSelectConflictSwitchesTo() {
        // line-user-2 already belongs to another player, so connecting it from the guest answers
        // CONFLICT_PLAYER with that player. selectConflict with that player's id then signs in as
        // it.
        guest()
        val other = server.player("LINE", "line-user-2")
        var conflict: Pair<ResultAPI, AuthV4.PlayerInfo?>? = null
        AuthV4.connect(ProviderType.LINE, object : AuthV4.AuthV4ConnectListener {
            override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) { conflict = result to conflictPlayer }
        })
        lineLogin("line-user-2")
        assertEquals(ResultAPI.CONFLICT_PLAYER, await { conflict }.first.errorCode)
        assertEquals(other.id, conflict!!.second!!.playerId)

        val answers = mutableListOf<Pair<ResultAPI, AuthV4.PlayerInfo?>>()
        AuthV4.selectConflict(other.id, signInListener(answers))
        val (result, player) = await { answers.firstOrNull() }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(other.id, player!!.playerId)
    }

    @Test
    fun resolveConflictKeepsTheCurrentPlayer() {
        // resolveConflict after the same kind of conflict keeps the guest signed in and leaves its
        // server record without links.
        val me = guest()
        server.player("LINE", "line-user-3")
        var conflict: ResultAPI? = null
        AuthV4.connect(ProviderType.LINE, object : AuthV4.AuthV4ConnectListener {
            override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) { conflict = result }
        })
        lineLogin("line-user-3")
        assertEquals(ResultAPI.CONFLICT_PLAYER, await { conflict }.errorCode)
        var resolved: ResultAPI? = null
        AuthV4.resolveConflict(object : AuthV4.AuthV4ResolveConflictListener {
            override fun onAuthV4ResolveConflict(result: ResultAPI) { resolved = result }
        })
        assertTrue(await { resolved }.isSuccess)
        assertEquals(me.playerId, AuthV4.getPlayerInfo()!!.playerId)
        assertTrue(server.players[me.playerId]!!.links.isEmpty())
    }

    @Test
    fun connectLinksLineThenCheckProviderSeesItAndDisconnectDropsIt() {
        // Connecting stores the link on the player's server record. Disconnecting removes both the
        // server's LINE:line-user-4 entry and the local providerInfoData entry for LINE.
        val me = guest()
        var connected: ResultAPI? = null
        AuthV4.connect(ProviderType.LINE, object : AuthV4.AuthV4ConnectListener {
            override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) { connected = result }
        })
        lineLogin("line-user-4")
        assertTrue(await { connected }.toString(), connected!!.isSuccess)
        assertEquals("line-user-4", server.players[me.playerId]!!.links["LINE"])

        var checked: AuthV4.ProviderInfo? = null
        AuthV4.checkProvider(ProviderType.LINE, object : AuthV4.AuthV4CheckProviderListener {
            override fun onDeviceProviderInfo(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?) { checked = providerInfo }
        })
        // checkProvider then reports line-user-4 as the provider user id.
        assertEquals("line-user-4", await { checked }.providerUserId)

        var disconnected: ResultAPI? = null
        AuthV4.disconnect(ProviderType.LINE, object : AuthV4.AuthV4DisconnectListener {
            override fun onAuthV4Disconnect(result: ResultAPI) { disconnected = result }
        })
        assertTrue(await { disconnected }.isSuccess)
        assertNull(server.links["LINE:line-user-4"])
        assertNull(AuthV4.getPlayerInfo()!!.providerInfoData[ProviderType.LINE])
    }

    @Test
    fun signOutForgetsThePlayerAndResetDoesTheSame() {
        // After signOut no stored player is left for AUTO sign-in, which answers INVALID_PARAM.
        // reset is then awaited until no player remains and no sign-in is running, after which the
        // serialized player is gone from Property.
        guest()
        var out: ResultAPI? = null
        AuthV4.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) { out = result }
        })
        assertTrue(await { out }.isSuccess)
        assertNull(AuthV4.getPlayerInfo())
        assertEquals(ResultAPI.INVALID_PARAM, signIn(ProviderType.AUTO).first.errorCode)

        assertTrue(signIn(ProviderType.GUEST).first.isSuccess)
        AuthV4.reset()
        await { if (AuthV4.getPlayerInfo() == null && !AuthV4Impl.isInProgressSign) true else null }
        assertTrue(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE).isNullOrEmpty())
    }

    @Test
    fun getProfileReadsTheNamesOfThePlayers() {
        val me = guest()
        // The name is changed on the server after sign-in, so getProfile has to read it from
        // there.
        server.players[me.playerId]!!.name = "Ann"
        var profiles: ArrayList<AuthV4.ProfileInfo>? = null
        AuthV4.getProfile(arrayListOf(me.playerId), object : AuthV4.AuthV4GetProfileListener {
            override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) { profiles = profileInfoList }
        })
        assertEquals("Ann", await { profiles }.single().playerName)
    }

    @Test
    fun checkMaintenanceHandsOnTheNotice() {
        guest()
        // The maintenance notice is keyed by the app id com.teldeza. With false as the first
        // argument, the notice comes back without any screen to close.
        stub.server.module(ProvisionEndpoints::class.java).maintenance["com.teldeza"] =
            JSONArray().put(JSONObject().put("title", "Maintenance").put("message", "Back soon").put("action", 3))
        var notices: ArrayList<AuthV4.AuthV4MaintenanceInfo>? = null
        AuthV4.checkMaintenance(false, object : AuthV4.AuthV4MaintenanceListener {
            override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) { notices = maintenanceInfo }
        })
        assertEquals("Maintenance", await { notices }.single().title)
    }

    @Test
    fun showTermsOpensTheReviewPageFromSetupAndAnswersWhenClosed() {
        // The review_url in the agreements is expected to be what the terms dialog's WebView
        // loads. Dismissing that dialog answers showTerms with success.
        server.agreements = JSONArray().put(JSONObject().put("type", "terms").put("review_url", "http://127.0.0.1/terms"))
        guest()
        var shown: ResultAPI? = null
        AuthV4.showTerms(object : AuthV4.AuthV4ShowTermsListener {
            override fun onAuthV4ShowTerms(result: ResultAPI) { shown = result }
        })
        openScreen()
        val dialog = await { ShadowDialog.getLatestDialog() as? TermsDialog }
        val webView = find(dialog.window!!.decorView) { it is WebView } as WebView
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("http://127.0.0.1/terms"))
        dialog.dismiss()
        assertTrue(await { shown }.isSuccess)
    }

    @Test
    fun showInquiryOpensTheCustomerCentreAndAnswersWhenClosed() {
        guest()
        var shown: ResultAPI? = null
        AuthV4.showInquiry(object : AuthV4.AuthV4ShowInquiryListener {
            override fun onAuthV4ShowInquiry(result: ResultAPI) { shown = result }
        })
        openScreen()
        // The inquiry screen is an AuthV4SocialDialog, and dismissing it is what answers
        // showInquiry.
        val dialog = await { ShadowDialog.getLatestDialog() as? AuthV4SocialDialog }
        dialog.dismiss()
        assertTrue(await { shown }.isSuccess)
    }

    @Test
    fun showDeviceManagementGuidesAGuestWithoutSubscriptionAndAnswersWhenClosed() {
        // With device_mgt_flag set to "1", as in the other device tests, the guest gets a screen
        // that answers success when backed out of.
        server.metadata["device_mgt_flag"] = "1"
        guest()
        val shown = showDeviceManagement()
        openScreen().onBackPressed()
        assertTrue(await { shown.firstOrNull() }.isSuccess)
    }

    @Test
    fun signInWithALineUserAndWithAnAuthKeyReachTheirPlayers() {
        setup()
        // The LINE sign-in lands on the player the server linked to LINE:line-user-5. After a
        // Helper sign-out, the auth key reaches the player under CUSTOM_KEY:key-5.
        val answers = signInLine("line-user-5")
        val (line, player) = await { answers.firstOrNull() }
        assertTrue(line.toString(), line.isSuccess)
        assertEquals(server.links["LINE:line-user-5"], player!!.playerId)

        assertTrue(helper { AuthV4.Helper.signOut(it) }.first.isSuccess)
        answers.clear()
        AuthV4.signInWithAuthKey("key-5", signInListener(answers))
        val (keyed, keyPlayer) = await { answers.firstOrNull() }
        assertTrue(keyed.toString(), keyed.isSuccess)
        assertEquals(server.links["CUSTOM_KEY:key-5"], keyPlayer!!.playerId)
    }

    @Test
    fun idpPlayerAnsweredWithoutItsTokenIsAFailure() {
        val data = JSONObject().put("player_id", 7).put("idp_user_id", "apple-7").put("idp_id", "SIGNIN_APPLE")
        // The stub answers /auth/idp with a player id and user but no token; getAuthIdp is
        // expected to treat that as a failure and hand back no player.
        stub.server.on("AuthCP", "/auth/idp") { it.reply(ProvisionEndpoints.ok().put("data", data)) }
        var answer: Pair<ResultAPI, AuthV4.PlayerInfo?>? = null
        AuthV4Network.getAuthIdp(ProviderType.SIGNIN_APPLE, "apple-7", "t", "") { result, _, _, _, player -> answer = result to player }
        val (result, player) = await { answer }
        assertTrue(result.toString(), result.isFailure)
        assertNull(player)
    }

    @Test
    fun aSetupAfterASignInIsAutoSignInAndHelperSignInRestoresThatPlayer() {
        val me = guest()
        // memoryReset runs without Property being cleared, and the next setup is expected to
        // report auto sign-in, after which Helper.signIn restores the same player.
        AuthV4Impl.memoryReset()
        assertTrue(setup().second)
        assertTrue(AuthV4.isAutoSignIn())
        val (result, player) = helper { AuthV4.Helper.signIn(it) }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(me.playerId, player!!.playerId)
    }

    @Test
    fun talkPlusTokenAndBlacklistCheckAreAskedForTheSignedInPlayer() {
        val me = guest()
        var token: String? = null
        AuthV4.getHiveTalkPlusLoginToken(object : AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener {
            override fun onAuthV4GetHiveTalkPlusLoginToken(resultApi: ResultAPI, loginToken: String) { token = loginToken }
        })
        // The token is expected as "talk-" followed by the player id.
        assertEquals("talk-${me.playerId}", await { token })
        // A player not on the blacklist gets success with no entries; once listed, the player gets
        // success together with the block message.
        val (free, none) = checkBlacklist(false)
        assertTrue(free.isSuccess && none == null)
        server.blacklist[me.playerId] = JSONObject().put("block_msg", "Blocked").put("block_category_action", 3)
        val (listed, entry) = checkBlacklist(false)
        assertTrue(listed.toString(), listed.isSuccess)
        assertEquals("Blocked", entry!!.single().message)
        // Shown, the block dialog answers when its button is tapped.
        val (shown, shownEntry) = checkBlacklist(true) {
            // This block runs after checkBlacklist is called and before its answer is awaited, so
            // it can open the block screen and tap the Button that find returns.
            openScreen()
            await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d -> find(d) { it is Button } } }.performClick()
        }
        assertTrue(shown.toString(), shown.isSuccess)
        assertEquals("Blocked", shownEntry!!.single().message)
    }

    @Test
    fun twoFreshInstallsGetTwoDidsAndTwoGuestPlayers() {
        // Each round wipes the stored settings and starts again, so both the DID and the guest
        // player id must differ between the two installs.
        val installs = List(2) {
            // A fresh install: none of the app's stored settings.
            Property.INSTANCE.deletePropertyFile()
            AuthV4Drive.start()
            guest().playerId to Property.INSTANCE.getValue(AuthV4Keys.DID)
        }
        assertNotEquals(installs[0].first, installs[1].first)
        assertNotEquals(installs[0].second, installs[1].second)
    }

    @Test
    fun helperConnectsLineSyncsItAndDisconnectsIt() {
        val me = guest()
        // The Helper list matches the plain AuthV4 list. connect's block also drives the LINE
        // login; syncAccount then keeps the same player, and disconnect removes the server link.
        assertEquals(listOf(ProviderType.GUEST, ProviderType.HIVE), AuthV4.Helper.getIdpList())
        assertTrue(helper { AuthV4.Helper.connect(ProviderType.LINE, it); lineLogin("line-user-7") }.first.isSuccess)
        assertEquals("line-user-7", server.players[me.playerId]!!.links["LINE"])
        val (synced, player) = helper { AuthV4.Helper.syncAccount(ProviderType.LINE, it) }
        assertTrue(synced.toString(), synced.isSuccess)
        assertEquals(me.playerId, player!!.playerId)
        assertTrue(helper { AuthV4.Helper.disconnect(ProviderType.LINE, it) }.first.isSuccess)
        assertNull(server.links["LINE:line-user-7"])
    }

    @Test
    fun helperResolveConflictAndItsDialogKeepThePlayerAndSwitchAccountMovesToTheOther() {
        val me = guest()
        val other = server.player("LINE", "line-user-8")
        val conflict = helper { AuthV4.Helper.connect(ProviderType.LINE, it); lineLogin("line-user-8") }
        // Helper conflicts come back as result codes: AuthV4ConflictPlayer first, then
        // AuthV4PlayerResolved with the current player. A second resolveConflict finds no conflict
        // left and answers AuthV4InvalidConflictInfo.
        assertEquals(ResultAPI.Code.AuthV4ConflictPlayer, conflict.first.code)
        val resolved = helper { AuthV4.Helper.resolveConflict(it) }
        assertEquals(ResultAPI.Code.AuthV4PlayerResolved, resolved.first.code)
        assertEquals(me.playerId, resolved.second!!.playerId)
        assertEquals(ResultAPI.Code.AuthV4InvalidConflictInfo, helper { AuthV4.Helper.resolveConflict(it) }.first.code)

        // Each of the next two cases first recreates the conflict by connecting line-user-8 again.
        helper { AuthV4.Helper.connect(ProviderType.LINE, it); lineLogin("line-user-8") }
        val kept = helper {
            AuthV4.Helper.showConflict(it)
            val screen = openScreen()
            val dialog = await { ShadowDialog.getLatestDialog() as? AuthV4HelperConflictDialog }
            // Tapping the conflict dialog's main button keeps the current player, just as
            // resolveConflict did.
            tap(dialog.findViewById<View>(Resource.getViewId(screen, "hive_helper_conflict_dialog_main_button"))!!)
        }
        assertEquals(ResultAPI.Code.AuthV4PlayerResolved, kept.first.code)
        assertEquals(me.playerId, kept.second!!.playerId)

        helper { AuthV4.Helper.connect(ProviderType.LINE, it); lineLogin("line-user-8") }
        // switchAccount instead answers AuthV4PlayerChange with the LINE user's player.
        val (switched, player) = helper { AuthV4.Helper.switchAccount(it) }
        assertEquals(ResultAPI.Code.AuthV4PlayerChange, switched.code)
        assertEquals(other.id, player!!.playerId)
    }

    @Test
    fun showSignInSignsInWithTheProviderThePageChose() {
        setup()
        val answers = mutableListOf<Pair<ResultAPI, AuthV4.PlayerInfo?>>()
        AuthV4.showSignIn(signInListener(answers))
        webPageGoesTo("hive://signin?idp=GUEST")
        val (result, player) = await { answers.firstOrNull() }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(server.guests[Property.INSTANCE.getValue(AuthV4Keys.DID)], player!!.playerId)
    }

    @Test
    fun showConflictSelectionSignsInThePlayerThePageChose() {
        val me = guest()
        val other = server.player("LINE", "line-user-9")
        assertEquals(ResultAPI.CONFLICT_PLAYER, connectLine("line-user-9").errorCode)
        val answers = mutableListOf<Pair<ResultAPI, AuthV4.PlayerInfo?>>()
        AuthV4.showConflictSelection(mapOf("player_id" to me.playerId), mapOf("player_id" to other.id), signInListener(answers))
        // The selection page's success address names the other player's id, and the answer is that
        // player.
        webPageGoesTo("hive://selectidp?action=success&playerid=${other.id}")
        val (result, player) = await { answers.firstOrNull() }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(other.id, player!!.playerId)
    }

    @Test
    fun showProfileRefreshesThePlayersNameWhenClosed() {
        val me = guest()
        var shown: ResultAPI? = null
        AuthV4.showProfile(me.playerId, object : AuthV4.AuthV4ShowProfileListener {
            override fun onAuthV4ShowProfile(result: ResultAPI) { shown = result }
        })
        openScreen()
        // The name is changed while the profile screen is open, so it reaches the player info only
        // if closing the screen fetches the player again.
        server.players[me.playerId]!!.name = "Bea"
        await { ShadowDialog.getLatestDialog() as? AuthV4WebViewDialog.AuthV4Dialog }.dismiss()
        assertTrue(await { shown }.isSuccess)
        assertEquals("Bea", AuthV4.getPlayerInfo()!!.playerName)
    }

    @Test
    fun signInOnADeviceOutsideThePlayersListFailsWhenTheGuideIsClosed() {
        server.metadata["device_mgt_flag"] = "1"
        val p = server.player("LINE", "line-user-10")
        // The player's device list holds only another device (seq 7). Backing out of the guide
        // ends the sign-in with AuthV4NotRegisteredDevice and leaves no player.
        server.devices[p.id] = JSONArray().put(JSONObject().put("seq", "7").put("device_name", "Other phone"))
        setup()
        val answers = signInLine("line-user-10")
        openScreen().onBackPressed()
        assertEquals(ResultAPI.Code.AuthV4NotRegisteredDevice, await { answers.firstOrNull() }.first.code)
        assertNull(AuthV4.getPlayerInfo())
    }

    @Test
    fun aPlayerWithoutSubscriptionIsOfferedOneAtSignInAndInDeviceManagement() {
        server.metadata["device_mgt_flag"] = "1"
        setup()
        // line-user-11 has no device list on the server, and both the sign-in guide and device
        // management answer success after a back press.
        val answers = signInLine("line-user-11")
        openScreen().onBackPressed()
        assertTrue(await { answers.firstOrNull() }.first.isSuccess)
        val shown = showDeviceManagement()
        openScreen().onBackPressed()
        assertTrue(await { shown.firstOrNull() }.isSuccess)
    }

    @Test
    fun deviceManagementListsThePlayersDevicesWhenThisOneIsAmongThem() {
        server.metadata["device_mgt_flag"] = "1"
        val p = server.player("LINE", "line-user-12")
        // This device's entry carries DeviceManagement.key, so opening device management is
        // expected to pick its seq 3 as mySeq.
        server.devices[p.id] = JSONArray().put(JSONObject().put("seq", "3").put("device_name", "This phone").put("device_key", DeviceManagement.key))
        setup()
        val answers = signInLine("line-user-12")
        assertTrue(await { answers.firstOrNull() }.first.isSuccess)
        val shown = showDeviceManagement()
        val screen = openScreen()
        assertEquals("3", DeviceManagement.mySeq)
        screen.onBackPressed()
        assertTrue(await { shown.firstOrNull() }.isSuccess)
    }

    /**
     * Hands call a listener that stores the result and the player, then awaits it. call may also
     * drive screens or the LINE login before the wait.
     */
    private fun helper(call: (AuthV4.Helper.AuthV4HelperListener) -> Unit): Pair<ResultAPI, AuthV4.PlayerInfo?> {
        var answer: Pair<ResultAPI, AuthV4.PlayerInfo?>? = null
        call(object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) { answer = result to playerInfo }
        })
        return await { answer }
    }

    /**
     * Starts a LINE connect, completes it as user and returns the connect result, for example
     * CONFLICT_PLAYER when user belongs to another player.
     */
    private fun connectLine(user: String): ResultAPI {
        var answer: ResultAPI? = null
        AuthV4.connect(ProviderType.LINE, object : AuthV4.AuthV4ConnectListener {
            override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) { answer = result }
        })
        lineLogin(user)
        return await { answer }
    }

    /** The web page of the screen just opened goes to this address, as its buttons do. */
    private fun webPageGoesTo(url: String) {
        openScreen()
        // Waits until the latest dialog holds a WebView before handing url to its client.
        val webView = await { ShadowDialog.getLatestDialog()?.window?.decorView?.let { d -> find(d) { it is WebView } } } as WebView
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }

    /**
     * isShow is passed straight on. user runs between the call and the wait, so it can answer a
     * screen the call opens.
     */
    private fun checkBlacklist(isShow: Boolean, user: () -> Unit = {}): Pair<ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?> {
        var answer: Pair<ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?>? = null
        AuthV4.checkBlacklist(isShow, object : AuthV4.AuthV4MaintenanceListener {
            override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) { answer = result to maintenanceInfo }
        })
        user()
        return await { answer }
    }
}
