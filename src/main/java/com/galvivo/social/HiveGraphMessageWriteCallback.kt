/*
 * Passes a finished MessageWrite request on to the wrapped callback, along with the request's
 * response mapped to a ResultAPI inside HiveGraph's scope.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite
import com.galvivo.ResultAPI

internal class HiveGraphMessageWriteCallback(
          val callback: (ResultAPI, MessageWrite) -> Unit
        ) : (MessageWrite) -> Unit {
          override fun invoke(request: MessageWrite) {
            callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request)
          }
        }
