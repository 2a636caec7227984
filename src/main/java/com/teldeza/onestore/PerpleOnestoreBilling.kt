/*
 * Wraps the store's PurchaseClient. startSetup connects once and remembers whether the service is
 * up. Each buy call stores its callback and product type, then opens the purchase screen. The SDK
 * reports the outcome to onPurchasesUpdated, which takes the stored callback and clears it. It
 * then consumes a one-time product or acknowledges a subscription, and answers with purchaseInfo
 * or errorInfo JSON. The callback and type are single fields, so they always describe the most
 * recent launch.
 */
package com.teldeza.onestore

import android.app.Activity
import com.gaa.sdk.iap.AcknowledgeParams
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import com.teldeza.PerpleLog
import com.teldeza.PerpleSDKCallback
import org.json.JSONObject

/**
 * ONE store purchases (IAP SDK v21). startSetup readies the store; buyProduct and
 * buySubscriptionProduct open the purchase screen and answer once: the paid purchase, consumed
 * (products) or acknowledged (subscriptions), as {"purchaseData", "signature"}; else
 * {"code", "msg"} with ONE store's response code.
 */
class PerpleOnestoreBilling(private val activity: Activity) : PurchasesUpdatedListener {
    private val logTag = "PerpleOnestoreBilling"
    /**
     * The client is built with this object as its listener, so every purchase result arrives in
     * onPurchasesUpdated.
     */
    private val purchaseClient: PurchaseClient = PurchaseClient.newBuilder(activity).setListener(this).build()
    /**
     * Set from the setup result and cleared when the service disconnects; startSetup reads it to
     * skip reconnecting.
     */
    private var connected = false
    /**
     * Callback of the purchase awaiting its result; null when none is waiting, which makes
     * onPurchasesUpdated drop the update.
     */
    private var purchaseCallback: PerpleSDKCallback? = null
    /**
     * Type of the last launched purchase; when its result arrives, it decides between consume and
     * acknowledge.
     */
    private var purchaseType = PRODUCT_TYPE_INAPP

    fun startSetup(callback: PerpleSDKCallback) {
        // A live connection answers at once with an empty success string.
        if (connected) {
            callback.onSuccess("")
            return
        }
        purchaseClient.startConnection(object : PurchaseClientStateListener {
            override fun onSetupFinished(iapResult: IapResult) {
                // A setup result that isn't a success leaves connected false, so the next
                // startSetup tries to connect again.
                connected = iapResult.isSuccess
                if (connected) callback.onSuccess("") else callback.onFail(errorInfo(iapResult))
            }

            override fun onServiceDisconnected() {
                connected = false
            }
        })
    }

    fun buyProduct(productId: String, developerPayload: String?, callback: PerpleSDKCallback) {
        launchPurchaseFlow(productId, PRODUCT_TYPE_INAPP, developerPayload, callback)
    }

    fun buySubscriptionProduct(productId: String, developerPayload: String?, callback: PerpleSDKCallback) {
        launchPurchaseFlow(productId, PRODUCT_TYPE_AUTO, developerPayload, callback)
    }

    private fun launchPurchaseFlow(productId: String, type: String, developerPayload: String?, callback: PerpleSDKCallback) {
        val params = PurchaseFlowParams.newBuilder()
            .setProductId(productId)
            .setProductType(type)
            .setDeveloperPayload(developerPayload)
            .build()
        // Stored before launching so that onPurchasesUpdated finds them whenever the result
        // arrives.
        purchaseCallback = callback
        purchaseType = type
        val result = purchaseClient.launchPurchaseFlow(activity, params)
        // When the launch itself fails, the stored callback is cleared first so a later update
        // can't answer it a second time, then it fails with the launch's code.
        if (result.isFailure) {
            purchaseCallback = null
            callback.onFail(errorInfo(result))
        }
    }

    override fun onPurchasesUpdated(iapResult: IapResult, purchaseData: List<PurchaseData>?) {
        // Reads and clears the callback before anything else, so each launch is answered at most
        // once.
        val callback = purchaseCallback ?: return
        purchaseCallback = null
        // Only the first purchase of the list is handled. A null or empty list counts as no
        // purchase even when the result is a success, and errorInfo then carries that success
        // result's code.
        val purchase = purchaseData?.firstOrNull()
        if (!iapResult.isSuccess || purchase == null) {
            PerpleLog.d(logTag, "purchase not made: $iapResult")
            callback.onFail(errorInfo(iapResult))
            return
        }
        // The answer waits for the consume or acknowledge call, so a paid purchase whose second
        // step fails is reported as a failure with that step's code.
        if (purchaseType == PRODUCT_TYPE_INAPP) {
            purchaseClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseData(purchase).build()) { result, _ ->
                if (result.isSuccess) callback.onSuccess(purchaseInfo(purchase)) else callback.onFail(errorInfo(result))
            }
        } else {
            purchaseClient.acknowledgeAsync(AcknowledgeParams.newBuilder().setPurchaseData(purchase).build()) { result, _ ->
                if (result.isSuccess) callback.onSuccess(purchaseInfo(purchase)) else callback.onFail(errorInfo(result))
            }
        }
    }

    /**
     * Joins the purchase's original JSON and signature, as {"purchaseData": "<json text>",
     * "signature": "<text>"}.
     */
    private fun purchaseInfo(purchase: PurchaseData): String =
        JSONObject().put("purchaseData", purchase.originalJson).put("signature", purchase.signature).toString()

    /**
     * Packs a result's response code and message, as {"code": n, "msg": "<text>"}.
     */
    private fun errorInfo(result: IapResult): String =
        JSONObject().put("code", result.responseCode).put("msg", result.message).toString()

    companion object {
        const val PRODUCT_TYPE_INAPP = "inapp"
        const val PRODUCT_TYPE_AUTO = "auto"
    }
}
