/*
 * Exposes the in-app purchase API as a single object. Most public methods log the call with
 * LoggerImpl, hand the listener to IAPV4Impl, then log the return, so results reach callers only
 * through the listener interfaces declared here. IAPV4Type maps numeric store ids to constants.
 * IAPV4Product is built from store JSON or from explicit fields and is written back out as
 * camelCase JSON. IAPV4Receipt is the base that concrete receipts extend; it combines product,
 * account, Configuration and Android values into a Base64 bypass payload.
 */
package com.galvivo

import android.util.Base64
import androidx.annotation.Keep
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.put
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.iapv4.lebi.LebiOnWXPay
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONException
import org.json.JSONObject

object IAPV4 {
    /**
     * Resolves to "IAPV4" and is the tag on every call and return log line written below.
     */
    val TAG: String = IAPV4::class.java.simpleName

    @Keep
    interface IAPV4MarketInfoListener {
        /**
         * The list is nullable, so listeners must handle a null list as well as an empty one.
         */
        fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?)
    }

    @Keep
    interface IAPV4BalanceInfoListener {
        fun onIAPV4Balance(result: ResultAPI, balance: Int)
    }

    @Keep
    interface IAPV4ProductInfoListener {
        fun onIAPV4ProductInfo(
            result: ResultAPI,
            iapV4ProductList: ArrayList<IAPV4Product>?,
            balance: Int
        )
    }

    @Keep
    interface IAPV4CheckPromotePurchaseListener {
        fun onIAPV4CheckPromotePurchase(result: ResultAPI, marketPid: String?)
    }

    @Keep
    interface IAPV4PurchaseListener {
        fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?)
    }

    @Keep
    interface IAPV4TransactionMultiFinishListener {
        fun onIAPV4TransactionMultiFinish(
            resultList: ArrayList<ResultAPI>,
            marketPidList: ArrayList<String>
        )
    }

    @Keep
    interface IAPV4TransactionFinishListener {
        fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String)
    }

    @Keep
    interface IAPV4RestoreListener {
        fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4Receipt>?)
    }

    /**
     * value is the numeric store id that IAPV4Impl reports and findValue maps back; displayName is
     * readable text only reachable through getDisplayName.
     */
    @Keep
    enum class IAPV4Type(
        val value: Int,
        private val displayName: String
    ) {
        NOT_SELECTED(0, "Not Selected Store"),
        APPLE_APPSTORE(1, "Apple App Store"),
        GOOGLE_PLAYSTORE(2, "Google Play Store"),
        HIVE_LEBI(3, "Hive Lebi"),
        ONESTORE(4, "OneStore"),
        AMAZON_APPSTORE(5, "Amazon App Store"),
        SAMSUNG_GALAXYSTORE(6, "Samsung Galaxy Store"),
        HUAWEI_APPGALLERY(7, "Huawei App Gallery"),
        FUNTAP(8, "Funtap"),
        OPPO_APPMARKET(9, "OPPO App Market"),
        VIVO_APPSTORE(10, "VIVO App Store"),
        TENCENT_APPSTORE(11, "Tencent Myapp"),
        XIAOMI_APPSTORE(12, "Xiaomi App Store"),
        HUAWEI_APPGALLERY_CHINA(13, "Huawei App Gallery China"),
        FACEBOOK_CLOUD_GAME(14, "Facebook Cloud Game");

        fun getDisplayName(): String {
            return displayName
        }

        /**
         * Returns the id as decimal text, for example "13" for HUAWEI_APPGALLERY_CHINA.
         */
        fun getStringValue(): String {
            return value.toString()
        }

        companion object {
            /**
             * Maps ids 0 to 14 onto the constants in declaration order, for example 7 gives
             * HUAWEI_APPGALLERY. Any other int, such as -1 or 15, also yields NOT_SELECTED, so an
             * unknown id cannot be told apart from 0.
             */
            fun findValue(marketId: Int): IAPV4Type {
                return when (marketId) {
                    0 -> {
                        NOT_SELECTED
                    }
                    1 -> {
                        APPLE_APPSTORE
                    }
                    2 -> {
                        GOOGLE_PLAYSTORE
                    }
                    3 -> {
                        HIVE_LEBI
                    }
                    4 -> {
                        ONESTORE
                    }
                    5 -> {
                        AMAZON_APPSTORE
                    }
                    6 -> {
                        SAMSUNG_GALAXYSTORE
                    }
                    7 -> {
                        HUAWEI_APPGALLERY
                    }
                    8 -> {
                        FUNTAP
                    }
                    9 -> {
                        OPPO_APPMARKET
                    }
                    10 -> {
                        VIVO_APPSTORE
                    }
                    11 -> {
                        TENCENT_APPSTORE
                    }
                    12 -> {
                        XIAOMI_APPSTORE
                    }
                    13 -> {
                        HUAWEI_APPGALLERY_CHINA
                    }
                    14 -> {
                        FACEBOOK_CLOUD_GAME
                    }
                    else -> {
                        NOT_SELECTED
                    }
                }
            }
        }
    }

    @Keep
    class IAPV4Product : DataModel {
        @get:Keep
        @set:Keep
        var productType = ""

        @get:Keep
        @set:Keep
        var marketPid = ""

        @get:Keep
        @set:Keep
        var currency = ""

        @get:Keep
        @set:Keep
        var displayPrice = ""

        @get:Keep
        @set:Keep
        var title = ""

        @get:Keep
        @set:Keep
        var description = ""

        @get:Keep
        @set:Keep
        var originalJson = ""

        @get:Keep
        @set:Keep
        var displayOriginalPrice = ""

        @get:Keep
        @set:Keep
        var iconURL = ""

        @get:Keep
        @set:Keep
        var price = 0.0

        @get:Keep
        @set:Keep
        var originalPrice = 0.0

        @get:Keep
        @set:Keep
        var coinsReward = 0

        @Keep
        constructor()

        /**
         * Throws for blank input, including whitespace only; the JSONObject constructor throws
         * JSONException for text that is not a JSON object. Missing string keys become "" through
         * optString.
         */
        @Throws(JSONException::class)
        constructor(jsonProductInfo: String) {
            if (jsonProductInfo.isBlank()) {
                throw JSONException("jsonProductInfo is null")
            }
            // Assigned before parsing, so the field keeps the exact input text rather than a
            // re-serialised form.
            originalJson = jsonProductInfo
            val jsonObject = JSONObject(originalJson)
            productType = jsonObject.optString("product_type")
            marketPid = jsonObject.optString("market_pid")
            currency = jsonObject.optString("currency")
            // optDouble falls back to 0.0 when "price" is missing or cannot be read as a number.
            price = jsonObject.optDouble("price", 0.0)

            // display price 가 없는 상품은 IAP 에서 사용할 수 없다.
            displayPrice = jsonObject.optString("display_price")
            // The check runs after productType, marketPid, currency and price are read, so the
            // error message can name the marketPid, e.g. "jsonProductInfo (gem_100) display_price
            // is empty.".
            if (displayPrice.isBlank()) {
                throw JSONException("jsonProductInfo ($marketPid) display_price is empty.")
            }
            title = jsonObject.optString("title")
            description = jsonObject.optString("description")
            displayOriginalPrice = jsonObject.optString("display_original_price")
            originalPrice = jsonObject.optDouble("original_price", 0.0)
            iconURL = jsonObject.optString("iconUrl")
            // A missing or non-numeric "coins_reward" gives 0.
            coinsReward = jsonObject.optInt("coins_reward")
        }

        /**
         * Leaves displayOriginalPrice and iconURL empty, originalPrice at 0.0 and coinsReward at
         * 0.
         */
        @Keep
        constructor(
            productType: String, marketPid: String, currency: String, price: Double,
            displayPrice: String, title: String, description: String, originalJson: String
        ) {
            this.productType = productType
            this.marketPid = marketPid
            this.currency = currency
            this.price = price
            this.displayPrice = displayPrice
            this.title = title
            this.description = description
            this.originalJson = originalJson
        }

        /**
         * Writes camelCase keys and stores description under "productDescription". The string
         * constructor reads snake_case keys, so this output does not parse back into the same
         * fields.
         */
        override fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("productType", productType)
            jsonObject.put("marketPid", marketPid)
            jsonObject.put("currency", currency)
            // JSONObject.put rejects NaN doubles by throwing JSONException, so a NaN price leaves
            // the "price" key out instead of failing the whole object.
            if (!price.isNaN()) {
                jsonObject.put("price", price)
            }
            jsonObject.put("displayPrice", displayPrice)
            jsonObject.put("title", title)
            jsonObject.put("productDescription", description)
            jsonObject.put("originalJson", originalJson)
            jsonObject.put("displayOriginalPrice", displayOriginalPrice)
            if (!originalPrice.isNaN()) {
                jsonObject.put("originalPrice", originalPrice)
            }
            jsonObject.put("iconURL", iconURL)
            jsonObject.put("coinsReward", coinsReward)

            return jsonObject
        }

        /**
         * Labels the original price fields in snake_case even though the property names are
         * camelCase.
         */
        override fun toString(): String {
            return "[IAPV4Product]" +
                    "\n    productType: $productType" +
                    "\n    marketPid: $marketPid" +
                    "\n    currency: $currency" +
                    "\n    price: $price" +
                    "\n    displayPrice: $displayPrice" +
                    "\n    title: $title" +
                    "\n    description: $description" +
                    "\n    display_original_price: $displayOriginalPrice" +
                    "\n    original_price: $originalPrice" +
                    "\n    iconURL: $iconURL" +
                    "\n    coinsReward: $coinsReward" +
                    "\n"
        }
    }

    /**
     * Subclasses supply uniqueId, hiveiapReceipt, purchaseLog and bypassInfo. The account default
     * is read once, when the receipt is constructed.
     */
    @Keep
    abstract class IAPV4Receipt(
        @get:Keep val type: IAPV4Type,
        @get:Keep val product: IAPV4Product,
        @get:Keep val receiptLevel: Int,

        val account: HiveLifecycle.HiveAccount = HiveLifecycle.account
    ) : DataModel() {

        /**
         * Nullable. toString tags this field as deprecated.
         */
        @Keep
        var additionalInfo: String? = null

        abstract val uniqueId: String

        @get:Keep
        abstract val hiveiapReceipt: String

        @get:Keep
        abstract val purchaseLog: JSONObject

        @get:Keep
        abstract val bypassInfo: String

        /**
         * Builds a JSON object of store id, app, device, locale, account, product and receipt
         * fields. It encodes the object as UTF-8 and returns it as Base64 on a single line. Any
         * Throwable while filling the object, including one raised by the hiveiapReceipt getter,
         * replaces the whole object with an empty one, so the result is then the Base64 form of
         * "{}".
         */
        @Keep
        protected fun setBypassInfo(): String {
            val jsonObject = try {
                JSONObject().apply {
                    // The numeric store id is used here, whereas toJSON writes the enum name.
                    put(KEY_market_id, type.value)
                    put(KEY_appid, Configuration.appId)
                    put(KEY_appversion, Android.appVersion)
                    put(KEY_did, account.did)
                    put(KEY_hive_country, Configuration.hiveCountry)
                    put(KEY_country, Android.country)
                    put(KEY_language, Android.language)
                    put(KEY_game_language, Configuration.gameLanguage)
                    put(KEY_vid, account.vid)
                    put(KEY_vid_type, account.vidType)
                    put(KEY_uid, account.uid)
                    put(KEY_server_id, Configuration.serverId)
                    put(KEY_device_model, Android.deviceModel)
                    put(KEY_os_version, Android.OSVersion)
                    put(KEY_os_api_level, Android.OSVersionCode)
                    put(KEY_sdk_version, Configuration.sdkVersion)
                    put(KEY_price, product.price)
                    put(KEY_original_price, product.originalPrice)
                    put(KEY_currency, product.currency)
                    put(KEY_market_pid, product.marketPid)
                    // Calls the subclass getter, so the subclass must be able to produce the
                    // receipt whenever this method runs.
                    put(KEY_hiveiap_receipt, hiveiapReceipt)
                    put(KEY_receipt_level, receiptLevel)
                    put(KEY_hive_timezone, Configuration.timezone)
                    put(KEY_analytics_id, Configuration.analyticsId)
                }
            } catch (e: Throwable) {
                JSONObject()
            }

            val bypassBytes = jsonObject.toString().toByteArray(Charsets.UTF_8)
            // NO_WRAP keeps the encoded text free of line breaks, so it fits in one JSON string or
            // header value.
            return Base64.encodeToString(bypassBytes, Base64.NO_WRAP)
        }

        /**
         * The try sits inside apply, so if a later put or getter throws, the keys already written
         * stay in the returned object. org.json removes a key when put is given null, so a null
         * additionalInfo leaves "additionalInfo" absent. uniqueId, purchaseLog and receiptLevel
         * are not included.
         */
        override fun toJSON(): JSONObject {
            return JSONObject().apply {
                try {
                    put("type", type.name)
                    put("product", product.toJSON())
                    put("additionalInfo", additionalInfo)
                    put("hiveiapReceipt", hiveiapReceipt)
                    put("bypassInfo", bypassInfo)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Omits bypassInfo and uniqueId.
         */
        override fun toString(): String {
            return "[IAPV4Receipt $type]" +
                    "\n    type: $type" +
                    "\n    product: $product" +
                    "\n    (Deprecated)additionalInfo: $additionalInfo" +
                    "\n    hiveiapReceipt: $hiveiapReceipt"
        }

    }

    /**
     * Reads the current store id from IAPV4Impl on each access and maps it through findValue, so
     * any unknown id reports NOT_SELECTED.
     */
    val selectedMarket: IAPV4Type
        get() {
            LoggerImpl.apiCalledLog(TAG, "")
            return IAPV4Type.findValue(IAPV4Impl.selectedMarket)
                .apply {
                    LoggerImpl.apiReturnLog(TAG, "getSelectedMarket : $this")
                }
        }

    /**
     * orEmpty turns null into an empty string, so wechatPaymentKey never returns null. Unlike most
     * methods here, this setter writes no log.
     */
    fun setWechatPaymentKey(wechatPaymentKey: String?) {
        LebiOnWXPay.wechatPaymentKey = wechatPaymentKey.orEmpty()
    }

    val wechatPaymentKey: String
        get() = LebiOnWXPay.wechatPaymentKey

    /**
     * Null becomes an empty string in the same way as for the payment key.
     */
    fun setWechatAppId(wechatAppId: String?) {
        LebiOnWXPay.wechatAppId = wechatAppId.orEmpty()
    }

    fun getWechatAppId(): String {
        return LebiOnWXPay.wechatAppId
    }

    /**
     * The method returns Unit, so the return log only marks the hand-off to IAPV4Impl; the store
     * list arrives through the listener.
     */
    fun marketConnect(iapV4MarketInfoListener: IAPV4MarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $iapV4MarketInfoListener")
        IAPV4Impl.marketConnect(iapV4MarketInfoListener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun showMarketSelection(iapV4MarketInfoListener: IAPV4MarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $iapV4MarketInfoListener")
        IAPV4Impl.showMarketSelection(iapV4MarketInfoListener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun getBalanceInfo(iapV4BalanceInfoListener: IAPV4BalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $iapV4BalanceInfoListener")
        IAPV4Impl.getBalanceInfo(iapV4BalanceInfoListener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun getProductInfo(iapV4ProductInfoListener: IAPV4ProductInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $iapV4ProductInfoListener")
        IAPV4Impl.getProductInfo(iapV4ProductInfoListener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Uses the same listener type as getProductInfo, so callers tell the two responses apart only
     * by which call they made.
     */
    fun getSubscriptionProductInfo(
        iapV4ProductInfoListener: IAPV4ProductInfoListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $iapV4ProductInfoListener")
        IAPV4Impl.getSubscriptionProductInfo(iapV4ProductInfoListener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * additionalInfo is logged in full here, unlike purchaseSubscriptionUpdate.
     */
    fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.apiCalledLog(
            TAG,
            "marketPid = $marketPid, additionalInfo = $additionalInfo, listener = $listener"
        )
        IAPV4Impl.purchase(
            marketPid,
            additionalInfo,
            listener
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun purchaseSubscriptionUpdate(
        marketPid: String,
        oldMarketPid: String?,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        // Logs only the length of additionalInfo, or nothing when it is null, and leaves
        // oldMarketPid out of the log.
        LoggerImpl.apiCalledLog(
            TAG, "marketPid = $marketPid, additionalInfo = ${
                if (additionalInfo == null) "" else additionalInfo.length
            }, listener = $listener"
        )
        IAPV4Impl.purchaseSubscriptionUpdate(
            marketPid,
            oldMarketPid,
            additionalInfo,
            listener
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Only stores the pid through IAPV4Impl; no listener is involved.
     */
    fun setPromotePurchaseMarketPid(marketPID: String) {
        LoggerImpl.apiCalledLog(TAG, "marketPID : $marketPID")
        IAPV4Impl.setPromotePurchaseMarketPid(marketPID)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun checkPromotePurchase(listener: IAPV4CheckPromotePurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV4Impl.checkPromotePurchase(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Still forwards to IAPV4Impl; the annotation only adds a compile-time warning.
     */
    @Deprecated("마켓 결제에는 voidPurchase 호출을 할 수 없습니다.")
    fun voidPurchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.apiCalledLog(
            TAG,
            "marketPid = $marketPid, additionalInfo = $additionalInfo, listener = $listener"
        )
        IAPV4Impl.voidPurchase(marketPid, additionalInfo, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @Deprecated("마켓 트랜잭션에는 transactionFinish를 호출할 수 없습니다.")
    fun voidTransactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        // The log lacks a comma between the pid and the listener, unlike the other log lines.
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid listener = $listener")
        IAPV4Impl.voidTransactionFinish(marketPid, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid listener = $listener")
        IAPV4Impl.transactionFinish(marketPid, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Only the listener is logged, not the pids. Results come back as two parallel lists of
     * results and pids.
     */
    fun transactionMultiFinish(
        marketPidList: ArrayList<String>,
        listener: IAPV4TransactionMultiFinishListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV4Impl.transactionMultiFinish(marketPidList, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @Deprecated("마켓 복원처리를 하면 안됩니다.")
    fun voidRestore(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV4Impl.voidRestore(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV4Impl.restore(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun restoreSubscription(
        listener: IAPV4RestoreListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV4Impl.restoreSubscription(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Writes straight to the shared account without logging. Receipts that use the default account
     * read uid only when their bypass info is built, so the new value shows up only in payloads
     * built after this call.
     */
    fun setUid(uid: String?) {
        HiveLifecycle.account.uid = uid
    }

    /**
     * Reports its outcome through the balance listener, so callers receive a result and an Int
     * balance, as with getBalanceInfo.
     */
    fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        IAPV4Impl.showCharge(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
