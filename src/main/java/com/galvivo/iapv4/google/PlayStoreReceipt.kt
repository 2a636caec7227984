package com.galvivo.iapv4.google

import com.android.billingclient.api.Purchase
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

internal class PlayStoreReceipt : IAPV4.IAPV4Receipt {

    val purchaseData: String
    val signature: String
    val itemType: String
    val orderId: String
    val packageName: String
    val productId: String
    val purchaseTime: Long
    val purchaseState: Int
    val developerPayload: String
    val token: String
    val gameCurrency: String
    val gamePrice: Double
    val obfuscatedAccountId: String?
    val serverId: String
    private val hiveiapReceipt: String
    private val uniqueId: String
    private val purchaseLog: JSONObject
    private val bypassInfo: String

    constructor(
        product: IAPV4.IAPV4Product,
        playStoreProduct: PlayStoreProduct,
        playStorePurchase: Purchase,
    ) : super(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE, product, 3) {
        this.purchaseData = playStorePurchase.originalJson
        this.signature = playStorePurchase.signature
        this.itemType = playStoreProduct.type
        this.orderId = playStorePurchase.orderId
        this.packageName = playStorePurchase.packageName
        // Only the first product of the purchase is recorded; a purchase with an empty product
        // list throws here.
        this.productId = playStorePurchase.products[0]
        this.purchaseTime = playStorePurchase.purchaseTime
        this.purchaseState = playStorePurchase.purchaseState
        this.developerPayload = playStorePurchase.developerPayload
        this.token = playStorePurchase.purchaseToken

        this.gameCurrency = product.currency
        this.gamePrice = product.price
        this.obfuscatedAccountId = playStorePurchase.accountIdentifiers?.obfuscatedAccountId

        // The server id is read once, when the receipt is built, not when it is serialized.
        this.serverId = Configuration.serverId

        // The receipt string pairs the raw purchase JSON with its signature; if building it fails,
        // it is left empty.
        this.hiveiapReceipt = runCatching {
            val jSonObject = JSONObject()
            put(jSonObject, HiveKeys.KEY_purchase_data, purchaseData)
            put(jSonObject, HiveKeys.KEY_signature, signature)
            jSonObject.toString()
        }.getOrElse { "" }
        // Falls back to the purchase token when the order id is blank
        this.uniqueId = playStorePurchase.orderId.takeIf { it.isNotBlank() } ?: playStorePurchase.purchaseToken
        this.purchaseLog = runCatching {
            val jSonObject = JSONObject()
            put(jSonObject, HiveKeys.KEY_user_id_hash, obfuscatedAccountId)
            jSonObject
        }.getOrElse { JSONObject() }
        // Runs after every field above is set, so setBypassInfo can read them.
        this.bypassInfo = setBypassInfo()
        // The developer payload is forwarded to the base class as additional info.
        additionalInfo = developerPayload
    }

    override fun toJSON(): JSONObject {
        val jSonObject = super.toJSON()
        put(jSonObject, HiveKeys.KEY_purchaseData, purchaseData)
        put(jSonObject, HiveKeys.KEY_signature, signature)
        put(jSonObject, HiveKeys.KEY_itemType, itemType)
        put(jSonObject, HiveKeys.KEY_orderId, orderId)
        put(jSonObject, HiveKeys.KEY_packageName, packageName)
        put(jSonObject, HiveKeys.KEY_sku, productId)
        put(jSonObject, HiveKeys.KEY_developerPayload, developerPayload)
        put(jSonObject, HiveKeys.KEY_token, token)

        // Falls back to the uid when the account has no vid.
        put(jSonObject, HiveKeys.KEY_vid, getAccount().vid ?: getAccount().uid)

        put(jSonObject, HiveKeys.KEY_gameCurrency, gameCurrency)
        put(jSonObject, HiveKeys.KEY_gamePrice, gamePrice)

        put(jSonObject, HiveKeys.KEY_serverId, serverId)

        return jSonObject
    }

    override fun toString(): String {
        return StringBuilder(super.toString()).apply {
            append("\n    purchaseData: $purchaseData")
            append("\n    signature: $signature")
            append("\n")
            append("\n    itemType: $itemType")
            append("\n    orderId: $orderId")
            append("\n    packageName: $packageName")
            append("\n    productId: $productId")
            append("\n    purchaseTime: $purchaseTime")
            append("\n    purchaseState: $purchaseState")
            append("\n    developerPayload: $developerPayload")
            append("\n    token: $token")
            append("\n    gameCurrency: $gameCurrency")
            append("\n    gamePrice: $gamePrice")
            append("\n")
        }.toString()
    }

    override fun getHiveiapReceipt(): String {
        return hiveiapReceipt
    }

    override fun getUniqueId(): String {
        return uniqueId
    }

    override fun getPurchaseLog(): JSONObject {
        return purchaseLog
    }

    override fun getBypassInfo(): String {
        return bypassInfo
    }
}
