/*
 * Turns the shared jsonBody into the body and headers of the core request according to
 * requestType, then hands off to the base ProtocolRequest conversion. Subclasses set
 * coreRequest.url first and then call this toCoreRequest. Each subclass replaces toResponse to
 * build its own SocialApiResponse subtype. SocialApiResponse holds the error_code and error_msg
 * that every subtype relies on.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class SocialApi : ProtocolRequest() {
    /**
     * Only 1 selects the encrypted path; 2 and every other value build the same plain body.
     */
    var requestType   = 0
    var subPath       = ""
    var publicKey     = ""

    open class SocialApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1, meaning failure, unless a successful core response carries error_code;
         * isSuccess needs exactly 0.
         */
        var errorCode =-1
        var errorMsg = ""
        override val isSuccess: Boolean
            get() = errorCode == 0

        init {
            try {
                // A failed core response leaves errorCode at -1 and errorMsg empty, with no log
                // entry.
                if (coreResponse.isSuccess) {
                    // getInt throws when error_code is missing or not numeric, which the catch
                    // turns into errorCode -1.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }

    /*
         RequestType 1 sends the JSON body RSA-encrypted with the public key and Base64-encoded;
         if encryption fails the plain JSON body is sent instead.
         Any other type adds the common identifiers and sends the plain JSON body.
     */
    override fun toCoreRequest(): Request {
        when (requestType) {
            1 -> {
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                try {
                    // The key is the bytes of the publicKey string, and the plaintext is the
                    // serialized body; putCI is not applied on this path.
                    val result = Crypto.encrypt(
                            Crypto.CryptoType.RSA,
                            publicKey.toByteArray(),
                            jsonBody.toString().toByteArray(),
                            Crypto.BlockType.None,
                            Crypto.PaddingType.PKCS1Padding
                    )
                    if (result == null) {
                        throw Exception("Encrypt failed.")
                    }
                    // A null encrypt result or a null Base64 result both go to the catch, so the
                    // body is never left unset.
                    coreRequest.body = with(StringUtil) { result.toBase64Encode(2) } ?: throw Exception("Encrypt failed.")
                } catch (e: Exception) {
                    // On any failure the unencrypted JSON is sent, still with the TEXT_PLAIN
                    // content type set above.
                    coreRequest.body = jsonBody.toString().toByteArray()
                }
            }
            2 -> {
                jsonBody.putCI()
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
            else -> {
                jsonBody.putCI()
                coreRequest.header.put("Accept", Request.ContentType.JSON.value)
                coreRequest.contentType = Request.ContentType.TEXT_PLAIN
                coreRequest.body = jsonBody.toString().toByteArray()
            }
        }

        // Must run after the body and headers are set so the base conversion sees them.
        return super.toCoreRequest()
    }

    /**
     * Left empty so a subclass can call super without side effects before storing its own
     * response.
     */
    override fun toResponse(coreResponse: Response) {
        // override the response in the sub class ...
    }
}
