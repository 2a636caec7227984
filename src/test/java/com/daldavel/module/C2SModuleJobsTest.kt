package com.daldavel.module

import android.app.Activity
import android.os.Looper
import c2snative.NativeRecorder
import com.daldavel.module.modulemanager.ModuleUtilManager
import com.daldavel.peppermint.util.PeppermintUtilManager
import com.galvivo.HiveActivity
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.promotion.PromotionImpl
import com.prilerex.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The legacy module's jobs as the engine calls them; results are read where the native side gets them. */
@RunWith(RobolectricTestRunner::class)
class C2SModuleJobsTest {
    @get:Rule val stub = StubServerRule()
    private lateinit var activity: Activity
    private val seen = StringBuilder()

    @Before
    fun setUp() {
        NativeRecorder.load()
        NativeRecorder.take()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(activity)
        C2SModuleSocial.SetMainActivity(activity)
        C2SModuleSocial.SetCommonResultDelegate(C2SModuleResultDelegateJNI(5))
    }

    /** The first result the native side received for [api], waiting up to 15 s for it. */
    private fun nativeResult(api: C2SModuleApi): String {
        val prefix = "JNIResultDelegate(nativePointer=5, cmdId=${api.ordinal}, "
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            seen.append(NativeRecorder.take())
            seen.lines().firstOrNull { it.contains(prefix) }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $api at the native side; got:\n$seen")
    }

    @Test
    fun initializeCreatesTheModulesAndReportsSuccess() {
        val error = C2SModuleSocial.Initialize("{\"appId\":\"com.teldeza\",\"useSandbox\":true,\"showNotice\":false,\"InappV4\":{},\"HivePromotion\":{},\"Tracking\":{}}")

        assertEquals(C2SModuleError.Code.Success, error.code)
        assertTrue(C2SModule.inappV4 != null && C2SModule.push != null && C2SModule.hivePromotion != null && C2SModule.tracking != null && C2SModule.engagement != null)
        val call = nativeResult(C2SModuleApi.SocialInitialize)
        assertTrue(call, call.contains("\"isPGSLogin\":false") && call.endsWith("errorCode=0, errorMessage=null)"))
    }

