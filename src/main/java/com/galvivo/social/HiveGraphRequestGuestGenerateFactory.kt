/*
 * Each invoke reflectively creates a GuestGenerate through its no-argument constructor and returns
 * it typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestGenerate
import kotlin.jvm.internal.Lambda

class HiveGraphRequestGuestGenerateFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return GuestGenerate::class.java.newInstance()
    }
}
