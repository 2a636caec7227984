/*
 * Builds a provision request carrying app, token, device and certification keys and addresses it
 * to the remote logging verification URL. The body keys are added at construction, but the URL is
 * set only when toCoreRequest runs. After toResponse, response exposes a verify flag and a minute
 * count taken from the reply.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class VerifyRemoteLogging : Provision() {

    /**
     * Lateinit, so reading it before toResponse has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: VerifyRemoteLoggingResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_token)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.verifyRemoteLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VerifyRemoteLoggingResponse(coreResponse)
    }

    class VerifyRemoteLoggingResponse(coreResponse: Response) : Provision.ProvisionResponse(coreResponse) {

        var verify: Boolean = false

        var remainMinutes: Int = 0

        init {
            // Fields are read only on success; otherwise verify stays false and remainMinutes
            // stays 0.
            if (isSuccess) {
                try {
                    // A missing "data" object leaves the defaults, and the opt reads fall back to
                    // false and 0, so {"data":{"verify":true,"remain_minutes":30}} yields true and
                    // 30 while {"data":{}} yields false and 0.
                    val `object` = contentJSONObject.optJSONObject("data")
                    if (`object` != null) {
                        verify = `object`.optBoolean("verify")
                        remainMinutes = `object`.optInt("remain_minutes")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }

            }
        }
    }
}
