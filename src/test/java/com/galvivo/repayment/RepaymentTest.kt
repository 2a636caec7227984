package com.galvivo.repayment

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.galvivo.HiveActivity
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.R
import com.prilerex.StubServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.IapEndpoints

/** Repayment: the server's refunded items are shown, bought back through IAPV4 (Play stand-in) and verified. */
@RunWith(RobolectricTestRunner::class)
class RepaymentTest {
    @get:Rule val stub = StubServerRule()

    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * A down and an up at the same point, 50 ms apart, make a click. Idling the main looper for
     * 200 ms lets the click handler and the work it posts run.
     */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
    }

    @Test
    fun refundedItemIsShownAndBoughtBackBeforeTheGameStarts() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(host)
        HiveLifecycle.isSetup = true
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vidType = "v4"; vid = "p1"; did = "d1"; accessToken = "t1" }
        PlayStoreStandIn.reset()
        // 1_990_000 pairs with the 1.99 USD the server lists for gem10 below.
        PlayStoreStandIn.addProduct("gem10", BillingClient.ProductType.INAPP, "10 Gems", "gems", 1_990_000, "USD")
        val server = stub.server.module(IapEndpoints::class.java)
        val google = IAPV4Type.GOOGLE_PLAYSTORE.value
        server.addMarket(google, listOf("gem10"), listOf())
        server.addProduct(google, "gem10", "consumable", 1.99, "USD")
        // refund_idx 9 is the value the repayment report sent to the server must carry.
        server.refunds["p1"] = mutableListOf(JSONObject().put("refund_idx", 9).put("market_id", google).put("market_pid", "gem10").put("refund_time", "2026-12-01"))

        var started = false
        Repayment(host).show { started = true }
        // show starts the UI screen from host, so the test waits until that start has been
        // recorded.
        await { shadowOf(host).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val item = screen.findViewById<RecyclerView>(R.id.hive_repayment_rectangle_2_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Title gem10", item.findViewById<TextView>(R.id.hive_repayment_rectangle_2_item_title).text.toString())
        val start = screen.findViewById<TextView>(R.id.hive_repayment_rectangle_2_start_game_button)
        // The start button stays disabled while the refunded item is unpaid.
        assertFalse(start.isEnabled)

        PlayStoreStandIn.payNextPurchase()
        tap(item.findViewById(R.id.hive_repayment_rectangle_2_item_button))
        await { start.isEnabled }
        // Exactly one repayment must have reached the server, and it must be for refund 9.
        assertEquals(9, server.repayments.single().getInt("refund_idx"))
        tap(start)
        await { started }
    }
}
