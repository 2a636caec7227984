/*
 * Returns a new UndefinedRequest instance on every invoke, created by reflection through its
 * no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UndefinedRequest
import kotlin.jvm.internal.Lambda

class HiveGraphRequestUndefinedRequestFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UndefinedRequest::class.java.newInstance()
    }
}
