/*
 * Connects the game to the OneStore billing service through OneStoreHelper and adapts its results
 * to the IAPV4 market interface. marketConnect opens the connection and caches product details for
 * the configured consumable and subscription ids. purchase, purchaseSubscriptionUpdate, restore,
 * restoreSubscription and transactionFinish look products up in that cache, and every outcome is
 * reported through IAPV4Impl or the caller's listener. The object-wide flags isPurchasing and
 * isRestoring keep purchases and restores from overlapping. marketConnect must succeed before any
 * other flow can find its products, and a completed purchase is later closed with
 * transactionFinish.
 */
package com.galvivo.iapv4.onestore

import android.annotation.SuppressLint
import android.app.Activity

import androidx.annotation.CallSuper

import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.PurchaseData
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.standalone.HiveLifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * A single object holds the lazily built helper, which is given an Activity; that is the pattern
 * the suppressed StaticFieldLeak lint check would flag.
 */
@SuppressLint("StaticFieldLeak")
internal object OneStore : BaseMarketAPI() {

    /**
     * Store queries and the coroutine-based flows run on this dispatcher; only some marketConnect
     * callbacks switch to mainDispatcher first.
     */
    private val defaultDispatcher = Dispatchers.Default
    /**
     * Used only by marketConnect to deliver the listener callback after product queries and on the
     * final success; the connection-failure and already-initialized callbacks are sent from the
     * Default thread instead.
     */
    private val mainDispatcher = Dispatchers.Main

    /**
     * Set to true when a purchase flow is handed to the helper, and cleared only in finishPurchase
     * or onDestroy; while it is true, new purchases and restores are answered with IN_PROGRESS.
     */
    private var isPurchasing = false
    /**
     * Set by internalRestore and cleared on every exit path of its coroutine, as well as in
     * finishPurchase and onDestroy; while it is true, purchases and other restores are turned
     * away.
     */
    private var isRestoring = false

    /**
     * Built on first access from the Activity that is most recent at that moment and from
     * market.licenseKey, so market must already be set by then; a lazy value is never rebuilt, so
     * every later call, including one after onDestroy, reuses this same helper.
     */
    private val oneStoreHelper by lazy {
        OneStoreHelper(HiveActivity.getRecentActivity(), market.licenseKey)
    }

    /**
     * Keyed by product id and filled by marketConnect, first with consumables and then with
     * subscriptions, so a subscription sharing an id with a consumable replaces it. No shown code
     * clears it, so entries persist across reconnects, and purchase, restore and transactionFinish
     * all depend on it.
     */
    private val oneStoreProducts = HashMap<String, OneStoreProduct>()

    init {
        LoggerImpl.d("[HiveIAP] create OneStore")
    }

    /**
     * 인앱 구매 완료 처리.
     */
    private fun finishPurchase(
        iapResult: IapResult,
        purchaseData: PurchaseData?,
        listener: IAPV4PurchaseListener
    ) {
        // Converts the helper's raw purchase result into a ResultAPI and an optional receipt, then
        // hands both to IAPV4Impl; this is the only callback that ends a purchase flow.
        LoggerImpl.i("[HiveIAP] OneStore finishPurchase: ${iapResult.responseCode} (${iapResult.message})")
        LoggerImpl.iL("\n    purchaseData: $purchaseData")

        // ResultAPI 설정
        val resultAPI: ResultAPI
        // A result counts as failed when either the store reports failure or no purchase data came
        // back; for example, a response code of 0 with null data reaches the else branch and is
        // reported as RESPONSE_FAIL with "purchase failed: 0".
        if (!iapResult.isSuccess || purchaseData == null) {
            when(iapResult.responseCode) {
                1 -> { // 사용자 취소
                    val message = "[HiveIAP] OneStore purchase user canceled"
                    LoggerImpl.w(message)
                    resultAPI = ResultAPI (
                        ResultAPI.CANCELED,
                        Code.IAPV4CancelPayment, message
                    )
                }

                // An already-owned item is reported as NEED_RESTORE, which tells the caller to run
                // restore so the existing purchase can be delivered instead of treating this as a
                // plain failure.
                7 -> { // 이미 보유한 상품
                    val message = "[HiveIAP] OneStore purchase RESULT_ITEM_ALREADY_OWNED"
                    LoggerImpl.w(message)
                    resultAPI = ResultAPI (
                        ResultAPI.NEED_RESTORE,
                        Code.IAPV4NeedRestore, message
                    )
                }

                else -> {
                    val message = "[HiveIAP] OneStore purchase failed: ${iapResult.responseCode}"
                    LoggerImpl.w(message)
                    resultAPI = ResultAPI (
                        ResultAPI.RESPONSE_FAIL,
                        Code.IAPV4FailPayment, message
                    )
                }
            }
        } else {
            val message = "[HiveIAP] OneStore purchase successful"
            LoggerImpl.d(message)
            resultAPI = ResultAPI (
                ResultAPI.SUCCESS,
                Code.Success, message
            )
        }

        // OneStoreReceipt 설정
        var receipt: OneStoreReceipt? = null
        // A receipt is built only when the base class also knows the product; otherwise a
        // successful purchase is still reported as SUCCESS, but with a null receipt.
        if (resultAPI.isSuccess && purchaseData != null) {
            val productInfo = getProductInfo(purchaseData.productId)
            if (productInfo != null) {
                receipt = OneStoreReceipt(productInfo, purchaseData, oneStoreHelper.getStoreCode())
            }
        }

        // 구매 완료
        isPurchasing = false
        // Both flags are cleared before handing off, so any purchase or restore requested after
        // this point is accepted instead of being answered with IN_PROGRESS.
        isRestoring = false
        IAPV4Impl.onPurchaseFinish(resultAPI, receipt, listener)
    }

