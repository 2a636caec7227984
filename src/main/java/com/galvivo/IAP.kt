/*
 * Forwards in-app purchase calls (setup, shop info, purchase, restore, balance, charge screen and
 * market selection) to IAPV2Impl, logging the arguments through LoggerImpl before each call and a
 * trailing entry after it. Results come back later through the nested single-method listener
 * interfaces, each of which receives a ResultAPI plus an optional payload. The nested models turn
 * JSON text into objects. IAPShop parses the shop fields and hands each element of its
 * "product_list" array, re-serialized to text, to IAPProduct to parse. IAPReceipt just pairs a
 * product with a transaction id and extra info.
 */
package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.DataModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.IAPV2Impl

object IAP {

    /**
     * The simple class name of this object, "IAP", which tags every log entry written here.
     */
    val TAG = IAP::class.java.simpleName

    /**
     * Used by both initialize and showMarketSelection, and the type list may be null.
     */
    interface IAPMarketInfoListener {

        fun onIAPMarketInfo(result: ResultAPI, iapTypeList: ArrayList<IAPType>?)
    }

    /**
     * The shop and the balance arrive together in one callback.
     */
    interface IAPShopInfoListener {

        fun onIAPShopInfo(result: ResultAPI, iapShop: IAPShop?, balance: Int)
    }

    interface IAPPurchaseReceiptListener {

        fun onIAPPurchaseReceipt(result: ResultAPI, iapReceipt: IAPReceipt?)
    }

    interface IAPRestoreReceiptListener {

        fun onIAPRestoreReceipt(result: ResultAPI, receiptList: ArrayList<IAPReceipt>?)
    }

    interface IAPBalanceInfoListener {

        fun onIAPBalance(result: ResultAPI, balance: Int)
    }

