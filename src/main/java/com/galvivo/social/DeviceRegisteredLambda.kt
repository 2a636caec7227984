/*
 * Adapts a device-registration response to AsyncRequestListener.onComplete, passing along the
 * response's content JSON when there is any.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.DeviceRegistered
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class DeviceRegisteredLambda : (ResultAPI, DeviceRegistered?) -> Unit {

    /**
     * Set once by the secondary constructor, which is the class's only constructor.
     */
    private val listener: SocialHive.AsyncRequestListener

    override fun invoke(resultApi: ResultAPI, deviceRegistered: DeviceRegistered?) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, deviceRegistered?.response?.contentJSONObject)
        } else {
            val result =
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorDeviceRegistered, "")
            listener.onComplete(result, deviceRegistered?.response?.contentJSONObject)
        }
    }

    constructor(
        asyncRequestListener: SocialHive.AsyncRequestListener
    ) {
        this.listener = asyncRequestListener
    }

}
