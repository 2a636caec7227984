/*
 * Builds a Mercury request for the review URL and keeps its reply. The init block calls put on
 * jsonBody with the shared key list, ending with KEY_mq_orient where the logging requests use
 * KEY_mq_buttontype. toCoreRequest sets the URL before delegating to Mercury, and toResponse wraps
 * the reply after Mercury has processed it.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Review : Mercury() {

    class ReviewResponse(coreResponse: Response) : MercuryResponse(coreResponse)

    /**
     * This field is set only inside toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: ReviewResponse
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
            put(HiveKeys.KEY_mq_orient)
        }
    }

    override fun toCoreRequest(): Request {
        with(coreRequest) {
            // The URL is set first so that super.toCoreRequest sees it when it produces the
            // Request.
            url = UrlManager.Mercury.review
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // This line runs only after super.toResponse returns normally.
        response = ReviewResponse(coreResponse)
    }
}
