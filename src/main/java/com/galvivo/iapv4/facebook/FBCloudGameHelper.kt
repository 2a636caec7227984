/*
 * Wraps the Facebook cloud gaming in-app purchase library. Each public call forwards to the
 * matching InAppPurchaseLibrary request and passes the GraphResponse it receives to a
 * handle...Response method, which turns it into a success flag plus parsed objects. Every handler
 * checks the response in the same order: null response, then an error on it, then the expected
 * JSON shape (an empty object for status calls, an array for lists, an object for a single
 * purchase). consumePurchase chains two requests: it first lists purchases to find a token, then
 * consumes that token. The only state shared between calls is the Context handed to every library
 * request.
 */
package com.galvivo.iapv4.facebook

import android.content.Context

import com.facebook.FacebookRequestError
import com.facebook.GraphResponse
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary
import com.galvivo.analytics.logger.LoggerImpl

import org.json.JSONObject

/**
 * Holds nothing but the Context; results are not cached, so every call goes back to
 * InAppPurchaseLibrary.
 */
internal class FBCloudGameHelper(private val context: Context) {

    /**
     * [onReady]
     * - Succeeds when the response has no error and an empty JSON object.
     **/
    fun onReady(callback: (isSuccess: Boolean) -> Unit) {
        // callback is invoked from the library's response lambda through handleReadyResponse, not
        // when onReady returns.
        InAppPurchaseLibrary.onReady(context) { graphResponse -> handleReadyResponse(callback, graphResponse) }
    }

