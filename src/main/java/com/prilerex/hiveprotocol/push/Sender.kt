/*
 * Requests a sender value for the app key and stores it in SenderResponse.sender. Parsing happens
 * in two stages: the PushResponse constructor sets errno first, then this subclass's init reads
 * sender only if errno is 0.
 */
package com.prilerex.hiveprotocol.push

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Sender : Push() {

    lateinit var response: SenderResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Push.sender
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SenderResponse(coreResponse)
    }

    class SenderResponse(coreResponse: Response) : Push.PushResponse(coreResponse) {

        var sender = ""

        init {

            // The superclass init has already run, so isSuccess here reflects the parsed errno.
            if (isSuccess) {
                try {
                    // getString throws when sender is absent; the catch sets errno to -1, turning
                    // isSuccess false while sender stays empty.
                    sender = contentJSONObject.getString("sender")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }

            }
        }
    }
}
