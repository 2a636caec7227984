/*
 * Serializes, signs and AES-encrypts membership request bodies, and decrypts and verifies response
 * bodies before reading result_code. On send, the plaintext body is hashed into a SIGNATURE header
 * and then encrypted with a key derived from the hash of the TIMESTAMP header. On receive, the
 * server's TIMESTAMP header yields the key the same way, and its SIGNATURE header must equal the
 * SHA-256 hex of the plaintext. Subclasses add their keys to jsonBody, set the URL and then call
 * this toCoreRequest.
 */
package com.prilerex.hiveprotocol.membership

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import kotlin.text.Charsets

open class Membership : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        // putCI runs before serialization, so its entries are covered by both the signature and
        // the ciphertext.
        this.jsonBody.putCI()

        var requestBody = this.jsonBody.toString().toByteArray()
        this.coreRequest.body = requestBody

        // ENCRYPTION
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        this.coreRequest.header.put("TIMESTAMP", timestamp)
        // The signature is the hex SHA-256 of the plaintext JSON body. If sha256 returns null, no
        // SIGNATURE header is added.
        var sig = Crypto.sha256(this.coreRequest.body)?.let { with(StringUtil) { it.toHexString() } }
        if (sig != null) {
            this.coreRequest.header.put("SIGNATURE", sig)
        }

        // EncryptKeyIv 準備
        val iscrypt = "1"
        this.coreRequest.header.put("ISCRYPT", iscrypt)
        val sigStr = Crypto.sha256(timestamp.toByteArray(Charsets.UTF_8))
        var hashStr = if (sigStr == null) null else with(StringUtil) { sigStr.toHexString() }
        // Key and IV are the same 16 bytes: the first 16 characters of the hex digest of the
        // seconds timestamp string. If hashing returns null, a null key is passed to encrypt.
        val keyAndIv = hashStr?.substring(0, 16)?.toByteArray()

        // 暗号化
        val requestBodyEnc = Crypto.encrypt(Crypto.CryptoType.AES128, keyAndIv, this.coreRequest.body)
        // If encrypt or toBase64Encode returns null, coreRequest.body keeps the plaintext JSON
        // bytes assigned above.
        requestBodyEnc?.let {
            val baseEnc = with(StringUtil) { requestBodyEnc.toBase64Encode() }
            baseEnc?.let {
                this.coreRequest.body = baseEnc
            }
        }

        return super.toCoreRequest()
    }

    /**
     * Left empty so that subclasses can call super.toResponse and then build their own
     * MembershipResponse subclass.
     */
    override fun toResponse(coreResponse: Response) {}

    open class MembershipResponse(coreResponse: Response): ProtocolResponse(coreResponse) {
        var resultCode : Int = -1
        var resultMsg : String = ""

        init {
            try {
                // Decryption mirrors the request side. The key is the first 16 hex characters of
                // the SHA-256 of the response TIMESTAMP header, and the content is Base64-decoded
                // before the AES128 decrypt.
                if(coreResponse.isSuccess) {
                    // 復号準備
                    val timestamp = coreResponse.header["TIMESTAMP"] as String?
                    val header = coreResponse.header["SIGNATURE"] as String?
                    val sigStr = Crypto.sha256(timestamp?.toByteArray(Charsets.UTF_8))
                    var hashStr = if (sigStr == null) null else with(StringUtil) { sigStr.toHexString() }
                    val keyAndIv = hashStr?.substring(0, 16)?.toByteArray()

                    val content = this.content
                    val contentDec = if (content == null) null else with(StringUtil) { content.toBase64Decode() }
                    // 復号
                    val decResult = Crypto.decrypt(Crypto.CryptoType.AES128, keyAndIv, contentDec)
                    // 署名チェック
                    var bSigCheck = false
                    if (decResult != null) {
                        val decSig = Crypto.sha256(decResult)
                        val decHeader = if (decSig == null) null else with(StringUtil) { decSig.toHexString() }
                        // The decrypted bytes become contentString only when their SHA-256 hex
                        // matches the SIGNATURE header string exactly.
                        if (header == decHeader) {
                            bSigCheck = true
                            val decValue = String(decResult, Charsets.UTF_8)
                            this.contentString = decValue
                        }
                    }
                    // On a failed check the content is blanked and result becomes
                    // DecryptionFailed, which skips the result_code read below.
                    if (!bSigCheck) {
                        this.contentString = ""
                        this.result = Result(Result.Code.DecryptionFailed,"decrypt failed.")
                    }

                    if (this.result.isSuccess) {
                        // getInt throws if result_code is missing or not numeric, and the catch
                        // then sets resultCode to -1.
                        this.resultCode =  contentJSONObject.getInt("result_code")
                        this.resultMsg  =  contentJSONObject.optString("result_msg")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                this.resultCode  = -1
                this.resultMsg  = "[Exception] ${e}"
            }
        }

        /**
         * Zero and positive codes count as success, so the -1 set on every failure path reads as
         * failure.
         */
        override val isSuccess: Boolean get() {
            return this.resultCode >= 0
        }
    }
}