    /**
     * Ready means a non-null, error-free response whose jsonObject exists and has zero keys. For
     * example {} gives true, {"a":1} gives false, and a body that only parses as an array
     * (jsonObject null) gives false.
     */
    fun handleReadyResponse(callback: (isSuccess: Boolean) -> Unit, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper onReady() graphResponse == null")
            callback(false)
            return
        }
        if (graphResponse.error != null){
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper onReady() graphResponse.error != null")
            LoggerImpl.wL("[HiveIAP] graphResponse: $graphResponse")
            callback(false)
            return
        }
        // apply returns its non-null receiver, so the run branch below runs only when jsonObject
        // itself is null.
        graphResponse.jsonObject?.apply {
            if (this.length() != 0){
                LoggerImpl.w("[HiveIAP] FBCloudGameHelper onReady() jsonObject is not empty.")
                callback(false)
            } else {
                callback(true)
            }
        } ?: run {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper onReady() jsonObject is null")
            callback(false)
        }
    }

    /**
     * [getCatalog]
     * - GetProducts Information.
     **/
    fun getCatalog(callback: (isSuccess: Boolean, products: ArrayList<FBCloudGameProduct>?) -> Unit) {
        InAppPurchaseLibrary.getCatalog(context) { graphResponse -> handleCatalogResponse(callback, graphResponse) }
    }

    /**
     * Unlike handlePurchasesResponse, an empty catalog array is reported as failure with null
     * products, not as success with an empty list.
     */
    fun handleCatalogResponse(callback: (isSuccess: Boolean, products: ArrayList<FBCloudGameProduct>?) -> Unit, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() graphResponse == null")
            callback(false, null)
            return
        }
        if (graphResponse.error != null){
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() graphResponse.error != null")
            LoggerImpl.w("[HiveIAP] graphResponse: $graphResponse")
            callback(false, null)
            return
        }

        graphResponse.jsonArray?.apply {
            var array = this
            LoggerImpl.i("[HiveIAP] FBCloudGameHelper getCatalog() graphResponse.jsonArray != null")
            try {
                var arrProducts = ArrayList<FBCloudGameProduct>()
                // For an empty array the range is 0..-1, which has no elements, so the loop is
                // skipped and the empty-list branch below is taken.
                for (i in 0..array.length() - 1) {
                    // getJSONObject throws if an element is not a JSON object. The catch then
                    // fails the whole catalog, and products already parsed are dropped.
                    array.getJSONObject(i).apply { arrProducts.add(FBCloudGameProduct(this))}
                }
                if(arrProducts.isNotEmpty()){
                    callback(true, arrProducts)
                } else {
                    LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() products is empty.")
                    callback(false, null)
                }
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() Exception: ${e.message}")
                callback(false, null)
            }
            // This is a non-local return out of handleCatalogResponse through the inline apply, so
            // the run fallback is never reached once an array exists.
            return
        } ?: run {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() jsonArray is null")
            callback(false, null)
        }
    }

    /**
     * [getPurchases]
     * - Returns the list of purchases for the current player.
     **/
    fun getPurchases(callback: (isSuccess: Boolean, graphResponseError: FacebookRequestError?, purchases: ArrayList<FBCloudGamePurchase>?) -> Unit) {
        InAppPurchaseLibrary.getPurchases(context) { graphResponse -> handlePurchasesResponse(callback, graphResponse) }
    }

    /**
     * The FacebookRequestError is forwarded only when the response carries one. A null response, a
     * missing array or a parse exception all report a null error, so callers cannot tell these
     * cases apart by the error.
     */
    fun handlePurchasesResponse(callback: (isSuccess: Boolean, graphResponseError: FacebookRequestError?, purchases: ArrayList<FBCloudGamePurchase>?) -> Unit, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getPurchases() graphResponse == null")
            callback(false, null, null)
            return
        }

        if (graphResponse.error != null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getPurchases() graphResponse.error != null")
            LoggerImpl.wL("[HiveIAP] graphResponse: $graphResponse")
            callback(false, graphResponse.error, null)
            return
        }

        graphResponse.jsonArray?.apply {
            LoggerImpl.i("[HiveIAP] FBCloudGameHelper getPurchases() graphResponse.jsonArray != null")
            try {
                val array = this
                val arrPurchases: ArrayList<FBCloudGamePurchase> = arrayListOf()
                for (i in 0..array.length() - 1) {
                    array.getJSONObject(i).apply { arrPurchases.add(FBCloudGamePurchase(this))}
                }
                // An empty array reaches here and is reported as success with an empty list.
                callback(true, null, arrPurchases)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] FBCloudGameHelper getPurchases() graphResponse.jsonArray != null Exception ${e.message}")
                callback(false, null, null)
            }
            return
        } ?: run {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getPurchases() else")
            callback(false, null, null)
        }
    }

    /**
     * [purchase]
     * :Initiates a purchase flow for a product in the catalog.
     * @param developerPayload: A string attached to the purchase.
     **/
    fun purchase(productId: String, developerPayload: String?, callback: (isSuccess: Boolean, graphResponseError: FacebookRequestError?, purchase: FBCloudGamePurchase?) -> Unit) {
        InAppPurchaseLibrary.purchase(context,
            productId,
            developerPayload) { graphResponse -> handlePurchaseResponse(callback, graphResponse) }
    }

    /**
     * Any non-null jsonObject counts as success. Keys missing from it leave the matching
     * FBCloudGamePurchase fields at "", 0 or null, so a success result can still carry an empty
     * purchaseToken.
     */
    fun handlePurchaseResponse(callback: (isSuccess: Boolean, graphResponseError: FacebookRequestError?, purchase: FBCloudGamePurchase?) -> Unit, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper purchase() graphResponse == null")
            callback(false, null, null)
            return
        }
        if (graphResponse.error != null){
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper purchase() graphResponse.error != null")
            LoggerImpl.wL("[HiveIAP] graphResponse: $graphResponse")
            callback(false, graphResponse.error, null)
            return
        }
        graphResponse.jsonObject?.apply {
            LoggerImpl.i("[HiveIAP] FBCloudGameHelper purchase() graphResponse.jsonObject != null")
            val jsonObject = this
            val purchase = FBCloudGamePurchase(jsonObject)
            callback(true, null, purchase)
        } ?: run {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.purchase() else")
            callback(false, null, null)
        }
    }

    /**
     * [consumePurchase]
     * :Consumes the purchase whose product ID matches marketPid.
     **/
    fun consumePurchase(
        marketPid: kotlin.String,
        callback: (isSuccess: kotlin.Boolean, graphResponseError: FacebookRequestError?, purchase: FBCloudGamePurchase?) -> Unit
    ) {
        // Consuming needs the purchaseToken, which only the purchase list provides, so the list is
        // fetched first. If the fetch fails, its graphResponseError is not passed on and the
        // callback gets null.
        getPurchases { isSuccess, graphResponseError, purchases ->
            if (!isSuccess) callback(false, null, null)
            else {
                // 유저 진행중인 상품 조회
                val purchase = purchases?.firstOrNull {
                    // firstOrNull picks the first purchase with this productID; if several
                    // purchases share it, only that first one is consumed per call.
                    it.productID == marketPid
                }

                if (purchase == null) {
                    callback(false, null, null)
                    return@getPurchases
                } else {
                    // The matched purchase is passed to the handler so it can be returned on
                    // success; the consume response body itself carries no purchase data.
                    InAppPurchaseLibrary.consumePurchase(context,
                        purchase.purchaseToken) { graphResponse -> handleConsumeResponse(callback, purchase, graphResponse) }
                }
            }
        }
    }

    /**
     * Success follows the same empty-object rule as handleReadyResponse. The returned purchase is
     * the object parsed before consuming, and this method does not update its isConsumed field.
     */
    fun handleConsumeResponse(callback: (isSuccess: Boolean, graphResponseError: FacebookRequestError?, purchase: FBCloudGamePurchase?) -> Unit, purchase: FBCloudGamePurchase, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.consumePurchase() graphResponse == null")
            callback(false, null, null)
            return
        }
        if (graphResponse.error != null){
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.consumePurchase() graphResponse.error != null")
            LoggerImpl.w("[HiveIAP] graphResponse: $graphResponse, graphResponse.error: ${graphResponse.error}")
            callback(false, graphResponse.error, null)
            return
        }
        graphResponse.jsonObject?.apply {
            if (this.length() != 0) {
                LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.consumePurchase() jsonObject is not empty.")
                callback(false, null, null)
            } else {
                callback(true, null, purchase)
            }
        } ?: run {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.consumePurchase() else")
            callback(false, null, null)
        }
    }

}
