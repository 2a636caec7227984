package com.galvivo.iapv4

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.prilerex.StubServerRule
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
import stubserver.IapEndpoints

/** IAPV4 over Google Play (the Play Billing stand-in) and the IapV4 server stand-in. */
@RunWith(RobolectricTestRunner::class)
class IAPV4Test {
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server.module(IapEndpoints::class.java)
    private val google = IAPV4Type.GOOGLE_PLAYSTORE.value

    @Before
    fun setUp() {
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        HiveLifecycle.isSetup = true
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vidType = "v4"; vid = "p1"; did = "d1"; accessToken = "t1" }
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct("gem10", BillingClient.ProductType.INAPP, "10 Gems", "gems", 1_990_000, "USD")
        PlayStoreStandIn.addProduct("gem50", BillingClient.ProductType.INAPP, "50 Gems", "gems", 4_990_000, "USD")
        PlayStoreStandIn.addProduct("vip", BillingClient.ProductType.SUBS, "VIP", "monthly", 9_990_000, "USD")
        server.addMarket(google, listOf("gem10", "gem50"), listOf("vip"))
        server.addProduct(google, "gem10", "consumable", 1.99, "USD")
        server.addProduct(google, "gem50", "consumable", 4.99, "USD")
        server.addProduct(google, "vip", "subscription", 9.99, "USD")
    }

    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var answer: Any? = NONE
        start { answer = it }
        await { answer !== NONE }
        @Suppress("UNCHECKED_CAST") return answer as T
    }

    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun connect(): Pair<ResultAPI, ArrayList<IAPV4Type>?> = await { done -> IAPV4.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
        override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) = done(result to iapV4TypeList)
    }) }

    private fun products(subscription: Boolean = false): List<IAPV4.IAPV4Product>? = await { done ->
        val l = object : IAPV4.IAPV4ProductInfoListener {
            override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) = done(iapV4ProductList)
        }
        if (subscription) IAPV4.getSubscriptionProductInfo(l) else IAPV4.getProductInfo(l)
    }

    private fun buy(pid: String): Pair<ResultAPI, IAPV4.IAPV4Receipt?> = await { done -> IAPV4.purchase(pid, "info", object : IAPV4.IAPV4PurchaseListener {
        override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) = done(result to iapV4Receipt)
    }) }

    private fun finish(pid: String): ResultAPI = await { done -> IAPV4.transactionFinish(pid, object : IAPV4.IAPV4TransactionFinishListener {
        override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) = done(result)
    }) }

    private fun restore(subscription: Boolean): Pair<ResultAPI, ArrayList<IAPV4.IAPV4Receipt>?> = await { done ->
        val l = object : IAPV4.IAPV4RestoreListener {
            override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?) = done(result to iapv4ReceiptList)
        }
        if (subscription) IAPV4.restoreSubscription(l) else IAPV4.restore(l)
    }

    private fun ready() {
        connect()
        products()
        products(subscription = true)
    }

    @Test
    fun marketConnectSelectsTheOnlyMarketAndProductsCarryServerPrices() {
        val (result, markets) = connect()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(listOf(IAPV4Type.GOOGLE_PLAYSTORE), markets)
        assertEquals(IAPV4Type.GOOGLE_PLAYSTORE, IAPV4.selectedMarket)
        assertEquals(listOf("gem10", "gem50"), products()!!.map { it.marketPid }.sorted())
        assertEquals("USD 9.99", products(subscription = true)!!.single().displayPrice)
    }

    @Test
    fun unpaidPurchaseIsRefusedAndLogsNoPurchase() {
        ready()
        val (result, receipt) = buy("gem10")
        assertEquals(ResultAPI.CANCELED, result.errorCode)
        assertNull(receipt)
        await { server.logs("pre-purchase").size == 1 }
        assertTrue(server.logs("purchase").isEmpty())
    }

    @Test
    fun paidPurchaseIsLoggedAndFinishConsumesIt() {
        ready()
        PlayStoreStandIn.payNextPurchase()
        val (result, receipt) = buy("gem10")
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("gem10", receipt!!.product.marketPid)
        await { server.logs("purchase").size == 1 }
        assertEquals(1, server.logs("purchase")[0].getInt("request_type"))

        assertTrue(finish("gem10").isSuccess)
        await { server.logs("post-purchase").size == 1 }
        assertEquals(ResultAPI.NOT_OWNED, finish("gem10").errorCode)
    }

    @Test
    fun transactionMultiFinishConsumesEachPid() {
        ready()
        for (pid in listOf("gem10", "gem50")) { PlayStoreStandIn.payNextPurchase(); buy(pid) }
        val results: ArrayList<ResultAPI> = await { done -> IAPV4.transactionMultiFinish(arrayListOf("gem10", "gem50"), object : IAPV4.IAPV4TransactionMultiFinishListener {
            override fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>) = done(resultList)
        }) }
        assertTrue(results.toString(), results.size == 2 && results.all { it.isSuccess })
        await { server.logs("post-purchase").size == 2 }
    }

    @Test
    fun restoreReturnsOwnedItemsOfEachKind() {
        ready()
        assertEquals(ResultAPI.RESTORE_NOT_OWNED, restore(false).first.errorCode)
        PlayStoreStandIn.payNextPurchase(); buy("gem50")
        PlayStoreStandIn.payNextPurchase(); buy("vip")
        assertEquals("gem50", restore(false).second!!.single().product.marketPid)
        assertEquals("vip", restore(true).second!!.single().product.marketPid)
        await { server.logs("purchase").count { it.optInt("request_type") == 2 } == 2 }
    }

    @Test
    fun promotedPidIsHandedOutOnce() {
        connect()
        IAPV4.setPromotePurchaseMarketPid("gem10")
        val check = { await<Pair<ResultAPI, String?>> { done -> IAPV4.checkPromotePurchase(object : IAPV4.IAPV4CheckPromotePurchaseListener {
            override fun onIAPV4CheckPromotePurchase(result: ResultAPI, marketPid: String?) = done(result to marketPid)
        }) } }
        assertEquals("gem10", check().second)
        assertEquals(ResultAPI.RESTORE_NOT_OWNED, check().first.errorCode)
    }

    @Test
    fun failedPurchaseLogIsSentAgain() {
        ready()
        stub.server.failNext("IapV4", "/api_v4/call", 500)
        buy("gem10")
        await { server.logs("pre-purchase").size == 1 }
    }

    private companion object { val NONE = Any() }
}
