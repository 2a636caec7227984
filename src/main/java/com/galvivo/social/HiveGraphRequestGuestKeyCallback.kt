/*
 * Forwards a finished GuestKey request to the wrapped callback, preceded by the ResultAPI that
 * HiveGraph builds from its response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestKey
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphRequestGuestKeyCallback(
    private val callback: (ResultAPI, GuestKey) -> Unit
    ) : Lambda<Unit>(1), (GuestKey) -> Unit {
    override fun invoke(it: GuestKey) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
