/*
 * Turns a completed GuestGenerate request into one callback call, where HiveGraph maps the
 * response to a ResultAPI and the request is passed along unchanged.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestGenerate
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphRequestGuestGenerateCallback(
    private val callback: (ResultAPI, GuestGenerate) -> Unit
    ) : Lambda<Unit>(1), (GuestGenerate) -> Unit {
    override fun invoke(it: GuestGenerate) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
