/*
 * Tests the Facebook social API against a local Graph server with two users who are friends. setUp
 * grants INTERNET, runs the Facebook init provider, points the SDK's domain at the Graph server,
 * runs Auth.initialize and installs an access token for fb1. The GraphConnection shadow replaces
 * the SDK's connection factory and records every connection, and separately those made on the main
 * thread; tests read these lists for request method and thread. Dialog flows are answered by
 * answerDialog, which returns a protocol result to the intent the host screen started for result.
 */
package com.galvivo.social

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.internal.NativeProtocol
import com.galvivo.Auth
import com.galvivo.FacebookInitProvider
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialFacebook
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.auth.Drive.await
import com.galvivo.auth.Drive.openScreen
import com.prilerex.StubServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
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
import javax.imageio.ImageIO
import fbgraph.GraphServer
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** A user signed in to Facebook (token fb-token, user fb1, a friend fb2), its Graph API on the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.facebook"], shadows = [SocialFacebookTest.GraphConnection::class])
class SocialFacebookTest {
    /** The SDK's connections as it makes them (kept in opened), less chunked streaming, which the JDK's HttpURLConnection refuses on a GET. */
    @Implements(className = "com.facebook.GraphRequest\$Companion", isInAndroidSdk = false)
    class GraphConnection {
        /**
         * Robolectric calls this in place of the companion's createConnection; it sets the
         * User-Agent and Accept-Language headers on a plain JDK connection.
         */
        @Implementation
        fun createConnection(url: URL): HttpURLConnection = (url.openConnection() as HttpURLConnection).apply {
            setRequestProperty("User-Agent", "FBAndroidSDK")
            setRequestProperty("Accept-Language", java.util.Locale.getDefault().toString())
            opened += this
            // Recorded when made on the main looper thread; the friends paging test expects no
            // /me/friends connection here.
            if (android.os.Looper.getMainLooper().isCurrentThread) openedOnMain += this
        }

        companion object {
            /**
             * Static and never cleared, so tests filter by path and take the last match;
             * copy-on-write lists let SDK threads add while the test reads.
             */
            val opened = java.util.concurrent.CopyOnWriteArrayList<HttpURLConnection>()
            val openedOnMain = java.util.concurrent.CopyOnWriteArrayList<HttpURLConnection>()
        }
    }

    @get:Rule val stub = StubServerRule()
    /**
     * fb1 with token fb-token, and fb2; friends links the two.
     */
    private val graph = GraphServer.start().user("fb1", "fb-token", "Kim", "kim@example.com", "https://pic.example/kim")
        .user("fb2", "fb-token-2", "Lee", "lee@example.com", "").friends("fb1", "fb2")

