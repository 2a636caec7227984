/*
 * Delivers a completed UndefinedRequest to the wrapped callback, after converting its response to
 * a ResultAPI through the extension in HiveGraph's scope.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UndefinedRequest
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphRequestUndefinedRequestCallback(
    private val callback: (ResultAPI, UndefinedRequest) -> Unit
    ) : Lambda<Unit>(1), (UndefinedRequest) -> Unit {
    override fun invoke(it: UndefinedRequest) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
