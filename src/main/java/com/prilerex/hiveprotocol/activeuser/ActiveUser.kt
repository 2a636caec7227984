/*
 * Builds an encrypted request body and decodes the matching encrypted reply, as the shared base
 * for the active-user calls. toCoreRequest derives an AES-128 key from the current Unix-seconds
 * timestamp, which travels in the REQ-TIMESTAMP header. It also sends an MD5 hex digest of the
 * plaintext in REQ-AUTHKEY. ActiveUserResponse repeats the key derivation from the reply's
 * headers, decrypts the Base64 content and accepts it only if its digest matches. Subclasses fill
 * jsonBody and set coreRequest.url before calling super.toCoreRequest, and they build their own
 * response in toResponse.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class ActiveUser: ProtocolRequest() {
    /**
     * The order matters: the plaintext JSON is stored first so that REQ-AUTHKEY digests the
     * unencrypted bytes, and only after that is the body replaced with ciphertext.
     */
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()

        // 添加必须数据
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        coreRequest.header["REQ-TIMESTAMP"] = timestamp

        // Content数据加密(AES)
        Crypto.md5(coreRequest.body)?.let {
            with(StringUtil) { it.toHexString() }?.let { v ->
                coreRequest.header["REQ-AUTHKEY"] = v
            }
        }

        // 加密
        val key = Crypto.md5(timestamp.toByteArray())?.let {
            with(StringUtil) { it.toHexString() }?.substring(0, 16)?.toByteArray()
        }
        // The body becomes Base64 text of the ciphertext; if either call returns null, the body
        // set above is kept.
        Crypto.encrypt(Crypto.CryptoType.AES128, key, coreRequest.body)?.let {
            with(StringUtil) { it.toBase64Encode() }?.let { v ->
                coreRequest.body = v
            }
        }

        return super.toCoreRequest()
    }

    /**
     * Does nothing here; subclasses call super and then construct their own typed response.
     */
    override fun toResponse(coreResponse: Response) {

    }

    /**
     * errno starts at -1, so any path that never parses the content leaves isSuccess false.
     */
    open class ActiveUserResponse(coreResponse: Response): ProtocolResponse(coreResponse) {
        var errno = -1
        var error = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    val timestamp = coreResponse.header["REQ-TIMESTAMP"] as String?
                    val authkey = coreResponse.header["REQ-AUTHKEY"] as String?

                    var isSuccess = false
                    // The same derivation as the request, but it uses the timestamp echoed in the
                    // reply headers; a missing header gives a null key.
                    val key = Crypto.md5(timestamp?.toByteArray())?.let {
                        with(StringUtil) { it.toHexString() }?.substring(0, 16)?.toByteArray()
                    }
                    val b = content?.let { with(StringUtil) { it.toBase64Decode() } }
                    val decrypted = Crypto.decrypt(Crypto.CryptoType.AES128, key, b)
                    decrypted?.let {
                        // The decrypted bytes count as valid only when their MD5 hex equals
                        // REQ-AUTHKEY, so a wrong key or tampered content is rejected.
                        if (Crypto.md5(it)?.let { it1 -> with(StringUtil) { it1.toHexString() } } == authkey) {
                            isSuccess = true
                            contentString = String(it)
                        }
                    }

                    if (!isSuccess) {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    if (result.isSuccess) {
                        // 解析数据
                        errno = contentJSONObject.getInt("errno")
                        error = contentJSONObject.optString("error")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }

        override val isSuccess: Boolean
            get() = errno >= 0
    }
}
