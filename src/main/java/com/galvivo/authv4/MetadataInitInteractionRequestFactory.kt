/*
 * Creates a new MetadataInitInteraction request by reflection on each invocation, returned as a
 * plain ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction

class MetadataInitInteractionRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = MetadataInitInteraction::class.java.newInstance()
}
