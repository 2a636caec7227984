/*
 * Passes a finished UploadImage request from the socialotherapi package to the wrapped callback,
 * with a ResultAPI that HiveGraph derives from its response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.UploadImage
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphUploadImageCallback(
    private val callback: (ResultAPI, UploadImage) -> Unit
    ) : Lambda<Unit>(1), (UploadImage) -> Unit {
    override fun invoke(it: UploadImage) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
