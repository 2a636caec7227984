/*
 * Creates a new UploadFile request by reflection on each invocation, returned as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.profileapi.UploadFile

class UploadFileRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = UploadFile::class.java.newInstance()
}
