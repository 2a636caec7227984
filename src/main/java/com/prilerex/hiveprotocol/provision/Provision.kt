/*
 * Base for provision requests: signs and encrypts the outgoing body, then checks and decrypts the
 * reply. Subclasses set the URL and then call this toCoreRequest. It serialises jsonBody, adds
 * TIMESTAMP, SIGNATURE and ISCRYPT headers, and replaces the body with base64 AES-128 ciphertext.
 * ProvisionResponse reverses this using the reply's own headers and reads result_code, which
 * decides isSuccess for every subclass response.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class Provision : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        // Add header
        val hTime = (System.currentTimeMillis() / 1000).toString()
        // Whole seconds as text: for example, 1234567 ms gives "1234". The same text is hashed to
        // derive the IV.
        coreRequest.header["TIMESTAMP"] = hTime
        // The hash is taken over the plaintext before encryption, so the receiver can only check
        // it after decrypting.
        Crypto.sha256(coreRequest.body)?.let { with(StringUtil) { it.toHexString() } }?.let { coreRequest.header["SIGNATURE"] = it }
        coreRequest.header["ISCRYPT"] = "1"

        // encrypt body
        val iv = Crypto.sha256(hTime.toByteArray())?.let { with(StringUtil) { it.toHexString() }?.substring(0, 16)?.toByteArray() }
        // The IV is the first 16 hex characters of the timestamp's SHA-256, used as 16 ASCII
        // bytes, which is one AES block. If encryption returns null, the plaintext body is sent
        // unchanged.
        coreRequest.body = Crypto.encrypt(Crypto.CryptoType.AES128, iv, coreRequest.body)?.let { with(StringUtil) { it.toBase64Encode() } } ?: coreRequest.body
        // to CoreRequest
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }


    open class ProvisionResponse(coreResponse: Response): ProtocolResponse(coreResponse) {
        var resultCode = -1
        var resultMsg = ""
        init {
            if (coreResponse.isSuccess) try {
                val hTime = coreResponse.header["TIMESTAMP"] as String?
                val sig = coreResponse.header["SIGNATURE"] as String?
                val iv = Crypto.sha256(hTime?.toByteArray())?.let{ with(StringUtil) { it.toHexString() }?.substring(0, 16)?.toByteArray() }
                val value = Crypto.decrypt(Crypto.CryptoType.AES128, iv, content?.let { with(StringUtil) { it.toBase64Decode() } })
                // Plaintext is accepted only when its SHA-256 hex matches SIGNATURE. A mismatch or
                // failed decryption empties the content and records DecryptionFailed.
                if (value != null && Crypto.sha256(value)?.let { with(StringUtil) { it.toHexString() } } == sig) {
                    contentString = String(value)
                } else {
                    contentString = ""
                    result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                }

                if (result.isSuccess) {
                    // getInt throws when result_code is missing, and the catch turns that into
                    // resultCode -1.
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }

        /**
         * Only the exact strings "1", "true" and "TRUE" map to true; null and anything else map to
         * false.
         */
        open fun convertProvisionFlagResponse(data: String?): Boolean {
            return when (data) {
                "1", "true", "TRUE" -> true
                else -> false
            }
        }

        /**
         * resultCode starts at -1, so a response counts as successful only when the server
         * explicitly sent 0.
         */
        override val isSuccess: Boolean get() {
            return resultCode == 0
        }
    }
}
