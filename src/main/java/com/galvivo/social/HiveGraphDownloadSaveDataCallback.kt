/*
 * Hands a finished SaveDataDownload to the wrapped callback, together with its response converted
 * to a ResultAPI by HiveGraph's toResultAPI extension.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload
import com.galvivo.ResultAPI

internal class HiveGraphDownloadSaveDataCallback(
          val callback: (ResultAPI, SaveDataDownload) -> Unit
) : (SaveDataDownload) -> Unit {
  override fun invoke(request: SaveDataDownload) {
    callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
