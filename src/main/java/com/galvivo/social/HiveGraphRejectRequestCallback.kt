/*
 * Passes a finished FriendsRejectRequest on to the wrapped callback, along with the request's
 * response mapped to a ResultAPI inside HiveGraph's scope.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest
import com.galvivo.ResultAPI

internal class HiveGraphRejectRequestCallback(
          val callback: (ResultAPI, FriendsRejectRequest) -> Unit
        ) : (FriendsRejectRequest) -> Unit {
          override fun invoke(request: FriendsRejectRequest) {
            callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request)
          }
        }
