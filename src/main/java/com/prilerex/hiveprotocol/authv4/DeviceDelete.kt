/*
 * Removes one registered device from a player through the AuthV4 device-delete endpoint. The
 * device is identified by the seq key, sent alongside the app and player id. toCoreRequest sets
 * the endpoint before delegating to the base class. toResponse stores the reply as a
 * DeviceDeleteResponse, which adds nothing to the base response.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceDelete: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_seq)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceDelete
        return super.toCoreRequest()
    }

    lateinit var response: DeviceDeleteResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceDeleteResponse(coreResponse)
    }

    class DeviceDeleteResponse(coreResponse: Response): AuthV4Response(coreResponse) {
    }
}
