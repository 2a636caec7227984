/*
 * Robolectric tests drive the public Promotion API and PromotionImpl against a test HTTP server,
 * then check what reaches the listener, which activity or dialog appears and what the server
 * received. Each test builds a plain host Activity and makes it the recent activity. It also
 * resets the static showing flags, so a screen left by an earlier test in the same JVM cannot
 * block the next show call. Results arrive asynchronously, so they are polled with await, which
 * advances the main looper until a value appears. The screen helper turns the intent the host
 * started into a running HiveUiActivity, which most show calls need before their dialog exists.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.ClipboardManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilerex.StubServerRule
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Scheme
import com.galvivo.userengagement.UserEngagementCoupon
import com.galvivo.ui.R
import com.galvivo.ui.promotion.PromotionView
import com.galvivo.ui.promotion.PromotionViewBanner
import com.galvivo.ui.promotion.PromotionViewFullscreen
import com.galvivo.ui.promotion.PromotionViewImageBanner
import com.galvivo.ui.promotion.news.BannerList
import com.galvivo.ui.promotion.news.Navigation
import com.galvivo.ui.promotion.news.NewsV2Activity
import com.galvivo.ui.promotion.news.NewsV2WebFragment
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CountDownLatch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubserver.PromotionEndpoints
import stubserver.StubServer
import unnamed.PromotionDialog

@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    /**
     * The rule runs the test server for each test; the PromotionV2 and UserEngagement endpoints
     * called here are served by it and record the calls they get.
     */
    @get:Rule val stub = StubServerRule()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so it always reads the module of the current test's server; its logs hold the
     * requests that tests match by their "path" field.
     */
    private val server get() = stub.server.module(PromotionEndpoints::class.java)
    private lateinit var game: Activity

    @Before
    fun setUp() {
        // No promotion is on screen at the start (screens of earlier tests in this JVM are gone).
        PromotionImpl.mShowing = false
        PromotionImpl.mShowingExit = false
        PromotionImpl.mShowingReview = false
        PromotionImpl.mShowingOfferwall = false
        // Auth counts as set up, and the v4 account with player p1 and device d1 is what requests
        // carry; the download-info test expects vid_type "v4" from it.
        AuthV4Impl.isSetup = true
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vidType = "v4"; vid = "p1"; did = "d1" }
        // A bare Activity taken through create, start and resume plays the game; promotion screens
        // are started from the recent activity, so shadowOf(game) sees their intents.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(game)
    }

    @After
    fun tearDown() {
        // Two tests turn login on and stand-alone mode off; resetting both keeps later tests in
        // the JVM from inheriting them.
        PromotionImpl.setLoggedIn(false)
        HiveLifecycle.isStandAlone = true
    }

    /**
     * Returns the first non-null value what() yields. Between tries it runs main-looper work due
     * within 50 ms of fake time and sleeps 20 ms of real time, so background network threads can
     * post back. After 10 s of wall clock it throws "timed out".
     */
    private fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // A non-null value ends the loop at once, so the looper is not advanced past the
            // moment the value appears.
            what()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            // idleFor also moves the fake clock forward, so delayed posts can fire, not only tasks
            // already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The screen the last call started, once started (failing with the events when it reported instead). */
    private fun screen(events: List<*> = emptyList<Any>()) = Robolectric.buildActivity(HiveUiActivity::class.java,
        await { shadowOf(game).nextStartedActivity.also { check(events.isEmpty()) { "$events" } } }).setup()

    @Test
    fun viewBadgeAndBannerInfoComeFromTheServer() {
        // Each info call is awaited before the next starts; the success assertion sits inside the
        // callback so a failure prints the ResultAPI text.
        var views: List<Promotion.PromotionViewInfo>? = null
        Promotion.getViewInfo(Promotion.PromotionCustomType.VIEW, "event1", object : Promotion.PromotionViewInfoListener {
            override fun onReceiveInfo(result: ResultAPI?, viewInfo: ArrayList<Promotion.PromotionViewInfo>?) { assertTrue("$result", result!!.isSuccess); views = viewInfo }
        })
        // single() also requires exactly one view entry for event1.
        assertTrue(await { views }.single().url.endsWith("/PromotionV2/custom/view"))

        var badges: List<Promotion.PromotionBadge>? = null
        Promotion.getBadgeInfo(object : Promotion.PromotionBadgeInfoListener {
            override fun onReceiveInfo(result: ResultAPI?, badgeInfoList: ArrayList<Promotion.PromotionBadge>?) { assertTrue("$result", result!!.isSuccess); badges = badgeInfoList }
        })
        // Badge targets must arrive in exactly this order.
        assertEquals(listOf("news", "notice", "customview"), await { badges }.map { it.target.value })

        var banners: List<Promotion.PromotionBanner>? = null
        Promotion.getBannerInfo(Promotion.PromotionCampaignType.EVENT, Promotion.PromotionBannerType.GREAT, object : Promotion.PromotionBannerInfoListener {
            override fun onReceiveInfo(result: ResultAPI?, bannerInfoList: ArrayList<Promotion.PromotionBanner>?) { assertTrue("$result", result!!.isSuccess); banners = bannerInfoList }
        })
        // The GREAT event banner list must hold one banner, pid 11.
        assertEquals(11, await { banners }.single().pid)
    }

    /**
     * Success records the result type (OPENED, CLOSED and so on) and failure records the ResultAPI
     * text, so one list assertion checks both order and outcome.
     */
    private fun listener(events: MutableList<String>) = object : Promotion.PromotionViewListener {
        override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
            events += if (result.isSuccess) "$promotionEventType" else "$result"
        }
    }

    @Test
    fun bannerPromotionsShowTheirBannerInAScreenAndCloseOnBack() {
        // Each view type is paired with the view class expected as the first child of the dialog's
        // promotion_dialog container.
        for ((type, view) in listOf(Promotion.PromotionViewType.BANNER to PromotionViewImageBanner::class.java,
                Promotion.PromotionViewType.BANNERLEGACY to PromotionViewBanner::class.java)) {
            val events = mutableListOf<String>()
            Promotion.showPromotion(type, false, listener(events))
            // Passing events makes screen fail at once with the reported error if the listener
            // answered before any activity started.
            val screen = screen(events)
            assertEquals(listOf("OPENED"), events)
            // PromotionImpl keeps the dialog it shows in a static field, which the test reads
            // directly.
            val dialog = PromotionImpl.mPromotionDialog!!
            assertTrue(dialog.isShowing)
            assertTrue(view.isInstance((dialog.findViewById<ViewGroup>(R.id.promotion_dialog)).getChildAt(0)))
            // Back on the dialog must report CLOSED and finish the hosting screen; the callback is
            // awaited first because it is posted.
            dialog.onBackPressed()
            await { events.getOrNull(1) }
            assertEquals(listOf("OPENED", "CLOSED"), events)
            assertTrue(screen.get().isFinishing)
        }
    }

    @Test
    fun newsAndNoticeOpenTheBoardAndReportItsCloseOnce() {
        // The board reads its tabs from NewsV2Activity.navigation, so the update is awaited until
        // that static is set.
        Promotion.updatePromotionData()
        await { NewsV2Activity.navigation }
        // Both the "Events" news call and the NOTICE view type must open the same board with
        // "Events" as its first tab.
        for (show in listOf<(MutableList<String>) -> Unit>({ Promotion.showNews("Events", listener(it)) },
                { Promotion.showPromotion(Promotion.PromotionViewType.NOTICE, true, listener(it)) })) {
            val events = mutableListOf<String>()
            show(events)
            // The board is started directly from the game, not through HiveUiActivity, so its
            // intent is read without await.
            val board = Robolectric.buildActivity(NewsV2Activity::class.java, shadowOf(game).nextStartedActivity).setup()
            val tabs = board.get().findViewById<LinearLayout>(R.id.news_v2_menu_bar)
            assertEquals("Events", (tabs.getChildAt(0) as TextView).text)
            assertTrue(board.get().supportFragmentManager.findFragmentById(R.id.news_v2_fragment_container) is NewsV2WebFragment)
            // Finishing and destroying the board is what makes it report; list equality shows
            // CLOSED arrives exactly once.
            board.get().finish()
            board.pause().stop().destroy()
            assertEquals(listOf("OPENED", "CLOSED"), events)
        }
    }

    @Test
    fun aBannerTheRefreshDownloadsShowsOnceItsImageArrives() {
        // The latch holds the image reply, so the banner data is present but its image has not
        // arrived.
        val release = CountDownLatch(1)
        // The handler blocks the server thread on the latch; countDown later lets the PNG reply go
        // out.
        stub.server.on("PromotionV2", "/late.png") { release.await(); StubServer.Reply().apply {
            body = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg=="); contentType = "image/png" } }
        // One native menu, id 7, accepting banners, and its banner list with pid 31 pointing at
        // the held image; navigation is static, so it is cleared at the end.
        NewsV2Activity.navigation = Navigation(JSONObject().put("menu_list", JSONArray().put(JSONObject().put("id", 7)
            .put("contents", JSONObject().put("area", "native").put("accept", "banner")))))
        NewsV2Activity.bannerLists[7] = BannerList(JSONObject().put("banner", JSONArray().put(JSONObject().put("pid", 31).put("image", stub.server.url("PromotionV2") + "/late.png"))))
        val board = Robolectric.buildActivity(NewsV2Activity::class.java).setup()
        val list = board.get().findViewById<RecyclerView>(R.id.promotion_news_banner_listView)
        // Lets the RecyclerView bind its rows before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // Position 1 holds the refresh button; its click starts the refresh that downloads the
        // banner image.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.refreshButton).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // While the image is held, the banner row at position 0 stays at zero height.
        assertEquals(0, list.findViewHolderForAdapterPosition(0)!!.itemView.height)
        release.countDown()
        // After release, the same row must reach a positive height.
        await { list.findViewHolderForAdapterPosition(0)?.itemView?.height?.takeIf { it > 0 } }
        board.pause().stop().destroy()
        NewsV2Activity.navigation = null
    }

    @Test
    fun exitAndReviewShowTheServerLabelsAndLogTheChoice() {
        // Each pair is a show call and the log path where the dialog reports the choice.
        for ((show, click) in listOf<Pair<(Promotion.PromotionViewListener) -> Unit, String>>(
                { l: Promotion.PromotionViewListener -> Promotion.showExit(l) } to "/api/moregames/click",
                { l: Promotion.PromotionViewListener -> Promotion.showReview(l) } to "/api/review/click")) {
            val events = mutableListOf<String>()
            show(listener(events))
            // Only builds the HiveUiActivity hosting the dialog; its handle is not needed.
            screen(events)
            await { events.firstOrNull() }
            val dialog = ShadowDialog.getLatestDialog()
            val title = dialog.findViewById<TextView>(R.id.hive_default_popup_dialog_title).text.toString()
            // One check serves both dialogs, so either server label is accepted.
            assertTrue(title, title == "Quit the game?" || title == "Enjoying it?")
            // Cancel counts as a choice: the test waits for the click log, then expects OPENED and
            // CLOSED.
            dialog.cancel()
            await { server.logs.firstOrNull { it.getString("path") == click } }
            assertEquals(listOf("OPENED", "CLOSED"), events)
        }
    }

    @Test
    fun offerwallAndCustomContentsShowTheirPageInAScreen() {
        // The offerwall and the custom VIEW for event1 must both show a PromotionViewFullscreen.
        for (show in listOf<(Promotion.PromotionViewListener) -> Unit>({ Promotion.showOfferwall(it) },
                { Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "event1", it) })) {
            val events = mutableListOf<String>()
            show(listener(events))
            val screen = screen(events)
            assertEquals(listOf("OPENED"), events)
            // The cast fails the test if the latest dialog is not a PromotionDialog.
            val dialog = ShadowDialog.getLatestDialog() as PromotionDialog
            assertTrue(dialog.findViewById<ViewGroup>(R.id.promotion_dialog).getChildAt(0) is PromotionViewFullscreen)
            dialog.onBackPressed()
            await { events.getOrNull(1) }
            assertTrue(screen.get().isFinishing)
        }
        // After the offerwall has shown from the server's data, its state reads ENABLED.
        assertEquals(Promotion.OfferwallState.ENABLED, Promotion.getOfferwallState())
    }

    @Test
    fun anEmptyOfferwallIsReportedClosedAndLeavesNothingShowing() {
        // Init answers with count 0 and an empty webview list, leaving nothing to show.
        stub.server.on("PromotionV2", "/api/init") { c ->
            c.reply(JSONObject().put("result_code", 200).put("result_message", "success").put("count", 0).put("webview", JSONArray()))
        }
        val events = mutableListOf<String>()
        Promotion.showOfferwall(listener(events))
        // With nothing to show, the listener gets CLOSED without OPENED, the flag is cleared and
        // no screen is started.
        assertEquals("CLOSED", await { events.firstOrNull() })
        assertFalse(PromotionImpl.mShowingOfferwall)
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun anOfferwallScreenDestroyedByTheSystemReportsClosed() {
        val events = mutableListOf<String>()
        Promotion.showOfferwall(listener(events))
        val screen = screen(events)
        assertEquals(listOf("OPENED"), events)
        // Destroying the screen without back, as the system may, must still report CLOSED and
        // clear the flag.
        screen.pause().stop().destroy()
        await { events.getOrNull(1) }
        assertEquals(listOf("OPENED", "CLOSED"), events)
        assertFalse(PromotionImpl.mShowingOfferwall)
    }

    @Test
    fun directContentsOnTheGameWindowShowOverTheGame() {
        val events = mutableListOf<String>()
        // On the game window the dialog attaches to the game itself and no HiveUiActivity is
        // started, so the test waits for the dialog.
        Promotion.showCustomContentsOnGameWindow(Promotion.PromotionCustomType.DIRECT, "event1", listener(events))
        val dialog = await { PromotionImpl.mPromotionDialog?.takeIf { it.isShowing } }
        assertTrue(dialog.activity === game && dialog.findViewById<ViewGroup>(R.id.promotion_dialog).getChildAt(0) is PromotionViewFullscreen)
        // No await follows: OPENED and CLOSED are both recorded by the time back returns.
        dialog.onBackPressed()
        assertEquals(listOf("OPENED", "CLOSED"), events)
    }

    @Test
    fun appInvitationDataAndSenderComeFromTheServer() {
        var data: Promotion.AppInvitationData? = null
        Promotion.getAppInvitationData(object : Promotion.AppInvitationDataListener {
            override fun onAppInvitationData(result: ResultAPI?, appInvitationData: Promotion.AppInvitationData?) { data = appInvitationData }
        })
        // The invite message and the sender vid are the values the test server returns.
        assertEquals("Join me", await { data }.inviteMessage)
        var sender: Promotion.AppInvitationSenderInfo? = null
        Promotion.getAppInvitationSenderInfo(object : Promotion.AppInvitationSenderInfoListener {
            override fun onAppInvitationSenderInfo(result: ResultAPI?, appInvitationSenderInfo: Promotion.AppInvitationSenderInfo?) { sender = appInvitationSenderInfo }
        })
        assertEquals("v-inviter", await { sender }.senderVid)
    }

    @Test
    fun aCouponIsUsedOnceAndCarriesTheAdditionalInfo() {
        // This JSON must reach the coupon submit body unchanged.
        Promotion.setAdditionalInfo("{\"complete\":[7]}")
        val codes = mutableListOf<UserEngagementCoupon.CouponConsumeResult?>()
        val listener = object : UserEngagementCoupon.CouponListener {
            override fun onCouponConsume(result: ResultAPI, resultCode: UserEngagementCoupon.CouponConsumeResult?, resultMessage: String) { codes += resultCode }
        }
        // The first consume must succeed and the second of the same code must answer Used;
        // awaiting between them keeps their order.
        PromotionImpl.consumeCoupon("GIFT100", listener)
        await { codes.firstOrNull() }
        PromotionImpl.consumeCoupon("GIFT100", listener)
        await { codes.getOrNull(1) }
        assertEquals(listOf(UserEngagementCoupon.CouponConsumeResult.Success, UserEngagementCoupon.CouponConsumeResult.Used), codes)
        // Checks the body of the first submit call.
        assertEquals("{\"complete\":[7]}", stub.server.calls("UserEngagement", "/ci/coupon/coupon_use/submit")[0].json().getString("additionalinfo"))
    }

    @Test
    fun anInterworkCouponWaitsForEngagementReadyThenRunsWithItsSteps() {
        // Non stand-alone and logged in; tearDown restores both.
        HiveLifecycle.isStandAlone = false
        PromotionImpl.setLoggedIn(true)
        val seen = mutableListOf<String>()
        Promotion.setEngagementListener(object : Promotion.EngagementListener {
            override fun onEngagement(result: ResultAPI, engagementEventType: Promotion.EngagementEventType, engagementEventState: Promotion.EngagementEventState, param: JSONObject?) {
                // Records type:state, plus :code when a param object comes; optInt gives 0 if it
                // lacks "code".
                seen += "$engagementEventType:$engagementEventState" + (param?.optInt("code")?.let { ":$it" } ?: "")
            }
        })
        // The URI is accepted, but while engagement is not ready nothing reaches the listener,
        // even after the looper idles.
        assertTrue(Promotion.processURI("interwork://hive/promotioncoupon?couponid=GIFT100"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String>(), seen)

        // Ready runs the held coupon: BEGIN, coupon START code 0, END code 100, then FINISH.
        assertTrue(Promotion.setEngagementReady(true).isSuccess)
        await { seen.lastOrNull()?.takeIf { it.startsWith("EVENT_TYPE:FINISH") } }
        assertEquals(listOf("EVENT_TYPE:BEGIN", "COUPON:START:0", "COUPON:END:100", "EVENT_TYPE:FINISH"), seen)
        // Ready also reports the acquisition (init of type companion), once.
        await { Property.INSTANCE.getValue(PromotionKeys.IS_COMPANION_SENDED) }
        // Once the companion flag is stored, a later acquisition call must not send another init,
        // so /api/init was called once.
        PromotionImpl.setAcquisitionAchieved()
        assertEquals(1, stub.server.calls("PromotionV2", "/api/init").size)
    }

    @Test
    fun downloadInfoIsSentOncePerAppVersion() {
        // After the first call stores the version, the second call sends nothing; single() proves
        // one /api/cpi call.
        PromotionImpl.requestDownloadInfo("v4")
        await { Property.INSTANCE.getValue(PromotionKeys.DOWNLOAD_INFO_VERSION) }
        PromotionImpl.requestDownloadInfo("v4")
        assertEquals("v4", stub.server.calls("PromotionV2", "/api/cpi").single().json().getString("vid_type"))
    }

    @Test
    fun uaShareCopiesTheInviteLinkAndReportsOnClose() {
        val results = mutableListOf<ResultAPI>()
        Promotion.showUAShare("Join me", "https://invite.test/x", object : Promotion.PromotionShareListener {
            override fun onPromotionShare(result: ResultAPI) { results += result }
        })
        val screen = screen()
        val row = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.promotion_ua_share_bottom_body_row1)
        // Collects the share buttons in the first row; the URL type is the copy-link button.
        val buttons = (0 until row.childCount).map { row.getChildAt(it).findViewById<PromotionUAShareButton>(R.id.promotion_ua_share_button) }
        (ShadowDialog.getLatestDialog() as PromotionUAShareDialog).onClick(buttons.first { it.getButtonSNSType() == PromotionUAShareDialog.SnsType.URL })
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The clipboard gets the message, a newline, and the link with st=14 added.
        assertEquals("Join me\nhttps://invite.test/x?st=14", clip)
        // Dismissing the dialog must report success once and finish the host screen.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(results.single().isSuccess)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun nativeReviewWithoutPlayServicesShowsTheReviewDialog() {
        // Without Play services under Robolectric the call falls back to the review dialog, titled
        // "Enjoying it?".
        Promotion.showNativeReview()
        screen()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Enjoying it?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.hive_default_popup_dialog_title).text.toString())
    }

    @Test
    fun videoSchemesFromABannerPlayInTheirPlayerAndLogTheOutcome() {
        // The youtube form with video_id is logged at /video/end; the url form with close-button
        // timings is cancelled and logged at /video/close.
        for ((url, log) in listOf("hivepromotion://videoplay/youtube?pid=100&video_id=abc" to "/video/end",
                "hivepromotion://videoplay?pid=101&time_to_show_close_btn=1&time_to_remain_close_btn=1&url=https://youtu.be/abc" to "/video/close")) {
            val events = mutableListOf<String>()
            Promotion.showPromotion(Promotion.PromotionViewType.BANNERLEGACY, false, listener(events))
            val screen = screen(events)
            // The banner's web view client must claim the scheme and start a player activity from
            // the screen.
            val web = (PromotionImpl.mPromotionDialog!!.findViewById<ViewGroup>(R.id.promotion_dialog).getChildAt(0) as PromotionView).getWebView()
            assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, url))
            val started = shadowOf(screen.get()).nextStartedActivity
            // Builds whichever player class the started intent names.
            val video = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(!video.get().isFinishing)
            // The web player finishes normally; the native player must have its player view, then
            // cancels.
            when (val player = video.get()) { is PromotionWebVideoActivity -> player.onFinishVideo(); is PromotionVideoActivity -> { assertTrue(player.findViewById<View>(R.id.player) != null); player.onCancelVideo() } }
            shadowOf(Looper.getMainLooper()).idle()
            // Hands the player's result back to the screen, which sends the log; its promotion pid
            // must equal the intent's pid extra.
            shadowOf(screen.get()).receiveResult(started, shadowOf(video.get()).resultCode, shadowOf(video.get()).resultIntent)
            val body = await { server.logs.firstOrNull { it.getString("path") == log } }.getJSONObject("body")
            assertEquals(started.getStringExtra("pid"), body.getJSONObject("promotion").getString("pid"))
            screen.pause().stop().destroy()
            // After the screen is destroyed, four events: OPENED, START_PLAYBACK, FINISH_PLAYBACK,
            // CLOSED.
            await { events.getOrNull(3) }
            assertEquals(listOf("OPENED", "START_PLAYBACK", "FINISH_PLAYBACK", "CLOSED"), events)
        }
    }

    @Test
    fun aYoutuBeVideoPausesOnATapThenPlaysToItsEnd() {
        val events = mutableListOf<String>()
        Promotion.showPromotion(Promotion.PromotionViewType.BANNERLEGACY, false, listener(events))
        val screen = screen(events)
        val web = (PromotionImpl.mPromotionDialog!!.findViewById<ViewGroup>(R.id.promotion_dialog).getChildAt(0) as PromotionView).getWebView()
        // The youtu.be url form with pid 102 starts PromotionVideoActivity.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "hivepromotion://videoplay?pid=102&time_to_show_close_btn=1&time_to_remain_close_btn=1&url=https://youtu.be/abc"))
        val started = shadowOf(screen.get()).nextStartedActivity
        val video = Robolectric.buildActivity(PromotionVideoActivity::class.java, started).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // An ACTION_UP tap on the player opens the control dialog.
        video.get().findViewById<View>(R.id.player).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val controls = ShadowDialog.getLatestDialog() as PromotionVideoActivity.YouTubeControlDialog
        assertTrue(controls.isShowing)
        controls.dismiss() // plays on
        // A minute of fake time lets the video play to its end and finish the activity, so its
        // result logs /video/end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertTrue(video.get().isFinishing)
        shadowOf(screen.get()).receiveResult(started, shadowOf(video.get()).resultCode, shadowOf(video.get()).resultIntent)
        await { server.logs.firstOrNull { it.getString("path") == "/video/end" } }
        screen.pause().stop().destroy()
        await { events.getOrNull(3) }
        assertEquals(listOf("OPENED", "START_PLAYBACK", "FINISH_PLAYBACK", "CLOSED"), events)
    }

    @Test
    fun mercuryGetsTheViewInfoAsOneJson() {
        val got = mutableListOf<JSONObject?>()
        val listener = object : Promotion.PromotionViewInfoWithJSONListener {
            override fun onReceiveInfo(result: ResultAPI?, response: JSONObject?) { assertTrue("$result", result!!.isSuccess); got += response }
        }
        // Two requests share one listener and may answer in either order, so the answers are
        // sorted before comparing.
        PromotionImpl.getViewInfoWithViewTypeForMercury(-1, Promotion.PromotionViewType.NEWS, true, listener)
        PromotionImpl.getViewInfoWithCustomTypeForMercury(300001, Promotion.PromotionCustomType.VIEW, "300001", listener)
        await { got.getOrNull(1) }
        // Each answer gives showtype and its first webview's type_webview: "-1 news" and "300001
        // custom_view".
        assertEquals(listOf("-1 news", "300001 custom_view"), got.map { it!!.getJSONObject("customviewinfo").run {
            getString("showtype") + " " + getJSONObject("origin").getJSONArray("webview").getJSONObject(0).getString("type_webview") } }.sorted())
    }
}
