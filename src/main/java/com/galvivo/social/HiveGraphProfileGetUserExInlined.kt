/*
 * Returns a new ProfileGetUser on each call by reflection, the same request type that
 * HiveGraphProfileGetUserInlined produces.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.ProfileGetUser

class HiveGraphProfileGetUserExInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return ProfileGetUser::class.java.newInstance()
  }
}
