/*
 * Hands a finished WallWrite request to the callback, with its response converted to a ResultAPI.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.WallWrite
import com.galvivo.ResultAPI

class WallWriteResultHandler internal constructor(private val callback: ((ResultAPI, WallWrite) -> Unit)) : (WallWrite) -> Unit {

    override fun invoke(wallWrite: WallWrite) {
        callback(with(HiveGraph) { wallWrite.response.toResultAPI() }, wallWrite)
    }
}
