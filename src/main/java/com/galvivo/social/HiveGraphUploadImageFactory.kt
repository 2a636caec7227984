/*
 * Creates a new UploadImage request on each invoke by reflection on its no-argument constructor,
 * and returns it as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.UploadImage
import kotlin.jvm.internal.Lambda

class HiveGraphUploadImageFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UploadImage::class.java.newInstance()
    }
}
