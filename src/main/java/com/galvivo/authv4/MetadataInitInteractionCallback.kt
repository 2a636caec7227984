/*
 * Suspends on AuthV4Network.Provision to fetch the metadata init interaction, then passes the
 * triple's first two values to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.galvivo.ResultAPI

internal class MetadataInitInteractionCallback(private val callback: (ResultAPI, MetadataInitInteraction) -> Unit) {
    suspend fun execute() {
        val triple = AuthV4Network.Provision.getMetadataInitInteraction()

        callback(triple.first, triple.second)
    }
}
