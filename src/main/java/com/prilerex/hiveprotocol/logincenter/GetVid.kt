/*
 * Asks the login center for the vid list tied to a vid and session key, sending vid, sessionkey,
 * platform and uid_list. After toResponse, response holds the parsed reply. vid_list is read only
 * when the inherited isSuccess is true, so a failed reply leaves vidList empty.
 */
package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class GetVid internal constructor() : LoginCenter() {

    /**
     * Assigned only in toResponse; reading it earlier throws.
     */
    lateinit var response: GetVidResponse
        private set

    init {
        with(jsonBody) {
            put(HiveKeys.KEY_vid)
            put(HiveKeys.KEY_sessionkey)
            put(HiveKeys.KEY_platform)
            put(HiveKeys.KEY_uid_list)
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.getVid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetVidResponse(coreResponse)
    }

    class GetVidResponse internal constructor(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        val vidList = mutableListOf<String>()

        init {
            if (isSuccess) {
                try {
                    // A missing vid_list gives null and leaves vidList empty. Each entry goes
                    // through optString, so ["a", 5] becomes "a" and "5".
                    val jsonArray = contentJSONObject.optJSONArray("vid_list")
                    jsonArray?.let {
                        repeat(jsonArray.length()) {
                            vidList.add(jsonArray.optString(it))
                        }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A parse failure is recorded in the inherited errno and error fields; entries
                    // already added stay in vidList.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
