/*
 * Signs in with Google on a device where Play services report as available, then checks the Google
 * player id and the achievement and leaderboard helpers. The account is written beforehand into
 * the sign-in library's shared preferences, so GoogleSignIn.getLastSignedInAccount returns it.
 * This file's own await answers any activity started for result from the recent activity with a
 * success status and that account. That way, whichever Google screen the code opens gets an answer
 * without the test naming it.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.GoogleInitProvider
import com.galvivo.HiveActivity
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.base.HiveInitProvider
import com.galvivo.configuration.ConfigurationImpl
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Status
import com.prilerex.StubServerRule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubserver.AuthV4Endpoints

/**
 * A device with Google Play services and a Google account: the account sits in the sign-in
 * library's own store, and the sign-in screen answers with it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AuthV4GoogleTest.PlayServicesPresent::class], instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailability"])
class AuthV4GoogleTest {
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        /**
         * Every availability check reports SUCCESS.
         */
        @Implementation fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @get:Rule val stub = StubServerRule()

    /** Answers the Google sign-in screen, if the code opens it, with the device's account. */
    private fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            val from = HiveActivity.getRecentActivity()
            // A pending start for result is answered with RESULT_OK, a success status and the
            // stored account, through the same HiveActivity entry point the system result would
            // take.
            shadowOf(from).nextStartedActivityForResult?.let {
                val app = RuntimeEnvironment.getApplication()
                HiveActivity.onActivityResult(from, it.requestCode, Activity.RESULT_OK, Intent()
                    .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                    .putExtra("googleSignInAccount", GoogleSignIn.getLastSignedInAccount(app)))
            }
            // The timeout is checked only after a round that found no answer, so a late answer
            // still counts.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun signInWithGoogleThenHelperUnlocksAndShowsLeaderboards() {
        // Account 1001 is set as the default, with its JSON stored under googleSignInAccount:1001.
        // The JSON holds an id token, a server auth code and the games_lite, email, profile and
        // openid scopes.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
            .putString("defaultGoogleSignInAccount", "1001")
            .putString("googleSignInAccount:1001", JSONObject().put("id", "1001").put("tokenId", "id-token")
                .put("email", "u@example.com").put("serverAuthCode", "auth-code").put("obfuscatedIdentifier", "o1001")
                .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString())
                .put("grantedScopes", JSONArray(listOf("https://www.googleapis.com/auth/games_lite", "email", "profile", "openid")))
                .toString()).commit()
        // The providers are set up before the host activity and before setup runs.
        Robolectric.setupContentProvider(HiveInitProvider::class.java)
        Robolectric.setupContentProvider(GoogleInitProvider::class.java)
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Registers GOOGLE as an identity provider on the server.
        stub.server.module(AuthV4Endpoints::class.java).idps.put(JSONObject().put("idp_id", "GOOGLE"))

        var setup: ResultAPI? = null
        AuthV4.setup(object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<ProviderType>?) { setup = result }
        })
        assertTrue(await { setup }.isSuccess)
        // The game's hive_config lists Google with its play app id and server client id.
        ConfigurationImpl.setProvidersWithTracker("google", """{"@playAppId":"play-1","@serverClientId":"client-1"}""")
        var signIn: ResultAPI? = null
        AuthV4.signIn(ProviderType.GOOGLE, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) { signIn = result }
        })
        assertTrue(await { signIn }.toString(), signIn!!.isSuccess)
        // The Google provider user id is the stored account's id.
        assertEquals("1001", AuthV4.getPlayerInfo()!!.providerInfoData[ProviderType.GOOGLE]!!.providerUserId)
        var playerId: String? = null
        ProviderGoogle.getGooglePlayerId(object : ProviderGoogle.GooglePlayerIdListener {
            // Joins the player id and the auth code with a slash so one assertion checks both. The
            // auth code matches the stored serverAuthCode.
            override fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String?, authCode: String?) { playerId = "$googlePlayerId/$authCode" }
        })
        assertEquals("g1001/auth-code", await { playerId })

        val helper = mutableListOf<ResultAPI>()
        val listener = object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) { helper += result }
        }
        // Both helper calls share one listener and one list: the first answer is the unlock and
        // the second is the leaderboard.
        AuthV4.Helper.achievementsUnlock("ach-1", listener)
        assertTrue(await { helper.firstOrNull() }.toString(), helper[0].isSuccess)
        AuthV4.Helper.showLeaderboard(listener)
        assertTrue(await { helper.getOrNull(1) }.toString(), helper[1].isSuccess)
    }
}
