package com.galvivo.iapv2

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.prilerex.hiveprotocol.iapv2.Shop
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.MarketProduct
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.IAPV2Impl
import java.util.ArrayList
import java.util.Locale

/**
 * Base class defining common behavior per market.<br></br>
 */
abstract class IAPV2BaseMarketAPI {
    /**
     * Set by the market implementations; onDestroy clears it.
     */
    internal var isInitialized = false
    internal lateinit var market: IAPV2Impl.MarketInfo
    /**
     * Filled only by internalShopInfo, keyed by location code; entries are replaced, never removed
     * here.
     */
    internal var shopHashMap = HashMap<String, IAP.IAPShop>()

    /**
     * Checks if market property is already initialized or not.
     *
     * @return true when `market` property is initialized.
     */
    internal val isMarketValueInitialized: Boolean
        get() = ::market.isInitialized

    /**
     * Initializes the market.
     *
     * @param listener result callback for market information.
     * @see IAP.IAPMarketInfoListener
     */
    abstract fun initialize(listener: IAP.IAPMarketInfoListener)

    /**
     * Shows market selection.
     *
     * @param listener result callback for market information.
     * @see IAPV2BaseMarketAPI.initialize
     * @see IAP.IAPMarketInfoListener
     */
    abstract fun showMarketSelection(listener: IAP.IAPMarketInfoListener)

