/*
 * Robolectric tests check the module's plumbing between the static C2SModule* entry points and the
 * native side. NativeRecorder stands in the native side's place and returns recorded calls as text
 * lines, and setUp clears it and registers a delegate with pointer 77. The tests cover argument
 * parsing, the per-API completion handler list, push settings, refused requests, and SNS login and
 * user lookup against a local social server rule. They also cover the native registration and
 * callbacks of the objects the engine constructs itself.
 */
package com.daldavel.module

import android.app.Activity
import android.os.Looper
import c2snative.NativeRecorder
import com.daldavel.module.hivepromotion.PromotionJNI
import com.daldavel.module.inappv4.InAppV4
import com.daldavel.module.internal.sns.C2SModuleSnsFactory
import com.daldavel.module.mercury.Mercury
import com.daldavel.module.offerwall.Offerwall
import com.daldavel.module.view.SurfaceViewWrapper
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.AuthKeys
import com.galvivo.auth.Drive
import com.galvivo.base.Property
import com.galvivo.push.PushImpl
import com.prilerex.StubServerRule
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
import org.robolectric.Shadows.shadowOf
import stubserver.SocialEndpoints

@RunWith(RobolectricTestRunner::class)
class C2SModuleTest {
    @get:Rule val stub = StubServerRule()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        NativeRecorder.load()
        NativeRecorder.take()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(activity)
        C2SModuleSocial.SetMainActivity(activity)
        C2SModuleSocial.SetCommonResultDelegate(C2SModuleResultDelegateJNI(77))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun setGameInfoInEmergencyModeAnswersTheNativeSide() {
        // The guest vid and session key are stored first, so the emergency-mode answer is expected
        // to contain v-7.
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "v-7")
        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "s-7")

        assertEquals(C2SModuleError.Code.Success, C2SModuleSocial.SetGameInfo("{\"emergencyMode\":true}").code)
        // One pass of idling is enough, because the answer is posted to the main looper.
        idle()

        val call = NativeRecorder.take()
        // A whole answer line has the form class.method(nativePointer=77, cmdId=<ordinal>,
        // retJsonString=..., errorCode=..., errorMessage=...) and ends with a newline.
        assertTrue(call, call.startsWith("C2SModuleResultDelegateJNI.JNIResultDelegate(nativePointer=77, cmdId=${C2SModuleApi.SocialSetGameInfo.ordinal}, retJsonString={"))
        assertTrue(call, call.contains("\"v-7\"") && call.endsWith("errorCode=0, errorMessage=null)\n"))
    }

    @Test
    fun argumentsKeepTheirNestingAndBadJsonIsRefused() {
        val args = C2SModule.gson.fromJson("{\"Push\":{\"senderIdList\":[\"a\"]},\"n\":2}", C2SModuleArgument::class.java)
        // A nested object comes back as a C2SModuleArgument, a JSON array as Array<Any>, and a
        // whole number can be read back as an integer.
        val push = args.getObject<C2SModuleArgument>("Push")
        assertEquals(listOf("a"), (push.getObject<Array<Any>>("senderIdList")).toList())
        assertEquals(2, args.getInteger("n"))

        // Truncated JSON is refused as InvalidJsonFormat rather than InvalidArg.
        assertEquals(C2SModuleError.Code.InvalidJsonFormat, C2SModuleSocial.Initialize("{\"appId\":").code)
    }

    @Test
    fun handlersAnswerInCallOrderAndTheLastOneCoversAnUnaskedResult() {
        val answers = mutableListOf<String>()
        val list = C2SModule.C2SModuleCompletionHandlerList()
        list.Push(C2SModuleApi.SnsUser) { _, _ -> answers.add("first") }
        list.Push(C2SModuleApi.SnsUser) { _, _ -> answers.add("second") }

        // Handlers answer in the order they were pushed, and the last one is not removed, so three
        // pops run first, second and second; a pop for an API with no handler runs nothing.
        repeat(3) { list.Pop(C2SModuleApi.SnsUser, null, null) }
        list.Pop(C2SModuleApi.SnsPost, null, null)
        // Handlers run on the main looper, so the answers are only recorded once it is idled.
        idle()

        assertEquals(listOf("first", "second", "second"), answers)
    }

    @Test
    fun pushDescriptionWritesTheSettingsThrough() {
        C2SModule.push = C2SModulePush(C2SModuleArgument())
        var reply: C2SModuleArgument? = null

        // Turning usePush off shows up as 0 in the push settings, and the reply repeats both
        // flags.
        C2SModulePush.Description("{\"usePush\":false,\"operationLocal\":false}") { result, _ -> reply = result }
        idle()

        assertEquals(0, PushImpl.getPush())
        assertEquals(0, PushImpl.getOperationLocalPushOnRunning())
        assertEquals(false, reply!!.getBoolean("usePush"))
        assertEquals(false, reply!!.getBoolean("operationLocal"))
    }

    @Test
    fun pushUnregisterAnswersAListWithFloatIds() {
        C2SModule.push = C2SModulePush(C2SModuleArgument())
        var reply: C2SModuleArgument? = null

        // Ids given as a float and a double both come back as the integers 4 and 5.
        C2SModulePush.Unregister(C2SModuleArgument().apply { put("pushId", arrayOf<Any>(4f, 5.0)) }) { result, _ -> reply = result }
        idle()

        assertEquals(listOf(4, 5), reply!!.getObject<List<Int>>("pushId"))
    }

    @Test
    fun aSelectLoginWithoutItsDataIsRefusedAndLeavesTheNextLoginFree() {
        C2SModule.sns = C2SModuleSnsFactory.create()

        assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleSns.Login("{\"type\":\"select\"}").code)
        // The second call is also refused as InvalidArg rather than as busy, which shows that the
        // first refused login left nothing pending.
        assertEquals(C2SModuleError.Code.InvalidArg, C2SModuleSns.Login("{\"type\":\"select\",\"currentVidData\":{}}").code)
    }

    @Test
    fun aRefusedHubRequestAnswersOnlyOnce() {
        C2SModule.sns = C2SModuleSnsFactory.create()
        var answered = false

        // The refusal is reported once only, through the returned FailOperation, and the
        // completion handler is never called.
        val error = C2SModuleSns.SaveData(C2SModuleArgument().apply { put("data", "ZA=="); put("hash", "h") }) { _, _ -> answered = true }
        idle()

        assertEquals(C2SModuleError.Code.FailOperation, error.code)
        assertEquals(false, answered)
    }

    @Test
    fun snsUserAfterAGuestLoginAnswersBothUsersWithTheirNames() {
        stub.server.module(SocialEndpoints::class.java).run {
            // Each hub account is mapped to a vid (51 and 52), and each user is given a name,
            // which the lookup returns as its alias.
            accounts["hub:u1"] = "51"; users["u1"] = JSONObject().put("uid", "u1").put("name", "Ann")
            accounts["hub:u2"] = "52"; users["u2"] = JSONObject().put("uid", "u2").put("name", "Bob")
        }
        var init: ResultAPI? = null
        Auth.initialize(object : Auth.AuthInitializeListener { override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) { init = result } })
        Drive.await { init }
        C2SModule.sns = C2SModuleSnsFactory.create()
        C2SModule.social = C2SModuleSocial()
        var login: C2SModuleError? = null
        // A null error is replaced with a new C2SModuleError, so the await sees a value, and that
        // value's code must be Success.
        C2SModuleSns.Login("{\"type\":\"guest\"}") { _, e -> login = e ?: C2SModuleError() }
        assertEquals(C2SModuleError.Code.Success, Drive.await { login }.code)

        var answer: Pair<C2SModuleArgument?, C2SModuleError?>? = null
        // Both vids are asked for at once, and the aliases must come back in the same order.
        C2SModuleSns.User("{\"vid\":[\"51\",\"52\"]}") { result, e -> answer = result to e }
        val (result, error) = Drive.await { answer }
        assertNull(error?.message, error)
        assertEquals(listOf("Ann", "Bob"), result!!.getObject<Array<Any>>("list").map { (it as C2SModuleArgument).getString("alias") })
    }

    @Test
    fun objectsTheEngineCreatesRegisterWithTheNativeSide() {
        val view = SurfaceViewWrapper(activity)
        Mercury(activity, view)
        Offerwall(activity, view)
        PromotionJNI(activity, view)
        InAppV4(view)

        // Each constructor makes one registration call in construction order, and the last line
        // ends with a newline, so lines() yields four calls plus an empty string at index 4; a
        // null at index 5 shows there was no fifth call.
        val calls = NativeRecorder.take().lines()
        assertEquals("Mercury.nativeMercuryInitialize()", calls[0])
        assertEquals("Offerwall.nativeOfferwallInitialize()", calls[1])
        assertTrue(calls[2], calls[2].startsWith("PromotionJNI.nativeHivePromotionInitialize(promotionJni=com.daldavel.module.hivepromotion.PromotionJNI@"))
        assertTrue(calls[3], calls[3].startsWith("InAppV4.jniInAppV4Initialize(thiz=com.daldavel.module.inappv4.InAppV4@"))
        assertNull(calls.getOrNull(5))
    }

    @Test
    fun objectsTheEngineCreatesAnswerThroughTheirNativeMethods() {
        com.galvivo.authv4.AuthV4Impl.isSetup = true // the badge requests need a set-up SDK
        // the engine's GL thread stand-in: queued events run at once
        val view = object : SurfaceViewWrapper(activity) { override fun queueEvent(r: Runnable) = r.run() }
        // Each object is given its own callback reference, 9, 11 and 12, and 13, so each answer
        // can be told apart by its recorded prefix.
        InAppV4(view).marketConnect(9)
        Offerwall(activity, view).nativeInitializeEx("u", 0, 11, 12)
        Mercury(activity, view).apply { setNativeCallBack(13) }.mercuryGetBadge(Mercury.MERCURY_BADGE_FOR_MAIN_PAGE)
        PromotionJNI.nativeGetBadgeInfo("")

        val seen = StringBuilder()
        val wanted = listOf("InAppV4.csMarketListCB(cbRef=9, ", "Offerwall.nativeOfferwallCallBack(nativeid=11, ",
            "Offerwall.nativeOfferwallRewardCallBack(nativeid=12, result=1, ", "Mercury.nativeMercuryCallBack(", "PromotionJNI.nativeHivePromotionBadgeCallback(")
        // The loop returns as soon as every wanted prefix has been seen, in any order; otherwise
        // it fails after about 15 s and prints all that was recorded.
        repeat(300) { if (wanted.all { seen.contains(it) }) return; idle(); seen.append(NativeRecorder.take()); Thread.sleep(50) }
        throw AssertionError("got:\n$seen")
    }
}
