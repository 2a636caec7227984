/*
 * Drives the legacy module's static entry points under Robolectric as the engine would, checking
 * both the code each call returns at once and the result line later recorded for the native side.
 * setUp makes a fresh activity the recent one and routes results through a delegate with native
 * pointer 5. nativeResult then polls the recorder for a line carrying that pointer and the call's
 * command id, running the main looper's queued tasks between polls. Purchase tests first call
 * market, which sets up a signed-in account and the same two products on the billing side and on
 * the server.
 */
package com.daldavel.module

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import c2snative.NativeRecorder
import com.daldavel.module.inappv4.InAppV4
import com.daldavel.module.modulemanager.ModuleUtilManager
import com.daldavel.module.view.SurfaceViewWrapper
import com.daldavel.peppermint.util.PeppermintUtilManager
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.promotion.PromotionImpl
import com.galvivo.social.SocialDialog
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.prilerex.StubServerRule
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
import stubserver.IapEndpoints

/** The legacy module's jobs as the engine calls them; results are read where the native side gets them. */
@RunWith(RobolectricTestRunner::class)
class C2SModuleFeaturesTest {
    @get:Rule val stub = StubServerRule()
    private lateinit var activity: Activity
    /**
     * Holds everything taken from the recorder so far in this test; nativeResult searches all of
     * it, so a line can still be found after later polls have read past it.
     */
    private val seen = StringBuilder()

    @Before
    fun setUp() {
        // Whatever the recorder holds after loading is taken and dropped, so only lines recorded
        // during this test reach seen.
        NativeRecorder.load()
        NativeRecorder.take()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(activity)
        AuthV4Impl.isSetup = false
        C2SModuleSocial.SetMainActivity(activity)
        C2SModuleSocial.SetCommonResultDelegate(C2SModuleResultDelegateJNI(5))
    }

    /** The first result the native side received for [api], waiting up to 15 s for it. */
    private fun nativeResult(api: C2SModuleApi): String {
        // Lines are matched by the pointer 5 set in setUp and the API's ordinal, for example
        // "JNIResultDelegate(nativePointer=5, cmdId=3, " for an API at ordinal 3. Because seen is
        // only ever appended to, a second call for the same API returns the first matching line
        // again.
        val prefix = "JNIResultDelegate(nativePointer=5, cmdId=${api.ordinal}, "
        // 300 polls with 50 ms sleeps make the 15 s limit; each poll runs the main looper's queued
        // tasks before reading the recorder.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            seen.append(NativeRecorder.take())
            seen.lines().firstOrNull { it.contains(prefix) }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $api at the native side; got:\n$seen")
    }