    /**
     * 구매 내역 조회 후 복원 처리.
     */
    private fun internalRestore(productType: String, listener: IAPV4RestoreListener) {
        // Shared by restore ("inapp") and restoreSubscription ("auto"); productType is passed to
        // the store query unchanged and is used in the log text.
        LoggerImpl.i("[HiveIAP] OneStore $productType restore")

        // Restores are rejected while a purchase is open, because the purchase has not yet been
        // consumed or acknowledged and would otherwise also come back from the query.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStore $productType restore error: now Purchasing!")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] OneStore restoreSubscription error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] OneStore $productType restore error: now Restoring!")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    Code.IAPV4InProgressRestoring,
                    "[HiveIAP] OneStore restoreSubscription error: now Restoring!"
                ),
                null,
                listener
            )
            return
        }

        // Set on the caller's thread before the coroutine starts, so a second restore call
        // arriving while the query runs is turned away at the check above.
        isRestoring = true

        CoroutineScope(defaultDispatcher).launch {
            try {
                // Suspends until the helper's query finishes and returns the store result together
                // with the list of owned purchases, which may be null.
                val (iapResult, allPurchaseData) = oneStoreHelper.awaitQueryPurchases(productType)
                if (!iapResult.isSuccess || allPurchaseData == null) {
                    val message =
                        "[HiveIAP] OneStore $productType restore queryPurchases failed: ${iapResult.responseCode} (${iapResult.message})"
                    LoggerImpl.w(message)
                    // The flag is cleared on each branch before the listener is told, keeping the
                    // flow reusable whichever path the query takes.
                    isRestoring = false
                    IAPV4Impl.onRestoreFinish(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            Code.IAPV4FailToRestore,
                            message
                        ), null, listener
                    )
                } else {
                    LoggerImpl.d("[HiveIAP] OneStore $productType restore query was successful.")

                    val receipts = arrayListOf<IAPV4.IAPV4Receipt>()
                    // A purchase becomes a receipt only if its id is in both the local cache and
                    // the base-class product info. For example, if the store returns three
                    // purchases and one id was never loaded by marketConnect, two receipts result
                    // and the unknown id is only logged.
                    allPurchaseData.forEach {
                        val oneStoreProduct = oneStoreProducts[it.productId]
                        val productInfo = getProductInfo(it.productId)
                        if (oneStoreProduct == null || productInfo == null) {
                            LoggerImpl.e(
                                "[HiveIAP] OneStore $productType restored but unknown product: (${it.productId})"
                            )
                        } else {
                            val oneStoreReceipt = OneStoreReceipt(
                                productInfo,
                                it,
                                oneStoreHelper.getStoreCode()
                            )
                            receipts.add(oneStoreReceipt)
                        }
                    }

                    var resultAPI: ResultAPI
                    // An empty list can mean either that nothing is owned or that every owned item
                    // was unknown to the cache; both cases are reported as RESTORE_NOT_OWNED with
                    // no receipts.
                    if (receipts.isEmpty()) {
                        LoggerImpl.i("[HiveIAP] OneStore $productType restore not owned.")
                        resultAPI = ResultAPI(
                            ResultAPI.RESTORE_NOT_OWNED,
                            Code.IAPV4NothingToRestore,
                            "[HiveIAP] OneStore $productType restore not owned"
                        )
                        isRestoring = false
                        IAPV4Impl.onRestoreFinish(resultAPI, null, listener)
                    } else {
                        val message = "[HiveIAP] OneStore $productType restore owned. : ${receipts.size}"
                        LoggerImpl.i(message)
                        // The owned case uses the no-argument ResultAPI and passes every collected
                        // receipt in a single callback.
                        resultAPI = ResultAPI()
                        isRestoring = false
                        IAPV4Impl.onRestoreFinish(resultAPI, receipts, listener)
                    }
                }
            } catch (ex: Throwable) {
                val message = "[HiveIAP] OneStore $productType restore queryPurchases exception: $ex"
                LoggerImpl.w(message)
                isRestoring = false
                IAPV4Impl.onRestoreFinish(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        Code.IAPV4FailToRestore,
                        message
                    ), null, listener
                )
            }
        }
    }

    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStore getProductInfo")
        // Passes every cached product, consumables and subscriptions alike; any split by type is
        // left to internalProductInfo.
        internalProductInfo("OneStore",
            ArrayList(oneStoreProducts.map { it.value }), listener)
    }

    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStore getSubscriptionProductInfo(subscription)")
        // Uses the same full cache as getProductInfo; only the base-class method called here is
        // different.
        internalSubscriptionProductInfo("OneStore",
            ArrayList(oneStoreProducts.map { it.value }), listener)
    }

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStore marketConnect")

        // Every callback from this method, whether success or failure, reports this one-entry
        // market list.
        val marketTypes = arrayListOf<IAPV4.IAPV4Type>().apply {
            add(IAPV4.IAPV4Type.ONESTORE)
        }

        // isMarketValueInitialized is checked first so that market is not read before it has been
        // set; an empty pid list is treated the same as missing market data.
        if (!isMarketValueInitialized() || market.marketPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] OneStore market data is nothing.")
            // Marking the market as uninitialized means the next marketConnect runs the full
            // product query again instead of taking the skip path.
            isInitialized = false

            val message = "[HiveIAP] OneStore market data is nothing."
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    Code.IAPV4FailMarketConnect,
                    message
                ), marketTypes
            )

        } else {
            market.marketPidList.forEach {
                LoggerImpl.i("[HiveIAP] OneStore pid : $it")
            }

            CoroutineScope(defaultDispatcher).launch {
                LoggerImpl.i("[HiveIAP] OneStore starting setup")

                // The connection is opened on every call, even when already initialized, so a
                // repeat call reconnects the helper but keeps the cached products.
                val isStarted = oneStoreHelper.awaitStartConnection()
                if (!isStarted) {
                    val message = "[HiveIAP] OneStore connection failed"
                    LoggerImpl.w(message)
                    isInitialized = false
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            Code.IAPV4OneStoreError,
                            message
                        ), marketTypes
                    )
                    return@launch
                }

                // Reached only after a successful connection; a previous full setup is reused and
                // no products are queried again.
                if (isInitialized) {
                    val message = "[HiveIAP] OneStore was isInitialized, skip."
                    LoggerImpl.i(message)
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            Code.Success, "[HiveIAP] OneStore success (skip)"
                        ),
                        marketTypes
                    )
                    return@launch
                }

                // 상품 정보 조회
                var productId = ArrayList<String>()
                for (item in market.marketPidList) {
                    productId.add(item)
                }

                // 1. Consumable
                val productDetailsList: List<ProductDetail> = oneStoreHelper.awaitQueryConsumableProductDetails(productId) ?: run {
                    val message = "[HiveIAP] OneStore consumable query product detail error"
                    LoggerImpl.w(message)
                    isInitialized = false
                    withContext(mainDispatcher) {
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                Code.IAPV4OneStoreError,
                                message
                            ), marketTypes
                        )
                    }
                    return@launch
                }

                // Products are cached before subscriptions are queried, so if the subscription
                // query then fails, these entries stay in the map while isInitialized remains
                // false.
                for (productDetails in productDetailsList) {
                    oneStoreProducts.put(productDetails.productId, OneStoreProduct(productDetails))
                    LoggerImpl.d("[HiveIAP] OneStore consumable oneStoreProducts[${productDetails.productId}]: $productDetails")
                }

                // MarketPid와 Response를 비교하여 마켓에 MarketPid가 등록되었는지 확인하는 부분.
                for (item in market.marketPidList) {
                    if (oneStoreProducts.containsKey(item)) {
                        LoggerImpl.d("[HiveIAP] OneStore consumable oneStoreProducts[${item}]: ${oneStoreProducts[item]}")
                    } else {
                        LoggerImpl.d("[HiveIAP] OneStore consumable oneStoreProducts[${item}]: does not exist")
                    }
                }

                // 2. subscription
                if (market.marketSubscriptionPidList.isNotEmpty()) {
                    productId = ArrayList<String>()
                    for (item in market.marketSubscriptionPidList) {
                        productId.add(item)
                    }

                    val subscriptionProductDetailsList : List<ProductDetail> = oneStoreHelper.awaitQuerySubsProductDetails(productId) ?: run {
                        val message = "[HiveIAP] OneStore subs query product detail error"
                        LoggerImpl.w(message)
                        isInitialized = false
                        withContext(mainDispatcher) {
                            listener.onIAPV4MarketInfo(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    Code.IAPV4OneStoreError,
                                    message
                                ), marketTypes
                            )
                        }
                        return@launch
                    }

                    for (productDetails in subscriptionProductDetailsList) {
                        oneStoreProducts.put(productDetails.productId, OneStoreProduct(productDetails))
                        LoggerImpl.d("[HiveIAP] OneStore subs oneStoreProducts[${productDetails.productId}]: $productDetails")
                    }

                    // MarketPid와 Response를 비교하여 마켓에 MarketPid가 등록되었는지 확인하는 부분.
                    for (item in market.marketSubscriptionPidList) {
                        if (oneStoreProducts.containsKey(item)) {
                            LoggerImpl.d("[HiveIAP] OneStore subs oneStoreProducts[${item}]: ${oneStoreProducts[item]}")
                        } else {
                            LoggerImpl.d("[HiveIAP] OneStore subs oneStoreProducts[${item}]: does not exist")
                        }
                    }
                }

                LoggerImpl.i("[HiveIAP] OneStore Query inventory was successful. setup finished.")
                // Set only after both queries succeed; this is what makes later calls take the
                // skip path at the isInitialized check.
                isInitialized = true
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            Code.Success,
                            "[HiveIAP] OneStore success"
                        ), marketTypes
                    )
                }
            }
        }
    }

    /**
     * Activity life cycle
     */
    @CallSuper
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] OneStore destroy")

        // Resetting all three flags means the next marketConnect queries products again and a new
        // purchase or restore is not blocked by a flow that was left open.
        isInitialized = false
        isPurchasing = false
        isRestoring = false

        // The helper is released before the base class handles destroy, but the lazy instance
        // itself stays in place.
        oneStoreHelper.onDestroy()
        super.onDestroy(activity)
    }

    /**
     * Activity life cycle
     */
    @CallSuper
    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] OneStore pause")
        // The helper is paused before the base class handles pause, while onResume resumes the
        // base class first; the two run in mirrored order.
        oneStoreHelper.onPause()
        super.onPause(activity)
    }

    /**
     * Activity life cycle
     */
    @CallSuper
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        LoggerImpl.d("[HiveIAP] OneStore resume")
        // Resumed after the base class, the reverse of the order used in onPause.
        oneStoreHelper.onResume()
    }

    /**
     * 상품 구매.
     * @param marketPid 마켓 상품 ID
     * @param additionalInfo developer payload에 함께 담을 추가 정보
     */
    @Synchronized
    override fun purchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.i("[HiveIAP] OneStore purchase: $marketPid")

        // All entry points are @Synchronized on this object, so these flag checks and the
        // assignment to isPurchasing below do not interleave between two synchronized callers.
        if (isPurchasing) {
            val message = "[HiveIAP] OneStore purchase error: now Purchasing!"
            LoggerImpl.e(message)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    Code.IAPV4InProgressPurchasing,
                    message
                ), null, listener
            )
            return
        }

        if (isRestoring) {
            val message = "[HiveIAP] OneStore purchase error: now Restoring!"
            LoggerImpl.e(message)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    Code.IAPV4InProgressRestoring,
                    message
                ), null, listener
            )
            return
        }

        // Both the base-class product info and the cached OneStore detail are required. marketPid
        // is non-null, so isNullOrBlank rejects only empty or whitespace ids such as "  ", which
        // get INVALID_PARAM.
        val productInfo: IAPV4Product? = getProductInfo(marketPid)
        val oneStoreProduct:OneStoreProduct? = oneStoreProducts[marketPid]
        val productDetail: ProductDetail? = oneStoreProduct?.productDetail
        if (marketPid.isNullOrBlank() || productInfo == null || productDetail == null) {
            LoggerImpl.w("[HiveIAP] OneStore purchase error: need product info for market pid: $marketPid")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    Code.IAPV4EmptyParamMarketPID,
                    "[HiveIAP] OneStore purchase error: need product info for market pid"
                ), null, listener
            )
            return
        }

        LoggerImpl.i("[HiveIAP] OneStore Purchasing: $marketPid")
        // Set before the flow is launched and cleared only when finishPurchase runs through the
        // listener below.
        isPurchasing = true

        // The payload is a JSON object holding the product price and, if given, additionalInfo; if
        // building it throws, an empty object is used, so the payload becomes "{}".
        runCatching {
            val jsonObject = JSONObject()
            jsonObject.put(HiveKeys.KEY_price, productDetail.price)
            additionalInfo?.let {
                jsonObject.put(HiveKeys.KEY_additionalInfo, additionalInfo)
            }
            jsonObject
        }.getOrElse {
            JSONObject()
        }.toString().let { payload ->
            oneStoreHelper.purchaseFlow(
                activity = HiveActivity.getRecentActivity(),
                productDetail = productDetail,
                oldProductId = null,
                payload = payload,
                gameUserId = IAPV4Impl.getObfuscatedAccountId(HiveLifecycle.account),
                listener = { pr, pd ->
                    finishPurchase(pr, pd, listener)
                }
            )
        }
    }

    /**
     * 구독 업데이트 구매.
     * @param marketPid 마켓 상품 ID
     * @param oldMarketPid 업데이트할 기존 구독의 마켓 상품 ID
     * @param additionalInfo developer payload에 함께 담을 추가 정보
     */
    @Synchronized
    override fun purchaseSubscriptionUpdate(
        marketPid: String,
        oldMarketPid: String?,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        // Works like purchase, but also passes oldMarketPid, which may be null, to the helper's
        // flow as the subscription being replaced.
        LoggerImpl.i("[HiveIAP] OneStore purchaseSubscriptionUpdate: $marketPid / $oldMarketPid")

        if (isPurchasing) {
            val message = "[HiveIAP] OneStore purchaseSubscriptionUpdate error: now Purchasing!"
            LoggerImpl.e(message)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    Code.IAPV4InProgressPurchasing,
                    message
                ), null, listener
            )
            return
        }

        if (isRestoring) {
            val message = "[HiveIAP] OneStore purchaseSubscriptionUpdate error: now Restoring!"
            LoggerImpl.e(message)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    Code.IAPV4InProgressRestoring,
                    message
                ), null, listener
            )
            return
        }

        // Unlike purchase, the product check and the setting of isPurchasing happen inside this
        // coroutine on the Default thread, so an invalid-id failure is reported from that thread.
        CoroutineScope(defaultDispatcher).launch {

            val productInfo: IAPV4Product? = getProductInfo(marketPid)
            val oneStoreProduct:OneStoreProduct? = oneStoreProducts[marketPid]
            val productDetail: ProductDetail? = oneStoreProduct?.productDetail
            if (marketPid.isNullOrBlank() || productInfo == null || productDetail == null) {
                LoggerImpl.w("[HiveIAP] OneStore purchaseSubscriptionUpdate error: need product info for market pid: $marketPid")
                IAPV4Impl.onPurchaseFinish(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        Code.IAPV4EmptyParamMarketPID,
                        "[HiveIAP] OneStore purchaseSubscriptionUpdate error: need product info for market pid"
                    ), null, listener
                )
                return@launch
            }

            LoggerImpl.i("[HiveIAP] OneStore purchaseSubscriptionUpdate")

            // Cleared again only by finishPurchase, through the listener passed to purchaseFlow
            // below.
            isPurchasing = true

            runCatching {
                val jsonObject = JSONObject()
                jsonObject.put(HiveKeys.KEY_price, productDetail.price)
                additionalInfo?.let {
                    jsonObject.put(HiveKeys.KEY_additionalInfo, additionalInfo)
                }
                jsonObject
            }.getOrElse {
                JSONObject()
            }.toString().let { payload ->
                oneStoreHelper.purchaseFlow(
                    activity = HiveActivity.getRecentActivity(),
                    productDetail = productDetail,
                    oldProductId = oldMarketPid,
                    payload = payload,
                    gameUserId = IAPV4Impl.getObfuscatedAccountId(HiveLifecycle.account),
                    listener = { pr, pd ->
                        finishPurchase(pr, pd, listener)
                    }
                )
            }
        }
    }

    /**
     * 인앱 상품 구매 내역 복원.
     */
    @Synchronized
    override fun restore(listener: IAPV4RestoreListener) {
        // "inapp" is the product-type string handed to the store query for one-time products;
        // transactionFinish compares against the same value.
        internalRestore("inapp", listener)
    }

    /**
     * 구독 상품 구매 내역 복원.
     */
    @Synchronized
    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        // "auto" selects subscription purchases for the store query.
        internalRestore("auto", listener)
    }

    /**
     * 마켓 트랜젝션 종료 처리.
     * @param marketPid 트랜젝션 종료 처리할 마켓 상품 ID
     */
    @Synchronized
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        // Closes a purchase with the store so it is no longer reported as open; unlike purchase,
        // it neither checks nor changes the purchasing and restoring flags.
        LoggerImpl.d("[HiveIAP] OneStore transactionFinish : $marketPid")

        CoroutineScope(defaultDispatcher).launch {
            var iapReceipt: IAPV4Receipt? = null
            val oneStoreProduct:OneStoreProduct? = oneStoreProducts[marketPid]
            val productInfo: IAPV4Product? = getProductInfo(marketPid)
            // An id missing from either product source skips the store call and gets code 4, which
            // falls to the else branch below and is reported as RESPONSE_FAIL with "consume
            // failed: 4".
            val errorCode = when {
                oneStoreProduct != null && productInfo != null -> {
                    // 인앱 상품은 consume, 그 외 상품은 acknowledge
                    val (finishRet, purchase) = if (oneStoreProduct.productDetail.type != "inapp") {
                        oneStoreHelper.awaitAcknowledgePurchase(marketPid)
                    } else {
                        oneStoreHelper.awaitConsumePurchase(marketPid)
                    }
                    // A receipt needs both a successful store result and returned purchase data; a
                    // code of 0 with null data still yields SUCCESS, but with a null receipt.
                    if (finishRet.isSuccess && purchase != null) {
                        iapReceipt = OneStoreReceipt(productInfo, purchase, oneStoreHelper.getStoreCode())
                    }
                    finishRet.responseCode
                }
                else -> 4
            }

            // Only 0 counts as success, and 8 is reported as NOT_OWNED, as the message says; every
            // other code, including the local 4, becomes RESPONSE_FAIL with the same finish-fail
            // code.
            val resultAPI: ResultAPI = when (errorCode) {
                0 -> {
                    val message = "[HiveIAP] OneStore transactionFinish successful"
                    LoggerImpl.i(message)
                    ResultAPI(ResultAPI.SUCCESS, Code.Success, message)
                }
                8 -> {
                    val message = "[HiveIAP] OneStore transactionFinish - not owned purchase item : $marketPid"
                    LoggerImpl.d(message)
                    ResultAPI(ResultAPI.NOT_OWNED, Code.IAPV4OneStoreFinishFail, message)
                }
                else -> {
                    val message = "[HiveIAP] OneStore transactionFinish consume failed: $errorCode"
                    LoggerImpl.w(message)
                    ResultAPI(ResultAPI.RESPONSE_FAIL, Code.IAPV4OneStoreFinishFail, message)
                }
            }
            // The callback always carries the marketPid it was asked about, even when no receipt
            // could be built.
            IAPV4Impl.onTransactionFinish(resultAPI, marketPid, iapReceipt, listener)
        }
    }
}
