/*
 * Builds a new GetIdpUid through its no-argument constructor and returns it as a ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.GetIdpUid

class GetIdpUidFactory : () -> ProtocolRequest
{
    override fun invoke():ProtocolRequest
    {
        return GetIdpUid::class.java.newInstance() as ProtocolRequest
    }
}
