/*
 * Drives SdkBinderHive through a Robolectric MainActivity against StubServerRule's local server,
 * checking the status and JSON envelope that each binder call hands its SdkBinderCallback. Before
 * each test, start() creates the manifest's content providers once per JVM, clears the saved
 * player and AuthV4's memory, and builds a fresh activity. Answers collect in the answers list:
 * next() clears it, runs a call and waits for the first answer, and await() idles the main looper
 * until a condition yields a value or 15 seconds pass. Tests that need a player call guest()
 * first, which runs setup and picks guest in the sign-in WebView.
 */
package com.teldeza.hive

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.galvivo.Analytics
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.Promotion
import com.galvivo.Push
import com.galvivo.auth.TermsDialog
import com.galvivo.authv4.AuthV4Drive.find
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.helper.AuthV4HelperConflictDialog
import com.galvivo.base.Property
import com.galvivo.push.PushKeys
import com.galvivo.social.AuthV4SocialDialog
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.promotion.news.NewsV2Activity
import com.prilerex.StubServerRule
import com.teldeza.MainActivity
import com.teldeza.SdkBinderCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import stubserver.AuthV4Endpoints
import stubserver.IapEndpoints
import stubserver.ProvisionEndpoints
import java.util.concurrent.CopyOnWriteArrayList

/** The SdkBinderHive groups that rest on AuthV4, as the engine calls them after the binder's own setup. */
@RunWith(RobolectricTestRunner::class)
class SdkBinderHiveAuthTest {
    /**
     * A JUnit rule, so it wraps each test; tests fill its server's endpoint modules (players,
     * notices, products) before they call the binder.
     */
    @get:Rule val stub = StubServerRule()
    /**
     * A getter rather than a stored value, so each use asks the rule's current server for the
     * AuthV4 module.
     */
    private val auth get() = stub.server.module(AuthV4Endpoints::class.java)
    private lateinit var activity: MainActivity
    private lateinit var hive: SdkBinderHive
    /**
     * Callbacks write to this list and the polling loop in await() reads it; the copy-on-write
     * list lets both touch it without a lock.
     */
    private val answers = CopyOnWriteArrayList<Pair<String, String>>()
    /**
     * Records each answer as (status, result) in arrival order; the tests that count answers rely
     * on every callback going through here.
     */
    private val answer = SdkBinderCallback { status, result -> answers += status to result }

    /**
     * Held on the companion because JUnit makes a new test instance for each test, and this flag
     * must outlast every one of them.
     */
    companion object { var providers = false }

