/*
 * Passes a finished FriendsReceiveList on to the wrapped callback, along with the request's
 * response mapped to a ResultAPI inside HiveGraph's scope.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList
import com.galvivo.ResultAPI

internal class HiveGraphFriendsReceiveListCallback(
          val callback: (ResultAPI, FriendsReceiveList) -> Unit
      ) : (FriendsReceiveList) -> Unit {
        override fun invoke(request: FriendsReceiveList) {
          callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request)
        }
      }
