/*
 * Forwards a completed SaveDataUpload request to the wrapped callback, together with the ResultAPI
 * that HiveGraph builds from the request's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload
import com.galvivo.ResultAPI
import kotlin.jvm.internal.Lambda

internal class HiveGraphUploadSaveDataCallback(
    private val callback: (ResultAPI, SaveDataUpload) -> Unit
    ) : Lambda<Unit>(1), (SaveDataUpload) -> Unit {
    override fun invoke(it: SaveDataUpload) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
