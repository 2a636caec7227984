package com.teldeza.hive

import android.os.Looper
import com.prilerex.StubServerRule
import com.teldeza.MainActivity
import com.teldeza.SdkBinderCallback
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchGameTest {
    @get:Rule val stub = StubServerRule()

    private fun cb(name: String) = SdkBinderCallback { s, r -> println("SCRATCH $name -> $s $r") }

    private fun idle(ms: Long = 3000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    @Test
    fun explore() {
        val binder = Robolectric.buildActivity(MainActivity::class.java).setup().get().sdkBinderHive
        try { binder.setup(cb("setup")) } catch (e: Throwable) { println("SCRATCH setup threw $e") }
        idle()
        val push = JSONObject().put("noticeID", 7).put("title", "t").put("msg", "m").put("after", 60).put("bigmsg", "").put("ticker", "")
            .put("type", "").put("icon", "").put("sound", "").put("active", "").put("broadcastAction", "").put("buckettype", "").put("bucketsize", "")
            .put("bigpicture", "").put("icon_color", "")
        try { binder.registerLocalPush(push, cb("localpush")) } catch (e: Throwable) { println("SCRATCH localpush threw $e") }
        idle()
        try { binder.checkMaintenance(false, cb("maint")) } catch (e: Throwable) { println("SCRATCH maint threw $e") }
        idle()
        try { binder.connectMarket(cb("market"), null) } catch (e: Throwable) { println("SCRATCH market threw $e") }
        idle()
        try { binder.purchase("p1", cb("purchase")) } catch (e: Throwable) { println("SCRATCH purchase threw $e") }
        idle()
        try { binder.getBadgeInfo(cb("badge")) } catch (e: Throwable) { println("SCRATCH badge threw $e") }
        idle()
        try { binder.getRemotePush(cb("getpush")) } catch (e: Throwable) { println("SCRATCH getpush threw $e") }
        idle()
        try { binder.showTerms(cb("terms")) } catch (e: Throwable) { println("SCRATCH terms threw $e") }
        idle()
        try { binder.requestSignOut(cb("signout")) } catch (e: Throwable) { println("SCRATCH signout threw $e") }
        idle()
    }
}
