/*
 * Creates a new Upload request by reflection on each invocation, returned as ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.profileapi.Upload

class UploadRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = Upload::class.java.newInstance()
}