    private fun <T> await(what: () -> T?): T {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); what()?.let { return it }; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    /** Google Play (its stand-in) and the IapV4 server stand-in sell gem10 and gem50 to a signed-in player. */
    private fun market() {
        HiveLifecycle.isSetup = true
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vidType = "v4"; vid = "p1"; did = "d1"; accessToken = "t1" }
        PlayStoreStandIn.reset()
        // Billing prices are in micros, so 1_990_000 is the 1.99 USD the server lists for gem10
        // below, and 7_990_000 is 7.99.
        PlayStoreStandIn.addProduct("gem10", BillingClient.ProductType.INAPP, "10 Gems", "gems", 1_990_000, "USD")
        PlayStoreStandIn.addProduct("gem50", BillingClient.ProductType.INAPP, "50 Gems", "gems", 7_990_000, "USD")
        val google = IAPV4.IAPV4Type.GOOGLE_PLAYSTORE.value
        stub.server.module(IapEndpoints::class.java).run {
            addMarket(google, listOf("gem10", "gem50"), listOf())
            addProduct(google, "gem10", "consumable", 1.99, "USD"); addProduct(google, "gem50", "consumable", 7.99, "USD")
        }
    }

    /**
     * Every section is present, and push and engagement are also expected to exist although the
     * argument names no section for them. Both the returned code and the native result line must
     * report success.
     */
    @Test
    fun initializeCreatesTheModulesAndReportsSuccess() {
        val error = C2SModuleSocial.Initialize("{\"appId\":\"com.teldeza\",\"useSandbox\":true,\"showNotice\":false,\"InappV4\":{},\"HivePromotion\":{},\"Tracking\":{}}")

        assertEquals(C2SModuleError.Code.Success, error.code)
        assertTrue(C2SModule.inappV4 != null && C2SModule.push != null && C2SModule.hivePromotion != null && C2SModule.tracking != null && C2SModule.engagement != null)
        val call = nativeResult(C2SModuleApi.SocialInitialize)
        assertTrue(call, call.contains("\"isPGSLogin\":false") && call.endsWith("errorCode=0, errorMessage=null)"))
    }

    /**
     * Without InappV4 the first call still answers success, and a second Initialize with the same
     * argument also returns Success.
     */
    @Test
    fun initializeWithoutInappV4ReportsSuccessAndMayRunAgain() {
        val args = "{\"appId\":\"com.teldeza\",\"useSandbox\":true,\"showNotice\":false}"
        C2SModuleSocial.Initialize(args)

        assertTrue(nativeResult(C2SModuleApi.SocialInitialize).endsWith("errorCode=0, errorMessage=null)"))
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.Initialize(args).code)
    }

    /**
     * Both calls return Success at once. The outcome appears only in the native result, where the
     * permission request for code 3 comes back as WRONG_TYPE_DATA.
     */
    @Test
    fun infoAndShowAnswerTheNativeSide() {
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.Info("{\"type\":\"permission\"}").code)
        assertTrue(nativeResult(C2SModuleApi.SocialInfo).contains("\"type\":\"permission\""))

        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.Show("{\"type\":\"requestPermissionList\",\"requests\":[3]}").code)
        assertTrue(nativeResult(C2SModuleApi.SocialShow).contains("\"state\":\"WRONG_TYPE_DATA\""))
    }

    @Test
    fun sendDataAndUpdatesReachTheSdk() {
        // analyticsLogData must itself be JSON text: {"k":1} is accepted, while x gives
        // InvalidArg.
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.SendData("{\"type\":\"analyticsLog\",\"analyticsLogData\":\"{\\\"k\\\":1}\"}").code)
        assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleSocial.SendData("{\"type\":\"analyticsLog\",\"analyticsLogData\":\"x\"}").code)
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.UpdateServerId("{\"serverId\":\"s-9\"}").code)
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.UpdateGameLanguage("{\"gameLanguage\":\"ko\"}").code)

        // The two updates are read back from Configuration, where the SDK keeps them.
        assertEquals("s-9", com.galvivo.Configuration.serverId)
        assertEquals("ko", com.galvivo.Configuration.gameLanguage)
    }

    @Test
    fun countryCodeNeedsTheSocialModuleThatOnDestroyDrops() {
        C2SModule.social = C2SModuleSocial().apply { vid = "v-1" }
        assertEquals(ConfigurationImpl.hiveCountry, C2SModuleSocial.GetHiveCountryCode())
        val heard = mutableListOf<String>()
        // The tracker is never stored anywhere; the test relies on its constructor registering it
        // with C2SModule, so that the three lifecycle calls below reach it.
        object : C2SModuleTracker(null) {
            override fun onPauseInternal() { heard.add("pause") }
            override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) { heard.add("perm $requestCode ${permissions[0]}") }
            override fun onDestroyInternal() { heard.add("destroy ${C2SModule.getVID()}") }
        }

        C2SModule.onPause()
        // C2SModule takes the request code last and hands it to the tracker first, so the record
        // reads "perm 7 p".
        C2SModule.onRequestPermissionsResult(arrayOf("p"), intArrayOf(0), 7)
        C2SModule.onDestroy()

        // "destroy null" shows that the social module is already gone when trackers hear
        // onDestroy; the country code then falls back to UNKNOWN.
        assertEquals(listOf("pause", "perm 7 p", "destroy null"), heard)
        assertEquals("UNKNOWN", C2SModuleSocial.GetHiveCountryCode())
    }

    @Test
    fun snsShowOfAnUnknownPageIsRefusedByPeppermint() {
        C2SModule.sns = com.daldavel.module.internal.sns.C2SModuleSnsFactory.create()

        // An unknown page type is refused at once, with the message carried in the returned error
        // rather than in a native result.
        val refused = C2SModuleSns.Show("{\"type\":\"unknown-page\"}")
        assertEquals("show dialog error(-101)", refused.message)
    }

    @Test
    fun snsHubDialogClosedByItsPageAnswersTheNativeSide() {
        var init: ResultAPI? = null
        // The hub is shown only after Auth.initialize has answered, and await waits for that
        // answer.
        Auth.initialize(object : Auth.AuthInitializeListener { override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) { init = result } })
        assertTrue(await { init }.isSuccess)
        C2SModule.sns = com.daldavel.module.internal.sns.C2SModuleSnsFactory.create()

        assertEquals(C2SModuleError.Code.Success, C2SModuleSns.Show("{\"type\":\"home\"}").code)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Robolectric only records started activities, so the test takes the HiveUi intent and
        // builds that activity itself to get the dialog shown.
        val screen = await { app.nextStartedActivity?.takeIf { it.component!!.className.startsWith("com.galvivo.ui.HiveUi") } }
        Robolectric.buildActivity(Class.forName(screen.component!!.className).asSubclass(Activity::class.java), screen).setup()
        val dialog = await { ShadowDialog.getLatestDialog() as? SocialDialog }
        val web = dialog.findViewById<WebView>(Resource.getViewId(dialog.context, "social_HiveWebview"))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "c2shub://close")

        assertTrue(nativeResult(C2SModuleApi.SnsShow).endsWith("errorCode=0, errorMessage=null)"))
    }

    @Test
    fun inappV4MarketsAndItemsReachTheNativeSideAsJson() {
        market()
        C2SModule.inappV4 = C2SModuleInappV4()

        assertEquals(C2SModuleError.Code.Success, C2SModuleInappV4.MarketConnect("{}").code)
        assertTrue(nativeResult(C2SModuleApi.InappV4MarketConnect).contains("retJsonString={\"marketList\":[\"google_playstore\"]}"))
        assertEquals(C2SModuleError.Code.Success, C2SModuleInappV4.ItemInfo("{\"type\":\"consumable\"}").code)
        val call = nativeResult(C2SModuleApi.InappV4ItemInfo)
        assertTrue(call, call.contains("\"productList\":[{") && call.contains("\"marketPid\":\"gem10\""))

        // Purchase runs with the social module's vid equal to the account's p1 after
        // payNextPurchase, and its result is expected to hold a receipt.
        C2SModule.social = C2SModuleSocial().apply { vid = "p1" }
        PlayStoreStandIn.payNextPurchase()
        assertEquals(C2SModuleError.Code.Success, C2SModuleInappV4.Purchase("{\"type\":\"consumable\",\"pid\":\"gem10\"}").code)
        val bought = nativeResult(C2SModuleApi.InappV4Purchase)
        assertTrue(bought, bought.contains("\"receipt\":{\"product\":{") && bought.contains("\"type\":\"GOOGLE_PLAYSTORE\""))

        // the engine's own InAppV4 object gets the receipt's fields (as JSON at the stand-in)
        InAppV4(object : SurfaceViewWrapper(activity) { override fun queueEvent(r: Runnable) = r.run() }).restore(10)
        // queueEvent runs each event at once on the calling thread, so the restore callback is
        // recorded directly. Its line is read straight from the recorder, not through seen, and it
        // carries the market type as a number rather than the name Purchase used.
        val restored = await { NativeRecorder.take().lines().firstOrNull { it.startsWith("InAppV4.csRestoreCB(cbRef=10, ") } }
        assertTrue(restored, restored.contains("receipts=[{\"type\":2,") && restored.contains("\"marketPid\":\"gem10\""))
    }

    @Test
    fun inappJoinedByInitializeListsSellsAndRestores() {
        market()
        // The Inapp section's pidList asks for both products, and the description lists gem50 at
        // 7990000 micros, the 7.99 that market set.
        C2SModuleSocial.Initialize("{\"appId\":\"com.teldeza\",\"useSandbox\":true,\"showNotice\":false,\"HivePromotion\":{},\"Inapp\":{\"pidList\":[\"gem10\",\"gem50\"]}}")

        val items = nativeResult(C2SModuleApi.InappDescription)
        assertTrue(items, items.contains("\"pid\":\"gem10\"") && items.contains("\"amountMicros\":7990000") && items.endsWith("errorCode=0, errorMessage=null)"))
        C2SModule.social.vid = "p1"
        // A purchase without a pid is refused at once with InvalidArg.
        assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleInapp.Purchase("{}").code)
        assertEquals(C2SModuleError.Code.Success, C2SModuleInapp.Purchase("{\"pid\":\"gem50\"}").code)
        // No payNextPurchase is called this time. The call itself returned Success, but the native
        // result is expected to carry CancelOperation.
        val refused = nativeResult(C2SModuleApi.InappPurchase)
        assertTrue(refused, refused.contains("\"pid\":\"gem50\"") && refused.contains("errorCode=${C2SModuleError.Code.CancelOperation.value}"))
        assertEquals(C2SModuleError.Code.Success, C2SModuleInapp.Restore("").code)
        assertTrue(nativeResult(C2SModuleApi.InappRestore).endsWith("retJsonString=null, errorCode=0, errorMessage=null)"))
    }

    @Test
    fun pushRegisterSchedulesTheLocalPushAndAnswers() {
        C2SModule.push = C2SModulePush(C2SModuleArgument())

        assertEquals(C2SModuleError.Code.Success, C2SModulePush.Register("{\"pushId\":4,\"after\":60,\"title\":\"t\",\"message\":\"m\"}").code)

        assertTrue(nativeResult(C2SModuleApi.PushRegister).contains("\"pushId\":4"))
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        // Sending the alarm's PendingIntent fires the push now rather than after 60 s. The
        // notification is then looked up under id 4, the pushId.
        await { alarms.scheduledAlarms.firstOrNull() }.operation!!.send()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        assertEquals("t", await { notifications.getNotification(4) }.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun promotionStateAndBannerArgumentsReachTheNativeSide() {
        C2SModule.hivePromotion = C2SModuleHivePromotion()

        assertEquals(C2SModuleError.Code.Success, C2SModuleHivePromotion.GetOfferwallState("").code)
        assertTrue(nativeResult(C2SModuleApi.HivePromotionGetOfferwallState).contains("{\"offerwallState\":-1}"))
        // GetBannerInfo with only campaignType event is refused at once with InvalidArg.
        assertEquals(C2SModuleError.Code.InvalidArg, C2SModulePromotion.GetBannerInfo("{\"campaignType\":\"event\"}").code)

        // Info is called with the AuthV4 setup flag on and a social module holding vid and uid.
        // The badge answer echoes viewId and type and adds badgeType new.
        AuthV4Impl.isSetup = true
        C2SModule.social = C2SModuleSocial().apply { vid = "v-1"; uid = "u-1" }
        C2SModule.promotion = C2SModulePromotion().apply { initialize(C2SModuleArgument()) }
        assertEquals(C2SModuleError.Code.Success, C2SModulePromotion.Info("{\"type\":\"badge\",\"viewId\":\"main\"}").code)
        val call = nativeResult(C2SModuleApi.PromotionInfo)
        assertTrue(call, call.contains("{\"viewId\":\"main\",\"badgeType\":\"new\",\"type\":\"badge\"}"))
    }

    @Test
    fun trackerSettingsAreStoredAndRevenueNeedsItsFields() {
        // Building the tracker stores the Adjust settings in Property under trackerSDKV1Adjust,
        // where the Buy mapping's b1 appears as an @value entry.
        C2SModuleTracker(C2SModule.gson.fromJson("{\"Adjust\":{\"appToken\":\"tok\",\"Matching\":{\"Buy\":\"b1\"}}}", C2SModuleArgument::class.java))

        assertTrue(Property.INSTANCE.getValue("trackerSDKV1Adjust")!!.contains("\"@value\":\"b1\""))
        assertEquals(C2SModuleError.Code.Success, C2SModuleTracker.SendEvent("{\"event\":\"Buy\"}").code)
        // A revenue object holding only a title is refused with InvalidArg, while the same event
        // without revenue succeeds.
        assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleTracker.SendEvent("{\"event\":\"Buy\",\"revenue\":{\"title\":\"x\"}}").code)
    }

    @Test
    fun aGameSchemeQueuedBeforeTheModuleReachesTheNativeSide() {
        assertEquals(C2SModuleError.Code.FailOperation, C2SModuleEngagement.ConsumeCoupon("{\"couponId\":\"c\"}").code)
        PromotionImpl.setLoggedIn(true)
        C2SModuleEngagement.SetReady("")

        // The scheme is processed before the engagement module exists, and it reaches the native
        // side only once C2SModuleEngagement() is built. Its path and query come back split, so
        // item=3 appears as "item":"3".
        C2SModuleEngagement.ProcessScheme("{\"scheme\":\"interwork://game/reward?item=3\"}")
        C2SModuleEngagement()

        val call = nativeResult(C2SModuleApi.EngagementGameScheme)
        assertTrue(call, call.contains("\"path\":\"/reward\"") && call.contains("\"item\":\"3\""))
    }

    @Test
    fun peppermintSessionTypeFollowsTheStoredKeys() {
        // The session type follows which key is stored; with only peppermint set, it is
        // peppermint.
        ModuleUtilManager.getInstance().setProperty("peppermint", "p")
        assertEquals("peppermint", PeppermintUtilManager.getInstance().peppermintSessionType)

        ModuleUtilManager.getInstance().setProperty("peppermint_guest", "g")
        // Setting an empty value leaves the stored p in place, yet the guest key now decides the
        // session type.
        ModuleUtilManager.getInstance().setProperty("peppermint", "")
        assertEquals("p", ModuleUtilManager.getInstance().getProperty("peppermint"))
        assertEquals("peppermint_guest", PeppermintUtilManager.getInstance().peppermintSessionType)

        PeppermintUtilManager.getInstance().setEnablePGSAutoLogin(true)
        var answer: org.json.JSONObject? = null
        // With PGS auto login on and the guest session, the prepared login type is auto_guest.
        PeppermintUtilManager.getInstance().prepareAutoLoginForPGS { answer = it }
        assertEquals("auto_guest", answer!!.getString("loginType"))
    }
}
