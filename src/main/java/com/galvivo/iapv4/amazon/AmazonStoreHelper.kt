/*
 * Wraps the Amazon PurchasingService callbacks behind per-request Kotlin listeners. Each public
 * call stores its listener in a single field and sends a service request; the matching
 * PurchasingListener callback invokes that field and clears it, so a second call before the answer
 * replaces the first listener. User data and purchase updates are requested at construction and
 * again in onResume, which keeps currentAmazonUserId, currentMarketPlace and the receipt inventory
 * up to date. The inventory, keyed by receipt id, gains receipts from successful purchases and
 * update pages and loses them on cancellation or notifyFulfillment.
 */
package com.galvivo.iapv4.amazon

import android.os.Handler
import android.os.Looper
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder
import com.amazon.device.iap.internal.model.UserDataBuilder
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId
import com.amazon.device.iap.model.UserDataResponse
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.analytics.logger.LoggerImpl

internal class AmazonStoreHelper : PurchasingListener {
    var currentAmazonUserId: String? = null
    var currentMarketPlace: String? = null
    private val inventory: MutableMap<String, Receipt> = mutableMapOf()

    init {
        // The listener is registered before any request, so the user data and purchase-update
        // calls below report back to this object.
        // registerListener also starts the store's own activity tracking.
        PurchasingService.registerListener(HiveCoreInitProvider.initContext, this@AmazonStoreHelper)
        // prcessUserData
        PurchasingService.getUserData()
        // No purchaseUpdateListener is set yet, so this first pass only fills the inventory and
        // user fields.
        PurchasingService.getPurchaseUpdates(false)
    }

    private var innerGetProductDataListener: ((ProductDataResponse)->Unit)? = null
    /**
     * Holds the merged response while a list of more than 100 SKUs is fetched in chunks; it is
     * null between requests.
     */
    private var innerGetProductResponse: ProductDataResponse? = null
    private fun innerGetProductData(productSkus: Set<String>, listener: (ProductDataResponse)->Unit) {
        this@AmazonStoreHelper.innerGetProductDataListener = listener
        PurchasingService.getProductData(productSkus)
    }
    fun getProductData(pidList: List<String>, listener: (ProductDataResponse)->Unit) {
        // Requests go out in chunks of at most 100 SKUs. Each chunk's response is merged into
        // innerGetProductResponse and the rest of the list is fetched recursively, and only the
        // final chunk calls the caller's listener. For 250 ids this makes chunks of 100, 100 and
        // 50: three service calls and one listener call carrying all products. A list of exactly
        // 100 takes the single-request branch.
        if (pidList.size > 100) {
            LoggerImpl.i("[Amazon] more than 100 PID lists.")
            val amazonGetProductDataLimitSet = pidList.take(100)
            innerGetProductData(amazonGetProductDataLimitSet.toSet()) { res->
                this@AmazonStoreHelper.innerGetProductResponse.run {
                    if (this == null) {
                        innerGetProductResponse = res
                    }
                    else {
                        // Later chunks add their products into the first stored response's product
                        // map, so that object becomes the combined result.
                        this.getProductData().putAll(res.getProductData())
                    }
                }
                // The next chunk is requested only after this response arrives, so two chunks are
                // never in flight at once.
                getProductData(pidList.drop(100), listener)
            }
        } else {
            LoggerImpl.i("[Amazon] less than 100 PID lists.")
            innerGetProductData(pidList.toSet()) { res->
                if (innerGetProductResponse == null) {
                    listener.invoke(res)
                } else {
                    // The accumulator is cleared before delivery so that a later getProductData
                    // starts from nothing.
                    val merged = innerGetProductResponse!!
                    innerGetProductResponse = null
                    merged.getProductData().putAll(res.getProductData())
                    listener.invoke(merged)
                }
                innerGetProductDataListener = null
            }
        }

    }

    private var purchaseListener: ((PurchaseResponse)->Unit)? = null
    /**
     * Only one purchase listener is held; it is answered either by onPurchaseResponse or by the
     * synthetic failure that onResume posts.
     */
    fun purchase(sku: String, listener: (PurchaseResponse)->Unit) {
        this@AmazonStoreHelper.purchaseListener = listener
        PurchasingService.purchase(sku)
    }

