/*
 * Builds a Mercury request for the video close URL and keeps its reply. After the common keys
 * ending at KEY_mq_libver, it passes five more keys to put: imei, pid, type_video_close, message
 * and runtime. toCoreRequest sets the URL, then Mercury builds the Request. toResponse wraps the
 * reply only after Mercury has processed it.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class VideoClose : Mercury() {

    class VideoCloseResponse(coreResponse: Response) : MercuryResponse(coreResponse)

    /**
     * Only toResponse assigns this field, so reading it first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: VideoCloseResponse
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
            // The keys from here to the end of the block are used by this request alone, apart
            // from imei and pid, which VideoEnd also adds.
            put(HiveKeys.KEY_mq_imei)
            put(HiveKeys.KEY_mq_pid)
            put(HiveKeys.KEY_mq_type_video_close)
            put(HiveKeys.KEY_mq_message)
            put(HiveKeys.KEY_mq_runtime)
        }
    }

    override fun toCoreRequest(): Request {
        with(coreRequest) {
            // The URL is assigned before super.toCoreRequest so that the returned Request carries
            // this endpoint.
            url = UrlManager.Mercury.videoClose
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // If super.toResponse throws, response is never assigned.
        response = VideoCloseResponse(coreResponse)
    }
}
