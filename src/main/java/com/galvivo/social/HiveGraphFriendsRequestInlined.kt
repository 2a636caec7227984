/*
 * Returns a new FriendsRequest on each call, created by reflection through its no-argument
 * constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest

class HiveGraphFriendsRequestInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return FriendsRequest::class.java.newInstance()
  }
}
