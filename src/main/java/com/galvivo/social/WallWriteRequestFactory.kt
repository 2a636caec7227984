/*
 * Creates a new WallWrite request on each call, through its no-argument constructor by reflection.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.WallWrite

class WallWriteRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return WallWrite::class.java.newInstance() as ProtocolRequest
    }
}
