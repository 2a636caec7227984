/*
 * Builds the membership session request and reads the session strings out of its reply. The init
 * block adds entries for device, app and player keys to jsonBody. toCoreRequest points coreRequest
 * at the session URL and then lets Membership sign and encrypt the body. toResponse wraps the
 * reply in GetSessionResponse, which reads the decrypted JSON. response is assigned only inside
 * toResponse, so reading it earlier throws the lateinit error.
 */
package com.prilerex.hiveprotocol.membership

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GetSession : Membership() {
    init {
        this.jsonBody.put(HiveKeys.KEY_appid)
        this.jsonBody.put(HiveKeys.KEY_did)
        this.jsonBody.put(HiveKeys.KEY_sdk_version)
        this.jsonBody.put(HiveKeys.KEY_os_version)
        this.jsonBody.put(HiveKeys.KEY_os_api_level)
        this.jsonBody.put(HiveKeys.KEY_os)
        this.jsonBody.put(HiveKeys.KEY_device_model)
        this.jsonBody.put(HiveKeys.KEY_country)
        this.jsonBody.put(HiveKeys.KEY_game_language)
        this.jsonBody.put(HiveKeys.KEY_player_id)
        this.jsonBody.put(HiveKeys.KEY_player_token)
    }

    lateinit var response : GetSessionResponse
        private set

    override fun toCoreRequest(): Request {
        // The URL must be set before super.toCoreRequest, which serializes, signs and encrypts the
        // body and returns the request built from coreRequest.
        this.coreRequest.url = UrlManager.Membership.getSession
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Membership.toResponse is empty, so decryption and all parsing happen in the
        // GetSessionResponse constructor.
        this.response = GetSessionResponse(coreResponse)
    }

    class GetSessionResponse(coreResponse: Response): MembershipResponse(coreResponse) {
        var data : JSONObject? = null

        var hiveSession : String = ""
        var memberSession : String = ""

        init {
            // isSuccess is resultCode >= 0, so after a decrypt or parse failure (resultCode -1)
            // data stays null and both session strings stay empty.
            if(this.isSuccess) {
                try {
                    data = this.contentJSONObject.optJSONObject("data")?.also {
                        // optString gives an empty string for an absent key, so a data object
                        // without session_key yields "" rather than an exception.
                        hiveSession = it.optString("session_key")
                        memberSession = it.optString("member")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    this.resultCode  = -1
                    this.resultMsg  = "[Exception] ${e}"
                }
            }
        }
    }
}
