/*
 * Builds a Mercury request for the video end URL and keeps its reply. Its jsonBody gets the common
 * keys plus KEY_mq_imei and KEY_mq_pid, which is VideoClose's list without its last three keys.
 * toCoreRequest assigns the URL before delegating to Mercury, and toResponse wraps the reply after
 * Mercury has handled it.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class VideoEnd : Mercury() {

    class VideoEndResponse(coreResponse: Response) : MercuryResponse(coreResponse)

    /**
     * This field is set only in toResponse, so any earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: VideoEndResponse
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
            put(HiveKeys.KEY_mq_imei)
            put(HiveKeys.KEY_mq_pid)
        }
    }

    override fun toCoreRequest(): Request {
        with(coreRequest) {
            // The URL is set here, before super.toCoreRequest builds the Request from coreRequest.
            url = UrlManager.Mercury.videoEnd
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // This line is reached only when super.toResponse completes without throwing.
        response = VideoEndResponse(coreResponse)
    }
}
