/*
 * Each call returns a newly built FriendsFacebookRequest, created by reflection through its
 * no-argument constructor and returned as a plain ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest

class HiveGraphFriendsFacebookRequestInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return FriendsFacebookRequest::class.java.newInstance()
  }
}
