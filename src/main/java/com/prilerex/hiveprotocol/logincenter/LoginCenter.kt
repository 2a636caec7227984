/*
 * Base class for login-center calls. The constructor adds the body fields every call shares.
 * toCoreRequest serializes the JSON body, hashes it, encrypts it and then hands it to the parent
 * class. Subclasses set coreRequest.url before calling super.toCoreRequest(), and in toResponse
 * they build a LoginCenterResponse subclass. That response's init undoes the same scheme: it
 * decrypts the Base64 body, checks its SHA-1, and then reads errno, error and any block details.
 */
package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Crypto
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

/**
 * Login Center 基礎 class。
 */
open class LoginCenter: ProtocolRequest() {

    /**
     * Parses one encrypted reply. errno starts at -1 and goes back to -1 on any exception, so a
     * failed transport, decryption or parse leaves isSuccess false.
     */
    open class LoginCenterResponse(coreResponse: Response) :ProtocolResponse(coreResponse){

        /**
         * [accept 200] 錯誤識別碼。
         */
        var errno = -1

        /**
         * [accept 200] 錯誤訊息。
         */
        var error = ""


        /***** Remain Block Info *****/

        /**
         * [errno 2000] Block 訊息標題。
         */
        var block_title = ""
        /**
         * [errno 2000] Block 訊息內容。
         */
        var block_message = ""
        /**
         * [errno 2000] Block 訊息內容(html格式)。
         */
        var block_html_message: String = ""
        /**
         * [errno 2000] Block 訊息解封按鈕文字。
         */
        var block_button = ""
        /**
         * [errno 2000] Block 訊息解封行為。
         */
        var block_action: Int = -1
        /**
         * [errno 2000] 中台客服常見問題的文字。
         */
        var block_customerButton = ""
        /**
         * [errno 2000] 中台客服網址。
         */
        var block_customerLink: String = ""

        /**
         * 請求成功判斷。
         */
        override val isSuccess: Boolean
            get() {
                // Only errno 0 and 2300 count as success; the -1 default, 2000 (block) and every
                // other code are failures.
                if (errno == 0 || errno == 2300) {
                    return true
                }
                return false
            }

        init {
            try {
                if(coreResponse.isSuccess) {
                    // The AES-128 key is the first 16 hex characters of the SHA-1 of the Timestamp
                    // header string, taken as ASCII bytes, which is the same derivation
                    // toCoreRequest uses.
                    val timestamp = coreResponse.header.get("Timestamp") as String?
                    val hash = coreResponse.header.get("Hash") as String?
                    val decryptedBuffer = Crypto.decrypt(
                        Crypto.CryptoType.AES128,
                        Crypto.sha1(timestamp?.toByteArray())?.let {
                            with(StringUtil) { it.toHexString() }?.substring(0, 16)?.toByteArray()
                        },
                        content?.let { with(StringUtil) { it.toBase64Decode() } })

                    var sha1Str: String? = null
                    if (decryptedBuffer != null) {
                        sha1Str = Crypto.sha1(decryptedBuffer)?.let { with(StringUtil) { it.toHexString() } }
                    }

                    // The plaintext is accepted only if it decrypted and its hex SHA-1 equals the
                    // Hash header exactly. Otherwise contentString is blanked and result is set to
                    // DecryptionFailed, which skips the JSON step below.
                    if (decryptedBuffer != null && hash == sha1Str) {
                        contentString = String(decryptedBuffer)
                    } else {
                        contentString = ""
                        result = Result(
                            Result.Code.DecryptionFailed,
                            "decrypt failed."
                        )
                    }


                    if (result.isSuccess) {
                        contentJSONObject.apply {
                            // Unlike the opt calls, getInt and getString throw on a missing key,
                            // so a reply without errno or with an incomplete block ends in the
                            // catch with errno -1.
                            errno = getInt("errno")
                            error = optString("error")

                            when (errno) {
                                // Block fields are filled only for errno 2000 with a block object
                                // present; otherwise they keep their defaults.
                                2000 -> optJSONObject("block")?.apply {
                                    block_title = optString("title")
                                    block_message = optString("message")
                                    block_html_message = optString("html_message")
                                    block_button = optString("button")
                                    block_action = getInt("action")
                                    block_customerButton = getString("customerButton")
                                    block_customerLink = getString("customerLink")
                                }
                            }
                        }
                    }
                }
            }catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }
    }


    /**
     * Every login-center body gets these keys; a subclass's init runs after this block and adds
     * its own.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()

        // This is seconds as a decimal string, e.g. 1,234,567 ms gives "1234". The one value is
        // both sent as Timestamp and used to seed the key, so the two always match.
        val time = (System.currentTimeMillis() / 1000).toString()

        coreRequest.header.put(
            "Timestamp",
            time
        )
        // The hash covers the plaintext JSON before encryption, just as the response side hashes
        // its decrypted bytes.
        Crypto.sha1(coreRequest.body)?.also {
            with(StringUtil) { it.toHexString() }?.let { hex ->
                coreRequest.header.put(
                    "Hash",
                    hex
                )
            }
        }

        coreRequest.body =
            Crypto.encrypt(
                Crypto.CryptoType.AES128,
                Crypto.sha1(time.toByteArray())?.let {
                    with(StringUtil) { it.toHexString() }?.substring(0, 16)?.toByteArray()
                },
                coreRequest.body
            )?.let {
                with(StringUtil) { it.toBase64Encode() }
            } ?: coreRequest.body

        return super.toCoreRequest()
    }

    /**
     * Left empty; each subclass calls it and then builds its typed response.
     */
    override fun toResponse(coreResponse: Response) {
    }
}
