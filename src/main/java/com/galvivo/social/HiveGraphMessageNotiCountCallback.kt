/*
 * Turns a finished MessageNotiCount into a new SocialBadge that has only messageCount set, copied
 * from the response, then gives the caller the ResultAPI, the request and that badge.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class HiveGraphMessageNotiCountCallback(
          val callback: (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit
) : (MessageNotiCount) -> Unit {
  override fun invoke(request: MessageNotiCount) {
    val badge = SocialHive.SocialBadge().also {
      it.messageCount = request.response.messageCount
    }

    callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request, badge)
  }
}
