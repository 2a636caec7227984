/*
 * Wraps the Play Billing Library client for one Activity and turns its callback APIs into suspend
 * functions that return product details, owned purchases and acknowledge or consume results. All
 * calls share one lazily built BillingClient. getBillingClient rebuilds it after it closes or
 * disconnects, and each query checks isReady and the isConnected flag, calling
 * awaitStartConnection when either fails. purchaseFlow launches the purchase UI and stores the
 * caller's callback in purchaseListener; the client's purchase listener later delivers the result
 * to it on the main thread and clears it, or calls purchaseUpdateListener when no callback is
 * stored. awaitAcknowledgePurchase and awaitConsumePurchase first locate the purchase through
 * awaitFindPurchase, which checks current purchases and then purchase history.
 */
package com.galvivo.iapv4.google

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.galvivo.analytics.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * purchaseUpdateListener takes no arguments and runs on the main thread whenever the billing
 * client reports an update while no purchaseFlow callback is stored, so the receiver has to query
 * purchases itself to see what changed.
 */
class PlayStoreHelper(
    private val activity: Activity,
    private val purchaseUpdateListener: () -> Unit
) {
    /**
     * Null until the first getBillingClient call, and reset to null after a failed or lost
     * connection; read it through getBillingClient except when ending the connection.
     */
    private var billingClient: BillingClient? = null
    /**
     * Written only inside awaitStartConnection; combined with isReady, it decides whether a call
     * reconnects before using the client.
     */
    private var isConnected: Boolean = false
    private val defaultDispatcher = Dispatchers.Default
    private val mainDispatcher = Dispatchers.Main
    /**
     * Callback of the purchase in progress. It is set only after launchBillingFlow returns OK and
     * cleared right after it is invoked, either by the client's purchase listener or by the
     * onResume timeout, so each stored callback fires at most once.
     */
    private var purchaseListener: ((BillingResult, Purchase?) -> Unit)? = null
    /**
     * Set by onPause and cleared by onResume; read by the delayed timeout check that onResume
     * posts.
     */
    private var isPause = false

    /**
     * Returns the shared client, building a new one when there is none or the old one is CLOSED or
     * DISCONNECTED. A freshly built client is not connected yet, so callers must still check
     * isReady and start the connection.
     */
    private fun getBillingClient() : BillingClient {
        if (billingClient?.connectionState == BillingClient.ConnectionState.CLOSED || billingClient?.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient = null
        }
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener { billingResult, purchases ->
                        CoroutineScope(defaultDispatcher).launch {
                        // The update handling moves off the library's callback thread onto the
                        // Default dispatcher, and switches to Main only to invoke callbacks.
                        LoggerImpl.i("[HiveIAP] PlayStoreHelper billingResult: ${billingResult.getResponseCode()} (${billingResult.debugMessage})")
                            // Copied to a local so the null check still holds at invoke time even
                            // if the field changes in the meantime.
                            val listener = purchaseListener
                            if(listener != null) {
                                // Purchase started by purchaseFlow
                                withContext(mainDispatcher) {
                                    // Only OK together with a non-null list counts as success;
                                    // every other response code, such as a user cancel, reaches
                                    // the callback with a null purchase.
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                                        purchases.forEach { purchase ->
                                            LoggerImpl.dL("[HiveIAP] PlayStoreHelper Billing State Updated $purchase")
                                            LoggerImpl.dR("[HiveIAP] PlayStoreHelper Billing State Updated ")
                                        }
                                        // Only the first purchase of the batch is passed on; with
                                        // two purchases in one update, the second reaches the
                                        // callback only through the log above.
                                        listener.invoke(billingResult, purchases.first())
                                    } else {
                                        listener.invoke(billingResult, null)
                                    }
                                    // Cleared after the call so later updates with no flow in
                                    // progress go to purchaseUpdateListener instead.
                                    purchaseListener = null
                                }
                            } else {
                                // Purchase not started by purchaseFlow, e.g. a promotion purchase
                                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                                    purchases.forEach { purchase ->
                                            LoggerImpl.iL("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated : $purchase")
                                        LoggerImpl.iR("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated")
                                    }
                                }
                                // Invoked for every update without a stored callback, whatever the
                                // response code and even when the purchase list is null.
                                withContext(mainDispatcher) {
                                    purchaseUpdateListener.invoke()
                                }
                            }
                        }
                    }
                    .build()
        }
        return billingClient!!
    }

    /**
     * Fetches details for the given product IDs of one product type. Returns null when
     * reconnecting fails, when the response code is not OK, or when the call throws; otherwise
     * returns the list the library delivers.
     */
    private suspend fun queryProductDetailsAsync(productList: ArrayList<String>, productType : String) : List<ProductDetails>? {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryProductDetailsAsync ProductType: ($productType)")
        // Reconnects when the client is not ready or the flag is false, for example after
        // getBillingClient has replaced a disconnected client.
        if (!getBillingClient().isReady || !isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync reconnect failed")
                return null
            }
        }
        // Suspends until the callback resumes it; every isActive check keeps a cancelled or
        // already resumed continuation from being resumed again.
        return suspendCancellableCoroutine { cont ->
            val productDetailList : List<QueryProductDetailsParams.Product> = productList.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()
            }
            val queryProductDetailsParams : QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productDetailList)
                .build()
            // The catch only covers exceptions thrown synchronously by the call; failures inside
            // the query arrive as response codes in the callback.
            try{
                getBillingClient().queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetails ->
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper queryProductDetailsAsync Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (cont.isActive) {
                            cont.resume(productDetails)
                        }
                    } else {
                        if (cont.isActive) {
                            cont.resume(null)
                        }
                    }
                }
            } catch(e: Throwable) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync exception: $e")
                if (cont.isActive) {
                    cont.resume(null)
                }
            }
        }
    }

    /**
     * Acknowledges the owned subscription whose first SKU is productId. When awaitFindPurchase
     * finds nothing, it returns a locally built ITEM_NOT_OWNED result with a null purchase;
     * otherwise it returns the acknowledge result paired with the found purchase, whatever the
     * response code.
     */
    suspend fun awaitAcknowledgePurchase(productId: String) : Pair<BillingResult, Purchase?> {
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase: $productId")
            // The work runs in a new Default scope that is not a child of the caller, so
            // cancelling the caller only suppresses the resumes; the launched job keeps running.
            CoroutineScope(defaultDispatcher).launch {
                // Only SUBS purchases are searched here.
                val purchase: Purchase = awaitFindPurchase(productId, BillingClient.ProductType.SUBS) ?: run {
                    val errorResult = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                        .setDebugMessage("PlayStoreHelper awaitAcknowledgePurchase item not owned: $productId")
                        .build()
                    if (cont.isActive) {
                        cont.resume(Pair(errorResult, null))
                    }
                    return@launch
                }
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // No readiness check is made here; the code relies on the connection that
                // awaitFindPurchase just checked or restored.
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                    if (cont.isActive) {
                        cont.resume(Pair(billingResult, purchase))
                    }
                }
            }
        }
    }

    /**
     * Consumes the owned one-time product matching productId, with the same not-owned handling as
     * awaitAcknowledgePurchase; the returned purchase is the one found before consuming.
     */
    suspend fun awaitConsumePurchase(productId: String) : Pair<BillingResult, Purchase?> {
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase: $productId")
            CoroutineScope(defaultDispatcher).launch {
                // Only INAPP purchases are searched here.
                val purchase: Purchase = awaitFindPurchase(productId, BillingClient.ProductType.INAPP) ?: run {
                    val errorResult = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                        .setDebugMessage("PlayStoreHelper awaitConsumePurchase item not owned: $productId")
                        .build()
                    if (cont.isActive) {
                        cont.resume(Pair(errorResult, null))
                    }
                    return@launch
                }
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                getBillingClient().consumeAsync(consumeParams) { billingResult, _ ->
                    LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                    if (cont.isActive) {
                        cont.resume(Pair(billingResult, purchase))
                    }
                }
            }
        }
    }

    /**
     * Fixes the product type to INAPP; the result follows queryProductDetailsAsync.
     */
    suspend fun awaitQueryConsumableProductDetails(productList: ArrayList<String>): List<ProductDetails>? {
        return queryProductDetailsAsync(productList, BillingClient.ProductType.INAPP)
    }

    /**
     * Fixes the product type to SUBS; the result follows queryProductDetailsAsync.
     */
    suspend fun awaitQuerySubsProductDetails(productList: ArrayList<String>): List<ProductDetails>? {
        return queryProductDetailsAsync(productList, BillingClient.ProductType.SUBS)
    }

    /**
     * startConnection
     */
    suspend fun awaitStartConnection() : Boolean {
        // Starts the connection on the main thread and resumes true only when setup reports OK. On
        // a non-OK setup, a disconnect or an exception, it ends and drops the client, clears
        // isConnected and resumes false, so the next getBillingClient call builds a fresh client.
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitStartConnection")
            CoroutineScope(mainDispatcher).launch {
                try {
                    getBillingClient().startConnection(object: BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper setup Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // The feature support checks only feed this log line; their
                                // results are not stored.
                                LoggerImpl.d("[HiveIAP] PlayStoreHelper isSupported?\n" +
                                        "    PRODUCT_DETAILS : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    SUBSCRIPTIONS : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    SUBSCRIPTIONS_UPDATE : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE).responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    PRICE_CHANGE_CONFIRMATION : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.PRICE_CHANGE_CONFIRMATION).responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    IN_APP_MESSAGING : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.IN_APP_MESSAGING).responseCode == BillingClient.BillingResponseCode.OK}\n")
                                isConnected = true
                                if (cont.isActive) {
                                    cont.resume(true)
                                }
                            } else {
                                LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting failed")
                                isConnected = false
                                billingClient?.endConnection()
                                billingClient = null
                                if (cont.isActive) {
                                    cont.resume(false)
                                }
                            }
                        }

                        // A disconnect can also arrive after setup has already resumed true. Then
                        // only the teardown has effect, and later calls reconnect because the
                        // client is gone.
                        override fun onBillingServiceDisconnected() {
                            LoggerImpl.w("[HiveIAP] PlayStoreHelper onBillingServiceDisconnected")
                            isConnected = false
                            billingClient?.endConnection()
                            billingClient = null
                            if (cont.isActive) {
                                cont.resume(false)
                            }
                        }
                    })
                } catch(e: Throwable) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting exception : $e")
                    isConnected = false
                    billingClient?.endConnection()
                    billingClient = null
                    if (cont.isActive) {
                        cont.resume(false)
                    }
                }
            }
        }
    }

    /**
     * Ends and drops the client on the main thread. isConnected is left as it is, but later calls
     * still reconnect because the rebuilt client is not ready.
     */
    fun onDestroy() {
        CoroutineScope(mainDispatcher).launch {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    fun onPause()  {
        isPause = true
    }

    /**
     * When a purchase callback is still stored on resume, a check is posted for 5000 ms later. If
     * the activity has not paused again by then and the callback is still stored, it receives
     * ERROR with a null purchase and is cleared. For example, if the app resumes but no purchase
     * update arrives within five seconds, the caller gets the timeout.
     */
    fun onResume() {
        isPause = false
        if(purchaseListener != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                // A pause inside the five seconds skips this timeout; the next resume posts a new
                // check.
                if ( !isPause ) {
                    purchaseListener?.let {
                        val errorResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("PlayStoreHelper onResume purchase failed, timeout")
                            .build()
                        LoggerImpl.w("[HiveIAP] PlayStoreHelper onResume purchase failed, timeout")
                        it.invoke(errorResult, null)
                        purchaseListener = null
                    }
                }
            }, 5000)
        }
    }

    /**
     * Opens the purchase screen for one product. Reconnect failure yields SERVICE_UNAVAILABLE, a
     * non-OK launch yields the launch result, and an exception yields BILLING_UNAVAILABLE. On OK,
     * the outcome is delivered later by the purchase listener or the onResume timeout. The
     * reconnect failure callback runs on the Default dispatcher; the others run on Main.
     */
    fun purchaseFlow(activity: Activity,
                     productDetails: ProductDetails,
                     oldPurchase: Purchase?,
                     obfuscatedAccountId : String?,
                     listener: (BillingResult, Purchase?) -> Unit) {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper purchaseFlow: $productDetails\n    oldPurchase: $oldPurchase")
        CoroutineScope(defaultDispatcher).launch {
            if (!getBillingClient().isReady || !isConnected) {
                if (!awaitStartConnection()) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow reconnect failed")
                    val errorResult = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                        .setDebugMessage("PlayStoreHelper purchaseFlow reconnect failed")
                        .build()
                    listener.invoke(errorResult, null)
                    return@launch
                }
            }
            // Only the first offer's token is used; for a subscription with two offers, index 0 is
            // chosen. It is null when the product has no subscription offers.
            val offerToken : String? = productDetails.subscriptionOfferDetails?.get(0)?.offerToken
            val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
            // The offer token is attached only for SUBS products.
            if(productDetails.productType == BillingClient.ProductType.SUBS && offerToken != null) {
                productParamsBuilder.setOfferToken(offerToken)
            }
            val productDetailsParamsList : List<BillingFlowParams.ProductDetailsParams>
                = listOf(productParamsBuilder.build())
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .also {
                    // When a current subscription is being replaced, its token is passed with
                    // IMMEDIATE_WITH_TIME_PRORATION, so the switch takes effect at once and the
                    // unused time is credited.
                    oldPurchase?.let { oldPurchase ->
                        it.setSubscriptionUpdateParams(
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(oldPurchase.purchaseToken)
                                .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                                .build()
                        )
                    }
                    // The account identifier is attached only when one is given.
                    obfuscatedAccountId?.let { accountId -> it.setObfuscatedAccountId(accountId) }
                }
                .build()
            // launchBillingFlow is called on the main thread with the activity passed to this
            // method, which may differ from the one used to build the client.
            withContext(mainDispatcher) {
                try {
                    val result = getBillingClient().launchBillingFlow(activity, billingFlowParams)
                    LoggerImpl.d("HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow Result: ${result.responseCode} (${result.debugMessage})")
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Stored only on OK, and it replaces any callback that is still stored
                        // from an earlier flow.
                        purchaseListener = listener
                    } else {
                        listener.invoke(result, null)
                    }
                } catch(e: Throwable) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow exception: $e")
                    val errorResult = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                        .setDebugMessage("PlayStoreHelper purchaseFlow launchBillingFlow exception")
                        .build()
                    listener.invoke(errorResult, null)
                }
            }
        }
    }

    /**
     * Lists owned purchases of one product type. Reconnect failure gives SERVICE_UNAVAILABLE with
     * a null list, and a non-OK response gives that result with a null list. Unlike the product
     * details query, an exception thrown by the call reaches the caller; awaitFindPurchase absorbs
     * it with runCatching.
     */
    suspend fun queryPurchasesAsync(productType: String): Pair<BillingResult, List<Purchase>?> {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryPurchasesAsync")
        if (!getBillingClient().isReady || !isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryPurchasesAsync reconnect failed")
                val errorResult = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                    .setDebugMessage("PlayStoreHelper queryPurchasesAsync reconnect failed")
                    .build()
                return Pair(errorResult, null)
            }
        }
        val purchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()
        return suspendCancellableCoroutine { cont ->
            getBillingClient().queryPurchasesAsync(purchaseParams) { billingResult, purchaseList ->
                LoggerImpl.d("HiveIAP] PlayStoreHelper queryPurchasesAsync Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (cont.isActive) {
                        cont.resume(Pair(billingResult, purchaseList))
                    }
                } else {
                    if (cont.isActive) {
                        cont.resume(Pair(billingResult, null))
                    }
                }
            }
        }
    }

    /**
     * Finds a purchase by productId, first among current purchases and then in purchase history,
     * where a history record is rebuilt into a Purchase. Resumes null when reconnecting fails,
     * when nothing matches, or when the history query throws.
     */
    private suspend fun awaitFindPurchase(productId: String, productType: String) : Purchase?{
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase: $productId")
            CoroutineScope(defaultDispatcher).launch {
                if (!getBillingClient().isReady || !isConnected) {
                    if ( !awaitStartConnection() ) {
                        LoggerImpl.e("[HiveIAP] PlayStoreHelper findPurchase reconnect failed")
                        if (cont.isActive) {
                            cont.resume(null)
                        }
                        return@launch
                    }
                }
                // Failures here fall through to the purchase history lookup
                runCatching {
                    val purchases: List<Purchase>? = queryPurchasesAsync(productType).second
                    // Only each purchase's first SKU is compared, so a purchase listing productId
                    // in second place does not match. return@launch inside this inline lambda ends
                    // the whole job after resuming, which skips the history lookup.
                    purchases?.find { it.skus?.get(0) == productId }?.let {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase find on queryPurchases: $productId")
                        if (cont.isActive) {
                            cont.resume(it)
                        }
                        return@launch
                    }
                }
                try {
                    val purchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(productType)
                        .build()
                    // The history callback ignores its BillingResult; a failed query with a null
                    // list ends in a null result.
                    getBillingClient().queryPurchaseHistoryAsync(purchaseHistoryParams) { _: BillingResult, purchaseHistoryList: MutableList<PurchaseHistoryRecord>? ->
                        val data = purchaseHistoryList?.find { it.skus[0] == productId }
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchaseHistoryAsync $productType type: (${data?.skus?.get(0)})\n    ${data?.originalJson}")
                        if (cont.isActive) {
                            // The Purchase is rebuilt from the record's JSON and signature, so
                            // acknowledge and consume can read its purchase token the same way as
                            // for a current purchase.
                            cont.resume( data?.let { Purchase(it.originalJson, it.signature) } )
                        }
                    }
                } catch(e: Throwable) {
                    LoggerImpl.w("[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchaseHistoryAsync exception: $e")
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                }
            }
        }
    }
}
