package com.galvivo.auth

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.Drive.await
import com.galvivo.auth.Drive.openScreen
import com.galvivo.auth.Drive.page
import com.prilerex.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.webkit.CookieSyncManager
import org.robolectric.RuntimeEnvironment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.SocialEndpoints

/** ACCOUNT login through the Hive web login on a device that already has a guest: the select step, then the choice. */
@RunWith(RobolectricTestRunner::class)
class AuthAccountTest {
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server.module(SocialEndpoints::class.java)

    /**
     * Holds the four arguments of one listener callback together, so tests can assert on any of
     * them.
     */
    private class Login(val result: ResultAPI, val type: Auth.LoginType?, val current: Auth.Account?, val used: Auth.Account?)

    private fun listener(to: (Login) -> Unit) = object : Auth.AuthLoginListener {
        override fun onAuthLogin(result: ResultAPI, loginType: Auth.LoginType?, currentAccount: Auth.Account?, usedAccount: Auth.Account?) {
            to(Login(result, loginType, currentAccount, usedAccount))
        }
    }

    /**
     * Starts a login and blocks until its listener answers. This only suits types that need no
     * page, because nothing here opens a screen.
     */
    private fun login(type: Auth.LoginType): Login {
        var answer: Login? = null
        Auth.login(type, listener { answer = it })
        return await { answer }
    }

    /** Initialize, guest, then ACCOUNT: the login page signs user 500 in (its server knows the peppermint token). Returns the guest and account vids. */
    private fun guestThenAccountLoginGivesSelect(): Pair<String, String> {
        var init: ResultAPI? = null
        Auth.initialize(object : Auth.AuthInitializeListener {
            override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) { init = result }
        })
        assertTrue(await { init }.isSuccess)
        val guest = login(Auth.LoginType.GUEST)
        assertTrue(guest.result.toString(), guest.result.isSuccess)

        // Tells the server that the peppermint token p500 belongs to user 500, so the page URL
        // below signs that user in.
        server.tokens["p500"] = "500"
        var answer: Login? = null
        Auth.login(Auth.LoginType.ACCOUNT, listener { answer = it })
        openScreen()
        page("c2shub://login?error_code=0&uid=500&sessionkey=s500&peppermint=p500")
        // Because a guest is already signed in on this device, the answer is SELECT rather than a
        // direct login, and current keeps the guest's vid.
        val select = await { answer }
        assertTrue(select.result.toString(), select.result.isSuccess)
        assertEquals(Auth.LoginType.SELECT, select.type)
        assertEquals(guest.current!!.vid, select.current!!.vid)
        // The pair is current (the guest) first and used (the web account) second.
        return select.current!!.vid!! to select.used!!.vid!!
    }

    @Test
    fun bindLoginOrTheSelectPageTakesTheAccountAndResetStartsOver() {
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // What the system's WebView start-up does before a page runs.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication())
        // Only the account vid is kept. The server's accounts map links hub:500 to it.
        var (_, vid) = guestThenAccountLoginGivesSelect()
        assertEquals(server.accounts["hub:500"], vid)
        var answer: Login? = null
        // Binding to the used vid makes it the signed-in account, holding that vid's server
        // session as its access token.
        Auth.bindLogin(vid, listener { answer = it })
        assertTrue(await { answer }.result.isSuccess)
        assertEquals(vid, Auth.getAccount()!!.vid)
        assertEquals(server.sessions[vid], Auth.getAccount()!!.accessToken)

        // Reset opens the logout page, and the logout and close answers end it. Waiting for
        // isInitialize to turn false shows that the reset finished, and the account's server
        // session is then gone.
        Auth.reset()
        openScreen()
        page("c2shub://logout?error_code=0")
        page("c2shub://close")
        await { if (!AuthImpl.isInitialize) true else null }
        assertNull(server.sessions[vid])

        // A second round on the same device again leads to the select step; this time the choice
        // is made on the select screen.
        val (guest, account) = guestThenAccountLoginGivesSelect()
        vid = account
        answer = null
        Auth.showLoginSelection(mapOf("vid" to guest), mapOf("vid" to vid), listener { answer = it })
        openScreen()
        // The select page answers with the chosen vid, which becomes the signed-in account.
        page("c2s://logincenter?vid=$vid")
        val chosen = await { answer }
        assertTrue(chosen.result.toString(), chosen.result.isSuccess)
        assertEquals(vid, Auth.getAccount()!!.vid)
    }
}