    /**
     * Nothing is returned here, because the outcome is delivered through the listener once
     * IAPV2Impl responds.
     */
    fun initialize(listener: IAPMarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV2Impl.initialize(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Passed straight through to IAPV2Impl without any call logging.
     */
    fun getSelectedMarket(): Int {
        return IAPV2Impl.getSelectedMarketId()
    }

    /**
     * @param locationCode Required
     * @param listener Required
     */
    fun getShopInfo(locationCode: String, listener: IAPShopInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "locationCode = $locationCode, listener = $listener")
        IAPV2Impl.getShopInfo(locationCode, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param gamePid Required
     * @param additionalInfo Optional
     * @param listener Required
     */
    fun purchase(gamePid: String, additionalInfo: String?, listener: IAPPurchaseReceiptListener) {
        // A null additionalInfo is logged as an empty value, e.g. "additionalInfo = ", while the
        // null itself is still forwarded.
        LoggerImpl.apiCalledLog(TAG, "pid = $gamePid, additionalInfo = ${additionalInfo ?: ""}, listener = $listener")
        IAPV2Impl.purchaseWithReceipt(gamePid, additionalInfo, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param listener Required
     */
    fun restoreReceipt(listener: IAPRestoreReceiptListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV2Impl.restoreWithReceipt(listener)
        LoggerImpl.apiCalledLog(TAG, "")
    }

    fun showCharge(listener: IAPBalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV2Impl.showCharge(listener)
        LoggerImpl.apiCalledLog(TAG, "")
    }

    /**
     * @param listener Required
     */
    fun showMarketSelection(listener: IAPMarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV2Impl.showMarketSelection(listener)
        LoggerImpl.apiCalledLog(TAG, "")
    }

    /**
     * @param listener Required
     */
    fun getBalanceInfo(listener: IAPBalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV2Impl.getBalanceInfo(listener)
        LoggerImpl.apiCalledLog(TAG, "")
    }

    /**
     * Each market carries a numeric code, and stringValue renders it as decimal text, e.g.
     * GOOGLE_PLAYSTORE gives "2".
     */
    enum class IAPType(val value: Int) {
        APPLE_APPSTORE(1),
        GOOGLE_PLAYSTORE(2),
        HIVE_LEBI(3);

        val stringValue: String
            get() = value.toString()
    }

    @Suppress("unused")
    class IAPShop(
        var locationCode: String? = null,
        var shopId: Int = 0,
        var shopType: String? = null,
        var badgeExist: Boolean = false,
        var badgeImageUrl: String? = null,
        var originalJson: String? = null,
        var productList: MutableList<IAPProduct>? = null
    ): DataModel() {

        /**
         * Throws JSONException on null or blank input, and the JSONObject constructor also throws
         * on malformed text. Missing keys fall back to optString's "" and optInt's 0. The raw text
         * is kept in originalJson.
         */
        @Throws(JSONException::class)
        constructor(jsonShopInfo: String?): this() {

            if (jsonShopInfo.isNullOrBlank()) {
                throw JSONException("jsonShopInfo is null")
            }

            originalJson = jsonShopInfo

            JSONObject(jsonShopInfo).let { shopInfo ->
                locationCode = shopInfo.optString("location_code")
                shopId = shopInfo.optInt("shop_id")
                shopType = shopInfo.optString("type")
                // Any nonzero "badge" counts as present: 2 gives true, while 0 or a missing key
                // gives false.
                badgeExist = shopInfo.optInt("badge") != 0
                badgeImageUrl = shopInfo.optString("badge_img_url")

                // optJSONArray yields null when "product_list" is missing or is not an array, and
                // createProductList then throws, so such a shop fails to parse as a whole.
                productList = createProductList(shopInfo.optJSONArray("product_list"))
            }
        }

        /**
         * Each element is turned back into text and parsed again by IAPProduct. getJSONObject
         * throws when an element is not an object, and an empty array returns an empty list sized
         * to zero.
         */
        @Throws(JSONException::class)
        fun createProductList(array: JSONArray?): MutableList<IAPProduct> {

            if (array == null) {
                throw JSONException("Invalid shop product list")
            }

            val length = array.length()
            val products = ArrayList<IAPProduct>(length)

            if (length > 0) {
                for (index in 0 until length) {
                    products.add(IAPProduct((array.getJSONObject(index)).toString()))
                }
            }

            return products
        }

        /**
         * Each product's own multi-line text is nested on its own line, and a null product list
         * prints just the label.
         */
        override fun toString(): String {
            return StringBuilder().apply {
                append("[IAPShop]")
                append("\n    locationCode: $locationCode")
                append("\n    shopId: $shopId")
                append("\n    shopType: $shopType")
                append("\n    badgeExist: $badgeExist")
                append("\n    badgeImageUrl: $badgeImageUrl")
                append("\n    productList: ")
                productList?.forEach {
                    append("\n$it")
                }
                append("\n")
            }.toString()
        }
    }

    @Suppress("unused")
    class IAPProduct(jsonProductInfo: String?): DataModel() {
        var originalJson: String? = jsonProductInfo
        var gamePid: String
        var marketPid: String
        var currency: String
        var price: Double
        var displayPrice: String

        init {
            if (jsonProductInfo.isNullOrBlank()) {
                throw JSONException("jsonProductInfo is null")
            }

            // originalJson still equals the constructor argument at this point, so the text parsed
            // is the text that was checked.
            JSONObject(originalJson).let { productInfo ->
                gamePid = productInfo.optString("pid")
                marketPid = productInfo.optString("market_pid")
                currency = productInfo.optString("currency")
                // A missing or non-numeric price becomes 0.0 rather than an error.
                price = productInfo.optDouble("price", 0.0)
                displayPrice = productInfo.optString("display_price")
            }
        }

        override fun toString(): String {
            return StringBuilder().apply {
                append("[IAPProduct]")
                append("\n    gamePid: $gamePid")
                append("\n    marketPid: $marketPid")
                append("\n    currency: $currency")
                append("\n    price: $price")
                append("\n    displayPrice: $displayPrice")
                append("\n")
            }.toString()
        }
    }

    /**
     * A plain holder with no parsing: every field is nullable and starts null, and toString embeds
     * the product's own text.
     */
    @Suppress("unused")
    class IAPReceipt(
        var product: IAPProduct? = null,
        var iapTransactionId: String? = null,
        var additionalInfo: String? = null
    ): DataModel() {
        override fun toString(): String {
            return StringBuilder().apply {
                append("[IAPReceipt]")
                append("\n    product: $product")
                append("\n    iapTransactionId: $iapTransactionId")
                append("\n    additionalInfo: $additionalInfo")
                append("\n")
            }.toString()
        }
    }
}
