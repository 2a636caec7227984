/*
 * Creates a new GetPlayer request by reflection on each invocation, returned as a ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.profileapi.GetPlayer

class GetPlayerRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = GetPlayer::class.java.newInstance()
}
