/*
 * Provides the encrypted transport shared by profile calls. toCoreRequest serializes the JSON
 * body, stamps it with a timestamp and a hash signature, then AES128-encrypts and Base64-encodes
 * it with a key derived from that timestamp. ProfileApiResponse reverses this on the reply, using
 * the server's TIMESTAMP header, and reads result_code only after the signature matches.
 */
package com.prilerex.hiveprotocol.profileapi

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * 프로필 API - 기반 프로토콜
 *
 * @see ProtocolRequest
 */
open class ProfileApi : ProtocolRequest() {
    /**
     * core request 빌드
     *
     * @return core request객체
     * @see ProtocolRequest.toCoreRequest
     */
    override fun toCoreRequest(): Request {
        jsonBody.putCI()

        // body에 json데이터를 UTF-8 string으로 변환해서 전달
        coreRequest.body = jsonBody.toString().toByteArray()

        // unix time, seconds unit
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // Example: 1234567 ms becomes "1234". This same string feeds the key derivation below, so
        // the receiver can rebuild the key from this header alone.
        coreRequest.header.put("TIMESTAMP", timestamp)


        // 무결성 검사를 통한 서명
        val body = Crypto.sha256(coreRequest.body)
        var signature: String? = null

        if (body != null) {
            signature = with(StringUtil) { body.toHexString() }
        }

        if (signature != null) {
            coreRequest.header.put("SIGNATURE", signature)
        }

        // 암호화 (AES128)
        coreRequest.header.put("ISCRYPT", "1")

        val keySource = Crypto.sha256(timestamp.toByteArray())
        val keyHex: String? = keySource?.let { with(StringUtil) { it.toHexString() } }
        // The first 16 hex characters of the timestamp's SHA-256 become the key bytes, 16 bytes as
        // AES128 needs. If hashing returns null, key is null.
        val key: ByteArray? = keyHex?.substring(0, 16)?.toByteArray()

        val cryptData = Crypto.encrypt(Crypto.CryptoType.AES128, key, coreRequest.body)

        if (cryptData != null) {
            val b64CryptData = with(StringUtil) { cryptData.toBase64Encode() }
            // The body is replaced only when both encryption and Base64 encoding return non-null.
            // Otherwise the serialized plaintext stays in place.
            b64CryptData?.let { coreRequest.body = it }
        }

        return super.toCoreRequest()
    }

    /**
     * core response 빌드
     *
     * @param coreResponse core response
     * @see ProtocolRequest.toResponse
     */
    override fun toResponse(coreResponse: Response) {
        // nothing
    }

    /** 기본 응답 */
    open class ProfileApiResponse(coreResponse: Response) :
        ProtocolResponse(coreResponse) {
        /** 결과값 */
        var resultCode: Int = -1
        /** 결과 메세지 */
        var resultMsg: String = ""

        /** 성공여부 */
        override val isSuccess: Boolean
            get() = (this.resultCode >= 0)

        /**
         * This runs after ProtocolResponse's init and the defaults. If the core response failed,
         * nothing is read and resultCode stays -1, which isSuccess treats as failure because it
         * accepts only 0 or above.
         */
        init {
            try {
                if (coreResponse.isSuccess) {
                    // 무결성 검사
                    // response data를 복호화하기 위한 키값은 TIMESTAMP값의 sha256 Hex
                    // 앞에서 16글자가 키가 됨
                    // 그리고 복호화 된 데이타의 무결성 검사는 data에 대한 sha256 Hex로 signature가 서버에서 생성된 것과 비교
                    val timestamp = coreResponse.header["TIMESTAMP"]
                    val signature = coreResponse.header["SIGNATURE"]

                    // Mirrors the derivation in toCoreRequest, so both sides must hash identical
                    // timestamp text.
                    val keySource = Crypto.sha256(timestamp?.toByteArray())
                    val keyHex = keySource?.let { with(StringUtil) { it.toHexString() } }
                    val key = keyHex?.substring(0, 16)?.toByteArray()

                    val content = this.content?.let { with(StringUtil) { it.toBase64Decode() } }
                    val contentDecData = Crypto.decrypt(Crypto.CryptoType.AES128, key, content)

                    var isDecSuccess = false

                    if (contentDecData != null) {
                        val sig = Crypto.sha256(contentDecData)?.let { with(StringUtil) { it.toHexString() } }
                        if (signature == sig) {
                            this.contentString = String(contentDecData)
                            isDecSuccess = true
                        }
                    }

                    // decrypt failed.
                    if (!isDecSuccess) {
                        // Clearing contentString keeps undecrypted or unverified bytes from being
                        // parsed as JSON.
                        this.contentString = ""
                        this.result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }

                    // success
                    if (this.result.isSuccess) {
                        // This is read only while result still reports success. A missing
                        // result_code throws, and the catch resets resultCode to -1.
                        this.resultCode = this.contentJSONObject.getInt("result_code")
                        this.resultMsg = this.contentJSONObject.optString("result_msg")
                    }
                }

            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                this.resultCode = -1
                this.resultMsg = "[Exception] $e"
            }
        }
    }
}