    @Before
    fun start() {
        // Android creates the manifest's providers first; Robolectric leaves that to us (once a JVM).
        val app = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS fills the providers array from the manifest; each provider is built from
        // its class name and given its ProviderInfo through create(it).
        if (!providers) app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }.also { providers = true }
        // Dropping the serialized player and resetting AuthV4's memory before the activity exists
        // makes each test begin signed out, whatever an earlier test left behind.
        Property.INSTANCE.removeValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        AuthV4Impl.memoryReset()
        // setup() runs create, start and resume; the binder is then taken from this activity, so
        // each test works on the instance that activity built.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        hive = activity.sdkBinderHive
    }

    /**
     * Each poll first runs the queued main-looper tasks, then asks the condition, and a non-null
     * result ends the wait. Polls are 20 ms apart so that work on other threads can post back.
     * After 15 s, check() fails with every answer seen so far in its message; a condition that
     * turns true on the third poll returns after about 40 ms of sleep.
     */
    private fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out; answers: $answers" }
            Thread.sleep(20)
        }
    }

    /** The next answer: its status and envelope. */
    private fun next(call: (SdkBinderCallback) -> Unit): Pair<String, JSONObject> {
        // Clearing first means only an answer to this call is taken.
        answers.clear()
        call(answer)
        val (status, result) = await { answers.firstOrNull() }
        // An empty result becomes an empty JSONObject, because JSONObject("") would throw; callers
        // can always read the envelope.
        return status to (if (result.isEmpty()) JSONObject() else JSONObject(result))
    }

    /** The next HiveUiActivity started (other starts, such as a provider's login, are passed over). */
    private fun screen(): HiveUiActivity = Robolectric.buildActivity(HiveUiActivity::class.java, await {
        // nextStartedActivity removes each intent as it reads it and gives null once the queue is
        // empty, which ends the sequence; skipped intents are gone for later calls.
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .firstOrNull { it.component?.className?.startsWith("com.galvivo.ui.HiveUi") == true } }).setup().get()

    /** setup: AuthV4 setup, implicit sign-in, then the sign-in screen, where the player picks guest. */
    private fun guest(): JSONObject {
        // Cleared before setup, so the first answer awaited below is setup's own.
        answers.clear()
        hive.setup(answer)
        screen()
        // find walks the dialog's view tree for the first WebView; the dialog is awaited because
        // it may not be showing yet when screen() returns.
        val webView = find(await { ShadowDialog.getLatestDialog() }.window!!.decorView) { it is WebView } as WebView
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hive://signin?idp=GUEST")
        val (status, result) = await { answers.firstOrNull() }
        // The result is the assertion message, so a failed setup prints its envelope.
        assertEquals(result, "success", status)
        return JSONObject(result)
    }

    /**
     * Answers the LINE login that the SDK started for a result, as if the provider had returned
     * this user.
     */
    private fun lineLogin(user: String) {
        val host = HiveActivity.getRecentActivity()!!
        // requestCode >= 0 passes over starts made with plain startActivity, which Robolectric
        // records with -1.
        val started = await { generateSequence { shadowOf(host).nextStartedActivityForResult }.firstOrNull { it.requestCode >= 0 } }
        // The extras carry the identity the login reports; for user line-user-4 the token is
        // line-token-line-user-4.
        HiveActivity.onActivityResult(host, started.requestCode, android.app.Activity.RESULT_OK,
            android.content.Intent(started.intent).putExtra("user_id", user).putExtra("access_token", "line-token-$user"))
    }

    /**
     * The envelope's info carries the same playerId that AuthV4 now holds, plus the app id; after
     * sign-out AuthV4 holds no player.
     */
    @Test
    fun setupSignsInAGuestThroughTheSignInScreenThenSignOut() {
        val info = guest().getJSONObject("info")
        assertEquals(AuthV4.getPlayerInfo()!!.playerId, info.getLong("playerId"))
        assertEquals("com.teldeza", info.getString("appid"))
        assertTrue(hive.checkSetupFinished())
        // Compared as exact text, so the order GUEST then HIVE is checked as well.
        assertEquals("[\"GUEST\",\"HIVE\"]", hive.getSupportedProviders())
        assertTrue(hive.checkGuestAccount())

        assertEquals("success", next { hive.requestSignOut(it) }.first)
        assertEquals(null, AuthV4.getPlayerInfo())
    }

    @Test
    fun connectLinksLineAndDisconnectDropsIt() {
        val me = guest().getJSONObject("info").getLong("playerId")
        // lineLogin runs inside the block, after connect() has started the LINE login, so next()
        // is already listening when the result comes back.
        val connect = next { hive.connect("LINE", it); lineLogin("line-user-4") }
        assertEquals(connect.second.toString(), "success", connect.first)
        // The server's record shows the link stored under LINE for this player.
        assertEquals("line-user-4", auth.players[me]!!.links["LINE"])
        assertTrue(hive.checkProviderConnected("LINE"))
        assertFalse(hive.checkGuestAccount())
        // The list is searched as text, so only the presence of the LINE user id is checked.
        assertTrue(hive.getConnectedProviderList().contains("line-user-4"))

        assertEquals("success", next { hive.disconnect("LINE", it) }.first)
        assertFalse(hive.checkProviderConnected("LINE"))
    }

    @Test
    fun aConflictOpensThePromptAndKeepingThePlayerAnswersOnce() {
        val me = guest().getJSONObject("info").getLong("playerId")
        // line-user-2 becomes a player of its own on the server first, so linking it to the guest
        // collides.
        auth.player("LINE", "line-user-2")
        answers.clear()
        hive.connect("LINE", answer)
        lineLogin("line-user-2")
        // The conflict prompt comes in a fresh HiveUiActivity; after dismiss(false) the guest is
        // still the current player, as the checks below show.
        screen()
        (await { ShadowDialog.getLatestDialog() as? AuthV4HelperConflictDialog }).dismiss(false)
        assertEquals("success", await { answers.firstOrNull() }.first)
        assertEquals(me, AuthV4.getPlayerInfo()!!.playerId)
        // Still one answer once the prompt has closed, so the connect callback fired only once.
        assertEquals(1, answers.size)
        // With the conflict settled, showConfliict answers fail.
        assertEquals("fail", next { hive.showConfliict(it) }.first)
    }

    @Test
    fun maintenanceBlacklistTermsAndInquiry() {
        // Set before guest(), so the agreement list is on the server when the player signs in.
        auth.agreements = JSONArray().put(JSONObject().put("type", "terms").put("review_url", "http://127.0.0.1/terms"))
        guest()
        // Notices are keyed by app id; their title, message and url come back in the envelope's
        // info array.
        stub.server.module(ProvisionEndpoints::class.java).maintenance["com.teldeza"] =
            JSONArray().put(JSONObject().put("title", "Maintenance").put("message", "Back soon").put("action", 3).put("url", "http://127.0.0.1/notice"))
        val maintenance = next { hive.checkMaintenance(false, it) }
        assertEquals("success", maintenance.first)
        val notice = maintenance.second.getJSONArray("info").getJSONObject(0)
        assertEquals(listOf("Maintenance", "Back soon", "http://127.0.0.1/notice"), listOf("title", "message", "url").map { notice.getString(it) })
        // With no entry yet the player is not blocked, so the check succeeds; once an entry is
        // keyed by the playerId, its block_msg comes back as the notice's message.
        assertEquals("success", next { hive.checkBlacklist(false, it) }.first)
        auth.blacklist[AuthV4.getPlayerInfo()!!.playerId] = JSONObject().put("block_msg", "Blocked").put("block_category_action", 3)
        assertEquals("Blocked", next { hive.checkBlacklist(false, it) }.second.getJSONArray("info").getJSONObject(0).getString("message"))

        answers.clear()
        hive.showTerms(answer)
        screen()
        // showTerms answers only after its dialog closes, so the answer is awaited after the
        // dismiss.
        await { ShadowDialog.getLatestDialog() as? TermsDialog }.dismiss()
        assertEquals("success", await { answers.firstOrNull() }.first)

        answers.clear()
        hive.showInquiry(answer)
        screen()
        await { ShadowDialog.getLatestDialog() as? AuthV4SocialDialog }.dismiss()
        assertEquals("success", await { answers.firstOrNull() }.first)
    }

    @Test
    fun configurationPermissionsAndAnalytics() {
        // Runs without guest(): these configuration getters and setters need no signed-in player.
        assertEquals("com.teldeza", hive.getConfiguration()["appId"])
        hive.setServerId("server-2")
        hive.setGameLanguage("ko")
        hive.setHttpConnectTimeout(9)
        hive.setUseLog(true)
        assertEquals("server-2", hive.getServerId())
        assertEquals("ko", hive.getGameLanguage())
        assertEquals(9, hive.getHttpConnectTimeout())
        assertEquals("com.teldeza", hive.getAppId())
        assertEquals(com.prilerex.hivecore.Configuration.ZoneType.SANDBOX, hive.getZone())

        hive.setPermissions(mapOf(Configuration.HIVEPermissionType.SDWRITE to true))
        assertEquals(true, hive.getPermissions()[Configuration.HIVEPermissionType.SDWRITE])
        hive.setPermissionViewOn(true)
        assertNotNull(hive.getPermissionViewData(com.prilerex.hivecore.Configuration.HIVELanguage.LanguageEN))

        // Counted as a difference, so logs that earlier tests left queued do not matter; the calls
        // below add two entries in all.
        val queued = Analytics.getRemainAnalyticsLogCount()
        hive.sendAnalyticsLog(mapOf("category" to "game_stage", "stage" to 3))
        hive.sendEvent("Install")
        hive.sendTutorialComplete()
        hive.setEnableTracker(Analytics.TrackingType.ADJUST, false)
        assertEquals(queued + 2, Analytics.getRemainAnalyticsLogCount())
    }

    @Test
    fun iapConnectProductsPurchaseFinishRestoreAndPromotedPurchase() {
        // Products are set on both sides: in PlayStoreStandIn's billing client and in the server's
        // GOOGLE_PLAYSTORE market. The billing side takes prices in micros (1_990_000 is 1.99),
        // the server takes decimals.
        val google = IAPV4.IAPV4Type.GOOGLE_PLAYSTORE.value
        val iap = stub.server.module(IapEndpoints::class.java)
        // The billing state is held on the class, so it is reset for this test.
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct("gem10", BillingClient.ProductType.INAPP, "10 Gems", "gems", 1_990_000, "USD")
        PlayStoreStandIn.addProduct("gem50", BillingClient.ProductType.INAPP, "50 Gems", "gems", 4_990_000, "USD")
        iap.addMarket(google, listOf("gem10", "gem50"), listOf())
        iap.addProduct(google, "gem10", "consumable", 1.99, "USD")
        iap.addProduct(google, "gem50", "consumable", 4.99, "USD")
        guest()

        val markets = next { hive.connectMarket(it, null) }
        assertEquals("success", markets.first)
        assertEquals("[\"GOOGLE_PLAYSTORE\"]", markets.second.getJSONArray("info").toString())
        assertEquals(2, next { hive.getMarketProductInfo(it, null) }.second.getJSONArray("info").length())
        assertEquals("fail", next { hive.purchase("gem10", it) }.first) // unpaid
        assertEquals("fail", next { hive.purchase("no-such-gem", it) }.first)
        // About 400 ms more of idling (20 polls of 20 ms) gives a late second answer for the
        // unknown product time to arrive before the count is checked.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(1, answers.size) // a product that does not exist answers once
        // Only after this call is the next purchase paid.
        PlayStoreStandIn.payNextPurchase()
        val bought = next { hive.purchase("gem10", it) }
        assertEquals("success", bought.first)
        assertEquals("gem10", bought.second.getJSONObject("info").getString("sku"))
        // Restore, then finish gem10 by its id and gem50 through the list form; each answers on
        // its own.
        assertEquals("success", next { hive.restore(it) }.first)
        assertEquals("success", next { hive.transactionFinish("gem10", it) }.first)
        assertEquals("success", next { hive.transactionMultiFinish(arrayListOf("gem50"), it) }.first)

        // a promoted purchase from an engagement link is bought at once (unpaid here)
        val prePurchases = iap.logs("pre-purchase").size
        // Engagement is marked ready, then the promote link with marketpid=gem50 goes to
        // Promotion; the purchase shows up as a new pre-purchase log on the server.
        hive.setEngagementReady(true)
        assertTrue(Promotion.processURI("interwork://hive/iappromote?marketpid=gem50"))
        // takeIf gives null until the count rises past the one taken before the link, so await
        // keeps polling until then.
        await { iap.logs("pre-purchase").size.takeIf { it > prePurchases } }
    }

    @Test
    fun pushRemoteAndLocal() {
        // The FCM registration id is stored before sign-in.
        Property.INSTANCE.setValue(PushKeys.REGID_FCM, "fcm-1")
        guest()
        assertEquals("success", next { hive.setRemotePush(Push.RemotePush(true, false), it) }.first)
        val push = next { hive.getRemotePush(it) }
        assertEquals("success", push.first)
        // Reads back false for isAgreeNight, the same as the false given to RemotePush.
        assertFalse(push.second.getJSONObject("info").getBoolean("isAgreeNight"))
        // These removals give no answer; they only have to run without throwing.
        hive.unregisterLocalPush(7)
        hive.unregisterLocalPushes(arrayListOf(8, 9))
        hive.unregisterAllLocalPushes()
    }

    @Test
    fun promotionBadgesExitPopupAndTheOneShotCouponCallback() {
        guest()
        assertEquals("success", next { hive.getBadgeInfo(it) }.first)

        answers.clear()
        // The popup answers twice: OPENED when it is shown and CLOSED when it is cancelled, so the
        // second answer is awaited at index 1.
        hive.showExitPopup(answer)
        screen()
        assertEquals("OPENED", JSONObject(await { answers.firstOrNull() }.second).getString("info"))
        ShadowDialog.getLatestDialog().cancel()
        assertEquals("CLOSED", JSONObject(await { answers.getOrNull(1) }.second).getString("info"))
        hive.showInAppReviewPopup()

        hive.updatePromotionData()
        // A non-null NewsV2Activity.navigation marks the promotion data as loaded before the
        // notice is asked for.
        await { NewsV2Activity.navigation }
        answers.clear()
        hive.showPromotionNotice(true, answer)
        // The board's intent is taken from the started-activity queue and run through its whole
        // lifecycle; finishing and destroying it gives the CLOSED answer.
        val board = Robolectric.buildActivity(NewsV2Activity::class.java, await { generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .firstOrNull { it.component?.className == NewsV2Activity::class.java.name } }).setup()
        board.get().finish()
        board.pause().stop().destroy()
        assertEquals(listOf("OPENED", "CLOSED"), answers.map { JSONObject(it.second).getString("info") })

        answers.clear()
        hive.registerEngagementCallback(answer)
        hive.setEngagementReady(true)
        // The coupon link fires the engagement callback once, with code 100 in info.
        assertTrue(Promotion.processURI("interwork://hive/promotioncoupon?couponid=GIFT100"))
        assertEquals("success", await { answers.firstOrNull() }.first)
        assertEquals(100, JSONObject(answers[0].second).getJSONObject("info").getInt("code"))
        // The same link again still returns true but adds no answer, which the 400 ms of idling
        // then confirms.
        assertTrue(Promotion.processURI("interwork://hive/promotioncoupon?couponid=GIFT100"))
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(1, answers.size)
    }
}
