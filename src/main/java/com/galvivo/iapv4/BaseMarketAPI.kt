/*
 * Serves as the shared base for in-app purchase market backends. Subclasses supply connect,
 * product query, purchase, finish and restore, while the optional market operations default to
 * reporting NOT_SUPPORTED straight to the caller's listener. The two protected product-info
 * helpers turn a subclass's market products into JSON and send them through IAPV4Network.product.
 * They cache the returned products by marketPid in the consumable or subscription map, then fetch
 * the balance through IAPV4Impl before answering on the main thread. getProductInfo reads only
 * those maps, so it finds products only after one of the helpers has succeeded.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.IAPV4NotSupportedMarket
import com.galvivo.ResultAPI.Code.IAPV4ProductInfoJsonException
import com.galvivo.analytics.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This class never sets isInitialized to true or assigns market; onDestroy is the only place here
 * that changes isInitialized.
 */
abstract class BaseMarketAPI {

    var isInitialized = false

    /**
     * Being lateinit, reading this before it is assigned throws, so callers can check
     * isMarketValueInitialized first.
     */
    internal lateinit var market: IAPV4Impl.IAPV4Market

    /**
     * Keyed by marketPid; it stays null until internalProductInfo succeeds, and each later success
     * replaces it wholesale.
     */
    private var consumableProductList : HashMap<String, IAPV4Product>? = null

    /**
     * Same rule as the consumable map, but filled only by internalSubscriptionProductInfo.
     */
    private var subscriptionProductList : HashMap<String, IAPV4Product>? = null

