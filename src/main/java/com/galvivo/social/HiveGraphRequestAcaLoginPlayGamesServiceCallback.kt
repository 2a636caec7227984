/*
 * Adapts a finished AcaLoginPlayGamesService request for the caller's two-argument callback,
 * passing a ResultAPI that HiveGraph converts from the response and then the request itself.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesService
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphRequestAcaLoginPlayGamesServiceCallback(
    private val callback: (ResultAPI, AcaLoginPlayGamesService) -> Unit
    ) : Lambda<Unit>(1), (AcaLoginPlayGamesService) -> Unit {
    override fun invoke(it: AcaLoginPlayGamesService) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