    @Test
    fun infoAndShowAnswerTheNativeSide() {
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.Info("{\"type\":\"permission\"}").code)
        assertTrue(nativeResult(C2SModuleApi.SocialInfo).contains("\"type\":\"permission\""))

        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.Show("{\"type\":\"requestPermissionList\",\"requests\":[3]}").code)
        assertTrue(nativeResult(C2SModuleApi.SocialShow).contains("\"state\":\"WRONG_TYPE_DATA\""))
    }

    @Test
    fun sendDataAndUpdatesReachTheSdk() {
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.SendData("{\"type\":\"analyticsLog\",\"analyticsLogData\":\"{\\\"k\\\":1}\"}").code)
        assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleSocial.SendData("{\"type\":\"analyticsLog\",\"analyticsLogData\":\"x\"}").code)
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.UpdateServerId("{\"serverId\":\"s-9\"}").code)
        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.UpdateGameLanguage("{\"gameLanguage\":\"ko\"}").code)

        assertEquals("s-9", com.galvivo.Configuration.serverId)
        assertEquals("ko", com.galvivo.Configuration.gameLanguage)
    }

    @Test
    fun countryCodeNeedsTheSocialModuleThatOnDestroyDrops() {
        C2SModule.social = C2SModuleSocial().apply { vid = "v-1" }
        assertEquals(ConfigurationImpl.hiveCountry, C2SModuleSocial.GetHiveCountryCode())
        val heard = mutableListOf<String>()
        object : C2SModuleTracker(null) {
            override fun onPauseInternal() { heard.add("pause") }
            override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) { heard.add("perm $requestCode ${permissions[0]}") }
            override fun onDestroyInternal() { heard.add("destroy ${C2SModule.getVID()}") }
        }

        C2SModule.onPause()
        C2SModule.onRequestPermissionsResult(arrayOf("p"), intArrayOf(0), 7)
        C2SModule.onDestroy()

        assertEquals(listOf("pause", "perm 7 p", "destroy null"), heard)
        assertEquals("UNKNOWN", C2SModuleSocial.GetHiveCountryCode())
    }

    @Test
    fun snsShowOfAnUnknownPageIsRefusedByPeppermint() {
        C2SModule.sns = com.daldavel.module.internal.sns.C2SModuleSnsFactory.create()

        val refused = C2SModuleSns.Show("{\"type\":\"unknown-page\"}")
        assertEquals("show dialog error(-101)", refused.message)
    }

    @Test
    fun inappV4MarketConnectAnswersTheNativeSide() {
        C2SModule.inappV4 = C2SModuleInappV4()

        assertEquals(C2SModuleError.Code.Success, C2SModuleInappV4.MarketConnect("{}").code)
        nativeResult(C2SModuleApi.InappV4MarketConnect)
    }

    @Test
    fun pushRegisterSchedulesTheLocalPushAndAnswers() {
        C2SModule.push = C2SModulePush(C2SModuleArgument())

        assertEquals(C2SModuleError.Code.Success, C2SModulePush.Register("{\"pushId\":4,\"after\":60,\"title\":\"t\",\"message\":\"m\"}").code)

        assertTrue(nativeResult(C2SModuleApi.PushRegister).contains("\"pushId\":4"))
    }

    @Test
    fun promotionStateAndBannerArgumentsReachTheNativeSide() {
        C2SModule.hivePromotion = C2SModuleHivePromotion()

        assertEquals(C2SModuleError.Code.Success, C2SModuleHivePromotion.GetOfferwallState("").code)
        assertTrue(nativeResult(C2SModuleApi.HivePromotionGetOfferwallState).contains("{\"offerwallState\":-1}"))
        assertEquals(C2SModuleError.Code.InvalidArg, C2SModulePromotion.GetBannerInfo("{\"campaignType\":\"event\"}").code)
    }

    @Test
    fun trackerSettingsAreStoredAndRevenueNeedsItsFields() {
        C2SModuleTracker(C2SModule.gson.fromJson("{\"Adjust\":{\"appToken\":\"tok\",\"Matching\":{\"Buy\":\"b1\"}}}", C2SModuleArgument::class.java))

        assertTrue(Property.INSTANCE.getValue("trackerSDKV1Adjust")!!.contains("\"@value\":\"b1\""))
        assertEquals(C2SModuleError.Code.Success, C2SModuleTracker.SendEvent("{\"event\":\"Buy\"}").code)
        assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleTracker.SendEvent("{\"event\":\"Buy\",\"revenue\":{\"title\":\"x\"}}").code)
    }

    @Test
    fun aGameSchemeQueuedBeforeTheModuleReachesTheNativeSide() {
        assertEquals(C2SModuleError.Code.FailOperation, C2SModuleEngagement.ConsumeCoupon("{\"couponId\":\"c\"}").code)
        PromotionImpl.setLoggedIn(true)
        C2SModuleEngagement.SetReady("")

        C2SModuleEngagement.ProcessScheme("{\"scheme\":\"interwork://game/reward?item=3\"}")
        C2SModuleEngagement()

        val call = nativeResult(C2SModuleApi.EngagementGameScheme)
        assertTrue(call, call.contains("\"path\":\"/reward\"") && call.contains("\"item\":\"3\""))
    }

    @Test
    fun peppermintSessionTypeFollowsTheStoredKeys() {
        ModuleUtilManager.getInstance().setProperty("peppermint", "p")
        assertEquals("peppermint", PeppermintUtilManager.getInstance().peppermintSessionType)

        ModuleUtilManager.getInstance().setProperty("peppermint_guest", "g")
        ModuleUtilManager.getInstance().setProperty("peppermint", "")
        assertEquals("p", ModuleUtilManager.getInstance().getProperty("peppermint"))
        assertEquals("peppermint_guest", PeppermintUtilManager.getInstance().peppermintSessionType)
    }
}
