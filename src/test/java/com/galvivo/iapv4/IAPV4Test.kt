/*
 * Drives the IAPV4 facade end to end under Robolectric, with products registered both in
 * PlayStoreStandIn and in the IapEndpoints module of the server behind StubServerRule. Each helper
 * starts one IAPV4 call and blocks on its listener through await, which pumps the main looper and
 * answers Huawei pay intents, so tests read as straight sequences of calls and return values.
 * setUp fixes the shared account, recent activity and product catalogue, and ready() runs connect
 * and both product lookups before the purchase tests. The last tests invoke the Facebook, Huawei,
 * Samsung, Vivo and web-pay callback classes directly and compare what reaches their lambdas.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.alipay.sdk.util.H5PayResultModel
import com.android.billingclient.api.PlayStoreStandIn
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.gaa.sdk.iap.OneStoreStandIn
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.iapv4.facebook.FBCloudGameHelper
import com.galvivo.iapv4.facebook.FBCloudGamePurchase
import com.galvivo.iapv4.facebook.FBCloudGameProduct
import com.galvivo.iapv4.facebook.FacebookCallbackL
import com.galvivo.iapv4.facebook.FacebookCallbackP2
import com.galvivo.iapv4.facebook.FacebookCallbackQ
import com.galvivo.iapv4.facebook.FacebookCallbackQ2
import com.galvivo.iapv4.facebook.FacebookPurchaseCallback
import com.galvivo.iapv4.huawei.HuaweiFailureCallback
import com.galvivo.iapv4.huawei.HuaweiFailureHelperListener
import com.galvivo.iapv4.huawei.HuaweiFailureListener
import com.galvivo.iapv4.huawei.HuaweiFailureListenerP
import com.galvivo.iapv4.huawei.HuaweiFailureWithHelper
import com.galvivo.iapv4.huawei.HuaweiOwnedPurchasesListener
import com.galvivo.iapv4.huawei.HuaweiStoreHelper
import com.galvivo.iapv4.huawei.HuaweiSuccessCallback
import com.galvivo.iapv4.huawei.HuaweiSuccessCallbackP
import com.galvivo.iapv4.huawei.HuaweiSuccessHelperCallback
import com.galvivo.iapv4.huawei.HuaweiSuccessHelperListener
import com.galvivo.iapv4.onestoreapi4.OneStoreApi4
import com.galvivo.iapv4.samsung.SamsungConsumeCallback
import com.galvivo.iapv4.samsung.SamsungOwnedListCallback
import com.galvivo.iapv4.samsung.SamsungPaymentCallback
import com.galvivo.iapv4.samsung.SamsungProductsDetailsCallback
import com.galvivo.iapv4.vivo.VivoMissOrderHandler
import com.galvivo.iapv4.vivo.VivoPayCallbackImpl
import com.galvivo.iapv4.vivo.VivoStore
import com.galvivo.iapv4.vivo.VivoStorePurchaseInfo
import com.galvivo.iapv4.vivo.VivoStoreReceipt
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Scheme
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.support.api.client.Status
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import com.prilerex.StubServerRule
import com.skplanet.dodo.IapPlugin
import com.vivo.unionsdk.open.OrderResultInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.json.JSONArray
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.IapEndpoints

/** IAPV4 over Google Play (the Play Billing stand-in) and the IapV4 server stand-in. */
@RunWith(RobolectricTestRunner::class)
class IAPV4Test {
    /**
     * A new rule instance per test gives each test its own server; `server` is a getter, so every
     * access reads the IapEndpoints module of the current rule.
     */
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server.module(IapEndpoints::class.java)
    /**
     * Market id under which the server side of the Google catalogue is registered; the same value
     * keys addMarket and addProduct below.
     */
    private val google = IAPV4Type.GOOGLE_PLAYSTORE.value

