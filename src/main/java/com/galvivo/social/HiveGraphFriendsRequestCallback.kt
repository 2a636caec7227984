/*
 * Passes a finished FriendsRequest on to the wrapped callback, along with the request's response
 * mapped to a ResultAPI inside HiveGraph's scope.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest
import com.galvivo.ResultAPI

internal class HiveGraphFriendsRequestCallback(
          val callback: (ResultAPI, FriendsRequest) -> Unit
        ) : (FriendsRequest) -> Unit {
          override fun invoke(request: FriendsRequest) {
            callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request)
          }
        }
