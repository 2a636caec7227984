/*
 * Returns a new DeviceUsePgs request on each call, built by reflection through its no-argument
 * constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.DeviceUsePgs

class HiveGraphDeviceUsePgsInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return DeviceUsePgs::class.java.newInstance()
  }
}
