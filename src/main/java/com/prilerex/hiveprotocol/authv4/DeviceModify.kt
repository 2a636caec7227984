/*
 * Builds the device-modify AuthV4 call: the init block lists the body keys, toCoreRequest points
 * the request at UrlManager.AuthV4.deviceModify, and toResponse wraps the reply after the base
 * class has processed it.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceModify : AuthV4() {
    /**
     * Set only by toResponse; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var response: DeviceModifyResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_seq)
        jsonBody.put(HiveKeys.KEY_device_name)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceModify
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            DeviceModifyResponse(
                coreResponse
            )
    }

    class DeviceModifyResponse(coreResponse: Response) :
        AuthV4Response(coreResponse)
}
