/*
 * Sends the AuthV4 device-delete-user call, whose body registers app, player id and signature keys
 * but no device seq. The endpoint is set on coreRequest before the base class builds the request.
 * The reply is kept as a DeviceDeleteUserResponse, which has only the base response's fields.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceDeleteUser: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_signature)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceDeleteUser
        return super.toCoreRequest()
    }

    lateinit var response: DeviceDeleteUserResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceDeleteUserResponse(coreResponse)
    }

    class DeviceDeleteUserResponse(coreResponse: Response): AuthV4Response(coreResponse) {
    }
}
