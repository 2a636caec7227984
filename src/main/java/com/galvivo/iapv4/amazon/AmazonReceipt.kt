/*
 * Turns an Amazon user and receipt pair into a store-specific purchase receipt. The constructor
 * first copies the user and receipt fields into mutable properties. It then serialises those same
 * seven values twice: as a JSON string for hiveiapReceipt and as a JSONObject for purchaseLog, so
 * both hold the same content. toJSON and toString extend the superclass output with the same
 * fields, so adding a field means changing the constructor and both methods.
 */
package com.galvivo.iapv4.amazon

import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

internal class AmazonReceipt : IAPV4.IAPV4Receipt {
    /**
     * The properties must be assigned before the JSON blocks below, because those blocks read the
     * properties and not the receipt; a null productType, purchaseDate or cancelDate stays null.
     */
    constructor(
        product: IAPV4.IAPV4Product,
        additionalInfo: String?,
        userData: UserData,
        receipt: Receipt
    ) : super(IAPV4.IAPV4Type.AMAZON_APPSTORE, product, 2) {
        userId = userData.userId
        marketPlace = userData.marketplace
        receiptId = receipt.receiptId
        sku = receipt.sku
        productType = receipt.productType?.name
        purchaseDate = receipt.purchaseDate?.toString()
        cancelDate = receipt.cancelDate?.toString()

        // Any exception while building the JSON is caught and an empty result is stored instead,
        // so a serialisation failure does not stop construction.
        hiveiapReceipt = try {
            JSONObject().also {
                it.put(HiveKeys.KEY_userId, userId)
                it.put(HiveKeys.KEY_marketPlace, marketPlace)
                it.put(HiveKeys.KEY_receiptId, receiptId)
                it.put(HiveKeys.KEY_sku, sku)
                it.put(HiveKeys.KEY_productType, productType)
                it.put(HiveKeys.KEY_purchaseDate, purchaseDate)
                it.put(HiveKeys.KEY_cancelDate, cancelDate)
            }.toString()
        } catch (e: Throwable) {
            ""
        }
        // uniqueId reads the receipt directly rather than the receiptId property, but both hold
        // the same value at this point.
        uniqueId = receipt.receiptId
        purchaseLog = try {
            JSONObject().also {
                it.put(HiveKeys.KEY_userId, userId)
                it.put(HiveKeys.KEY_marketPlace, marketPlace)
                it.put(HiveKeys.KEY_receiptId, receiptId)
                it.put(HiveKeys.KEY_sku, sku)
                it.put(HiveKeys.KEY_productType, productType)
                it.put(HiveKeys.KEY_purchaseDate, purchaseDate)
                it.put(HiveKeys.KEY_cancelDate, cancelDate)
            }
        } catch (e: Throwable) {
            JSONObject()
        }
        // setBypassInfo is called only after hiveiapReceipt, uniqueId and purchaseLog have been
        // assigned, so any of them it reads are already initialised.
        bypassInfo = setBypassInfo()

        this.additionalInfo = additionalInfo
    }

    override val bypassInfo: String
    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject

    var userId: String?
    var marketPlace: String?
    var receiptId: String?
    var sku: String?
    var productType: String?
    var purchaseDate: String?
    var cancelDate: String?
    override fun toJSON(): JSONObject {
        // Starts from the superclass JSON and adds the seven Amazon fields under the same keys the
        // constructor uses.
        val json = super.toJSON()
        json.put(HiveKeys.KEY_userId, userId)
        json.put(HiveKeys.KEY_marketPlace, marketPlace)
        json.put(HiveKeys.KEY_receiptId, receiptId)
        json.put(HiveKeys.KEY_sku, sku)
        json.put(HiveKeys.KEY_productType, productType)
        json.put(HiveKeys.KEY_purchaseDate, purchaseDate)
        json.put(HiveKeys.KEY_cancelDate, cancelDate)
        return json
    }

    override fun toString(): String {
        val sb = StringBuilder(super.toString())
            .append("\n    userId: ${userId}")
            .append("\n    marketPlace: ${marketPlace}")
            .append("\n")
            .append( "\n    receiptId: ${receiptId}")
            .append("\n")
            .append("\n    sku: ${sku}")
            .append( "\n    productType: ${productType}")
            .append("\n    purchaseDate: ${purchaseDate}")
            .append("\n    cancelDate: ${cancelDate}")
            .append("\n")
        return sb.toString()
    }
}
