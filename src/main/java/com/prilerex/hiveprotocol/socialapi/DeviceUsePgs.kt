/*
 * Calls an endpoint whose request body is encrypted and signed, then decrypts and checks the reply
 * before reading whether use_pgs is on and how many retries are allowed. toCoreRequest needs the
 * base to fill coreRequest first, then adds REQ-TIMESTAMP and REQ-AUTHKEY headers and replaces the
 * body with Base64 ciphertext. The response reverses this using the reply's own headers.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceUsePgs : SocialApi() {

    /**
     * Every request carries the appid and retrypgs keys in its JSON body.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_retrypgs)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceUsePGS
        // Its return value is dropped; the steps below read and replace coreRequest.body, so this
        // call must come first.
        super.toCoreRequest()
        //add header
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header.put("REQ-TIMESTAMP", timestamp)

        // The auth key is the hex MD5 of the plaintext body, taken before encryption replaces it;
        // if hashing or hex conversion gives null, the header is left out.
        val md5 = Crypto.md5(coreRequest.body)
        md5?.let {
            val hex = with(StringUtil) { it.toHexString() }
            hex?.let {
                coreRequest.header.put("REQ-AUTHKEY", it)
            }
        }

        //encrypt
        val md5Secret = Crypto.md5(timestamp.toByteArray())
        // The hex form of a 16-byte MD5 has 32 characters; the first 16 become 16 ASCII bytes, one
        // AES block.
        val iv = md5Secret?.let { with(StringUtil) { it.toHexString() } }?.substring(0, 16)?.toByteArray()
        // If encryption or Base64 encoding gives null, the body keeps its plaintext value.
        val encrypted = Crypto.encrypt(Crypto.CryptoType.AES128, iv, coreRequest.body)
        encrypted?.let {
            val base64 = with(StringUtil) { it.toBase64Encode() }
            base64?.let {
                coreRequest.body = it
            }
        }
        return coreRequest
    }

    lateinit var response: DeviceUsePgsResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DeviceUsePgsResponse(coreResponse)
    }


    class DeviceUsePgsResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

        /**
         * These defaults stay unless the reply decrypts, verifies and reports success; they match
         * the fallbacks passed to optBoolean and optInt.
         */
        var usePgs = false
        var maxRetryPgs = 1

        init {
            try {
                if (coreResponse.isSuccess) {
                    //read header
                    val timestamp =
                            coreResponse.header["REQ-TIMESTAMP"] as String?
                    val responseAuthKey =
                            coreResponse.header["REQ-AUTHKEY"] as String?

                    //decrypt
                    val md5Secret = Crypto.md5(timestamp?.toByteArray())
                    // Same IV derivation as the request, but seeded from the reply's REQ-TIMESTAMP
                    // header.
                    val iv = md5Secret?.let { with(StringUtil) { it.toHexString() } }?.substring(0, 16)?.toByteArray()
                    val decrypted = Crypto.decrypt(Crypto.CryptoType.AES128, iv, content?.let { with(StringUtil) { it.toBase64Decode() } })
                    decrypted?.apply {
                        // The hex MD5 of the decrypted bytes must equal the REQ-AUTHKEY header;
                        // otherwise the content is emptied and the result is marked
                        // DecryptionFailed.
                        Crypto.md5(this)?.let { with(StringUtil) { it.toHexString() } }.apply {
                            if (this == responseAuthKey) {
                                contentString = toString(Charsets.UTF_8)
                            } else {
                                contentString = ""
                                result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                            }
                        }
                    } ?: run {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    if (result.isSuccess) {
                        // getInt throws if error_code is missing or not numeric, and the catch
                        // below then sets errorCode to -1.
                        errorCode = contentJSONObject.getInt("error_code")
                        errorMsg = contentJSONObject.optString("error_msg")
                        // isSuccess is read only after errorCode and errorMsg have been assigned
                        // from the reply.
                        if (isSuccess) {
                            usePgs = contentJSONObject.optBoolean("use_pgs", false)
                            maxRetryPgs = contentJSONObject.optInt("maxretrypgs", 1)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure in header reading, decryption or JSON parsing ends here and is
                // reported as errorCode -1 with the exception text.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                super@DeviceUsePgsResponse.errorCode = -1
                super@DeviceUsePgsResponse.errorMsg = "[Exception] $e"
            }
        }
    }
}
