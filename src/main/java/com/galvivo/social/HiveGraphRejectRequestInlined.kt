/*
 * Returns a new FriendsRejectRequest on each call, created by reflection through its no-argument
 * constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest

class HiveGraphRejectRequestInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return FriendsRejectRequest::class.java.newInstance()
  }
}
