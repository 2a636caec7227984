/*
 * Wraps the Huawei HMS in-app purchase client for the store environment check, listing and
 * consuming owned purchases, querying product details and starting a purchase. Each operation gets
 * an IapClient bound to the most recent activity, attaches success and failure listeners to the
 * returned task and answers through a callback the caller passes in. The sign-in check and the
 * purchase page both leave the app through a resolution screen; for those the callback is kept in
 * a field and fired later from onActivityResult, so the host activity must forward its results
 * here. Product queries are split into pages of at most reqProductCount ids that run one after
 * another, collecting into innerGetProductResponse and a shared failure flag. Owned purchases
 * likewise collect across continuation-token pages in ownedPurchases.
 */
package com.galvivo.iapv4.huawei

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.iap.util.IapClientHelper
import java.security.SecureRandom

@Suppress("unused", "NON_EXHAUSTIVE_WHEN_STATEMENT")
internal class HuaweiStoreHelper {

    /**
     * These three stay null until an isHuaweiEnvReady call succeeds, and they can only be set from
     * inside this class.
     */
    internal var accountFlag: Int? = null
        private set
    internal var carrierId: Int? = null
        private set
    internal var carrierCountry: Int? = null
        private set

    /**
     * Largest number of product ids sent in one product query; longer id lists are split into
     * pages of this size by internalObtainProductInfo.
     */
    private var reqProductCount = 200
    /**
     * Counts the split pages for logging only; reset to 0 when the last page of a query returns.
     */
    private var reqCount = 0
    /**
     * Set by innerGetProductFailure when any page fails, then read and cleared by the last page so
     * one failure marks the whole query as failed.
     */
    private var productReqFailed = false

    private var envReadyListener: ((Boolean) -> Unit)? = null
    /**
     * Drawn once on first use, in the range 0 to 65499; if it equals purchaseRequestCode,
     * onActivityResult sends the result to the env-ready branch because that branch is checked
     * first.
     */
    private val envReadyRequestCode by lazy { SecureRandom().nextInt(65500).let { if (it < 0) -it else it } }

    /**
     * Stored by createPurchaseIntentSuccess and invoked from onActivityResult once the purchase
     * screen returns.
     */
    private var purchaseListener: ((Boolean, String, PurchaseResultInfo?) -> Unit)? = null
    private val purchaseRequestCode by lazy { SecureRandom().nextInt(65500).let { if (it < 0) -it else it } }

    /**
     * Collects product pages during one query; obtainProductInfo swaps in a new list after each
     * query so the list already handed to the caller is not changed afterwards.
     */
    var innerGetProductResponse = mutableListOf<ProductInfo>()

    /**
     * Each Triple takes the same index from the three parallel lists of one result page.
     */
    private val ownedPurchases = mutableListOf<Triple<String, String, String>>() // item, in-app purchase data, signature

    /**
     * The outcome always arrives later through listener, never as a return value.
     */
    fun isHuaweiEnvReady(listener: ((isSuccess: Boolean) -> Unit)) {
        LoggerImpl.d("[Huawei] isHuaweiEnvReady")
        Iap.getIapClient(HiveActivity.getRecentActivity()).isEnvReady()
            .also { task ->
                task.addOnSuccessListener { result -> isHuaweiEnvReadySuccess(this, listener, result) }
                task.addOnFailureListener { e -> isHuaweiEnvReadyFailure(this, listener, e) }
            }
    }

    /**
     * Records the environment details on helper before reporting true, so they can be read once
     * the callback runs.
     */
    fun isHuaweiEnvReadySuccess(helper: HuaweiStoreHelper, listener: ((isSuccess: Boolean) -> Unit), result: IsEnvReadyResult) {
        LoggerImpl.d("[Huawei] isHuaweiEnvReady - success\n    accountFlag - ${result.accountFlag}}\n    carrierId - ${result.carrierId}\n    country - ${result.country}")

        helper.accountFlag = result.accountFlag
        helper.carrierId = result.carrierId?.toInt()
        helper.carrierCountry = result.country?.toInt()

        listener.invoke(true)
    }

    fun isHuaweiEnvReadyFailure(helper: HuaweiStoreHelper, listener: ((isSuccess: Boolean) -> Unit), e: Exception) {
        if (e is IapApiException) {
            // 60050: the user is not signed in; let the user resolve it
            if (e.statusCode == 60050 && e.status.hasResolution()) {
                try {
                    LoggerImpl.d("[Huawei] isHuaweiEnvReady - failure(resolution):\n ${e.status}")
                    helper.envReadyListener = listener
                    e.status.startResolutionForResult(HiveActivity.getRecentActivity(), helper.envReadyRequestCode)
                    return
                } catch (e: IntentSender.SendIntentException) {
                    LoggerImpl.w("[Huawei] isHuaweiEnvReady - failure(exception):\n $e")
                }
            }
            LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(IapApiException):\n ${e.status}")
        } else {
            LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(unknown):\n $e")
        }

        listener.invoke(false)
    }

