/*
 * Base for AuthV4 protocol calls: it wraps the JSON body in a signed, encrypted envelope and
 * unwraps the reply the same way. toCoreRequest adds the common fields and signs the plaintext in
 * a SIGNATURE header. It then encrypts the body with AES128 using material derived from the
 * TIMESTAMP header and Base64-encodes the result. AuthV4Response reverses these steps, rejects
 * content whose hash does not match SIGNATURE, and reads result_code. setBlacklistData fills the
 * block fields from data on demand.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import com.galvivo.ui.Configuration
import java.util.Locale
import org.json.JSONObject

open class AuthV4 : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        jsonBody.put(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        // The timestamp is whole seconds, e.g. 12345678 ms gives "12345". The same string goes
        // into the TIMESTAMP header and into the key derivation, and the response side derives its
        // key from the reply's TIMESTAMP header.
        val timestamp: String = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["TIMESTAMP"] = timestamp
        // The signature is the hex SHA-256 of the plaintext body, so it must be computed before
        // the body is replaced by ciphertext. If hashing returns null, no SIGNATURE header is
        // sent.
        Crypto.sha256(coreRequest.body)?.let {
            with(StringUtil) { it.toHexString() }
        }?.let { signature ->
            coreRequest.header["SIGNATURE"] = signature
        }
        coreRequest.header["ISCRYPT"] = "1"
        // The cipher key is the first 16 hex characters of the timestamp's SHA-256 hash
        val iv: ByteArray? = Crypto.sha256(timestamp.toByteArray(Charsets.UTF_8))?.let { hash ->
            with(StringUtil) { hash.toHexString() }
        }?.substring(0, 16)?.toByteArray(Charsets.UTF_8)
        // If encryption yields null, the body stays as the plaintext JSON.
        Crypto.encrypt(Crypto.CryptoType.AES128, iv, coreRequest.body)?.let {
            with(StringUtil) { it.toBase64Encode() }
        }?.let {
            coreRequest.body = it
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    @Suppress("unused")
    open class AuthV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode = -1
        var resultMsg = ""
        var blockTitle: String = ""
        var blockMsg: String = ""
        var blockHtmlMsg: String = ""
        var blockUrl: String = ""
        var blockAction: Int = 2
        var remainingTime: Int = -1
        var remainingTimeMsg: String = ""
        var blockButton: String = ""
        var blockCustomerButton: String = ""
        var blockCustomerLink: String = ""
        private var isSetBlacklistData = false

        init {
            try {
                if (coreResponse.isSuccess) {
                    val timestamp = coreResponse.header["TIMESTAMP"]
                    val signature: String? = coreResponse.header["SIGNATURE"]
                    val iv: ByteArray? = Crypto.sha256(timestamp?.toByteArray(Charsets.UTF_8))?.let { hash ->
                        with(StringUtil) { hash.toHexString() }
                    }?.substring(0, 16)?.toByteArray(Charsets.UTF_8)
                    val decrypted: ByteArray? = Crypto.decrypt(Crypto.CryptoType.AES128, iv, content?.let {
                        with(StringUtil) { it.toBase64Decode() }
                    })
                    // The hex SHA-256 of the decrypted bytes must equal the SIGNATURE header. A
                    // mismatch, a missing header or a failed decryption empties the content and
                    // marks the result DecryptionFailed, so resultCode stays -1.
                    if (decrypted != null && signature == Crypto.sha256(decrypted)?.let { hash ->
                            with(StringUtil) { hash.toHexString() }
                        }) {
                        contentString = String(decrypted, Charsets.UTF_8)
                    } else {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }
                    if (result.isSuccess) {
                        // getInt throws when result_code is absent or not a number, and the catch
                        // turns that into resultCode -1.
                        resultCode = contentJSONObject.getInt("result_code")
                        resultMsg = contentJSONObject.optString("result_msg")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }

        /**
         * Only result_code 0 or 2300 counts as success, so the -1 default counts as failure.
         */
        override val isSuccess: Boolean get() = resultCode == 0 || resultCode == 2300

        /**
         * Parses the block details from the data object and caches that in isSetBlacklistData, so
         * repeat calls return true without parsing again. Returns false when data is null or
         * absent.
         */
        fun setBlacklistData(): Boolean {
            if (isSetBlacklistData) {
                return true
            }
            if (contentJSONObject.isNull("data")) {
                isSetBlacklistData = false
                return false
            }
            try {
                contentJSONObject.getJSONObject("data").let { notSuccessData ->
                    blockTitle = notSuccessData.optString("block_category_title")
                    blockMsg = notSuccessData.optString("block_msg")
                    blockHtmlMsg = notSuccessData.optString("block_html_msg")
                    blockUrl = notSuccessData.optString("block_category_url")
                    blockAction = notSuccessData.optInt("block_category_action", 2)
                    remainingTime = notSuccessData.optInt("remaining_time", -1)
                    remainingTimeMsg = notSuccessData.optString("remaining_time_msg", "")
                    blockButton = notSuccessData.optString("block_button")
                    blockCustomerButton = notSuccessData.optString("customerButton")
                    blockCustomerLink = notSuccessData.optString("customerLink")

                    if (blockButton.isBlank()) {
                        // Without a server button label, this uses the platform's localized OK
                        // string, or "OK" if that is blank. It is upper-cased with Locale.US so
                        // the device locale does not change the casing.
                        blockButton = HiveCoreInitProvider.initContext.resources.getString(android.R.string.ok).ifBlank {
                            "OK"
                        }.uppercase(Locale.US)
                    }

                    if (blockMsg.isBlank()) {
                        blockMsg = notSuccessData.optString("block_msg")
                        blockMsg = blockMsg.replace("\n", "<br>")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog("invaild blacklist data: $e", Logger.LogType.Warning)
                // The flag stays false after a parse error, so a later call parses again.
                isSetBlacklistData = false
                return true
            }
            isSetBlacklistData = true
            return true
        }
    }
}
