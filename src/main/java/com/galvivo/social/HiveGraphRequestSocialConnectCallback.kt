/*
 * Hands a completed SocialConnect request to the wrapped callback, along with the ResultAPI that
 * HiveGraph's conversion produces from the request's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.SocialConnect
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphRequestSocialConnectCallback(
    private val callback: (ResultAPI, SocialConnect) -> Unit
    ) : Lambda<Unit>(1), (SocialConnect) -> Unit {
    override fun invoke(it: SocialConnect) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
