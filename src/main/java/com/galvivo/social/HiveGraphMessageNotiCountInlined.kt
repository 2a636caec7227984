/*
 * Returns a new MessageNotiCount request on each call, created by reflection through its
 * no-argument constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount

class HiveGraphMessageNotiCountInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return MessageNotiCount::class.java.newInstance()
  }
}