    @Before
    fun setUp() {
        // await and page inspect the activities started from HiveActivity.getRecentActivity(), so
        // a live activity must be set before any IAPV4 call.
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        HiveLifecycle.isSetup = true
        // The vid "p1" is the key the Lebi test uses for server.wallets, so the wallet and this
        // account must agree.
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vidType = "v4"; vid = "p1"; did = "d1"; accessToken = "t1" }
        // PlayStoreStandIn is used through the class itself, so its products and armed payments
        // carry over between tests unless reset here.
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct("gem10", BillingClient.ProductType.INAPP, "10 Gems", "gems", 1_990_000, "USD")
        PlayStoreStandIn.addProduct("gem50", BillingClient.ProductType.INAPP, "50 Gems", "gems", 4_990_000, "USD")
        PlayStoreStandIn.addProduct("vip", BillingClient.ProductType.SUBS, "VIP", "monthly", 9_990_000, "USD")
        // The server lists gem10 and gem50 as in-app and vip as subscription for the Google
        // market, matching the three Play products above.
        server.addMarket(google, listOf("gem10", "gem50"), listOf("vip"))
        server.addProduct(google, "gem10", "consumable", 1.99, "USD")
        server.addProduct(google, "gem50", "consumable", 4.99, "USD")
        server.addProduct(google, "vip", "subscription", 9.99, "USD")
    }

    /**
     * Turns a listener callback into a return value: start receives a setter, and the loop waits
     * until the answer is no longer the NONE sentinel. Comparing by identity with NONE lets a null
     * answer count as delivered; for example, a product listener passing a null list ends the wait
     * and returns null.
     */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var answer: Any? = NONE
        start { answer = it }
        await { answer !== NONE }
        @Suppress("UNCHECKED_CAST") return answer as T
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 20 ms per round so work on
     * other threads, such as server requests, can finish.
     */
    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            // Throws IllegalStateException with "timed out", failing the test instead of hanging
            // it.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            val host = HiveActivity.getRecentActivity()
            // Peeks first and only takes the intent when its action is IapClient.ACTION_PAY, so
            // other started activities stay queued for page(). The pay request is replayed as
            // RESULT_OK through HiveActivity.onActivityResult; without this a Huawei purchase
            // would never get an answer.
            shadowOf(host).peekNextStartedActivityForResult()?.takeIf { it.intent.action == IapClient.ACTION_PAY }?.let {
                shadowOf(host).nextStartedActivityForResult
                HiveActivity.onActivityResult(host, it.requestCode, Activity.RESULT_OK, it.intent)
            }
        }
    }

    /** Opens the screen the SDK asked for and returns the web view of its dialog. */
    private fun page(): WebView {
        // Idling first lets any posted request to start HiveUiActivity reach the shadow's
        // started-activity queue before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Starts HiveUiActivity with the exact intent the SDK started, and runs it through setup
        // so its dialog is shown.
        Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(HiveActivity.getRecentActivity()).nextStartedActivity).setup()
        // Depth-first search that returns the first WebView found under the view, or null.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Fails with a NullPointerException if no dialog was shown or the dialog holds no WebView.
        return find(ShadowDialog.getLatestDialog().window!!.decorView)!!
    }

    private fun connect(): Pair<ResultAPI, ArrayList<IAPV4Type>?> = await { done -> IAPV4.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
        override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) = done(result to iapV4TypeList)
    }) }

    private fun products(subscription: Boolean = false): List<IAPV4.IAPV4Product>? = await { done ->
        val l = object : IAPV4.IAPV4ProductInfoListener {
            // The balance argument is ignored; only the product list is returned.
            override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) = done(iapV4ProductList)
        }
        if (subscription) IAPV4.getSubscriptionProductInfo(l) else IAPV4.getProductInfo(l)
    }

    private fun buy(pid: String, oldPid: String? = null): Pair<ResultAPI, IAPV4.IAPV4Receipt?> = await { done ->
        val l = object : IAPV4.IAPV4PurchaseListener {
            override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) = done(result to iapV4Receipt)
        }
        // With an oldPid the call goes to purchaseSubscriptionUpdate so the new subscription
        // replaces the old; otherwise it is a plain purchase.
        if (oldPid != null) IAPV4.purchaseSubscriptionUpdate(pid, oldPid, "info", l) else IAPV4.purchase(pid, "info", l)
    }

    private fun balance(charge: Boolean = false): Int = await { done ->
        val l = object : IAPV4.IAPV4BalanceInfoListener { override fun onIAPV4Balance(result: ResultAPI, balance: Int) = done(balance) }
        // For a charge, the test opens the page, sets the wallet of "p1" to 100, and only then
        // dismisses the dialog, so the balance reported after dismissal can be 100.
        if (charge) IAPV4.showCharge(l).also { page(); server.wallets["p1"] = 100; ShadowDialog.getLatestDialog().dismiss() } else IAPV4.getBalanceInfo(l)
    }

    private fun finish(pid: String): ResultAPI = await { done -> IAPV4.transactionFinish(pid, object : IAPV4.IAPV4TransactionFinishListener {
        override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) = done(result)
    }) }

    private fun restore(subscription: Boolean): Pair<ResultAPI, ArrayList<IAPV4.IAPV4Receipt>?> = await { done ->
        val l = object : IAPV4.IAPV4RestoreListener {
            override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?) = done(result to iapv4ReceiptList)
        }
        if (subscription) IAPV4.restoreSubscription(l) else IAPV4.restore(l)
    }

    /**
     * Connects and loads both in-app and subscription products, the state every purchase test
     * starts from.
     */
    private fun ready() {
        connect()
        products()
        products(subscription = true)
    }

    @Test
    fun marketConnectSelectsTheOnlyMarketAndProductsCarryServerPrices() {
        // With only the Google market registered, connect returns that single market and also sets
        // it as IAPV4.selectedMarket.
        val (result, markets) = connect()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(listOf(IAPV4Type.GOOGLE_PLAYSTORE), markets)
        assertEquals(IAPV4Type.GOOGLE_PLAYSTORE, IAPV4.selectedMarket)
        assertEquals(listOf("gem10", "gem50"), products()!!.map { it.marketPid }.sorted())
        // The displayed price is built from the server's currency and price, here "USD" and 9.99.
        assertEquals("USD 9.99", products(subscription = true)!!.single().displayPrice)
    }

    @Test
    fun unpaidPurchaseIsRefusedAndLogsNoPurchase() {
        // No payment is armed with payNextPurchase, so the test expects the purchase to end
        // CANCELED with no receipt.
        ready()
        val (result, receipt) = buy("gem10")
        assertEquals(ResultAPI.CANCELED, result.errorCode)
        assertNull(receipt)
        // Logs are sent asynchronously, so the test waits for the pre-purchase log before checking
        // that no purchase log exists.
        await { server.logs("pre-purchase").size == 1 }
        assertTrue(server.logs("purchase").isEmpty())
    }

    @Test
    fun paidPurchaseIsLoggedAndFinishConsumesIt() {
        ready()
        // Arms the next Play purchase to go through as paid.
        PlayStoreStandIn.payNextPurchase()
        val (result, receipt) = buy("gem10")
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("gem10", receipt!!.product.marketPid)
        await { server.logs("purchase").size == 1 }
        // The purchase log for a fresh buy is expected to carry request_type 1.
        assertEquals(1, server.logs("purchase")[0].getInt("request_type"))

        assertTrue(finish("gem10").isSuccess)
        await { server.logs("post-purchase").size == 1 }
        // The first finish consumed gem10, so a second finish on it is answered NOT_OWNED.
        assertEquals(ResultAPI.NOT_OWNED, finish("gem10").errorCode)
    }

    @Test
    fun transactionMultiFinishConsumesEachPid() {
        ready()
        // Each pid gets its own armed payment, because payNextPurchase is set up again before
        // every buy.
        for (pid in listOf("gem10", "gem50")) { PlayStoreStandIn.payNextPurchase(); buy(pid) }
        val results: ArrayList<ResultAPI> = await { done -> IAPV4.transactionMultiFinish(arrayListOf("gem10", "gem50"), object : IAPV4.IAPV4TransactionMultiFinishListener {
            override fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>) = done(resultList)
        }) }
        // One ResultAPI comes back per pid, and every one is expected to be a success.
        assertTrue(results.toString(), results.size == 2 && results.all { it.isSuccess })
        await { server.logs("post-purchase").size == 2 }
    }

    @Test
    fun restoreReturnsOwnedItemsOfEachKind() {
        ready()
        // Before any purchase, restoring in-app items is answered RESTORE_NOT_OWNED instead of an
        // empty list.
        assertEquals(ResultAPI.RESTORE_NOT_OWNED, restore(false).first.errorCode)
        PlayStoreStandIn.payNextPurchase(); buy("gem50")
        PlayStoreStandIn.payNextPurchase(); buy("vip")
        // restore(false) returns only the in-app gem50 and restore(true) only the subscription
        // vip, so each kind is listed separately.
        assertEquals("gem50", restore(false).second!!.single().product.marketPid)
        assertEquals("vip", restore(true).second!!.single().product.marketPid)
        // The test waits for exactly two purchase logs with request_type 2, one for each restore
        // that returned an item.
        await { server.logs("purchase").count { it.optInt("request_type") == 2 } == 2 }
    }

    @Test
    fun subscriptionUpdateReplacesTheOldSubscription() {
        // vip2 is registered before ready() so that the subscription lookup already knows it when
        // the update is bought.
        PlayStoreStandIn.addProduct("vip2", BillingClient.ProductType.SUBS, "VIP+", "monthly", 19_990_000, "USD")
        server.addMarket(google, listOf("gem10"), listOf("vip", "vip2"))
        server.addProduct(google, "vip2", "subscription", 19.99, "USD")
        ready()
        PlayStoreStandIn.payNextPurchase(); buy("vip")
        PlayStoreStandIn.payNextPurchase()
        assertEquals("vip2", buy("vip2", oldPid = "vip").second!!.product.marketPid)
        // After the update, the restore lists only vip2 as an owned subscription.
        assertEquals("vip2", restore(true).second!!.single().product.marketPid)
    }

    @Test
    fun marketSelectionPageChoosesLebiWhoseWalletPaysAndCharges() {
        val lebi = IAPV4Type.HIVE_LEBI.value
        server.addMarket(lebi, listOf("coin"), listOf())
        server.addProduct(lebi, "coin", "consumable", 30.0, "LEBI")
        server.lebiItems.add(JSONObject().put("billitemid", "coin").put("lebi", 30).put("item_name", "Coins"))
        // The wallet is keyed by the account vid "p1" and starts at 50; coin costs 30 Lebi.
        server.wallets["p1"] = 50
        // Points market selection at the stub server's page, which page() then opens inside
        // HiveUiActivity.
        server.marketSelectUrl = stub.server.url("Page") + "/select"
        HiveLifecycle.account.apply { uid = "u1"; uidSession = "s1" }
        // With the Google market from setUp plus Lebi, connect reports two markets.
        assertEquals(2, connect().second!!.size)
        val chosen: ArrayList<IAPV4Type>? = await { done -> IAPV4.showMarketSelection(object : IAPV4.IAPV4MarketInfoListener {
            override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) = done(iapV4TypeList)
        }).also { page().let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, "c2s://marketSelectResult?result=lebi") } } }
        assertEquals(listOf(IAPV4Type.HIVE_LEBI), chosen)
        assertEquals(IAPV4Type.HIVE_LEBI, IAPV4.selectedMarket)

        assertEquals(50, balance())
        assertEquals("coin", products()!!.single().marketPid)
        assertTrue(buy("coin").first.isSuccess)
        // 50 - 30 = 20: buying one coin is expected to take its price out of the wallet.
        assertEquals(20, balance())
        assertTrue(finish("coin").isSuccess)
        // The charge page is closed after the wallet is set to 100, and the balance reported
        // afterwards is expected to be 100.
        assertEquals(100, balance(charge = true))
    }

    @Test
    fun otherMarketsConnectListBuyRestoreAndFinishThroughTheirStores() {
        OneStoreStandIn.addProduct("gem10", "inapp", "10 Gems", 1_990_000, "USD")
        IapHelper.addProduct("gem10", "item", "10 Gems", 1.99, "USD")
        IapClient.addProduct("gem10", IapClient.PriceType.IN_APP_CONSUMABLE, "10 Gems", 1_990_000, "USD")
        // Maps each market to the call that arms the next payment in its own store, so the loop
        // below can pay in whichever store is being tested.
        val stores = mapOf(IAPV4Type.ONESTORE to OneStoreStandIn::payNextPurchase, IAPV4Type.SAMSUNG_GALAXYSTORE to IapHelper::payNextPurchase,
            IAPV4Type.HUAWEI_APPGALLERY_CHINA to IapClient::payNextPurchase)
        // Clears the Google market registered in setUp, so connect is expected to report exactly
        // these three markets.
        server.markets.clear()
        for (type in stores.keys) { server.addMarket(type.value, listOf("gem10"), listOf()); server.addProduct(type.value, "gem10", "consumable", 1.99, "USD") }
        assertEquals(stores.keys, connect().second!!.toSet())
        for ((type, pay) in stores) {
            // Leaving one market registered makes connect select that one before its products are
            // listed and bought.
            server.markets.clear(); server.addMarket(type.value, listOf("gem10"), listOf())
            assertEquals(listOf(type), connect().second)
            assertEquals("gem10", products()!!.single().marketPid)
            // No payment is armed yet, so the first buy is expected to return no receipt.
            assertNull(type.name, buy("gem10").second)
            pay()
            assertTrue(type.name, buy("gem10").first.isSuccess)
            assertEquals("gem10", restore(false).second!!.single().product.marketPid)
            // The restore above must still find gem10, so finish is called last.
            assertTrue(type.name, finish("gem10").isSuccess)
        }
    }

    @Test
    fun promotedPidIsHandedOutOnce() {
        connect()
        IAPV4.setPromotePurchaseMarketPid("gem10")
        // Each call of check runs checkPromotePurchase and waits for its result and pid.
        val check = { await<Pair<ResultAPI, String?>> { done -> IAPV4.checkPromotePurchase(object : IAPV4.IAPV4CheckPromotePurchaseListener {
            override fun onIAPV4CheckPromotePurchase(result: ResultAPI, marketPid: String?) = done(result to marketPid)
        }) } }
        assertEquals("gem10", check().second)
        // The pid was already handed out once, so a second check is answered RESTORE_NOT_OWNED.
        assertEquals(ResultAPI.RESTORE_NOT_OWNED, check().first.errorCode)
    }

    @Test
    fun failedPurchaseLogIsSentAgain() {
        ready()
        // Makes the next request to /api_v4/call on IapV4 answer HTTP 500; the test passes only
        // once a pre-purchase log is recorded after that failure.
        stub.server.failNext("IapV4", "/api_v4/call", 500)
        buy("gem10")
        await { server.logs("pre-purchase").size == 1 }
    }

    @Test
    fun failedSubscriptionMarketRequestFailsTheConnect() {
        // With the first server call failing, connect is expected to fail and report a null market
        // list.
        stub.server.failNext("IapV4", "/api_v4/call", 500)
        val (result, markets) = connect()
        assertTrue(result.toString(), result.isFailure)
        assertNull(markets)
    }

    @Test
    fun oneStoreApi4ConnectsAgainAfterTheActivityIsDestroyed() {
        IapPlugin.reset()
        IapPlugin.addProduct("gem10", "10 Gems", 1.99)
        // OneStoreApi4 is given its market directly as JSON, with the app id, receipt_level 4 and
        // gem10 as its only pid, instead of through IAPV4.marketConnect.
        OneStoreApi4.market = IAPV4Impl.IAPV4Market(JSONObject().put("market_id", IAPV4Type.ONESTORE.value)
            .put("market_app_id", "app-1").put("receipt_level", 4).put("market_pid_list", JSONArray().put("gem10")).toString())
        val connectApi4 = { await<ResultAPI> { done -> OneStoreApi4.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
            override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) = done(result)
        }) } }
        assertTrue(connectApi4().isSuccess)
        // Destroying the host activity in between checks that a second marketConnect still
        // succeeds afterwards.
        OneStoreApi4.onDestroy(HiveActivity.getRecentActivity())
        val again = connectApi4()
        assertTrue(again.toString(), again.isSuccess)
    }

    @Test
    fun facebookCloudGameCallbacksHandTheirAnswersToTheHelper() {
        val helper = FBCloudGameHelper(HiveActivity.getRecentActivity())
        val item = JSONObject().put("productID", "gem10").put("purchaseToken", "token-1")
        val purchase = FBCloudGamePurchase(item)
        // Collects what each lambda receives, in call order, for a single comparison at the end.
        val got = ArrayList<Any?>()
        // Each callback is completed by hand with a GraphResponse holding a JSONObject or a
        // JSONArray, matching the shape the callback reads.
        FacebookCallbackL(helper) { ok: Boolean -> got.add(ok) }.onCompleted(GraphResponse(GraphRequest(), null, "{}", JSONObject()))
        FacebookCallbackP2(helper) { ok: Boolean, products: ArrayList<FBCloudGameProduct>? -> got.add(ok to products!!.single().marketPid) }
            .onCompleted(GraphResponse(GraphRequest(), null, "[]", JSONArray().put(item)))
        FacebookCallbackQ(helper) { ok: Boolean, _: Any?, purchases: ArrayList<FBCloudGamePurchase>? -> got.add(ok to purchases!!.single().purchaseToken) }
            .onCompleted(GraphResponse(GraphRequest(), null, "[]", JSONArray().put(item)))
        FacebookCallbackQ2(helper) { ok: Boolean, _: Any?, bought: FBCloudGamePurchase? -> got.add(ok to bought!!.productID) }
            .onCompleted(GraphResponse(GraphRequest(), null, "{}", item))
        // This callback is given the purchase at construction and is expected to hand that same
        // purchase to its lambda.
        FacebookPurchaseCallback(helper, { ok: Boolean, _: Any?, consumed: FBCloudGamePurchase? -> got.add(ok to consumed) }, purchase)
            .onCompleted(GraphResponse(GraphRequest(), null, "{}", JSONObject()))
        assertEquals(listOf(true, true to "gem10", true to "token-1", true to "gem10", true to purchase), got)
    }

    @Test
    fun huaweiTaskListenersAnswerTheirCallbacksAsTheLambdasDo() {
        val helper = HuaweiStoreHelper()
        val got = mutableListOf<Any?>()
        val down = Exception("down")
        // Success listeners are expected to report true and failure listeners false; the
        // accountFlag of 1 is checked on the helper at the end.
        HuaweiSuccessHelperListener(helper) { ok: Boolean -> got += ok }.onSuccess(IsEnvReadyResult().apply { accountFlag = 1 })
        HuaweiFailureHelperListener(helper) { ok: Boolean -> got += ok }.onFailure(down)
        val owned = { ok: Boolean, _: String, list: List<Triple<String, String, String>> -> got += ok to list }
        // The owned list is built as triples of item id, purchase data and signature taken from
        // the three parallel lists of the result.
        HuaweiOwnedPurchasesListener(owned, helper, OwnedPurchasesReq())
            .onSuccess(OwnedPurchasesResult().apply { itemList = listOf("gem10"); inAppPurchaseDataList = listOf("{}"); inAppSignature = listOf("sig") })
        // Expected to report false along with the same triple as the success call before it.
        HuaweiFailureWithHelper(owned, helper).onFailure(down)
        HuaweiSuccessCallbackP(helper) { ok: Boolean, _: String -> got += ok }.onSuccess(ConsumeOwnedPurchaseResult())
        HuaweiFailureListenerP(helper) { ok: Boolean, _: String -> got += ok }.onFailure(down)
        val product = ProductInfo()
        HuaweiSuccessCallback(helper) { list: List<ProductInfo> -> got.add(list) }.onSuccess(ProductInfoResult().apply { productInfoList = listOf(product) })
        // On failure the product callback is expected to get an empty list, not null.
        HuaweiFailureCallback(helper) { list: List<ProductInfo> -> got.add(list) }.onFailure(down)
        HuaweiSuccessHelperCallback(helper) { ok: Boolean, _: String, info: Any? -> got += ok to info }.onSuccess(PurchaseIntentResult().apply { status = Status(0, "ok", null) })
        // Both the purchase-intent success with status 0 and the failure are expected to report
        // false with no info.
        HuaweiFailureListener(helper) { ok: Boolean, _: String, info: Any? -> got += ok to info }.onFailure(down)
        val item = Triple("gem10", "{}", "sig")
        assertEquals(listOf(true, false, true to listOf(item), false to listOf(item), true, false, listOf(product), listOf<ProductInfo>(), false to null, false to null), got)
        // The accountFlag from IsEnvReadyResult is expected to be kept on the helper.
        assertEquals(1, helper.accountFlag)
    }

    @Test
    fun storeCallbackClassesReachTheHandlersOfTheirLambdas() {
        // IapHelper keeps products and armed payments across tests, so it is reset before
        // registering gem10 and arming one payment.
        IapHelper.reset()
        IapHelper.addProduct("gem10", "item", "10 Gems", 1.99, "USD")
        IapHelper.payNextPurchase()
        val samsung = IapHelper.getInstance(HiveActivity.getRecentActivity())
        val details = await<ArrayList<ProductVo>?> { done -> samsung.getProductsDetails("gem10", SamsungProductsDetailsCallback { _: ErrorVo, l: ArrayList<ProductVo>? -> done(l) }) }
        assertEquals("gem10", details!!.single().itemId)
        val paid = await<PurchaseVo?> { done -> samsung.startPayment("gem10", "", SamsungPaymentCallback { _: ErrorVo, p: PurchaseVo? -> done(p) }) }
        val owned = await<ArrayList<OwnedProductVo>?> { done -> samsung.getOwnedList("all", SamsungOwnedListCallback { _: ErrorVo, l: ArrayList<OwnedProductVo>? -> done(l) }) }
        // The paid purchase is expected to be the one and only item in the owned list.
        assertEquals(paid!!.purchaseId, owned!!.single().purchaseId)
        // SamsungConsumeCallback also receives the owned list and is expected to pass on its
        // matching item as the consumed product.
        val consumed = await<OwnedProductVo?> { done -> samsung.consumePurchasedItems(paid.purchaseId, SamsungConsumeCallback({ _: ErrorVo, o: OwnedProductVo? -> done(o) }, owned)) }
        assertEquals(owned.single(), consumed)

        val vivo = IAPV4Type.VIVO_APPSTORE.value
        val product = IAPV4.IAPV4Product().apply { marketPid = "gem10"; title = "10 Gems"; price = 1.99 }
        val (result, receipt) = await<Pair<ResultAPI, IAPV4.IAPV4Receipt?>> { done ->
            VivoPayCallbackImpl("cp-1", "199", product, "gem10", object : IAPV4.IAPV4PurchaseListener {
                override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) = done(result to iapV4Receipt)
            }, "info").onVivoPayResult(0, OrderResultInfo("cp-1", "T1", "199"))
        }
        assertTrue(result.toString(), result.isSuccess)
        // The receipt is expected to combine the product id, the order fields and the additional
        // info passed to the callback.
        with(receipt as VivoStoreReceipt) { assertEquals(listOf("gem10", "cp-1", "199", "T1", "info"), listOf(productId, cpOrderNumber, productPrice, transNo, additionalInfo)) }
        // A saved purchase config under "cp-2" lets the missed-order handler map order cp-2 to
        // gem50 and its price.
        VivoStore.saveVivoPurchaseConfig("cp-2", JSONObject().put("marketPid", "gem50").put("price", "499").toString())
        VivoMissOrderHandler.INSTANCE.process(listOf(OrderResultInfo("cp-2", "T2", "499")))
        // The recovered order is expected to be stored in IAPV4Impl.TransactionInfo under the Vivo
        // market and gem50.
        with(VivoStorePurchaseInfo(IAPV4Impl.TransactionInfo.get(vivo, "gem50")!!.receipt)) { assertEquals(listOf("T2", "cp-2", "499"), listOf(transNo, cpOrderNumber, productPrice)) }
        // Removes the Vivo transactions both paths stored, since TransactionInfo is reached
        // through the class itself and is not reset by setUp.
        IAPV4Impl.TransactionInfo.remove(vivo, "gem10")
        IAPV4Impl.TransactionInfo.remove(vivo, "gem50")

        val dialog = IAPWebViewDialog(HiveActivity.getRecentActivity(), IAPWebViewDialog.ACTION_TYPE.ACTION_PAYMENT, "", "") {}
        // The callback is bound to the dialog's own web view, which is the view the next assertion
        // reads.
        IAPWebPayCallback(dialog.WebViewCallBack(), Scheme("https://mclient.alipay.com/cashier"), dialog, dialog.mWebView)
            .onPayResult(H5PayResultModel("9000", "https://shop.example/paid"))
        // The load is posted to the main looper, so it is idled before the loaded URL is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The return URL from the pay result is expected to be the last URL loaded in the dialog's
        // web view.
        assertEquals("https://shop.example/paid", shadowOf(dialog.mWebView).lastLoadedUrl)
    }

    /**
     * A unique object that no listener can pass back, so await can tell "no answer yet" apart from
     * a null answer.
     */
    private companion object { val NONE = Any() }
}
