/*
 * Creates a TalkPlusGetToken request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.TalkPlusGetToken

class TalkPlusGetTokenFactory : () -> ProtocolRequest{
    override fun invoke():ProtocolRequest{
        return TalkPlusGetToken::class.java.newInstance() as ProtocolRequest
    }
}