    /**
     * Stops the Graph server after each test.
     */
    @After fun stopGraph() = graph.stop()

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The SDK builds Graph URLs from this domain, so its requests go to the local server.
        FacebookSdk.setFacebookDomain(graph.domain())
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        var init: ResultAPI? = null
        Auth.initialize(object : Auth.AuthInitializeListener {
            override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) { init = result }
        })
        // Initialization must succeed before the Facebook implementation is created.
        assertTrue(await { init }.isSuccess)
        SocialFacebookImpl.getInstance()
        // Token for fb1 with public_profile, email and user_friends; the other fields are null.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb1",
            listOf("public_profile", "email", "user_friends"), null, null, null, null, null, null))
    }

    @Test
    fun loginStateAndSocialRequestSeeTheSignedInUser() {
        // isLogin follows the current access token set in setUp.
        assertTrue(SocialFacebook.isLogin())
        var authorized: JSONObject? = null
        SocialHive.socialRequest("facebook", "social/is_authorized", null, object : SocialHive.SocialRequestListener {
            override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) { authorized = responseJsonData }
        })
        // The social request must report is_authorized 1.
        assertEquals(1, await { authorized }.getInt("is_authorized"))
    }

    @Test
    fun profileAndFriendsComeFromGraph() {
        var me: List<SocialFacebook.ProfileFacebook>? = null
        SocialFacebook.getMyProfile { result, list -> assertTrue(result.toString(), result.isSuccess); me = list }
        // uid, name, email and picture must match the fb1 user as registered.
        assertEquals(listOf("fb1", "Kim", "kim@example.com", "https://pic.example/kim"), await { me }.single().run { listOf(uid, username, email, profileImageUrl) })
        var friends: List<SocialFacebook.ProfileFacebook>? = null
        SocialFacebook.getFriends { result, list -> assertTrue(result.toString(), result.isSuccess); friends = list }
        assertEquals(listOf("fb2"), await { friends }.map { it.uid })
    }

    @Test
    fun friendsPagesAreFetchedOffTheMainThread() {
        // Page size 1 and a second friend fb3 make the friends list span two pages.
        graph.pageSize(1).friends("fb1", "fb3")
        var friends: List<SocialFacebook.ProfileFacebook>? = null
        var answeredOnMain = false
        // The callback itself must run on the main thread, while no /me/friends page may be
        // fetched there.
        SocialFacebook.getFriends { result, list -> assertTrue(result.toString(), result.isSuccess); answeredOnMain = android.os.Looper.getMainLooper().isCurrentThread; friends = list }
        assertEquals(listOf("fb2", "fb3"), await { friends }.map { it.uid })
        assertTrue(answeredOnMain)
        assertEquals(listOf<URL>(), GraphConnection.openedOnMain.map { it.url }.filter { it.path.endsWith("/me/friends") })
    }

    @Test
    fun queryWithParamsRunsGraphQueries() {
        var me: String? = null
        // A GET on /me answers with result.id fb1.
        SocialFacebookImpl.getInstance().queryWithParams(JSONObject().put("query", "/me").put("method", "GET")) { result, json -> assertTrue(result.toString(), result.isSuccess); me = json }
        assertEquals("fb1", JSONObject(await { me }).getJSONObject("result").getString("id"))
        // With publish_actions held, the POST goes to Graph; the last /me/feed connection must use
        // POST.
        SocialFacebookImpl.getInstance().setPermissions(listOf("publish_actions"))
        var posted: String? = null
        SocialFacebookImpl.getInstance().queryWithParams(JSONObject().put("query", "/me/feed").put("method", "POST").put("params", JSONObject().put("message", "hi"))) { _, json -> posted = json }
        await { posted }
        assertEquals("POST", GraphConnection.opened.last { it.url.path.endsWith("/me/feed") }.requestMethod)
    }

    @Test
    fun postQueryWithoutPublishPermissionAsksForIt() {
        // Without publish permission the POST opens a permission request for result; cancelling it
        // yields error_msg "user cancelled".
        SocialFacebookImpl.getInstance().setPermissions(listOf("user_friends"))
        var refused: String? = null
        SocialFacebookImpl.getInstance().queryWithParams(JSONObject().put("query", "/me/feed").put("method", "POST")) { _, json -> refused = json }
        val screen = openScreen()
        shadowOf(screen).receiveResult(await { shadowOf(screen).nextStartedActivityForResult }.intent, Activity.RESULT_CANCELED, null)
        assertEquals("user cancelled", JSONObject(await { refused }).getString("error_msg"))
    }

    @Test
    fun invitationListAnswers() {
        var list: String? = null
        SocialFacebookImpl.getInstance().requestInvitationList { _, json -> list = json }
        // The answer's type echoes the request type.
        assertEquals("social/request_invitation_list", JSONObject(await { list }).getString("type"))
    }

    @Test
    fun businessModelReportsAGraphError() {
        var failed: ResultAPI? = null
        var json: String? = null
        SocialFacebookImpl.getInstance().sendBusinessModel { result, answer -> failed = result; json = answer }
        assertFalse(await { failed }.toString(), failed!!.isSuccess)
        // A failing result still returns JSON, with error_code 2003.
        assertEquals(2003, JSONObject(json!!).getInt("error_code"))
    }

    @Test
    fun profileImageWithoutUserIdAnswersOnce() {
        // One SDK thread: the second request answers only after any the first one sent.
        FacebookSdk.setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor())
        // By the time the second request answers, the empty user id must have answered exactly
        // once.
        val answers = mutableListOf<String?>()
        SocialFacebookImpl.getInstance().requestUserProfileImage(JSONObject().put("user_id", "")) { _, json -> answers += json }
        var next: String? = null
        SocialFacebookImpl.getInstance().requestUserProfileImage(JSONObject().put("user_id", "fb1")) { _, json -> next = json }
        await { next }
        assertEquals(1, answers.size)
    }

    /** Answers the Facebook dialog the host screen started, as the dialog would. */
    private fun answerDialog(results: Bundle, screen: Activity = openScreen()) {
        // Waits for the intent the screen started for result, then returns RESULT_OK with a
        // protocol result built from the bundle.
        val started = await { shadowOf(screen).nextStartedActivityForResult }
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(started.intent, results, null))
    }

    @Test
    fun messageInvitationAndPostGoThroughTheirDialogs() {
        val msg = SocialFacebook.SocialFacebookMessage().apply { recipients = arrayOf("fb2"); message = "hi"; dialogTitle = "t"; data = "d" }
        // A request id and one recipient, to[0] fb2; the invitation dialog must hand back the list
        // with fb2.
        val request = Bundle().apply { putString("request", "r1"); putString("to[0]", "fb2") }
        var sent: ResultAPI? = null
        SocialFacebook.sendMessageFacebook(msg) { sent = it }
        answerDialog(request)
        assertTrue(await { sent }.toString(), sent!!.isSuccess)
        var invited: List<String>? = null
        SocialFacebook.showInvitationDialog(msg) { result, to -> assertTrue(result.toString(), result.isSuccess); invited = to }
        answerDialog(request)
        assertEquals(listOf("fb2"), await { invited })
        var posted: ResultAPI? = null
        SocialFacebook.postFacebookWithContentURL("https://example.com/game") { posted = it }
        // A postId in the result marks the post as done.
        answerDialog(Bundle().apply { putString("postId", "p1") })
        assertTrue(await { posted }.toString(), posted!!.isSuccess)
    }

    @Test
    fun sharePhotoSharesAGalleryPicture() {
        // A 4 by 4 PNG in a temp file is the picture the gallery returns.
        val file = File.createTempFile("pick", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file)
        var shared: ResultAPI? = null
        SocialV4.sharePhoto(SocialV4.ProviderType.FACEBOOK, object : SocialV4.SocialV4SharePhotoListener {
            override fun onShare(result: ResultAPI) { shared = result }
        })
        // The host screen opens first, then the gallery picker; the gallery is answered with the
        // file's URI before the share dialog on the host.
        val host = openScreen()
        val gallery = openScreen()
        shadowOf(gallery).receiveResult(shadowOf(gallery).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        answerDialog(Bundle(), host)
        assertTrue(await { shared }.toString(), shared!!.isSuccess)
    }
}
