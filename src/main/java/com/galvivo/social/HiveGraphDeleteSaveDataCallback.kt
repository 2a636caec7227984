/*
 * Wraps a caller callback so that a finished SaveDataDelete is passed on with its response turned
 * into a ResultAPI by HiveGraph's toResultAPI.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete
import com.galvivo.ResultAPI

internal class HiveGraphDeleteSaveDataCallback(
          val callback: (ResultAPI, SaveDataDelete) -> Unit
) : (SaveDataDelete) -> Unit {
  override fun invoke(request: SaveDataDelete) {
    callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
