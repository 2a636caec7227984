/*
 * Checks that MainActivity wires its SdkBinderHive to the Hive SDK: the launcher's lifecycle
 * reaches HiveActivity's listeners, a local push whose optional fields are empty strings is
 * registered, and rewarded and interstitial ad units load and show against the AdServerRule
 * server. Each test builds its own MainActivity, and answers are kept as "name status result"
 * strings so that order and content compare as text.
 */
package com.teldeza.hive

import android.app.Activity
import android.os.Bundle
import adnetwork.AdServerRule
import adnetwork.InterstitialNetworksTest.await
import adserver.AdServer
import com.galvivo.HiveActivity
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.ui.OnActivityLifecycle
import com.teldeza.MainActivity
import com.teldeza.SdkBinderCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SdkBinderHiveTest {
    @get:Rule val ads = AdServerRule()

    private val results = CopyOnWriteArrayList<String>()
    /**
     * An empty result leaves a trailing space, as in "load success ".
     */
    private fun answer(name: String) = SdkBinderCallback { status, result -> results += "$name $status $result" }

    @Test
    fun launcherHandsItsLifecycleThroughTheBinderToHiveActivity() {
        val seen = mutableListOf<String>()
        val listener = object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { seen += "create" }
            override fun onResume(activity: Activity) { seen += "resume" }
            override fun onPause(activity: Activity) { seen += "pause" }
            override fun onDestroy(activity: Activity) { seen += "destroy" }
        }
        // Registered before the activity is built so that onCreate is seen, and removed in finally
        // so the listener cannot reach other tests.
        HiveActivity.registerHiveActivityLifecycleListeners(listener)
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            assertEquals(controller.get(), HiveActivity.getRecentActivity())
            controller.pause().stop().destroy()
        } finally {
            HiveActivity.unregisterHiveActivityLifecycleListeners(listener)
        }
        // onStop is not overridden, so stop adds nothing to this list.
        assertEquals(listOf("create", "resume", "pause", "destroy"), seen)
    }

    @Test
    fun localPushWithEmptyOptionalFieldsIsRegistered() {
        // Sets AuthV4 as set up directly, so the push is registered without setup or sign-in.
        AuthV4Impl.isSetup = true
        val binder = Robolectric.buildActivity(MainActivity::class.java).setup().get().sdkBinderHive
        val push = JSONObject().put("noticeID", 7).put("title", "Energy").put("msg", "Full").put("after", 60)
        // Each optional field is present as an empty string rather than absent.
        for (key in listOf("bigmsg", "ticker", "type", "icon", "sound", "active", "broadcastAction", "buckettype", "bucketsize", "bigpicture", "icon_color")) {
            push.put(key, "")
        }
        binder.registerLocalPush(push, answer("push"))
        await { results.isNotEmpty() }
        // limit = 3 keeps any spaces inside the JSON envelope in the third part.
        val (name, status, envelope) = results[0].split(" ", limit = 3)
        assertEquals("push success", "$name $status")
        assertEquals(7, JSONObject(envelope).getJSONObject("info").getInt("noticeID"))
    }

    @Test
    fun rewardedAdUnitLoadsAndShowsWithReward() {
        // One waterfall zone with a single ad; pubid names the placement passed to the network.
        ads.server().zone("game-reward", "waterfall", AdServer.ad("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "app-1", 1, 100).put("pubid", "placement-1"))
        val binder = Robolectric.buildActivity(MainActivity::class.java).setup().get().sdkBinderHive
        binder.loadRewardedAd("game-reward", answer("load"))
        await { results.size == 1 }
        binder.showRewardedAd("game-reward", answer("show"))
        await { results.size == 2 }
        assertEquals(listOf("load success ", "show success "), results)
    }

    @Test
    fun interstitialAdUnitLoadsThenAnswersItsShowOnClose() {
        ads.server().zone("game-interstitial", "waterfall", AdServer.ad("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "app-1", 1, 100).put("pubid", "code-1"))
        val binder = Robolectric.buildActivity(MainActivity::class.java).setup().get().sdkBinderHive
        // Show is asked for only after the load has answered.
        binder.loadInterstitialAd("game-interstitial", answer("load"))
        await { results.size == 1 }
        binder.showInterstitialAd("game-interstitial", answer("show"))
        await { results.size == 2 }
        assertEquals(listOf("load success ", "show success "), results)
    }
}
