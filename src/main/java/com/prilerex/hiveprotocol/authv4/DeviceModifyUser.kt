/*
 * Sends the device-modify-user AuthV4 call, whose body carries phone number, phone code and
 * signature keys; toCoreRequest sets the deviceModifyUser URL before delegating, and toResponse
 * stores a plain AuthV4Response wrapper.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class DeviceModifyUser : AuthV4() {
    lateinit var response: DeviceModifyUserResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_phone_number)
        jsonBody.put(HiveKeys.KEY_phone_code)
        jsonBody.put(HiveKeys.KEY_signature)
    }

    override fun toCoreRequest(): Request {
        // The URL is set on coreRequest before the base class builds the Request, so the returned
        // request targets this endpoint.
        coreRequest.url = UrlManager.AuthV4.deviceModifyUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            DeviceModifyUserResponse(
                coreResponse
            )
    }

     class DeviceModifyUserResponse(coreResponse: Response) :
        AuthV4Response(coreResponse)


}
