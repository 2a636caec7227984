/*
 * Builds the signed JSON request that the data-store protocols share, and parses their replies. A
 * subclass sets the URL and then calls toCoreRequest here. That call adds a timestamp and nonce,
 * signs selected fields with publicKey into a Signing header, and serializes the body.
 * DataStoreResponse turns the reply's msg_code, msg and data into fields.
 */
package com.prilerex.hiveprotocol.datastore

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import java.security.SecureRandom
import org.json.JSONObject

/**
 * 資料儲存相關協定，本協定需指定publicKey
 */
open class DataStore : ProtocolRequest() {

    /**
     * Base64編碼_RSA公開金鑰_未編碼，需給予可用的公開金鑰
     */
    var publicKey:String? = null

    /**
     * Callers must set coreRequest.url before this runs. The body is serialized only after
     * timestamp and nonce are added, so the same two values reach the server in both the body and
     * the signature.
     */
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.contentType = Request.ContentType.JSON

        // Seconds, not milliseconds: 12345 ms becomes 12.
        val timestamp = System.currentTimeMillis() / 1000L
        // A fresh SecureRandom on each call, giving a value from zero up to but not including
        // Int.MAX_VALUE.
        val nonce = SecureRandom().nextInt(Int.MAX_VALUE)

        jsonBody.put(KEY_timestamp, timestamp)
        jsonBody.put(KEY_nonce, nonce)


        // The signed payload copies only the identity fields plus this call's timestamp and nonce.
        // optString does not throw on a missing key.
        val jsonCrypt = JSONObject().apply {
            put(KEY_player_id, jsonBody.optString(KEY_player_id.value))
            put(KEY_did, jsonBody.optString(KEY_did.value))
            put(KEY_token, jsonBody.optString(KEY_token.value))
            put(KEY_timestamp, timestamp)
            put(KEY_nonce, nonce)
        }

        //RSA加密簽章
        val signedData = Crypto.encrypt(Crypto.CryptoType.RSA
            , publicKey?.toByteArray(Charsets.UTF_8)
            , jsonCrypt.toString().toByteArray(Charsets.UTF_8)
            , Crypto.BlockType.ECB, Crypto.PaddingType.PKCS1Padding)
        // If encryption or Base64 encoding yields null, the request is still sent, just without a
        // Signing header.
        signedData?.let {
            val base64Signed = with(StringUtil) { signedData.toBase64Encode(2) }
            base64Signed?.let {
                coreRequest.header["Signing"] = base64Signed.toString(Charsets.UTF_8)
            }
        }

        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        return super.toCoreRequest()
    }


    /**
     * Does nothing. Subclasses call it first and then build their own typed response.
     */
    override fun toResponse(coreResponse: Response) {
    }


    /**
     * msgCode stays -1 unless a successful reply carries msg_code.
     */
    open class DataStoreResponse(coreResponse : Response): ProtocolResponse(coreResponse){
        var msgCode:Int = -1
        var msg:String = ""
        var data:JSONObject? = null

        init {
            try {
                // In a successful reply, a missing msg_code makes getInt throw into the catch
                // below. data is read only when msg_code is 0.
                if (coreResponse.isSuccess){
                    msgCode = contentJSONObject!!.getInt("msg_code")
                    msg = contentJSONObject!!.optString("msg")
                    if (msgCode == 0)
                        data = contentJSONObject!!.optJSONObject("data")
                }else{
                    // A failed reply keeps msgCode at -1 and takes its message from detail.
                    msg = contentJSONObject!!.optString("detail")
                }
            }catch (ex:Exception){
                // Any parse error, including a null contentJSONObject, is logged as a warning and
                // reported through msg, with msgCode reset to -1.
                Logger.protocolLog(ex.toString(), Logger.LogType.Warning)
                msgCode = -1
                msg = "[Exception] ${ex}"
            }
        }

        /**
         * Success means the server's msg_code is 0, not merely a successful transport reply.
         */
        override val isSuccess: Boolean
            get() = msgCode == 0

    }

}
