/*
 * Reports a completed GuestLogin request to the wrapped callback, paired with a ResultAPI that
 * HiveGraph derives from its response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestLogin
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphRequestGuestLoginCallback(
    private val callback: (ResultAPI, GuestLogin) -> Unit
    ) : Lambda<Unit>(1), (GuestLogin) -> Unit {
    override fun invoke(it: GuestLogin) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
