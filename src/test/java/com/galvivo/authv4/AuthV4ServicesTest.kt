/*
 * Drives the customer centre, adult confirmation, permission view data, the age gate and the
 * provider-change listener through the public AuthV4 calls under Robolectric. Before each test,
 * `setUp` restarts the SDK with AuthV4Drive.start(). Some tests first set state on the stub
 * server's AuthV4Endpoints module and only then run setup, so setup reads it. Each callback result
 * is stored in a local nullable variable and read back with await. Screens are closed by
 * dismissing their dialog or by steering their page. Google's sign-in screen is answered by
 * passing a result carrying the stored account to HiveActivity.onActivityResult.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.GoogleInitProvider
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.auth.Drive
import com.galvivo.auth.Drive.await
import com.galvivo.authv4.AuthV4Drive.guest
import com.galvivo.authv4.AuthV4Drive.openScreen
import com.galvivo.authv4.AuthV4Drive.signInLine
import com.galvivo.authv4.AuthV4Drive.setup
import com.galvivo.authv4.AuthV4Drive.signInListener
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.social.AuthV4SocialDialog
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.common.api.Status
import com.prilerex.StubServerRule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.AuthV4Endpoints

/** Sign-in v4's customer centre, adult confirmation, permission data, the age gate and the provider-change listener. */
@RunWith(RobolectricTestRunner::class)
class AuthV4ServicesTest {
    /**
     * The rule gives each test its own stub server, so endpoint state set in one test does not
     * carry into the next.
     */
    @get:Rule val stub = StubServerRule()
    /**
     * This is a getter, not a stored value, so each access looks the module up again on the
     * current test's server.
     */
    private val server get() = stub.server.module(AuthV4Endpoints::class.java)

    @Before
    fun setUp() {
        // Runs before every test, so each test starts with the SDK freshly started.
        AuthV4Drive.start()
    }

    @Test
    fun myInquiryAndChatbotOpenTheCustomerCentreAndAnswerWhenClosed() {
        // A guest is signed in first, so the customer centre has a player to open for.
        guest()
        var mine: ResultAPI? = null
        AuthV4.showMyInquiry(object : AuthV4.AuthV4ShowMyInquiryListener {
            override fun onAuthV4ShowMyInquiry(result: ResultAPI) { mine = result }
        })
        // The listener only answers once the dialog is dismissed, so the dialog is closed before
        // waiting on `mine`.
        closeCustomerCentre()
        assertTrue(await { mine }.isSuccess)
        // The chatbot answers through the same close path, here with info that is valid JSON.
        assertTrue(chatbotAnswer("""{"topic":"payment"}""").isSuccess)
    }

    @Test
    fun chatbotWithInfoThatIsNotJsonStillOpensAndAnswersWhenClosed() {
        guest()
        // The same path with info that does not parse as JSON must still open and answer with
        // success.
        assertTrue(chatbotAnswer("topic=payment").isSuccess)
    }

    /** Opens the chatbot inquiry with info, closes it, and gives its answer. */
    private fun chatbotAnswer(info: String): ResultAPI {
        // Set from the listener; await returns it once the dialog has been closed and the callback
        // has run.
        var chatbot: ResultAPI? = null
        AuthV4.showChatbotInquiry(info, object : AuthV4.AuthV4ShowChatbotInquiryListener {
            override fun onAuthV4ShowChatbotInquiry(result: ResultAPI) { chatbot = result }
        })
        // Dismissing the dialog is what makes the chatbot listener fire.
        closeCustomerCentre()
        return await { chatbot }
    }

