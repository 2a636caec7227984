/*
 * Returns a new FriendsReceiveList request on each call, created by reflection through its
 * no-argument constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList

class HiveGraphFriendsReceiveListInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return FriendsReceiveList::class.java.newInstance()
  }
}
