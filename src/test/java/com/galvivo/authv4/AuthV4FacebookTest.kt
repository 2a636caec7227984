/*
 * Runs a Facebook sign-in and the provider friends list against a local Graph server, with the
 * Facebook SDK's own code running under Robolectric. The SDK's domain points at that server. Its
 * login web dialog is fed the redirect for fb1 accepting, and the login activity's result is
 * handed back to the app's screen. The AuthV4Endpoints module links FACEBOOK:fb1 to the new
 * player. The friends list must then keep only Graph friends who are already players.
 */
package com.galvivo.authv4

import com.galvivo.auth.Drive
import com.galvivo.auth.Drive.await
import android.Manifest
import android.app.Activity
import android.webkit.WebView
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.FacebookInitProvider
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.HiveInitProvider
import com.prilerex.StubServerRule
import fbgraph.GraphServer
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubserver.AuthV4Endpoints
import java.net.HttpURLConnection
import java.net.URL

/** A Facebook user (fb1, who signs in on the SDK's login page) whose Graph friends are fb2, a player already, and fb3, none. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.facebook"], shadows = [AuthV4FacebookTest.GraphConnection::class])
class AuthV4FacebookTest {
    /** The SDK's connections, less chunked streaming, which the JDK's HttpURLConnection refuses on a GET. */
    @Implements(className = "com.facebook.GraphRequest\$Companion", isInAndroidSdk = false)
    class GraphConnection {
        @Implementation
        fun createConnection(url: URL): HttpURLConnection = (url.openConnection() as HttpURLConnection).apply {
            setRequestProperty("User-Agent", "FBAndroidSDK")
        }
    }

    @get:Rule val stub = StubServerRule()
    /**
     * fb1 is the user who signs in, with the token fb-token, and has fb2 and fb3 as Graph friends.
     */
    private val graph = GraphServer.start().user("fb1", "fb-token", "Kim", "kim@example.com", "")
        .user("fb2", "t2", "Lee", "", "").user("fb3", "t3", "Park", "", "").friends("fb1", "fb2").friends("fb1", "fb3")

    /**
     * Stops the Graph server after each test so the next one starts a new one.
     */
    @After fun stopGraph() = graph.stop()

    @Test
    fun signInWithFacebookThenFriendsListMapsGraphFriendsToPlayers() {
        val server = stub.server.module(AuthV4Endpoints::class.java)
        // Registers FACEBOOK as an identity provider on the server.
        server.idps.put(JSONObject().put("idp_id", "FACEBOOK"))
        // Only fb2 gets a player on the server, so only fb2 can appear in the friends list.
        val friend = server.player("FACEBOOK", "fb2")
        // The SDK's code checks for network permission, so it is granted before the SDK runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        // HiveInitProvider and then FacebookInitProvider are set up as an app start would create
        // them, before setup runs.
        Robolectric.setupContentProvider(HiveInitProvider::class.java)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // Points the SDK's Graph calls at the local server.
        FacebookSdk.setFacebookDomain(graph.domain())
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        var setup: ResultAPI? = null
        AuthV4.setup(object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<ProviderType>?) { setup = result }
        })
        assertTrue(await { setup }.toString(), setup!!.isSuccess)

        // user_friends is asked for so that the friends call can read fb1's friends.
        AuthV4.setFacebookPermission(listOf("user_friends"))
        var signedIn: Pair<ResultAPI, AuthV4.PlayerInfo?>? = null
        AuthV4.signIn(ProviderType.FACEBOOK, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) { signedIn = result to playerInfo }
        })
        // The app's screen asks for the SDK's login screen; with no Facebook app or browser here it shows its web dialog,
        // whose page (the user accepting as fb1) goes to the SDK's redirect URL with a token, and the system hands back the result.
        val hub = Drive.openScreen()
        // This is the screen's own request for FacebookActivity.
        val asked = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // Setting the calling activity ties the login activity's result to the hub screen.
        val login = Robolectric.buildActivity(FacebookActivity::class.java, asked).apply { shadowOf(get()).setCallingActivity(hub.componentName) }.setup().get()
        // Waits until the SDK's dialog holds a WebView.
        val page = await { ShadowDialog.getLatestDialog()?.window?.decorView?.let { AuthV4Drive.find(it) { v -> v is WebView } } as WebView? }
        // The Graph server builds the redirect URL for fb1 accepting the page that was last
        // loaded.
        Drive.page(graph.accept(shadowOf(page).lastLoadedUrl, "fb1"))
        // Delivers the login activity's result code and intent to the hub, as the system would.
        shadowOf(hub).receiveResult(asked, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        val (result, player) = await { signedIn }
        assertTrue(result.toString(), result.isSuccess)
        // The signed-in player is the one the server linked to fb1.
        assertEquals(server.links["FACEBOOK:fb1"], player!!.playerId)

        var friends: Map<String, Long>? = null
        AuthV4.getProviderFriendsList(ProviderType.FACEBOOK, object : AuthV4.AuthV4ProviderFriendsListener {
            override fun onGetProviderFriendsList(result: ResultAPI, providerType: ProviderType, providerUserIdList: Map<String, Long>?) {
                assertTrue(result.toString(), result.isSuccess); friends = providerUserIdList
            }
        })
        // fb3 has no player, so only fb2 appears, mapped to its player id.
        assertEquals(mapOf("fb2" to friend.id), await { friends })
    }
}
