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
    /**
     * This is null when the purchase carries no account identifiers.
     */
    val obfuscatedAccountId: String?
    val serverId: String
    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    constructor(
        product: IAPV4.IAPV4Product,
        playStoreProduct: PlayStoreProduct,
        playStorePurchase: Purchase,
    ) : super(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE, product, 3) {
        this.purchaseData = playStorePurchase.originalJson
        this.signature = playStorePurchase.signature
        // The item type comes from the matched product, not from the purchase, so it matches that
        // product's "subs" or other type string.
        this.itemType = playStoreProduct.type
        this.orderId = playStorePurchase.orderId
        this.packageName = playStorePurchase.packageName
        // Only the first product of the purchase is kept.
        this.productId = playStorePurchase.products[0]
        this.purchaseTime = playStorePurchase.purchaseTime
        this.purchaseState = playStorePurchase.purchaseState
        this.developerPayload = playStorePurchase.developerPayload
        this.token = playStorePurchase.purchaseToken

        // The game currency and price come from the IAPV4Product, not from the store's own price
        // data.
        this.gameCurrency = product.currency
        this.gamePrice = product.price
        this.obfuscatedAccountId = playStorePurchase.accountIdentifiers?.obfuscatedAccountId

        // The server id is captured once at construction, so later Configuration changes do not
        // affect this receipt.
        this.serverId = Configuration.serverId

        // The receipt combines the original purchase JSON with its signature, and any failure
        // while building it leaves an empty string.
        this.hiveiapReceipt = runCatching {
            val jSonObject = JSONObject()
            jSonObject.put(HiveKeys.KEY_purchase_data, purchaseData)
            jSonObject.put(HiveKeys.KEY_signature, signature)
            jSonObject.toString()
        }.getOrElse { "" }
        // Falls back to the purchase token when the order id is blank
        this.uniqueId = playStorePurchase.orderId.takeIf { it.isNotBlank() } ?: playStorePurchase.purchaseToken
        this.purchaseLog = runCatching {
            val jSonObject = JSONObject()
            jSonObject.put(HiveKeys.KEY_user_id_hash, obfuscatedAccountId)
            jSonObject
        }.getOrElse { JSONObject() }
        this.bypassInfo = setBypassInfo()
        // The developer payload is also exposed through the inherited additionalInfo.
        additionalInfo = developerPayload
    }

    override fun toJSON(): JSONObject {
        val jSonObject = super.toJSON()
        // The purchase JSON goes under KEY_purchaseData here, a different key from the
        // KEY_purchase_data used in hiveiapReceipt.
        jSonObject.put(HiveKeys.KEY_purchaseData, purchaseData)
        jSonObject.put(HiveKeys.KEY_signature, signature)
        jSonObject.put(HiveKeys.KEY_itemType, itemType)
        jSonObject.put(HiveKeys.KEY_orderId, orderId)
        jSonObject.put(HiveKeys.KEY_packageName, packageName)
        jSonObject.put(HiveKeys.KEY_sku, productId)
        jSonObject.put(HiveKeys.KEY_developerPayload, developerPayload)
        jSonObject.put(HiveKeys.KEY_token, token)

        // The vid is used when present, otherwise the account uid.
        jSonObject.put(HiveKeys.KEY_vid, account.vid ?: account.uid)

        jSonObject.put(HiveKeys.KEY_gameCurrency, gameCurrency)
        jSonObject.put(HiveKeys.KEY_gamePrice, gamePrice)

        jSonObject.put(HiveKeys.KEY_serverId, serverId)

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
}