    /**
     * Queries shop information for the given location code.
     *
     * @param locationCode location code of the shop._ex: KR, US_<br></br>
     * @param listener result callback of product informations.
     * @see IAP.IAPShopInfoListener.onIAPShopInfo
     */
    abstract fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener)

    /**
     * Requests shop information for the given market products, caches the shop under its location code
     * and reports it together with the current balance on the main thread.
     */
    protected fun <T : MarketProduct> internalShopInfo(
        subLogTag: String,
        baseStoreProducts: ArrayList<T>,
        locationCode: String,
        listener: IAP.IAPShopInfoListener
    ) {
        LoggerImpl.d("[HiveIAP] internal " + subLogTag + " shopInfo")
        // Every listener call in this method is posted here, so callers always get the result on
        // the main thread, even when the network callback runs elsewhere.
        val mainThreadHandler = Handler(Looper.getMainLooper())
        val request = JSONObject()
        val pidArray = JSONArray()
        try {
            for (product in baseStoreProducts) {
                pidArray.put(product.toJSONObject())
            }
            request.put("location_code", locationCode)
            request.put("market_product_list", pidArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] " + subLogTag + " shopInfo Error : " + e)
            mainThreadHandler.post {
                listener.onIAPShopInfo(
                    ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPShopInfoParamJsonException, "[HiveIAP] " + subLogTag + " shopInfo Error : " + e),
                    null,
                    0
                )
            }
            // Returning here keeps the shop request from being sent with an incomplete body.
            return
        }
        IAPV2Network.shop(request) { resultAPI: ResultAPI, request: Shop, shop: IAP.IAPShop? ->
            LoggerImpl.dL("[HiveIAP] onRequestNetworkTaskListener REQUEST_SHOP: " + request.response)
            LoggerImpl.dR("[HiveIAP] onRequestNetworkTaskListener REQUEST_SHOP: " + request.response.result)
            // A successful result with a null shop is also treated as failure, and the listener
            // gets a null shop and a zero balance.
            if (!request.response.isSuccess || shop == null) {
                LoggerImpl.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP error: " + resultAPI)
                mainThreadHandler.post { listener.onIAPShopInfo(resultAPI, null, 0) }
                return@shop
            }
            LoggerImpl.d("[HiveIAP] " + subLogTag + " ShopInfo REQUEST_SHOP was successful.")
            // The cache key is the shop's own location code in upper case (for example "kr"
            // becomes "KR"), falling back to the requested code as given, so repeated queries for
            // one location overwrite one entry.
            val subkey =  shop.locationCode?.uppercase(Locale.US) ?: locationCode
            shopHashMap.put(subkey, shop)
            // The shop is cached before the balance is fetched, so product lookups already see it
            // even if the balance query fails.
            IAPV2Impl
                .getBalanceInfo(object : IAP.IAPBalanceInfoListener {
                    // The balance result is not checked; the shop result is reported as the
                    // outcome, with whatever balance value came back.
                    override fun onIAPBalance(result: ResultAPI, balance: Int) {
                        mainThreadHandler.post {
                            listener.onIAPShopInfo(
                                resultAPI,
                                shop,
                                balance
                            )
                        }
                    }
                })
        }
    }

    /**
     * Queries user's current balance information.<br></br>
     *
     * @param listener result callback for query user's balance information.
     * @see IAP.IAPBalanceInfoListener
     */
    abstract fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener)

    /**
     * Queries specific product information by [IAP.IAPProduct.gamePid]
     *
     * @param gamePid product ID to look up.
     * @return
     * - if there is the product, return [IAP.IAPProduct] instance
     * - else return null
     */
    open  fun getProductInfo(gamePid: String): IAP.IAPProduct? {
        LoggerImpl.d("[HiveIAP] getProductInfo (gamePid) :$gamePid")
        // Shops are searched in map order, so if two shops hold the same gamePid, which one is
        // returned is not fixed.
        for (iapShop in shopHashMap.values) {
            // A shop without a product list is skipped instead of failing the lookup.
            if (iapShop.productList == null) continue
            for (iapProduct in iapShop.productList) {
                if (iapProduct.gamePid == gamePid) {
                    return iapProduct
                }
            }
        }
        return null
    }

    /**
     * Queries specific product information by [IAP.IAPProduct.marketPid]
     *
     * @param marketPid product ID assigned by market.
     * @return
     * - if there is the product, return [IAP.IAPProduct] instance
     * - else return null
     */
    open fun getProductInfoByMarketPid(marketPid: String): IAP.IAPProduct? {
        LoggerImpl.d("[HiveIAP] getProductInfoByMarketPid (marketPid) :$marketPid")
        // As with getProductInfo, the first match in map iteration order wins when a marketPid
        // appears in several shops.
        for (iapShop in shopHashMap.values) {
            if (iapShop.productList == null) continue
            for (iapProduct in iapShop.productList) {
                if (iapProduct.marketPid == marketPid) {
                    return iapProduct
                }
            }
        }
        return null
    }

    /**
     * Queries previously fetched all products information.<br></br> You can query product information using by [getProductInfo].
     *
     * @return The hashMap of product information already fetched by [getShopInfo]
     */
    open fun getShop(): HashMap<String, IAP.IAPShop> {
        // Returns the live cache itself, so changes by the caller alter what later lookups see.
        return shopHashMap
    }

    /**
     * Starts billing process to purchase a product.<br></br>
     * After payment process handled, receives result in listener.
     *
     * @param pid      product gamePid to purchase.
     * @param listener result callback for purchase process.
     * @see IAPV2Impl.PurchaseCallback.deliverReceipt
     */
    abstract fun purchase(pid: String, listener: IAPV2Impl.PurchaseCallback)

    /**
     * Restoring previous owned products informations.<br></br>
     *
     * @param listener result callback for restoring purchased items.
     * @see IAPV2Impl.RestoreCallback.deliverRestoreReceipts
     */
    abstract fun restore(listener: IAPV2Impl.RestoreCallback)

    /**
     * Reports the balance through the same listener type as getBalanceInfo.
     */
    abstract fun showCharge(listener: IAP.IAPBalanceInfoListener)

    open fun onDestroy(activity: Activity) {
        // Only the flag is cleared; cached shops stay in shopHashMap.
        isInitialized = false
    }

    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onPause(activity: Activity) {}

    open fun onResume(activity: Activity) {}
}
