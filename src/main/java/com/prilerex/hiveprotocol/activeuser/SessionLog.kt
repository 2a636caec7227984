/*
 * Builds the active-user session log request and reads session limits from its reply. Construction
 * lists the body keys, and toCoreRequest sets the session log URL before the superclass returns
 * the request. toResponse runs the superclass handling first, then parses the reply into
 * SessionLogResponse, whose limits callers read through response.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class SessionLog: ActiveUser() {

    /**
     * Assigned only in toResponse; it is lateinit, so reading it first throws.
     */
    lateinit var response: SessionLogResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_sessions)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.sessionLog
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SessionLogResponse(coreResponse)
    }


    class SessionLogResponse(coreResponse: Response) : ActiveUserResponse(coreResponse){

        /**
         * Defaults stand when the reply failed, has no config object or lacks a key: a config of
         * {"session_max_num":5} yields 5 for session_max_num and leaves this at 0.
         */
        var session_max_time: Int = 0
        var session_max_num: Int = 1

        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("config")?.let { config ->
                        session_max_num = config.optInt("session_max_num", 1)
                        session_max_time = config.optInt("session_max_time", 0)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A parse failure marks the response as failed with errno -1 and the exception
                    // text.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
