/*
 * Passes a completed DeviceRegistered request to the wrapped callback, together with a ResultAPI
 * that HiveGraph derives from the request's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.DeviceRegistered
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphRequestDeviceRegisteredCallback(
    private val callback: (ResultAPI, DeviceRegistered) -> Unit
    ) : Lambda<Unit>(1), (DeviceRegistered) -> Unit {
    override fun invoke(it: DeviceRegistered) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
