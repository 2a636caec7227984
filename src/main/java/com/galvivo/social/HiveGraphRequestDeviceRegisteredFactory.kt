/*
 * Returns a newly built DeviceRegistered request on every invoke, using reflection on the class's
 * no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.DeviceRegistered
import kotlin.jvm.internal.Lambda

class HiveGraphRequestDeviceRegisteredFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return DeviceRegistered::class.java.newInstance()
    }
}
