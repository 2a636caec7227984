/*
 * Runs the IAP API through a Robolectric host activity and a v4 account set directly on
 * HiveLifecycle. PlayStoreStandIn plays the store, and the stub server's Iap module holds markets,
 * shops, Lebi items and wallets. setUp seeds one product, gem10, both in the store and in a KR
 * shop that maps game.gem10 to it. The generic await starts a call with a callback that stores the
 * answer and raises a flag. It then idles the main looper until the flag is set or ten seconds
 * pass. initialize and buy wrap it for the two calls the tests repeat.
 */
package com.galvivo.iapv2

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.galvivo.HiveActivity
import com.galvivo.IAP
import com.galvivo.IAP.IAPType
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.prilerex.StubServerRule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.IapEndpoints

/** IAP v1 (IAPV2Impl) over the Play Billing stand-in, the Lebi wallet and the IapV2 server stand-in. */
@RunWith(RobolectricTestRunner::class)
class IAPTest {
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server.module(IapEndpoints::class.java)

    @Before
    fun setUp() {
        // IAP works through the recent activity, so a plain built activity is set as that
        // activity.
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        AuthV4Impl.isSetup = true
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vidType = "v4"; vid = "p1"; uid = "u1"; uidSession = "s1"; did = "d1"; accessToken = "t1" }
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct("gem10", BillingClient.ProductType.INAPP, "10 Gems", "gems", 1_990_000, "USD")
        server.addMarket(IAPType.GOOGLE_PLAYSTORE.value, listOf("gem10"), listOf())
        server.shops["KR"] = JSONObject().put("shop_id", 7).put("product_list", JSONArray().put(JSONObject()
            .put("pid", "game.gem10").put("market_pid", "gem10").put("price", 1.99).put("currency", "USD")))
    }

    /**
     * answer is an array so the lambda can write it, and done is separate so that a null answer
     * still ends the wait.
     */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        val answer = arrayOfNulls<Any>(1)
        var done = false
        start { answer[0] = it; done = true }
        val end = System.currentTimeMillis() + 10_000
        while (!done) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        @Suppress("UNCHECKED_CAST") return answer[0] as T
    }

    private fun initialize(): ArrayList<IAPType>? = await { done -> IAP.initialize(object : IAP.IAPMarketInfoListener {
        override fun onIAPMarketInfo(result: ResultAPI, iapTypeList: ArrayList<IAPType>?) = done(iapTypeList)
    }) }

    private fun buy(): Pair<ResultAPI, IAP.IAPReceipt?> = await { done -> IAP.purchase("game.gem10", "info", object : IAP.IAPPurchaseReceiptListener {
        override fun onIAPPurchaseReceipt(result: ResultAPI, iapReceipt: IAP.IAPReceipt?) = done(result to iapReceipt)
    }) }

    @Test
    fun shopPurchaseAndRestoreOverGooglePlay() {
        assertEquals(listOf(IAPType.GOOGLE_PLAYSTORE), initialize())
        val shop: IAP.IAPShop? = await { done -> IAP.getShopInfo("kr", object : IAP.IAPShopInfoListener {
            override fun onIAPShopInfo(result: ResultAPI, iapShop: IAP.IAPShop?, balance: Int) = done(iapShop)
        }) }
        assertEquals("gem10", shop!!.productList!!.single().marketPid)

        // Without payNextPurchase the store refuses the purchase, which arrives as CANCELED.
        assertEquals(ResultAPI.CANCELED, buy().first.errorCode)
        PlayStoreStandIn.payNextPurchase()
        val (result, receipt) = buy()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("game.gem10", receipt!!.product!!.gamePid)

        // the server is down when the next paid purchase is reported: the item stays in the store until restored
        PlayStoreStandIn.payNextPurchase()
        // This handler answers the next IapV2 call itself. It calls server.install on the stub
        // server, queues a 500 for the following call, and replies with result 0, so a later call
        // in this purchase fails while the paid item stays to be restored.
        stub.server.on("IapV2", "/api/call") { c -> server.install(stub.server); stub.server.failNext("IapV2", "/api/call", 500); c.reply(JSONObject().put("result", 0)) }
        assertTrue(buy().first.isFailure)
        val restored: ArrayList<IAP.IAPReceipt>? = await { done -> IAP.restoreReceipt(object : IAP.IAPRestoreReceiptListener {
            override fun onIAPRestoreReceipt(result: ResultAPI, receiptList: ArrayList<IAP.IAPReceipt>?) = done(receiptList)
        }) }
        assertEquals("game.gem10", restored!!.single().product!!.gamePid)
    }

    @Test
    fun marketSelectionPageChoosesLebiWhoseBalanceIsRead() {
        // Adding Lebi gives two markets, and marketSelectUrl points the selection page at the stub
        // server.
        server.addMarket(IAPType.HIVE_LEBI.value, listOf("coin"), listOf())
        server.lebiItems.add(JSONObject().put("billitemid", "coin").put("lebi", 30))
        server.wallets["p1"] = 50
        server.marketSelectUrl = stub.server.url("Page") + "/select"
        assertEquals(2, initialize()!!.size)
        // The also block runs after showMarketSelection returns and before await starts polling.
        // It starts the HiveUiActivity the SDK asked for, takes the WebView from the latest
        // dialog's content, and feeds it the result link that chooses lebi.
        val chosen: ArrayList<IAPType>? = await { done -> IAP.showMarketSelection(object : IAP.IAPMarketInfoListener {
            override fun onIAPMarketInfo(result: ResultAPI, iapTypeList: ArrayList<IAPType>?) = done(iapTypeList)
        }).also {
            shadowOf(Looper.getMainLooper()).idle()
            Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(HiveActivity.getRecentActivity()).nextStartedActivity).setup()
            val web = (ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as WebView
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "c2s://marketSelectResult?result=lebi")
        } }
        assertEquals(listOf(IAPType.HIVE_LEBI), chosen)
        // The balance read is the wallet's 50.
        assertEquals(50, await<Int> { done -> IAP.getBalanceInfo(object : IAP.IAPBalanceInfoListener {
            override fun onIAPBalance(result: ResultAPI, balance: Int) = done(balance)
        }) })
    }
}
