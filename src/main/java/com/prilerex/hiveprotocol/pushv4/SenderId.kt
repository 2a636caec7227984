/*
 * Requests the registered sender IDs from the senderId URL through the PushV4 JSON base. After the
 * base handles the reply, the IDs are read into SenderIdResponse; response is set only by
 * toResponse.
 */
package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Gets the FCM sender IDs registered for this app.
 */
class SenderId : PushV4() {

    lateinit var response: SenderIdResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.senderId
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SenderIdResponse(coreResponse)
    }

    /**
     * senderIds stays null when the request failed or the reply has no "senderIds" array.
     */
    class SenderIdResponse(coreResponse: Response) : PushV4.PushV4Response(coreResponse) {
        var senderIds: ArrayList<String>? = null

        init {
            if (coreResponse.isSuccess) {
                try {
                    contentJSONObject.optJSONArray(HiveKeys.KEY_senderIds.value)?.let { array ->
                        senderIds = ArrayList<String>().apply {
                            for (i in 0 until array.length()) add(array.getString(i))
                        }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                }
            }
        }
    }
}
