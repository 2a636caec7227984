/*
 * Builds a Mercury request for the more-games logging URL and keeps its reply. The init block
 * calls the hivecore put extension on jsonBody once for each listed key. toCoreRequest then sets
 * the URL and hands off to Mercury, and toResponse lets Mercury handle the reply before wrapping
 * it.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class MoreGamesLogging : Mercury() {

    class MoreGamesLoggingResponse(coreResponse: Response) : MercuryResponse(coreResponse)

    /**
     * Only toResponse assigns this field, so reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: MoreGamesLoggingResponse
        private set

    init {
        with(jsonBody) {
            put(HiveKeys.KEY_mq_appid)
            put(HiveKeys.KEY_mq_did)
            put(HiveKeys.KEY_mq_mac)
            put(HiveKeys.KEY_mq_vid)
            put(HiveKeys.KEY_mq_uid)
            put(HiveKeys.KEY_mq_lan)
            put(HiveKeys.KEY_mq_con)
            put(HiveKeys.KEY_mq_devicetype)
            put(HiveKeys.KEY_mq_appver)
            put(HiveKeys.KEY_mq_appvercode)
            put(HiveKeys.KEY_mq_osver)
            put(HiveKeys.KEY_mq_libver)
            put(HiveKeys.KEY_mq_buttontype)
        }
    }

    override fun toCoreRequest(): Request {
        with(coreRequest) {
            // The URL is assigned before super.toCoreRequest runs, so the Request it returns is
            // built with this endpoint already set.
            url = UrlManager.Mercury.moreGamesLogging
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // If super.toResponse throws, this assignment is skipped and response stays uninitialized.
        response = MoreGamesLoggingResponse(coreResponse)
    }
}
