/*
 * Returns a new ProfileGetUser request on each call, created by reflection through its no-argument
 * constructor and typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser

class HiveGraphProfileGetUserInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return ProfileGetUser::class.java.newInstance()
  }
}
