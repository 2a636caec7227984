/*
 * Wraps a `PurchaseClient` from the com.gaa.sdk.iap library in suspend functions and lifecycle
 * hooks for connecting, querying products and purchases, buying, consuming and acknowledging. Each
 * suspend function starts the client's async call, often on the main dispatcher, and resumes its
 * coroutine from the listener. Several of them connect first when `isConnected` is false. One
 * cached client is shared by all calls and is rebuilt after a disconnect, a failed setup or
 * `onDestroy`. A purchase's result comes back through the listener set when the client is built,
 * which hands it to the single pending `purchaseListener`. `onResume` can instead close that
 * pending purchase with a timeout result.
 */
package com.galvivo.iapv4.onestore

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.gaa.sdk.iap.AcknowledgeListener
import com.gaa.sdk.iap.AcknowledgeParams
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesListener
import com.gaa.sdk.iap.StoreInfoListener
import com.galvivo.analytics.logger.LoggerImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class OneStoreHelper(val activity: Activity, private val licenseKey: String) {
    /**
     * Set true only in `onSetupFinished` on success. Reset to false on disconnect, failed setup or
     * a connection exception, which makes the next query or purchase reconnect first.
     */
    private var isConnected = false
    /**
     * Built lazily by `getPurchaseClient`. Setting it to null makes the next call build a new
     * client with a fresh listener.
     */
    private var purchaseClient : PurchaseClient? = null
    /**
     * Callback for the one purchase in flight. It is set only after `launchPurchaseFlow` succeeds
     * and cleared right after its first delivery, so it fires at most once per purchase.
     */
    private var purchaseListener  : ((IapResult, PurchaseData?)->Unit)? = null
    /**
     * Read by the delayed check in `onResume` so the timeout is skipped if the activity paused
     * again within the delay.
     */
    private var isPause = false
    /**
     * Filled only after a successful setup, from `awaitGetStoreInfo`; it may stay null if that
     * call returned null.
     */
    private var storeCode : String? = null
    private val defaultDispatcher : CoroutineDispatcher = Dispatchers.Default
    private val mainDispatcher = Dispatchers.Main

    /**
     * Returns the cached client or builds one. The listener attached here receives purchase
     * updates from every purchase flow started with that client.
     */
    private fun getPurchaseClient() : PurchaseClient
    {
        purchaseClient?.let {
            return it
        }
        val client = PurchaseClient.newBuilder(activity)
            .setBase64PublicKey(licenseKey)
            .setListener { iapResult, purchaseDataList ->
                CoroutineScope(defaultDispatcher).launch {
                    LoggerImpl.i("[HiveIAP] OneStoreHelper iapResult: ${iapResult.responseCode} (${iapResult.message})")
                    if (iapResult.isFailure) {
                        handleErrorCode(activity, iapResult)
                    }
                    purchaseListener?.let {
                        withContext(mainDispatcher) {
                            // Only the first purchase is passed on. If the list holds two entries,
                            // both are logged but the second is dropped. A failure, or a null
                            // list, gives the callback a null purchase.
                            if (iapResult.isSuccess && purchaseDataList != null) {
                                for (pd in purchaseDataList) {
                                    LoggerImpl.iL("[HiveIAP] OneStoreHelper Purchase State Updated ${pd}")
                                    LoggerImpl.iR("[HiveIAP] OneStoreHelper Purchase State Updated ")
                                }
                                it.invoke(iapResult, purchaseDataList.firstOrNull())
                            } else {
                                it.invoke(iapResult, null)
                            }
                            // Cleared on the main thread, the same thread as the `onResume`
                            // timeout handler, so a result delivered here stops that timeout from
                            // firing a second result.
                            purchaseListener = null
                        }
                    }
                }
            }
            .build()
        this.purchaseClient = client
        return client
    }

    /**
     * Fire and forget: the login flow's result is only logged and does not retry the request that
     * failed.
     */
    private fun launchLoginFlowAsync(activity: Activity) {
        LoggerImpl.i("[HiveIAP] OneStoreHelper RESULT_NEED_LOGIN, launchLoginFlowAsync")
        CoroutineScope(mainDispatcher).launch {
            getPurchaseClient().launchLoginFlowAsync(activity) { result ->
                LoggerImpl.d("[HiveIAP] OneStoreHelper launchLoginFlowAsync Result: ${result.responseCode} (${result.message})")
            }
        }
    }

    /**
     * Like the login flow, the update or install result is only logged.
     */
    private fun launchUpdateOrInstallFlow(activity: Activity) {
        LoggerImpl.i("[HiveIAP] OneStoreHelper RESULT_NEED_UPDATE, launchUpdateOrInstallFlow")
        CoroutineScope(mainDispatcher).launch {
            getPurchaseClient().launchUpdateOrInstallFlow(activity) { result ->
                LoggerImpl.d("[HiveIAP] OneStoreHelper launchUpdateOrInstallFlow Result: ${result.responseCode} (${result.message})")
            }
        }
    }

    /**
     * Returns null if reconnecting fails or the call throws. Otherwise it returns the details list
     * exactly as the listener gave it, even when the result is a failure.
     */
    private suspend fun queryProductDetails(productList:ArrayList<String>, productType : String) : List<ProductDetail>? {
        LoggerImpl.i("[HiveIAP] OneStoreHelper queryProductDetails ProductType: (${productType})")
        if (!isConnected) {
            val connected = awaitStartConnection()
            if (!connected) {
                LoggerImpl.e("[HiveIAP] OneStoreHelper queryProductDetails reconnect failed")
                return null
            }
        }
        val params = ProductDetailsParams.newBuilder()
            .setProductIdList(productList)
            .setProductType(productType)
            .build()
        // Unlike the other queries, this calls the client on the caller's current thread rather
        // than launching on the main dispatcher. The `isActive` checks keep a late or repeated
        // callback from resuming twice or after cancellation.
        return suspendCancellableCoroutine<List<ProductDetail>?> { cont ->
            try {
                getPurchaseClient().queryProductDetailsAsync(params, object : ProductDetailsListener {
                    override fun onProductDetailsResponse(iapResult: IapResult, productDetails: List<ProductDetail>?) {
                        LoggerImpl.d("[HiveIAP] OneStoreHelper queryProductDetailsAsync Result: ${iapResult.responseCode} (${iapResult.message})")
                        if (iapResult.isFailure) {
                            handleErrorCode(activity, iapResult)
                        }
                        if (cont.isActive) cont.resume(productDetails)
                    }
                })
            } catch (e : Throwable) {
                LoggerImpl.e("[HiveIAP] OneStoreHelper queryProductDetailsAsync exception: $e")
                if (cont.isActive) cont.resume(null)
            }
        }
    }


    /**
     * Looks up subscription ("auto") purchases and acknowledges the first one whose product id
     * matches. If the query fails, its list is null, so the caller gets the code 8 "not owned"
     * result and the query's own code is not returned.
     */
    suspend fun awaitAcknowledgePurchase(productId : String) : Pair<IapResult, PurchaseData?>
    {
        LoggerImpl.i("[HiveIAP] OneStoreHelper awaitAcknowledgePurchase: $productId")
        val result = awaitQueryPurchases("auto")
        var purchaseData = result.second?.firstOrNull { it.productId == productId }

        if (purchaseData == null) {
            return Pair(
                IapResult.newBuilder()
                    .setResponseCode(8)
                    .setMessage("OneStoreHelper awaitConsumePurchase item not owned: $productId").build(), null)
        }

        LoggerImpl.d("[HiveIAP] OneStoreHelper find PurchaseData auto type: (${purchaseData.productId})\n    ${purchaseData.originalJson}")
        // The acknowledge call is made on the main dispatcher. The returned pair carries the
        // result code together with the purchase data from the acknowledge listener, not the data
        // found by the query.
        return suspendCancellableCoroutine<Pair<IapResult, PurchaseData?>>
        { cont ->
            CoroutineScope(mainDispatcher).launch {
                val params = AcknowledgeParams.newBuilder()
                    .setPurchaseData(purchaseData)
                    .build()
                getPurchaseClient().acknowledgeAsync(params, object : AcknowledgeListener {
                    override fun onAcknowledgeResponse(result: IapResult, purchaseData: PurchaseData?) {
                        LoggerImpl.i("[HiveIAP] OneStoreHelper awaitAcknowledgePurchase Result: ${result.responseCode} (${result.message})")
                        if (result.isFailure) {
                            handleErrorCode(activity, result)
                        }
                        if (cont.isActive) cont.resume(Pair(result, purchaseData))
                    }
                })
            }
        }
    }

    /**
     * Same steps as `awaitAcknowledgePurchase`, but for consumable ("inapp") purchases, and it
     * consumes the matching purchase so it can be bought again.
     */
    suspend fun awaitConsumePurchase(productId : String) : Pair<IapResult, PurchaseData?>
    {
        LoggerImpl.i("[HiveIAP] OneStoreHelper awaitConsumePurchase: $productId")
        val result = awaitQueryPurchases("inapp")
        var purchaseData = result.second?.firstOrNull { it.productId == productId }
        if (purchaseData == null) {
            return Pair(
                IapResult.newBuilder()
                    .setResponseCode(8)
                    .setMessage("OneStoreHelper awaitConsumePurchase item not owned: $productId").build(), null)
        }

        LoggerImpl.d("[HiveIAP] OneStoreHelper find PurchaseData inapp type: (${purchaseData.productId})\n    ${purchaseData.originalJson}")
        return suspendCancellableCoroutine<Pair<IapResult, PurchaseData?>>
        { cont ->
            CoroutineScope(mainDispatcher).launch {
                val params = ConsumeParams.newBuilder()
                    .setPurchaseData(purchaseData)
                    .build()
                getPurchaseClient().consumeAsync(params, object : ConsumeListener {
                    override fun onConsumeResponse(result: IapResult, purchaseData: PurchaseData?) {
                        LoggerImpl.i("[HiveIAP] OneStoreHelper awaitConsumePurchase Result: ${result.responseCode} (${result.message})")
                        if (result.isFailure) {
                            handleErrorCode(activity, result)
                        }
                        if (cont.isActive) cont.resume(Pair(result, purchaseData))
                    }
                })
            }
        }
    }

    /**
     * Does not check `isConnected`. It is called from `awaitStartConnection` once setup succeeds,
     * and it resumes with the store code even when the result is a failure, which may yield null.
     */
    suspend fun awaitGetStoreInfo() : String?
    {
        return suspendCancellableCoroutine<String?> { cont->
            CoroutineScope(mainDispatcher).launch {
                getPurchaseClient().getStoreInfoAsync(object : StoreInfoListener {
                    override fun onStoreInfoResponse(iapResult: IapResult, storeCode: String?) {
                        LoggerImpl.d("[HiveIAP] OneStoreHelper awaitGetStoreInfo Result: ${iapResult.responseCode} (${iapResult.message})")
                        if (cont.isActive) cont.resume(storeCode)
                    }
                })
            }
        }
    }

    /**
     * Queries consumable products with the "inapp" type string that `awaitConsumePurchase` also
     * uses.
     */
    suspend fun awaitQueryConsumableProductDetails(productList:ArrayList<String>): List<ProductDetail>? =
        queryProductDetails(productList, "inapp")

    /**
     * On a failed reconnect, returns code 2 with a null list instead of throwing. On a failed
     * query, it returns the client's result and list after running `handleErrorCode`.
     */
    suspend fun awaitQueryPurchases(productType : String) : Pair<IapResult, List<PurchaseData>?> {
        LoggerImpl.i("[HiveIAP] OneStoreHelper queryPurchases")
        if (!isConnected) {
            val connected = awaitStartConnection()
            if (!connected) {
                LoggerImpl.e("[HiveIAP] OneStoreHelper queryPurchases reconnect failed")
                return Pair(IapResult.newBuilder().setResponseCode(2)
                    .setMessage("OneStoreHelper queryPurchases reconnect failed").build(),null)
            }
        }
        return suspendCancellableCoroutine<Pair<IapResult, List<PurchaseData>?>> { cont->
            CoroutineScope(mainDispatcher).launch {
                getPurchaseClient().queryPurchasesAsync(productType, object : PurchasesListener {
                    override fun onPurchasesResponse(iapResult: IapResult, list: MutableList<PurchaseData>?) {
                        LoggerImpl.d("[HiveIAP] OneStoreHelper queryPurchases Result: ${iapResult.responseCode} (${iapResult.message})")
                        if (iapResult.isFailure) {
                            handleErrorCode(activity, iapResult)
                        }
                        if (cont.isActive) cont.resume(Pair(iapResult, list))
                    }
                })
            }
        }
    }

    /**
     * Queries subscription products with the "auto" type, matching the type
     * `awaitAcknowledgePurchase` queries.
     */
    suspend fun awaitQuerySubsProductDetails(productList:ArrayList<String>) : List<ProductDetail>? =
        queryProductDetails(productList,"auto")

    /**
     * Resumes true only after setup succeeds and the store code has been fetched, so `storeCode`
     * is set before any caller continues. Every failure path ends and drops the client, so the
     * next attempt starts from a new one.
     */
    suspend fun awaitStartConnection() : Boolean {
        LoggerImpl.i("[HiveIAP] OneStoreHelper awaitStartConnection")
        return suspendCancellableCoroutine<Boolean>
        { cont ->
            try {
                CoroutineScope(mainDispatcher).launch {
                    getPurchaseClient().startConnection(object : PurchaseClientStateListener {
                        // This can fire long after the connect call has returned. The `isActive`
                        // check then makes the resume a no-op, but the state is still reset, so
                        // later calls reconnect.
                        override fun onServiceDisconnected() {
                            LoggerImpl.w("[HiveIAP] OneStoreHelper onServiceDisconnected")
                            isConnected = false
                            purchaseClient?.endConnection()
                            purchaseClient = null
                            if (cont.isActive) cont.resume(false)
                        }

                        override fun onSetupFinished(iapResult: IapResult) {
                            LoggerImpl.d("[HiveIAP] OneStoreHelper setup Result: ${iapResult.responseCode} (${iapResult.message})")
                            // Moved to the default dispatcher so that the suspend call
                            // `awaitGetStoreInfo` can be awaited inside a plain callback.
                            CoroutineScope(defaultDispatcher).launch {
                                if (!iapResult.isSuccess) {
                                    LoggerImpl.e("[HiveIAP] OneStoreHelper connecting failed")
                                    isConnected = false
                                    handleErrorCode(activity, iapResult)
                                    purchaseClient?.endConnection()
                                    purchaseClient = null
                                    if (cont.isActive) cont.resume(false)
                                } else {
                                    isConnected = true
                                    val granta = awaitGetStoreInfo()
                                    LoggerImpl.e("[HiveIAP] OneStoreHelper storeCode $granta")
                                    storeCode = granta
                                    if (cont.isActive) cont.resume(true)
                                }
                            }
                        }
                    })
                }
            } catch (ex : Throwable) {
                LoggerImpl.e("[HiveIAP] OneStoreHelper connecting exception : $ex")
                isConnected = false
                purchaseClient?.endConnection()
                purchaseClient = null
                if (cont.isActive) cont.resume(false)
            }
        }
    }

    internal fun getStoreCode(): String? {
        return storeCode
    }

    /**
     * Code 10 starts the login flow and code 11 the update or install flow. Any other code is
     * ignored, and the original request is not retried either way.
     */
    fun handleErrorCode(activity: Activity, iapResult : IapResult) {
        when (iapResult.responseCode) {
            10 -> {
                this.launchLoginFlowAsync(activity)
            }
            11 -> {
                this.launchUpdateOrInstallFlow(activity)
            }
        }
    }


    /**
     * Run on the main dispatcher, like the other client calls, after the activity is gone.
     */
    fun onDestroy()
    {
        CoroutineScope(mainDispatcher).launch {
            purchaseClient?.endConnection()
            purchaseClient = null
        }
    }

    /**
     * Marks the pause so that a pending purchase timeout in `onResume` can be skipped.
     */
    fun onPause()
    {
        isPause = true
    }

    /**
     * Acts only while a purchase is pending. If no result has arrived 5000 ms after resuming and
     * the activity has not paused again, the callback gets code 1009 with a timeout message. A
     * result that arrives first clears `purchaseListener`, so the `let` finds null and nothing is
     * sent.
     */
    fun onResume()
    {
        isPause = false
        if (purchaseListener != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isPause == false) {
                    purchaseListener?.let {
                        val iapResult = IapResult.newBuilder()
                            .setResponseCode(1009)
                            .setMessage("OneStoreHelper onResume purchase failed, timeout").build()
                        LoggerImpl.w("[HiveIAP] OneStoreHelper onResume purchase failed, timeout")
                        it.invoke(iapResult, null)
                        purchaseListener = null
                    }
                }
            }, 5000)
        }
    }

    // purchase & subscription flow
    fun purchaseFlow(activity:Activity,
                     productDetail : ProductDetail,
                     oldProductId :String?,
                     payload : String?,
                     gameUserId : String?,
                     listener : (IapResult, PurchaseData?)->Unit) {
        LoggerImpl.i("[HiveIAP] OneStoreHelper purchaseFlow: $productDetail\n    oldProductId: $oldProductId")
        // Connects first if needed. A failed reconnect calls the listener with code 2 from this
        // default-dispatcher coroutine, not from the main thread.
        CoroutineScope(defaultDispatcher).launch {
            if (!isConnected) {
                val connected = awaitStartConnection()
                if (!connected) {
                    LoggerImpl.e("[HiveIAP] OneStoreHelper purchaseFlow reconnect failed")
                    val dummyResult = IapResult.newBuilder()
                        .setResponseCode(2)
                        .setMessage("OneStoreHelper purchaseFlow reconnect failed").build()
                    listener.invoke(dummyResult, null)
                    return@launch
                }
            }
            val flowParams = PurchaseFlowParams.newBuilder()
            flowParams.setProductId(productDetail.productId)
            flowParams.setProductType(productDetail.type)
            flowParams.setProductName(productDetail.title)
            payload?.let{
                flowParams.setDeveloperPayload(it)
            }
            gameUserId?.let{
                flowParams.setGameUserId(it)
            }
            // Only a non-blank old product id is sent. For example, "" or "  " is left out, as if
            // no id had been given.
            oldProductId?.let {
                if(oldProductId.isNotBlank()) {
                    flowParams.setOldProductId(oldProductId)
                }
            }
            val params = flowParams.build()
            // The purchase flow is launched on the main thread with the given activity. On
            // success, the result comes later through the client listener via `purchaseListener`.
            withContext(mainDispatcher) {
                val result : IapResult
                try {
                    result = getPurchaseClient().launchPurchaseFlow(activity, params)
                    LoggerImpl.d("HiveIAP] OneStoreHelper purchaseFlow launchPurchaseFlow Result: ${result.responseCode} (${result.message})")
                    if(result.isSuccess)
                        this@OneStoreHelper.purchaseListener = listener
                    else {
                        handleErrorCode(activity, result)
                        listener.invoke(result, null)
                    }
                } catch (e : Throwable) {
                    LoggerImpl.e("[HiveIAP] OneStoreHelper purchaseFlow launchPurchaseFlow exception: $e")
                    // An exception from launching the flow is reported to the listener as code 3
                    // rather than being passed on to the caller.
                    val dummyResult = IapResult.newBuilder()
                        .setResponseCode(3)
                        .setMessage("OneStoreHelper purchaseFlow launchPurchaseFlow exception").build()
                    listener.invoke(dummyResult, null)
                }
            }
        }
    }
}
