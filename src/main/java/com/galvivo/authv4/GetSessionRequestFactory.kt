/*
 * Creates a new GetSession request by reflection on each invocation, returned as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.membership.GetSession

class GetSessionRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = GetSession::class.java.newInstance()
}
