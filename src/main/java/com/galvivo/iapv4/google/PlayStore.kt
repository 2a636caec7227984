/*
 * Google Play billing is adapted here to the base market API. marketConnect connects through
 * PlayStoreHelper and queries product details for the configured in-app and subscription ids, then
 * caches them in playStoreProducts. Purchase, subscription update, restore and transaction finish
 * all read that cache, so nothing can be bought or restored until a connect has filled it. The
 * isPurchasing and isRestoring flags stop purchase and restore flows from overlapping. Purchase
 * results pass through finishPurchase, which clears both flags before reporting through IAPV4Impl.
 */
package com.galvivo.iapv4.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A Kotlin object is a single process-wide instance, so the cache, the flags and the helper are
 * shared by every caller.
 */
object PlayStore: BaseMarketAPI() {

    /**
     * Billing queries and purchase lookups run on Default; several of the connect outcomes switch
     * to Main before calling the listener.
     */
    private val defaultDispatcher = Dispatchers.Default
    private val mainDispatcher = Dispatchers.Main

    /**
     * Set true just before a purchase flow starts. finishPurchase and onDestroy clear it, and
     * while it is set, purchase, subscription update and restore all report IN_PROGRESS instead of
     * starting.
     */
    private var isPurchasing = false
    /**
     * Set by internalRestore and cleared on each of its exit paths, as well as by finishPurchase
     * and onDestroy.
     */
    private var isRestoring = false

    /**
     * Keyed by the Play product id and holding both in-app and subscription entries. Within this
     * object, entries are only added or replaced, so a later connect overwrites matching ids but
     * keeps the others.
     */
    internal val playStoreProducts = HashMap<String, PlayStoreProduct>()

    val playStoreHelper: PlayStoreHelper

    init {
        LoggerImpl.d("[HiveIAP] create PlayStore")

        // The helper is bound to whichever activity is most recent when the object is first
        // touched. The trailing lambda forwards to HiveLifecycle.onProcessUri with the iapupdated
        // interwork URI, and PlayStoreHelper decides when to invoke it.
        playStoreHelper = PlayStoreHelper(HiveActivity.getRecentActivity()) {
            HiveLifecycle.onProcessUri("interwork://hive/iapupdated")
        }
    }

