/*
 * Supplies a new SaveDataDelete request on each call, built by reflection through its no-argument
 * constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete

class HiveGraphDeleteSaveDataInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return SaveDataDelete::class.java.newInstance()
  }
}
