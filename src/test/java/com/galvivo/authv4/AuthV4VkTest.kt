/*
 * Signs in with VK through the SDK's VK provider and then reads the provider friends list. A
 * VkApiServer serves user 1 with friends 2 and 3, and the stub server is told that VK user 2 is
 * already a player. The sign-in starts VKServiceActivity for a result. The test builds that
 * activity, steers its page to a redirect carrying the access token, waits for it to finish, and
 * passes its result to HiveActivity.onActivityResult. The friends list then maps only VK ids that
 * belong to players.
 */
package com.galvivo.authv4

import android.content.pm.Signature
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.auth.Drive
import com.galvivo.auth.Drive.await
import com.prilerex.StubServerRule
import com.vk.sdk.VKServiceActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AuthV4Endpoints
import vkapi.VkApiServer

/** A VK user (1) signs in on VK's page; VK friends 2, a player already, and 3, none. */
@RunWith(RobolectricTestRunner::class)
class AuthV4VkTest {
    @get:Rule val stub = StubServerRule()
    /**
     * Started when the test instance is created and stopped after the test by stopVk.
     */
    private val vk = VkApiServer.start().user(1, "vk-token", "Ivan", "Petrov", "ivan", "https://vk.test/1.png")
        .user(2, "t2", "Olga", "Ivanova", "", "").user(3, "t3", "Petr", "Sidorov", "", "").friends(1, 2).friends(1, 3)

    @After fun stopVk() = vk.stop()

    @Test
    fun signInWithVkThenFriendsListMapsVkFriendsToPlayers() {
        val server = stub.server.module(AuthV4Endpoints::class.java)
        // VK must be in the server's provider list before setup runs.
        server.idps.put(JSONObject().put("idp_id", "VK"))
        // Makes VK user 2 a player, while VK user 3 is left without one.
        val friend = server.player("VK", "2")
        val host = AuthV4Drive.start()
        // An installed app is signed; the provider logs its certificate's fingerprint.
        shadowOf(host.packageManager).getInternalMutablePackageInfo(host.packageName).signatures = arrayOf(Signature("00"))
        // VK is configured after start() and before setup, so setup sees it.
        ConfigurationImpl.setProvidersWithTracker("vk", """{"@id":"5171234"}""")
        assertTrue(AuthV4Drive.setup().first.isSuccess)

        val answers = mutableListOf<Pair<ResultAPI, AuthV4.PlayerInfo?>>()
        AuthV4.signIn(ProviderType.VK, AuthV4Drive.signInListener(answers))
        // VKSdk.login starts its screen, which opens VK's page; the page redirects with the token.
        val login = await { shadowOf(host).nextStartedActivityForResult }
        val screen = Robolectric.buildActivity(VKServiceActivity::class.java, login.intent).setup().get()
        // The page redirecting with access_token for user 1 completes the VK login inside the
        // screen.
        Drive.page("https://oauth.vk.com/blank.html#access_token=vk-token&user_id=1&expires_in=0")
        // The screen's result is only final once it is finishing.
        await { screen.takeIf { it.isFinishing } }
        // Passes the screen's result code and intent back under the same request code the login
        // used.
        HiveActivity.onActivityResult(host, login.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        val (result, player) = await { answers.firstOrNull() }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(server.links["VK:1"], player!!.playerId)
        // The server-side name is updated to VK user 1's "ivan" after sign-in answers, so the test
        // waits for it.
        assertEquals("ivan", await { server.players[player.playerId]!!.name.takeIf { it == "ivan" } })

        var friends: Map<String, Long>? = null
        AuthV4.getProviderFriendsList(ProviderType.VK, object : AuthV4.AuthV4ProviderFriendsListener {
            override fun onGetProviderFriendsList(result: ResultAPI, providerType: ProviderType, providerUserIdList: Map<String, Long>?) {
                // The callback asserts success itself before storing the map.
                assertTrue(result.toString(), result.isSuccess); friends = providerUserIdList
            }
        })
        // Only VK friend 2 is mapped, to its player id. Friend 3 has no player and is left out.
        assertEquals(mapOf("2" to friend.id), await { friends })
    }
}
