/*
 * Adapts a finished AcaLoginPlayGamesServiceSet request for the caller's callback, handing over a
 * ResultAPI that HiveGraph converts from its response, plus the request itself.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesServiceSet
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphRequestAcaLoginPlayGamesServiceSetCallback(
    private val callback: (ResultAPI, AcaLoginPlayGamesServiceSet) -> Unit
    ) : Lambda<Unit>(1), (AcaLoginPlayGamesServiceSet) -> Unit {
    override fun invoke(it: AcaLoginPlayGamesServiceSet) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