    /**
     * Request codes other than the two stored ones are ignored; the stored listeners are not
     * cleared after they are invoked.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            envReadyRequestCode -> {
                val status = IapClientHelper.parseRespCodeFromIntent(data)
                val msg = IapClientHelper.parseRespMessageFromIntent(data)

                // A response code of 0 counts as success; any other code, including a missing
                // intent, reports false.
                LoggerImpl.i("isHuaweiEnvReady - resolution result: $status(${status == 0}): $msg")
                envReadyListener?.invoke(status == 0)
            }

            purchaseRequestCode -> {
                // When data is present, true means only that a result was parsed; the caller must
                // inspect the PurchaseResultInfo to tell payment from cancellation.
                data?.let {
                    Iap.getIapClient(HiveActivity.getRecentActivity()).parsePurchaseResultInfoFromIntent(data).let { purchaseResult ->
                        if (purchaseResult.errMsg.isNullOrBlank()) {
                            // Keeps the message passed to the callback from ever being null or
                            // blank.
                            purchaseResult.errMsg =  "unknown(null) error"
                        }

                        purchaseListener?.invoke(true, purchaseResult.errMsg, purchaseResult)
                    }
                } ?: run {
                    // No intent came back, so the result code is put in the message.
                    purchaseListener?.invoke(false, "purchase result data invalid.($resultCode)", null)
                }
            }
        }
    }

    fun obtainOwnedPurchases(priceType: Int, listener: ((isSuccess: Boolean, errMsg: String, purchases: List<Triple<String, String, String>>) -> Unit)) {
        // Emptied first so the pages of this call collect from scratch; the listener later
        // receives this same list object, which the next call empties again.
        ownedPurchases.clear()

        OwnedPurchasesReq().also { req ->
            // PriceType: 0: consumable; 1: non-consumable; 2: auto-renewable subscription
            req.priceType = priceType
            // The request object is reused across pages, so the price type set here stays for
            // every follow-up page.
            internalObtainOwnedPurchases(req, listener)
        }
    }

    private fun internalObtainOwnedPurchases(req: OwnedPurchasesReq, listener: ((isSuccess: Boolean, errMsg: String, purchases: List<Triple<String, String, String>>) -> Unit)) {
        LoggerImpl.d("[Huawei] obtainOwnedPurchases")
        Iap.getIapClient(HiveActivity.getRecentActivity()).obtainOwnedPurchases(req)
            .also { task ->
                task.addOnSuccessListener { result -> internalObtainOwnedPurchasesSuccess(listener, this, req, result) }
                task.addOnFailureListener { e -> internalObtainOwnedPurchasesFailure(listener, this, e) }
            }
    }

    /**
     * Appends the page's entries, expecting itemList and inAppSignature to be at least as long as
     * inAppPurchaseDataList. With a token on page one and none on page two, the listener fires
     * once, with the entries of both pages.
     */
    fun internalObtainOwnedPurchasesSuccess(listener: (isSuccess: Boolean, errMsg: String, purchases: List<Triple<String, String, String>>) -> Unit, helper: HuaweiStoreHelper, req: OwnedPurchasesReq, result: OwnedPurchasesResult?) {
        result?.let { ownedPurchasesResult ->
            ownedPurchasesResult.inAppPurchaseDataList?.forEachIndexed { index, _ ->
                helper.ownedPurchases.add(Triple(ownedPurchasesResult.itemList[index], ownedPurchasesResult.inAppPurchaseDataList[index], ownedPurchasesResult.inAppSignature[index]))
            }
        }

        // Keep requesting the next page while a continuation token is returned
        result!!.continuationToken.takeIf { !it.isNullOrBlank() }?.let {
            // Setting the token on the same request asks the store for the page after this one.
            req.continuationToken = result.continuationToken
            helper.internalObtainOwnedPurchases(req, listener)
        } ?: run {
            listener.invoke(true, "success", helper.ownedPurchases)
        }
    }

