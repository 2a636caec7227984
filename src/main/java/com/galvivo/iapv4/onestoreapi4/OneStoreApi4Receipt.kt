/*
 * Builds an IAPV4 receipt from a legacy store Response. The init block copies the envelope and
 * result fields into properties and wraps the first listed product as OneStoreApi4Product. It then
 * derives the base overrides: hiveiapReceipt nests these values into an object with api_version,
 * identifier, method and result, uniqueId is the transaction id, and purchaseLog carries the
 * purchase vid. The caller's additionalInfo is stored last. toJSON and toString append every
 * copied field to the base output.
 */
package com.galvivo.iapv4.onestoreapi4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import com.skplanet.dodo.pdu.Response
import org.json.JSONObject

class OneStoreApi4Receipt(
    product: IAPV4.IAPV4Product,
    additionalInfo: String?,
    purchaseVid: String?,
    response: Response
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.ONESTORE, product, 4) {

    var txid: String
    var api_version: String? = null
    var identifier: String? = null
    var method: String? = null
    var code: String? = null
    var message: String? = null
    var receipt: String? = null
    var count: Int? = null
    var oneStoreProduct: OneStoreApi4Product? = null

    val purchaseVid: String? = purchaseVid
    val response: Response = response

    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    init {
        this.txid = response.result.txid
        this.api_version = response.api_version
        this.identifier = response.identifier
        this.method = response.method
        this.code = response.result.code
        this.message = response.result.message
        this.receipt = response.result.receipt
        this.count = response.result.count
        // Only the first product in the result is kept. This line sits outside any try, so an
        // empty product list throws here and construction fails.
        this.oneStoreProduct = OneStoreApi4Product(response.result.product[0])

        // 한번더 포장
        hiveiapReceipt = try {
            JSONObject().also {
                it.put(HiveKeys.KEY_api_version, api_version)
                it.put(HiveKeys.KEY_identifier, identifier)
                it.put(HiveKeys.KEY_method, method)
                it.put(HiveKeys.KEY_result, JSONObject().also {
                    it.put(HiveKeys.KEY_code, code)
                    it.put(HiveKeys.KEY_message, message)
                    it.put(HiveKeys.KEY_txid, txid)
                    it.put(HiveKeys.KEY_receipt, receipt)
                    it.put(HiveKeys.KEY_count, count)
                    it.put(HiveKeys.KEY_product, oneStoreProduct?.toJSONObject())
                })
            }.toString()
        } catch (ignore: Throwable) {
            ""
        }
        // The transaction id is the receipt's unique key.
        uniqueId = response.result.txid
        purchaseLog = try {
            JSONObject().also {
                it.put(HiveKeys.KEY_purchase_vid, purchaseVid)
            }
        } catch (ignore: Throwable) {
            JSONObject()
        }
        // Called only after the other three overrides have been assigned.
        bypassInfo = setBypassInfo()
        // The this qualifier is needed because the constructor parameter additionalInfo shadows
        // the inherited property.
        this.additionalInfo = additionalInfo
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().also {
            it.put(HiveKeys.KEY_txid, txid)
            it.put(HiveKeys.KEY_api_version, api_version)
            it.put(HiveKeys.KEY_identifier, identifier)
            it.put(HiveKeys.KEY_method, method)
            it.put(HiveKeys.KEY_code, code)
            it.put(HiveKeys.KEY_message, message)
            it.put(HiveKeys.KEY_receipt, receipt)
            it.put(HiveKeys.KEY_count, count)
            // Unlike in hiveiapReceipt, the product is stored here as a JSON string, or as an
            // empty string when it is absent. A JSONException from toJSONObject propagates out of
            // toJSON.
            it.put(HiveKeys.KEY_oneStoreProduct, oneStoreProduct?.toJSONObject()?.toString() ?: "")
        }
    }

    override fun toString(): String {
        return StringBuilder(super.toString()).run {
            append("\n    txid: ${txid}")
            // Each appendLine leaves a blank line before the next group of fields.
            appendLine()
            append("\n    api_version: ${api_version}")
            append("\n    identifier: ${identifier}")
            appendLine()
            append("\n    method: ${method}")
            append("\n    code: ${code}")
            append("\n    message: ${message}")
            append("\n    receipt: ${receipt}")
            append("\n    count: ${count}")
            appendLine()
            // Interpolates the product's toString, whose text continues on a new line after its
            // label; a null product prints as "null".
            append("\n    oneStoreProduct: ${oneStoreProduct}")
            appendLine()
            toString()
        }
    }


}
