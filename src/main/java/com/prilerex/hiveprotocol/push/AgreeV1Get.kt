/*
 * Requests the stored push agreement for the app, device and vid keys and reads three values from
 * the reply. The values keep their defaults unless the base PushResponse has already parsed errno
 * as 0. toResponse must run before response is read.
 */
package com.prilerex.hiveprotocol.push

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AgreeV1Get : Push() {

    lateinit var response: AgreeV1GetResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_vid)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Push.agreeV1Get
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreeV1GetResponse(coreResponse)
    }

    class AgreeV1GetResponse(coreResponse: Response) : Push.PushResponse(coreResponse) {

        var agreement = -1

        var adPush = true

        var nightPush = false

        init {
            if (isSuccess) {
                try {
                    // getInt throws when a field is missing, which lands in the catch and sets
                    // errno to -1, so isSuccess turns false; fields read before the failure keep
                    // their parsed values.
                    agreement = contentJSONObject.getInt("agreement")
                    // Only the value 1 counts as on: 0, 2 or any other number gives false.
                    adPush = contentJSONObject.getInt("ad_push") == 1
                    nightPush = contentJSONObject.getInt("night_push") == 1
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }

            }
        }
    }
}
