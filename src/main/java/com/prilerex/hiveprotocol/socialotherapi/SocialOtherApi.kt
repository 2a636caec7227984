/*
 * Shared base for the social calls. Subclasses set the URL and then call up to toCoreRequest here,
 * which fills the Accept header, the content type and the body from jsonBody, and encrypts the
 * body with RSA when requestType is 1. SocialOtherApiResponse reads error_code and error_msg from
 * the reply and counts only error_code 0 as success.
 */
package com.prilerex.hiveprotocol.socialotherapi

import android.util.Base64
import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class SocialOtherApi : ProtocolRequest() {

    /**
     * A value of 1 selects the encrypted body; any other value, including the default 0, sends
     * plain JSON.
     */
    var requestType:Int = 0

    /**
     * Only read when requestType is 1, where its string bytes are handed to Crypto as the key.
     */
    var publicKey: String = ""

    open class SocialOtherApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

        var errorCode: Int = -1
        var errorMsg: String = ""

        /**
         * A transport-level success is not enough on its own: errorCode stays -1 unless the server
         * returned 0, so a failed core response never reads as success.
         */
        override val isSuccess: Boolean get() {
            return errorCode == 0
        }

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws when error_code is missing or not numeric, and the catch then
                    // resets errorCode to -1; a missing error_msg only gives an empty string.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            }
            catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }

    override fun toCoreRequest(): Request {
        when(requestType) {
            // Type 1: body is RSA-encrypted with the public key, falling back to plain JSON
            1-> {
                coreRequest.header["Accept"] = Request.ContentType.JSON.value
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN

                try {
                    var crypto = Crypto
                    var publicKeyByte = publicKey.toByteArray()
                    var jsonBodyByte = jsonBody.toString().toByteArray()
                    var result = crypto.encrypt(Crypto.CryptoType.RSA, publicKeyByte, jsonBodyByte, Crypto.BlockType.None, Crypto.PaddingType.PKCS1Padding)
                    if (result != null) {
                        val resultStr = with(StringUtil) { result.toBase64Encode(Base64.NO_WRAP) }
                        if (resultStr != null) {
                            coreRequest.body = resultStr
                        }
                        else{
                            throw Exception("Encrypt failed.")
                        }
                    }
                    else{
                        throw Exception("Encrypt failed.")
                    }
                }
                catch (e: Exception) {
                    // Any encryption failure, including the null results thrown above, sends the
                    // unencrypted JSON instead, still labelled text/plain.
                    coreRequest.body = jsonBody.toString().toByteArray()
                }
            }
            else -> {
                jsonBody.putCI()
                coreRequest.header["Accept"] = Request.ContentType.JSON.value
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }
}