    /**
     * Reports false but still passes whatever entries earlier pages added.
     */
    fun internalObtainOwnedPurchasesFailure(listener: (isSuccess: Boolean, errMsg: String, purchases: List<Triple<String, String, String>>) -> Unit, helper: HuaweiStoreHelper, e: Exception) {
        val errMsg = if (e is IapApiException) {
            "obtainOwnedPurchases - failed(IapApiException):\n ${e.status}"
        } else {
            "obtainOwnedPurchases - failed(unknown):\n $e"
        }

        LoggerImpl.w(errMsg)
        listener.invoke(false, errMsg, helper.ownedPurchases)
    }

    fun consumeOwnedPurchase(purchaseToken: String, listener: ((isSuccess: Boolean, errMsg: String) -> Unit)) {
        LoggerImpl.d("[Huawei] consumeOwnedPurchase")

        val req = ConsumeOwnedPurchaseReq()
        req.purchaseToken = purchaseToken
        Iap.getIapClient(HiveActivity.getRecentActivity()).consumeOwnedPurchase(req)
            .also { task ->
                task.addOnSuccessListener { result -> consumeOwnedPurchaseSuccess(listener, result) }
                task.addOnFailureListener { e -> consumeOwnedPurchaseFailure(listener, e) }
            }
    }

    fun consumeOwnedPurchaseSuccess(listener: ((isSuccess: Boolean, errMsg: String) -> Unit), result: ConsumeOwnedPurchaseResult) {
        // Only return code 0 counts as consumed; any other code reports false with the store's
        // message and status.
        if (result.returnCode == 0) {
            listener.invoke(true, "success")
        } else {
            listener.invoke(false, "consumeOwnedPurchase - failed.\n ${result.errMsg}\n ${result.status}")
        }
    }

    fun consumeOwnedPurchaseFailure(listener: ((isSuccess: Boolean, errMsg: String) -> Unit), e: Exception) {
        // Unexpected exception handling.
        val errMsg = if (e is IapApiException) {
            "consumeOwnedPurchase - failed(IapApiException):\n ${e.status}"
        } else {
            "consumeOwnedPurchase - failed(unknown):\n $e"
        }

        LoggerImpl.w(errMsg)
        listener.invoke(false, errMsg)
    }

    /**
     * The subscription query starts only inside the consumable query's callback, so the two never
     * page at the same time through the shared fields.
     */
    fun obtainProductInfo(consumableProductIdList: List<String>, subscriptionProductIdList: List<String>, listener: ((isSuccess: Boolean, consumableProductList: List<ProductInfo>, subscriptionProductList: List<ProductInfo>) -> Unit)) {
        val consumableReq = ProductInfoReq().also {
            //    0 consumable product.
            //    1 non-consumable product.
            //    2 subscription product.
            it.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
            it.productIds = consumableProductIdList
        }
        val subscriptionReq = ProductInfoReq().also {
            //    0 consumable product.
            //    1 non-consumable product.
            //    2 subscription product.
            it.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
            it.productIds = subscriptionProductIdList
        }


        // A new list is assigned instead of clearing the old one, because consumableProductList is
        // the old list object and would otherwise be emptied before the listener gets it.
        internalObtainProductInfo(consumableReq.productIds, consumableReq.priceType) { consumableReqSuccess: Boolean, consumableProductList: List<ProductInfo> ->
            innerGetProductResponse = mutableListOf()

            internalObtainProductInfo(subscriptionReq.productIds, subscriptionReq.priceType) { subscriptionReqSuccess: Boolean, subscriptionProductList: List<ProductInfo> ->
                innerGetProductResponse = mutableListOf()

                // The combined result counts as success when either query succeeded.
                // internalObtainProductInfo reports false when any of its pages failed.
                listener.invoke(consumableReqSuccess || subscriptionReqSuccess, consumableProductList, subscriptionProductList)
            }
        }
    }

    private fun internalObtainProductInfo(reqProductIds: List<String>, reqPriceType: Int, listener: ((isSuccess: Boolean, productList: List<ProductInfo>) -> Unit)) {
        LoggerImpl.d("[Huawei] ObtainProductInfo, reqProductIds size : ${reqProductIds.size}, reqProductIds info: $reqProductIds")

        // With 450 ids and a page size of 200: ids 0–199 are fetched, the call repeats with the
        // remaining 250, fetches 200 more, then the last 50 go through the else branch, which
        // reports all 450 results.
        if (reqProductIds.size > reqProductCount) {
            LoggerImpl.i("[Huawei] more than 100(reqProductCount) PID lists. (request count : ${reqCount++}), type : $reqPriceType")

            // Request the first reqProductCount ids, then the remaining ids recursively
            innerGetProductData(reqProductIds.filterIndexed { index, _ -> index < reqProductCount }, reqPriceType) { response ->
                innerGetProductResponse.addAll(response)
                // Keeps only the ids after the first reqProductCount for the next round.
                internalObtainProductInfo(reqProductIds.filterIndexed { index, _ -> index >= reqProductCount }, reqPriceType, listener)
            }
        } else {
            LoggerImpl.i("[Huawei] less than 100(reqProductCount) PID lists. (request count : $reqCount), type : $reqPriceType")

            // The last page resets reqCount and the failure flag so the next query starts clean;
            // isSuccess is false if any page of this chain failed.
            innerGetProductData(reqProductIds, reqPriceType) { response ->
                reqCount = 0
                val isSuccess = !productReqFailed
                productReqFailed = false

                innerGetProductResponse.addAll(response)
                listener.invoke(isSuccess, innerGetProductResponse)
            }
        }
    }

