/*
 * Creates a GetPolicy through reflection using its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.GetPolicy

class GetPolicyFactory : () -> ProtocolRequest{
    override fun invoke(): ProtocolRequest {
        return GetPolicy::class.java.newInstance() as ProtocolRequest
    }
}
