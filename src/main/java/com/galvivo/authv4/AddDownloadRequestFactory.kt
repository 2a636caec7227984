/*
 * Creates a new AddDownload request by reflection on each invocation, returned as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.AddDownload

class AddDownloadRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = AddDownload::class.java.newInstance()
}
