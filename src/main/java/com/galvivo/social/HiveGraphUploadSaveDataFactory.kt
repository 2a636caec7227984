/*
 * Each invoke reflectively builds a new SaveDataUpload request through its no-argument constructor
 * and returns it as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload
import kotlin.jvm.internal.Lambda

class HiveGraphUploadSaveDataFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SaveDataUpload::class.java.newInstance()
    }
}
