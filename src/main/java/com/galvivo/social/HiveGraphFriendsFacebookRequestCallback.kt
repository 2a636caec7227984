/*
 * Passes a finished FriendsFacebookRequest on to the wrapped callback, along with the request's
 * response mapped to a ResultAPI inside HiveGraph's scope.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest
import com.galvivo.ResultAPI

internal class HiveGraphFriendsFacebookRequestCallback(
          val callback: (ResultAPI, FriendsFacebookRequest) -> Unit
) : (FriendsFacebookRequest) -> Unit {
  override fun invoke(request: FriendsFacebookRequest) {
    callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request)
  }
}
