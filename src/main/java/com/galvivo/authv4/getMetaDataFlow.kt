/*
 * Writes an info log for the metadata-init-interaction setup step, then suspends on the provision
 * network call and returns its triple.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal suspend fun getMetaDataFlow(): Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
    LoggerImpl.i(AuthV4.TAG, "[Setup. /provision/metadata-init-interaction 통신]")

    // The maintenance list travels in the same triple as the metadata payload.
    return AuthV4Network.Provision.getMetadataInitInteraction()
}
