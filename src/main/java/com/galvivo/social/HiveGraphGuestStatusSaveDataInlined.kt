/*
 * Returns a new GuestStatusSaveData request on each call, created by reflection through its
 * no-argument constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData

class HiveGraphGuestStatusSaveDataInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return GuestStatusSaveData::class.java.newInstance()
  }
}