    private fun innerGetProductData(productIds: List<String>, productPriceType: Int, listener: ((List<ProductInfo>) -> Unit)) {
        LoggerImpl.d("[Huawei] innerGetProductData")
        val req = ProductInfoReq().also {
            //    0 consumable product.
            //    1 non-consumable product.
            //    2 subscription product.
            it.priceType = productPriceType
            it.productIds = productIds
        }

        Iap.getIapClient(HiveActivity.getRecentActivity()).obtainProductInfo(req)
            .also { task ->
                task.addOnSuccessListener { result -> innerGetProductSuccess(listener, result) }
                task.addOnFailureListener { e -> innerGetProductFailure(listener, e) }
            }
    }

    fun innerGetProductSuccess(listener: ((List<ProductInfo>) -> Unit), result: ProductInfoResult) {
        // Passes a copy so the caller can change the list without touching the result object.
        listener.invoke(result.productInfoList.toMutableList())
    }

    fun innerGetProductFailure(listener: ((List<ProductInfo>) -> Unit), e: Exception) {
        // On failure an empty list is passed on, so the paging in internalObtainProductInfo
        // continues; the failure is recorded and reported when the last page calls back.
        LoggerImpl.w("[Huawei] innerGetProductData - failed:\n $e")
        productReqFailed = true
        listener.invoke(mutableListOf())
    }

    fun createPurchaseIntent(product: ProductInfo, additionalInfo: String?, listener: ((isSuccess: Boolean, errMsg: String, purchaseResultInfo: PurchaseResultInfo?) -> Unit)) {
        LoggerImpl.d("[Huawei] createPurchaseIntent")
        // Price type comes from the product itself, so one method serves consumables and
        // subscriptions alike.
        val req = PurchaseIntentReq().also {
            it.productId = product.productId
            it.priceType = product.priceType

            // The payload is set only when additionalInfo is non-null.
            additionalInfo?.let { payload ->
                it.developerPayload = payload
            }
        }

        Iap.getIapClient(HiveActivity.getRecentActivity()).createPurchaseIntent(req)
            .also { task ->
                task.addOnSuccessListener { result -> createPurchaseIntentSuccess(listener, result) }
                task.addOnFailureListener { e -> createPurchaseIntentFailure(listener, e) }
            }
    }

    fun createPurchaseIntentSuccess(listener: ((isSuccess: Boolean, errMsg: String, purchaseResultInfo: PurchaseResultInfo?) -> Unit), result: PurchaseIntentResult) {
        // A status with a resolution opens the store's purchase screen; the result comes back
        // through the purchaseRequestCode branch of onActivityResult. Without one, the purchase
        // cannot start and false is reported at once.
        result.status.takeIf { it.hasResolution() }?.let { status ->

            this.purchaseListener = listener
            status.startResolutionForResult(HiveActivity.getRecentActivity(), purchaseRequestCode)
        } ?: run {
            val errMsg = "createPurchaseIntent success but invalid status. ${result.status}"
            LoggerImpl.w(errMsg)
            listener.invoke(false, errMsg, null)
        }
    }

    fun createPurchaseIntentFailure(listener: ((isSuccess: Boolean, errMsg: String, purchaseResultInfo: PurchaseResultInfo?) -> Unit), e: Exception) {
        // Store errors carry their status in the message; other exceptions are written out as
        // text. No PurchaseResultInfo is passed on failure.
        val errMsg = if (e is IapApiException) {
            "obtainOwnedPurchases - failed(IapApiException):\n ${e.status}"
        } else {
            "obtainOwnedPurchases - failed(unknown):\n $e"
        }

        LoggerImpl.w(errMsg)
        listener.invoke(false, errMsg, null)
    }
}