    private var purchaseUpdateListener: ((PurchaseUpdatesResponse, List<Receipt>)->Unit)? = null
    fun getPurchaseUpdates(listener: (PurchaseUpdatesResponse, List<Receipt>)->Unit) {
        this@AmazonStoreHelper.purchaseUpdateListener = listener
        PurchasingService.getPurchaseUpdates(false)
    }

    fun notifyFulfillment(receiptId: String) {
        // The store is told FULFILLED whether or not the id was in the inventory, because let also
        // runs on a null result.
        inventory.remove(receiptId).let {
            PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED)
        }
    }

    private var isPause = false

    fun onPause() {
        this@AmazonStoreHelper.isPause = true
    }

    fun onResume() {
        this@AmazonStoreHelper.isPause = false
        PurchasingService.getUserData()
        PurchasingService.getPurchaseUpdates(false)
        // If a purchase listener is still waiting on resume, a FAILED response built from the last
        // known user data is delivered after the delay. This happens only if no real
        // onPurchaseResponse has cleared the listener and the app has not paused again in the
        // meantime.
        if (this@AmazonStoreHelper.purchaseListener != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (!this@AmazonStoreHelper.isPause && this@AmazonStoreHelper.purchaseListener != null) {
                    this@AmazonStoreHelper.purchaseListener.let { purchaseListener ->
                        if (purchaseListener != null) {
                            val res = PurchaseResponseBuilder().run {
                                setRequestId(RequestId())
                                setRequestStatus(PurchaseResponse.RequestStatus.FAILED)
                                setUserData(UserDataBuilder().run {
                                    setUserId(this@AmazonStoreHelper.currentAmazonUserId)
                                    setMarketplace(this@AmazonStoreHelper.currentMarketPlace)
                                    build()
                                })
                                build()
                            }
                            purchaseListener.invoke(res)
                            this@AmazonStoreHelper.purchaseListener = null
                        }
                    }
                }
            }, 5000) // 5 seconds
        }
    }

    override fun onProductDataResponse(response: ProductDataResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onProductDataResponse: $response")
        // The callback goes to whichever chunk listener getProductData stored last.
        innerGetProductDataListener?.invoke(response)
    }
    override fun onPurchaseResponse(response: PurchaseResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onPurchaseResponse: $response")
        // Only successful purchases enter the inventory, but the listener is invoked and cleared
        // for every status.
        if (response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            inventory[response.receipt.receiptId] = response.receipt
        }
        purchaseListener?.invoke(response)
        purchaseListener = null
    }
    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onPurchaseUpdatesResponse: $response")
        if (response.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            response.receipts?.forEach { receipt->
                if (receipt.isCanceled) {
                    inventory.remove(receipt.receiptId)
                } else {
                    inventory[receipt.receiptId] = receipt
                }
            }
        }
        // Update results arrive in pages. The inventory is updated page by page, and more pages
        // are requested while hasMore is true. After the last page the listener is called once
        // with the whole inventory, even if that page's request failed.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false)
        } else {
            purchaseUpdateListener?.invoke(response, inventory.values.toList())
            purchaseUpdateListener = null
        }
    }

    override fun onUserDataResponse(response: UserDataResponse) {
        val status = response.requestStatus
        // Only a successful response updates the cached user id and marketplace; on failure the
        // previous values are kept.
        when (status) {
            UserDataResponse.RequestStatus.SUCCESSFUL -> {
                currentAmazonUserId = response.userData.userId
                currentMarketPlace = response.userData.marketplace
                LoggerImpl.i("[HiveIAP] Amazon onUserDataResponse - \nuser id: ${currentAmazonUserId}\nmarket place: ${currentMarketPlace}")
            }
            else ->
                LoggerImpl.w("[HiveIAP] Amazon onUserDataResponse failed. statue code: ${response.requestStatus}")
        }
    }
}