    /**
     * Turns a billing callback into a ResultAPI and an optional receipt. For example, response OK
     * with a PENDING purchase gives ITEM_PENDING and no receipt, and USER_CANCELED gives CANCELED.
     */
    private fun finishPurchase(
        playStoreProduct: PlayStoreProduct?,
        result: BillingResult,
        purchase: Purchase?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.i("[HiveIAP] PlayStore finishPurchase: ${result.responseCode} (${result.debugMessage})")
        LoggerImpl.iL("\n    purchase: $purchase")

        // Success handling needs both an OK response and a non-null purchase. An OK response with
        // a null purchase falls to the else branch, matches neither listed code, and ends as
        // RESPONSE_FAIL.
        val resultAPI: ResultAPI = if (result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            // success
            when(purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    LoggerImpl.d("[HiveIAP] PlayStore purchase successful")

                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success,
                        "[HiveIAP] PlayStore purchase successful")
                }

                Purchase.PurchaseState.PENDING -> {
                    LoggerImpl.d("[HiveIAP] PlayStore purchase PENDING")

                    ResultAPI(ResultAPI.ITEM_PENDING, ResultAPI.Code.IAPV4PlayStorePending,
                        "[HiveIAP] PlayStore purchase PENDING")
                }

                else -> {
                    // Any purchase state other than PURCHASED or PENDING is reported as a payment
                    // failure, even though billing returned OK.
                    LoggerImpl.w("[HiveIAP] PlayStore purchase UNSPECIFIED_STATE")
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment,
                        "[HiveIAP] PlayStore purchase UNSPECIFIED_STATE")
                }
            }
        } else {
            when (result.responseCode) {
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    LoggerImpl.w("[HiveIAP] PlayStore purchase user canceled")

                    ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment,
                        "[HiveIAP] PlayStore purchase user canceled")
                }

                // An already owned item is mapped to NEED_RESTORE, which tells the caller to run a
                // restore instead of buying again.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    LoggerImpl.w("[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED")

                    ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPV4NeedRestore,
                        "[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED")
                }

                else -> {
                    val message = "[HiveIAP] PlayStore purchase failed: ${result.responseCode}"
                    LoggerImpl.w(message)

                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, message)
                }
            }
        }

        // A receipt is built only for a completed PURCHASED purchase, using the first product id
        // of the purchase. If the base lookup finds no product info, the result stays successful
        // but the receipt is null.
        var receipt: PlayStoreReceipt? = null
        if (resultAPI.isSuccess && purchase?.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val marketPID = purchase.products[0]
            val productInfo = getProductInfo(marketPID)
            if (productInfo != null) {
                // Callers pass the cache entry they already confirmed exists before starting the
                // flow, so playStoreProduct is expected to be non-null here.
                receipt = PlayStoreReceipt(productInfo, playStoreProduct!!, purchase)
            }
        }

        // finish
        isPurchasing = false
        // Both flags are cleared before the listener runs, so the listener may start another
        // purchase or restore straight away.
        isRestoring = false

        IAPV4Impl.onPurchaseFinish(resultAPI, receipt, listener)
    }

    /**
     * Only cached entries whose product type is INAPP are passed on. The LinkedHashMap keeps them
     * in the order the HashMap iteration yields them.
     */
    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore productInfo")

        val products = LinkedHashMap<String, PlayStoreProduct>()
        playStoreProducts.forEach { (id, item) ->
            if (item.productDetails?.productType == BillingClient.ProductType.INAPP) {
                products[id] = item
            }
        }

        // An empty result comes from a connect that has not run or found no in-app products. It is
        // reported as a query failure with a null list and a count of 0.
        if (products.isEmpty()) {
            LoggerImpl.w("[HiveIAP] PlayStore getProductInfo product detail is empty.")
            listener.onIAPV4ProductInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail,
                "[HiveIAP] PlayStore getProductInfo product detail is empty."), null, 0)
            return
        }

        internalProductInfo("PlayStore", ArrayList(products.values), listener)
    }

    /**
     * Mirrors getProductInfo but keeps only SUBS entries, and hands them to the subscription
     * variant of the shared base helper.
     */
    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore getSubscriptionProductInfo")

        val subsProducts = LinkedHashMap<String, PlayStoreProduct>()
        playStoreProducts.forEach { (id, item) ->
            if (item.productDetails?.productType == BillingClient.ProductType.SUBS) {
                subsProducts[id] = item
            }
        }

        if (subsProducts.isEmpty()) {
            LoggerImpl.w("[HiveIAP] PlayStore getSubscriptionProductInfo product detail is empty.")
            listener.onIAPV4ProductInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail,
                "[HiveIAP] PlayStore getSubscriptionProductInfo product detail is empty."), null, 0)
            return
        }

        internalSubscriptionProductInfo("PlayStore", ArrayList(subsProducts.values), listener)
    }

    /**
     * Reports through the listener whether the market is usable. isInitialized is true only when
     * the cache ends non-empty. Every outcome reports the single GOOGLE_PLAYSTORE market type.
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore marketConnect")

        val marketTypes = ArrayList<IAPV4.IAPV4Type>().apply {
            this.add(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE)
        }

        // check if the pid is set
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            // At least one of the two id lists must be non-empty. With both empty, no connection
            // is attempted and the NETWORK result code is used.
            LoggerImpl.e("[HiveIAP] PlayStore pids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] PlayStore pids is nothing"), marketTypes)
            return
        }

        // Only the in-app ids are logged here; subscription ids show up in the later debug loop.
        market.marketPidList.forEach { pid -> LoggerImpl.i("[HiveIAP] PlayStore pid : $pid") }

        // starting setup
        CoroutineScope(defaultDispatcher).launch {
            // The rest runs on a background coroutine, and marketConnect returns before any
            // listener call from here.
            LoggerImpl.i("[HiveIAP] PlayStore starting setup")

            // On this path the listener is called directly from the Default dispatcher, without
            // switching to Main.
            if (!playStoreHelper.awaitStartConnection()) {
                LoggerImpl.w("[HiveIAP] PlayStore connection failed")
                isInitialized = false
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4PlayStoreSetupFail, "[HiveIAP] PlayStore connection failed"), marketTypes)
                return@launch
            }

            // query inventory (inapp)
            var productDetails = playStoreHelper.awaitQueryConsumableProductDetails(ArrayList<String>().apply {
                // Copies the configured in-app ids into a fresh list for the helper query.
                market.marketPidList.forEach { productId -> this.add(productId) }
            })
            // A null result means the query failed and ends setup. An empty list is not treated as
            // an error here and falls through to the final check.
            if (productDetails == null) {
                LoggerImpl.w("[HiveIAP] PlayStore consumable query product detail error")
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail, "[HiveIAP] PlayStore consumable query product detail error"), marketTypes)
                }
                return@launch
            }

            // add product datails to playStoreProducts
            productDetails.forEach { item ->
                if (item.oneTimePurchaseOfferDetails != null) {

                    // Only details carrying one-time offer details are cached. The others are
                    // logged as unavailable and left out, so purchase will later reject those ids.
                    playStoreProducts[item.productId] = PlayStoreProduct(item)
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${item.productId}]: $item")
                } else {
                    LoggerImpl.w("[HiveIAP] PlayStore consumable playStoreProducts[${item.productId}] is not available")
                }
            }

            // debug
            market.marketPidList.forEach { pid ->
                if (playStoreProducts.containsKey(pid)) {
                    // Logs each configured id against the cache, so ids the store did not return
                    // show as not existing.
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${pid}]: ${playStoreProducts[pid]}")
                } else {
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${pid}]: does not exist")
                }
            }

            // query inventory (subs)
            if (market.marketSubscriptionPidList.isNotEmpty()) {
                // The subscription query runs only when subscription ids are configured, and it
                // reuses the same variable. A failure here aborts setup even though the in-app
                // entries are already cached.
                productDetails = playStoreHelper.awaitQuerySubsProductDetails(ArrayList<String>().apply {
                    market.marketSubscriptionPidList.forEach { subsId -> this.add(subsId) }
                })
                if (productDetails == null) {
                    LoggerImpl.w("[HiveIAP] PlayStore subs query product detail error")
                    isInitialized = false
                    withContext(mainDispatcher) {
                        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail, "[HiveIAP] PlayStore subs query product detail error"), marketTypes)
                    }
                    return@launch
                }

                // add product datails to playStoreProducts
                productDetails.forEach { item ->
                    if (item.subscriptionOfferDetails != null) {
                        // Subscription details without subscription offer details are skipped,
                        // just like one-time products without one-time offers.
                        playStoreProducts[item.productId] = PlayStoreProduct(item)
                        LoggerImpl.d("[HiveIAP] PlayStore subs playStoreProducts[${item.productId}]: $item")
                    } else {
                        LoggerImpl.w("[HiveIAP] PlayStore subs playStoreProducts[${item.productId}] is not available")
                    }
                }

                // debug
                market.marketSubscriptionPidList.forEach { pid ->
                    if (playStoreProducts.containsKey(pid)) {
                        LoggerImpl.d("[HiveIAP] PlayStore subs playStoreProducts[${pid}]: ${playStoreProducts[pid]}")
                    } else {
                        LoggerImpl.d("[HiveIAP] PlayStore subs playStoreProducts[${pid}]: does not exist")
                    }
                }
            }

            // final check and call marketConnect listener
            if (playStoreProducts.isNotEmpty()) {
                // Success needs only a non-empty cache. For example, zero usable in-app products
                // plus one usable subscription still succeeds, and so do entries left over from an
                // earlier connect.
                LoggerImpl.i("[HiveIAP] PlayStore Query inventory was successful. setup finished.")
                isInitialized = true
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success,
                        "[HiveIAP] PlayStore success"), marketTypes)
                }
            } else {
                LoggerImpl.w("[HiveIAP] PlayStore query product detail is all empty")
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail, "[HiveIAP] PlayStore query product detail is all empty"), marketTypes)
                }
            }
        }
    }

    /**
     * Resets initialization and both flags before tearing down the helper, then lets the base
     * class finish its own destroy handling.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore destroy")

        isInitialized = false
        isPurchasing = false
        isRestoring = false

        playStoreHelper.onDestroy()

        super.onDestroy(activity)
    }

    /**
     * The helper is paused before the base pause runs, while onResume resumes the base first and
     * the helper last.
     */
    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore pause")
        playStoreHelper.onPause()

        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)

        LoggerImpl.d("[HiveIAP] PlayStore resume")
        playStoreHelper.onResume()
    }

    @Synchronized
    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore purchase: $marketPid")

        if (isPurchasing) {
            val message = "[HiveIAP] PlayStore purchase error: now Purchasing!"
            LoggerImpl.e(message)
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressPurchasing, message), null, listener)
            return
        } else if (isRestoring) {
            val message = "[HiveIAP] PlayStore purchase error: now Restoring!"
            LoggerImpl.e(message)
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressRestoring, message), null, listener)
            return
        }

        // Three conditions must hold: the id is not blank, the base class knows the product, and
        // the cache holds its Play details. Otherwise the result is INVALID_PARAM and isPurchasing
        // stays false.
        val pidItem = getProductInfo(marketPid)
        val playStoreProduct = playStoreProducts[marketPid]
        val productDetails = playStoreProduct?.productDetails
        if (marketPid.isBlank() || pidItem == null || productDetails == null) {
            val message = "[HiveIAP] PlayStore purchase error: need product info for market pid"
            LoggerImpl.w("$message: $marketPid")
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM,
                ResultAPI.Code.IAPV4EmptyParamMarketPID, message), null, listener)
            return
        }

        LoggerImpl.i("[HiveIAP] PlayStore Purchasing: $marketPid")
        // Set before launching the billing flow. The flow callback clears it again through
        // finishPurchase.
        isPurchasing = true

        playStoreHelper.purchaseFlow(
            HiveActivity.getRecentActivity(),
            productDetails,
            null,
            IAPV4Impl.getObfuscatedAccountId(HiveLifecycle.account)
        ) { billingResult, purchase ->

            finishPurchase(playStoreProduct, billingResult, purchase, listener)
        }
    }

    /**
     * Unlike purchase, the product lookups and setting isPurchasing happen inside the coroutine,
     * after the synchronized method has already returned.
     */
    @Synchronized
    override fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, additionalInfo: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore purchaseSubscriptionUpdate: $marketPid / $oldMarketPid")

        if (isPurchasing) {
            val message = "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Purchasing!"
            LoggerImpl.e(message)
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressPurchasing, message), null, listener)
            return
        } else if (isRestoring) {
            val message = "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Restoring!"
            LoggerImpl.e(message)
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressRestoring, message), null, listener)
            return
        }

        CoroutineScope(defaultDispatcher).launch {

            val pidItem = getProductInfo(marketPid)
            val playStoreProduct = playStoreProducts[marketPid]
            val productDetails = playStoreProduct?.productDetails

            // the purchase of the old subscription is handed to the update flow
            val (_, purchases) = playStoreHelper.queryPurchasesAsync(BillingClient.ProductType.SUBS)
            // Selects the owned subscription whose first product id equals oldMarketPid. If
            // nothing matches, oldMarketPid is null, or the query returned no list, oldPurchase is
            // null and is passed on as is.
            val oldPurchase = purchases?.firstOrNull { purchase -> purchase?.products?.get(0) == oldMarketPid }

            // The same three checks as purchase, but reported from the background coroutine.
            if (marketPid.isBlank() || pidItem == null || productDetails == null) {
                val message = "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: need product info for market pid"
                LoggerImpl.w("$message: $marketPid")

                IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID, message), null, listener)
                return@launch
            }

            LoggerImpl.i("[HiveIAP] PlayStore purchaseSubscriptionUpdate")
            isPurchasing = true

            // The located old purchase is handed to the flow so Play can treat this as a change to
            // an existing subscription. The result still goes through finishPurchase.
            playStoreHelper.purchaseFlow(
                HiveActivity.getRecentActivity(),
                productDetails,
                oldPurchase,
                IAPV4Impl.getObfuscatedAccountId(HiveLifecycle.account)
            ) { billingResult, purchase ->

                finishPurchase(playStoreProduct, billingResult, purchase, listener)
            }
        }
    }

    /**
     * The literal inapp and subs strings match the Play Billing product type values, which are
     * what queryPurchasesAsync receives.
     */
    @Synchronized
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        internalRestore("inapp", listener)
    }

    @Synchronized
    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        internalRestore("subs", listener)
    }

    /**
     * The in-progress checks report IN_PROGRESS, and their messages say restoreSubscription for
     * both product types.
     */
    private fun internalRestore(productType: String, listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.i("[HiveIAP] PlayStore $productType restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore $productType restore error: now Purchasing!")
            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] PlayStore restoreSubscription error: now Purchasing!"), null, listener)
            return
        } else if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore $productType restore error: now Restoring!")
            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] PlayStore restoreSubscription error: now Restoring!"), null, listener)
            return
        }
        // Set while the calling synchronized method still holds the lock. The coroutine clears it
        // on every exit: query failure, nothing owned, owned, or exception.
        isRestoring = true

        CoroutineScope(defaultDispatcher).launch {
            try {
                val (result, purchases) = playStoreHelper.queryPurchasesAsync(productType)

                // check response
                if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
                    // A non-OK response or a missing list aborts the restore and returns no
                    // receipts.
                    val message = "[HiveIAP] PlayStore $productType restore queryPurchases failed: ${result.responseCode} (${result.debugMessage})"
                    LoggerImpl.w(message)

                    isRestoring = false
                    IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FailToRestore, message), null, listener)
                    return@launch
                }

                LoggerImpl.d("[HiveIAP] PlayStore $productType restore query was successful.")

                // Collects receipts only for purchases that are both PURCHASED and known to the
                // cache and the base class.
                val purchaseos = ArrayList<IAPV4.IAPV4Receipt>()
                // Pending and other non-PURCHASED purchases are skipped silently.
                purchases.forEach { purchase ->
                    if (purchase?.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        val playStoreProduct: PlayStoreProduct? = playStoreProducts[purchase.products[0]]
                        val productInfo = getProductInfo(purchase.products[0])
                        if (playStoreProduct == null || productInfo == null) {
                            // 알수 없는 상품
                            LoggerImpl.e("[HiveIAP] PlayStore $productType restored but unknown product: (${purchase.products[0]})")
                            // return@forEach skips just this purchase and moves on to the next
                            // one.
                            return@forEach
                        }
                        purchaseos.add(PlayStoreReceipt(productInfo, playStoreProduct, purchase))
                    }
                }

                // nothing was bought yet.
                if (purchaseos.isEmpty()) {
                    // Reported as not owned when nothing qualifies, including the case where every
                    // purchased product was unknown.
                    LoggerImpl.i("[HiveIAP] PlayStore $productType restore not owned.")
                    isRestoring = false
                    IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED,
                        ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] PlayStore $productType restore not owned"), null, listener)
                } else {
                    val message = "[HiveIAP] PlayStore $productType restore owned. : ${purchaseos.size}"
                    LoggerImpl.i(message)

                    isRestoring = false
                    // The collected receipts are passed with a default-constructed ResultAPI.
                    IAPV4Impl.onRestoreFinish(ResultAPI(), purchaseos, listener)
                }
            }
            catch(e: Throwable) {
                // Any Throwable from the query or from building receipts is reported as a restore
                // failure, so the flag is still cleared.
                val message = "[HiveIAP] PlayStore $productType restore queryPurchases exception: $e"
                LoggerImpl.w(message)

                isRestoring = false
                IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailToRestore, message), null, listener)
            }
        }
    }

    /**
     * Not guarded by isPurchasing or isRestoring, so this can run while another flow is active.
     */
    @Synchronized
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] PlayStore transactionFinish : $marketPid")

        CoroutineScope(defaultDispatcher).launch {

            // A missing cache entry or product info is mapped to ITEM_UNAVAILABLE, which falls
            // into the generic failure branch below.
            var merchantResponseCode: Int
            val playStoreProduct: PlayStoreProduct? = playStoreProducts[marketPid]
            val productInfo: IAPV4.IAPV4Product? = getProductInfo(marketPid)
            var playStoreReceipt: PlayStoreReceipt? = null
            if (playStoreProduct == null || productInfo == null) {
                merchantResponseCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
            } else {
                // iap type
                val (result, purchase) = if (playStoreProduct.type != BillingClient.ProductType.INAPP) {
                    // Any cached type other than INAPP is acknowledged, while in-app products are
                    // consumed through the helper.
                    playStoreHelper.awaitAcknowledgePurchase(marketPid)
                } else {
                    playStoreHelper.awaitConsumePurchase(marketPid)
                }

                // A receipt is attached only when the response is OK and the helper returned the
                // purchase. An OK response with no purchase still reports success, just with a
                // null receipt.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (purchase != null) {
                        playStoreReceipt = PlayStoreReceipt(productInfo, playStoreProduct, purchase)
                    }
                }
                merchantResponseCode = result.responseCode
            }

            // check response
            val resultAPI: ResultAPI = when(merchantResponseCode) {
                // The final mapping: OK becomes SUCCESS, ITEM_NOT_OWNED becomes NOT_OWNED, and any
                // other code, including ITEM_UNAVAILABLE, becomes RESPONSE_FAIL.
                BillingClient.BillingResponseCode.OK -> {
                    LoggerImpl.i("[HiveIAP] PlayStore transactionFinish successful")

                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success,
                        "[HiveIAP] PlayStore transactionFinish successful")
                }

                // Not owned usually means the purchase has already been consumed or acknowledged.
                // It is logged only at debug level.
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    val message = "[HiveIAP] PlayStore transactionFinish - not owned purchase item : $marketPid"
                    LoggerImpl.d(message)

                    ResultAPI(ResultAPI.NOT_OWNED,
                        ResultAPI.Code.IAPV4PlayStoreFinishFail, message)
                }

                else -> {
                    val message = "[HiveIAP] PlayStore transactionFinish consume failed: $merchantResponseCode"
                    LoggerImpl.w(message)

                    ResultAPI(ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4PlayStoreFinishFail, message)
                }
            }

            // Called from the Default dispatcher coroutine. No switch to Main happens on this
            // path.
            IAPV4Impl.onTransactionFinish(resultAPI, marketPid, playStoreReceipt, listener)
        }
    }
}