    @Test
    fun adultConfirmAnswersWhatThePageSaysAndPermissionViewDataSkipsWhenNothingNeedsIt() {
        guest()
        var confirmed: ResultAPI? = null
        AuthV4.showAdultConfirm(object : AuthV4.AuthV4AdultConfirmListener {
            override fun onAuthV4AdultConfirm(result: ResultAPI) { confirmed = result }
        })
        // The adult-confirm screen must be up before its page can be steered.
        openScreen()
        // The page going to this close address with result=1 answers the confirmation with
        // success.
        Drive.page("c2shub://close?result=1")
        assertTrue(await { confirmed }.isSuccess)

        var permission: ResultAPI? = null
        AuthV4.requestPermissionViewData(object : Permission.PermissionViewDataListener {
            override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) { permission = result }
        })
        assertTrue(await { permission }.isSuccess)
        // With no permission to show, the answer still counts as success but carries the skip code
        // rather than view data.
        assertEquals(ResultAPI.Code.AuthV4SkipPermissionView, permission!!.code)
    }

    @Test
    fun underTheAgeGateSignInSkipsTheDeviceSubscriptionGuide() {
        // Both device management and the under-13 age gate must be on the server before setup
        // reads them.
        server.metadata["device_mgt_flag"] = "1"
        server.policy.put("age_gate_u13", true)
        setup()
        // Confirms setup took the age-gate policy in before the sign-in is tried.
        assertTrue(AuthV4.getAgeGateU13())
        val answers = signInLine("line-user-20")
        assertTrue(await { answers.firstOrNull() }.first.isSuccess)
        // No activity was started after the sign-in, which shows the device-subscription guide was
        // skipped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    @Config(shadows = [AuthV4GoogleTest.PlayServicesPresent::class], instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailability"])
    fun providerChangedListenerHearsOfAnotherGoogleAccountWhenTheAppComesBack() {
        // The account has to be in the sign-in library's store before sign-in, because google()
        // reads it back from there to answer the sign-in screen.
        googleAccount("1001")
        // The game's hive_config lists Google (start()'s LINE logout has already read the providers in).
        ConfigurationImpl.setProvidersWithTracker("google", """{"@playAppId":"play-1","@serverClientId":"client-1"}""")
        // Creates and starts GoogleInitProvider, as the app's launch would.
        Robolectric.setupContentProvider(GoogleInitProvider::class.java)
        // Setup then sees GOOGLE in the server's provider list.
        server.idps.put(JSONObject().put("idp_id", "GOOGLE"))
        assertTrue(setup().first.isSuccess)
        val answers = mutableListOf<Pair<ResultAPI, AuthV4.PlayerInfo?>>()
        AuthV4.signIn(ProviderType.GOOGLE, signInListener(answers))
        // google() keeps answering the Google sign-in screen until the sign-in listener has given
        // its first answer.
        val (signedIn, _) = google { answers.firstOrNull() }
        assertTrue(signedIn.toString(), signedIn.isSuccess)

        var changed: AuthV4.ProviderInfo? = null
        // The listener is set after sign-in, so it only hears about changes that come later.
        AuthV4.setProviderChangedListener(object : AuthV4.AuthV4CheckProviderListener {
            override fun onDeviceProviderInfo(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?) { changed = providerInfo }
        })
        val activity = HiveActivity.getRecentActivity()
        // Stopping the activity, swapping the stored account from 1001 to 1002 and starting it
        // again stands for the user leaving the app and coming back. The listener then reports
        // 1002.
        HiveActivity.onStop(activity)
        googleAccount("1002")
        HiveActivity.onStart(activity)
        assertEquals("1002", google { changed }.providerUserId)
    }

    private fun closeCustomerCentre() {
        openScreen()
        // takeIf isShowing makes the wait skip a dialog that an earlier step already closed, so
        // only the dialog just opened is dismissed.
        await { (ShadowDialog.getLatestDialog() as? AuthV4SocialDialog)?.takeIf { it.isShowing } }.dismiss()
    }

    /** The device's Google account, in the sign-in library's own store. */
    private fun googleAccount(id: String) = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
        .putString("defaultGoogleSignInAccount", id)
        .putString("googleSignInAccount:$id", JSONObject().put("id", id).put("tokenId", "t$id").put("email", "$id@example.com")
            .put("serverAuthCode", "code-$id").put("obfuscatedIdentifier", "o$id").put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString())
            .put("grantedScopes", JSONArray(listOf("https://www.googleapis.com/auth/games_lite", "email", "profile", "openid"))).toString()).commit()

    /** Waits, answering Google's sign-in screen, if the code opens it, with the device's account. */
    private fun <T> google(what: () -> T?): T = await {
        // The most recent activity is the one that would have started Google's sign-in screen.
        val from = HiveActivity.getRecentActivity()
        // The started intent is taken off the queue, so each screen is answered once. When nothing
        // has been started, only what() is checked.
        shadowOf(from).nextStartedActivityForResult?.let {
            // A success status together with the account read back from the library's store, as
            // the real sign-in screen would return.
            HiveActivity.onActivityResult(from, it.requestCode, Activity.RESULT_OK, Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", Storage.getInstance(from).savedDefaultGoogleSignInAccount))
        }
        // await repeats this block until what() gives a non-null value.
        what()
    }
}
