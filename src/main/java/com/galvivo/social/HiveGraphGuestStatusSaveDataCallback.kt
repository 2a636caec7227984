/*
 * Passes a finished GuestStatusSaveData request on to the wrapped callback, along with its
 * response converted to a ResultAPI by HiveGraph's toResultAPI extension.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData
import com.galvivo.ResultAPI

internal class HiveGraphGuestStatusSaveDataCallback(
          val callback: (ResultAPI, GuestStatusSaveData) -> Unit
        ) : (GuestStatusSaveData) -> Unit {
          override fun invoke(request: GuestStatusSaveData) {
            callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request)
          }
        }
