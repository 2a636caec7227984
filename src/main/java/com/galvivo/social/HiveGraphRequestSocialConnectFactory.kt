/*
 * Builds a fresh SocialConnect request each time it is invoked, using the class's no-argument
 * constructor through reflection.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.SocialConnect
import kotlin.jvm.internal.Lambda

class HiveGraphRequestSocialConnectFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SocialConnect::class.java.newInstance()
    }
}