    /**
     * Wraps a purchase listener and forwards each callback unchanged; the forwarding itself does
     * not consult isVoid.
     */
    class VoidPurchaseListener(
        val listener: IAPV4PurchaseListener
    ) : IAPV4PurchaseListener {

        var isVoid = false

        override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
            listener.onIAPV4Purchase(result, iapV4Receipt)
        }
    }

    /**
     * Same forwarding wrapper for transaction-finish callbacks, with its own isVoid flag.
     */
    class VoidTransactionFinishListener(
        val listener: IAPV4TransactionFinishListener
    ) : IAPV4TransactionFinishListener {
        var isVoid = false

        override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
            listener.onIAPV4TransactionFinish(result, marketPid)
        }
    }

    /**
     * Same forwarding wrapper for restore callbacks, passing the receipt list through as received.
     */
    class VoidRestoreListener(
        val listener: IAPV4RestoreListener
    ) : IAPV4RestoreListener {

        var isVoid = false

        override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4Receipt>?) {
            listener.onIAPV4Restore(result, iapv4ReceiptList)
        }
    }

    /**
     * Looks in the consumable map first, then the subscription map, so a marketPid present in both
     * returns the consumable entry. Example: with consumables {gem_100} and subscriptions
     * {vip_month}, "vip_month" misses the first lookup and is returned by the second, while
     * "unknown" misses both and gets null after the warning.
     */
    fun getProductInfo(marketPid : String) : IAPV4Product? {

        LoggerImpl.d("[HiveIAP] getProductInfo (marketPid) :${marketPid}")

        // A map that exists but is empty counts as not loaded, so a successful response with no
        // products still leads to this early null.
        if (!isGetConsumableProductList() && !isGetSubscriptionProductList()) {
            LoggerImpl.w(null, "[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")
            return null
        }

        var iapV4Product : IAPV4Product?  = if (isGetConsumableProductList()) {
            consumableProductList?.get(marketPid)
        } else {
            null
        }

        if (iapV4Product != null) {
            return iapV4Product
        }

        iapV4Product = if (isGetSubscriptionProductList()) {
            subscriptionProductList?.get(marketPid)
        } else {
            null
        }

        if (iapV4Product != null) {
            return iapV4Product
        }

        LoggerImpl.w("[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")

        return null
    }


    fun isGetConsumableProductList() : Boolean {
        // True only when the map is non-null and holds at least one entry; null and empty both
        // give false.
        return if (consumableProductList?.isNotEmpty() == true) true else false
    }

    fun isGetSubscriptionProductList() : Boolean {
        return if (subscriptionProductList?.isNotEmpty() == true) true else false
    }

    /**
     * Checks the lateinit backing field; reading market while this is false would throw
     * UninitializedPropertyAccessException.
     */
    internal fun isMarketValueInitialized() : Boolean {
        return this::market.isInitialized
    }

    abstract fun marketConnect(listener: IAPV4MarketInfoListener)

    abstract fun getProductInfo(listener: IAPV4ProductInfoListener)

    /**
     * Default for markets without this feature: the listener is called synchronously on the
     * calling thread with NOT_SUPPORTED, a null product list and balance 0.
     */
    open fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getSubscriptionProductInfo")
        listener.onIAPV4ProductInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0)
    }

    open fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket balance")
        listener.onIAPV4Balance(ResultAPI(ResultAPI.NOT_SUPPORTED, IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    open fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket purchaseSubscriptionUpdate")
        listener.onIAPV4Purchase(ResultAPI(ResultAPI.NOT_SUPPORTED, IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    abstract fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener)

    /**
     * The pid list is handed back as given, so each result lines up with its pid by index.
     */
    open fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket transactionMultiFinish")

        // One NOT_SUPPORTED result per pid, or a single one when no pid is given
        val resultList = ArrayList<ResultAPI>()
        if (marketPidList.isNotEmpty()) {
            // Example: three pids give indices 0 to 2 and three identical results.
            for (i in 0..marketPidList.size - 1) {
                resultList.add(ResultAPI(ResultAPI.NOT_SUPPORTED, IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"))
            }
        } else {
            resultList.add(ResultAPI(ResultAPI.NOT_SUPPORTED, IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"))
        }
        listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
    }

    abstract fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener)

    abstract fun restore(listener: IAPV4RestoreListener)

    open fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket restoreSubscription")
        listener.onIAPV4Restore(ResultAPI(ResultAPI.NOT_SUPPORTED, IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    open fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPV4Balance(ResultAPI(ResultAPI.NOT_SUPPORTED, IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    open fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }


    /**
     * The lifecycle hooks do nothing by default; subclasses override the ones their market needs.
     */
    open fun onResume(activity: Activity) {
    }

    open fun onPause(activity: Activity) {
    }

    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Only the init flag is reset; the cached product maps and market keep their values.
     */
    open fun onDestroy(activity: Activity) {
        isInitialized = false
    }


    /**
     * Builds an object whose KEY_market_product_list holds each product's toJSONObject(); a null
     * product list yields an empty array rather than an error. Every outcome reaches the listener
     * through a post to the main looper, so the callback runs on the main thread.
     */
    protected fun <T : MarketProduct> internalProductInfo(subLogTag: String, baseStoreProducts: ArrayList<T>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")

        val cHandler = Handler(Looper.getMainLooper())

        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        // If any toJSONObject throws JSONException, no network request is made; the listener gets
        // INVALID_PARAM with IAPV4ProductInfoJsonException and a null list.
        try {
            baseStoreProducts?.forEach {
                jsonArray.put(it.toJSONObject())
            }
            jsonObject.put(HiveKeys.KEY_market_product_list, jsonArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            cHandler.post { listener.onIAPV4ProductInfo(ResultAPI(ResultAPI.INVALID_PARAM, IAPV4ProductInfoJsonException, "[HiveIAP] $subLogTag productInfo Error : $e"), null, 0) }
            return
        }

        // "consumable" selects the product type of the request. The response is used only when it
        // reports success and the product list is non-null.
        IAPV4Network.product("consumable", jsonObject) {
                resultAPI, response, iapV4ProductList ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")

            if (response.response.isSuccess && iapV4ProductList != null) {
                LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")

                // The cache is rebuilt from scratch, so products from earlier calls that are
                // absent now disappear. A repeated marketPid keeps its last entry, though the
                // listener still receives the full list.
                consumableProductList = HashMap<String, IAPV4Product>().apply {
                    iapV4ProductList.forEach {
                        this.put(it.marketPid, it)
                    }
                }

                // The balance call's own result is not passed on. The listener gets the product
                // request's resultAPI, the products and whatever balance arrives.
                IAPV4Impl.getBalanceInfo(object : IAPV4BalanceInfoListener {
                    override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                        cHandler.post {
                            listener.onIAPV4ProductInfo(resultAPI, iapV4ProductList, balance)
                        }
                    }
                })

            } else {
                // On failure the cache is left untouched, so products from an earlier successful
                // call stay available to getProductInfo.
                LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_PRODUCT error: $resultAPI")
                cHandler.post {
                    listener.onIAPV4ProductInfo(resultAPI, null, 0)
                }
            }
        }
    }

    /**
     * Mirrors internalProductInfo but requests the "subscription" type and fills
     * subscriptionProductList, leaving the consumable cache alone.
     */
    protected fun <T : MarketProduct> internalSubscriptionProductInfo(subLogTag: String, baseStoreProducts: ArrayList<T>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")

        val cHandler = Handler(Looper.getMainLooper())

        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        try {
            baseStoreProducts?.forEach {
                jsonArray.put(it.toJSONObject())
            }
            jsonObject.put(HiveKeys.KEY_market_product_list, jsonArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            cHandler.post { listener.onIAPV4ProductInfo(ResultAPI(ResultAPI.INVALID_PARAM, IAPV4ProductInfoJsonException, "[HiveIAP] $subLogTag productInfo Error : $e"), null, 0) }
            return
        }

        IAPV4Network.product("subscription", jsonObject) {
                resultAPI, response, iapV4ProductList ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")

            if (response.response.isSuccess && iapV4ProductList != null) {
                LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")

                // Same replacement rule as the consumable cache: old entries not in this response
                // are dropped.
                subscriptionProductList = HashMap<String, IAPV4Product>().apply {
                    iapV4ProductList.forEach {
                        this.put(it.marketPid, it)
                    }
                }

                IAPV4Impl.getBalanceInfo(object : IAPV4BalanceInfoListener {
                    override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                        cHandler.post {
                            listener.onIAPV4ProductInfo(resultAPI, iapV4ProductList, balance)
                        }
                    }
                })

            } else {
                // As with consumables, a failed request keeps the previous subscription cache.
                LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_PRODUCT error: $resultAPI")
                cHandler.post {
                    listener.onIAPV4ProductInfo(resultAPI, null, 0)
                }
            }
        }
    }
}
