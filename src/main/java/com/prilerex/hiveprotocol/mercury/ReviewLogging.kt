/*
 * Builds a Mercury request for the review logging URL and keeps its reply. Its jsonBody key list
 * matches the one in MoreGamesLogging key for key, so the URL is the only difference between the
 * two requests. toCoreRequest assigns the URL before delegating to Mercury, and toResponse wraps
 * the reply after Mercury has handled it.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class ReviewLogging : Mercury() {

    class ReviewLoggingResponse(coreResponse: Response) : MercuryResponse(coreResponse)

    /**
     * This field is filled only by toResponse, so any read before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: ReviewLoggingResponse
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
            // The URL must be in place before super.toCoreRequest builds the Request.
            url = UrlManager.Mercury.reviewLogging
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // This line runs after the base handling, so an exception in super.toResponse leaves
        // response unset.
        response = ReviewLoggingResponse(coreResponse)
    }
}
