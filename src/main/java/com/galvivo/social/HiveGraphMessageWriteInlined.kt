/*
 * Returns a new MessageWrite request on each call, created by reflection through its no-argument
 * constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite

class HiveGraphMessageWriteInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return MessageWrite::class.java.newInstance()
  }
}
