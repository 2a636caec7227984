/*
 * Builds the offerwall web call. Construction registers keys on the JSON body, toCoreRequest sets
 * the web URL and hands off to Offerwall to serialize the body, and toResponse wraps the reply in
 * a WebResponse. As with the other offerwall calls, response is available only after toResponse
 * has run.
 */
package com.prilerex.hiveprotocol.offerwall

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 오퍼월 - 웹 프로토콜
 *
 * @see Offerwall
 */
class Web : Offerwall() {
    // response
    lateinit var response: WebResponse
        /**
         * Set only by toResponse, so an earlier read throws UninitializedPropertyAccessException.
         */
        private set

    /**
     * comstructor. 서버로 보낼 파라미터를 설정한다.
     */
    init {
        // Unlike the init and reward calls, this key set omits the advertising-id and ad-tracking
        // keys.
        jsonBody.put(HiveKeys.KEY_oq_appid)
        jsonBody.put(HiveKeys.KEY_oq_did)
        jsonBody.put(HiveKeys.KEY_oq_uid)
        jsonBody.put(HiveKeys.KEY_oq_vid)
        jsonBody.put(HiveKeys.KEY_oq_mac)
        jsonBody.put(HiveKeys.KEY_oq_devicetype)
        jsonBody.put(HiveKeys.KEY_oq_lan)
        jsonBody.put(HiveKeys.KEY_oq_con)
        jsonBody.put(HiveKeys.KEY_oq_osver)
        jsonBody.put(HiveKeys.KEY_oq_libver)
        jsonBody.put(HiveKeys.KEY_oq_appver)
        jsonBody.put(HiveKeys.KEY_oq_appvercode)
        // The keys from addionalInfo through result appear only in this offerwall call.
        jsonBody.put(HiveKeys.KEY_oq_addionalInfo)
        jsonBody.put(HiveKeys.KEY_oq_path)
        jsonBody.put(HiveKeys.KEY_oq_mcc)
        jsonBody.put(HiveKeys.KEY_oq_mnc)
        jsonBody.put(HiveKeys.KEY_oq_eventID)
        jsonBody.put(HiveKeys.KEY_oq_assetcode)
        jsonBody.put(HiveKeys.KEY_oq_assetamount)
        jsonBody.put(HiveKeys.KEY_oq_result)
    }

    /**
     * core request 빌드
     *
     * @return core request객체
     * @see Offerwall.toCoreRequest
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Offerwall.web

        return super.toCoreRequest()
    }

    /**
     * core response 빌드
     *
     * @param coreResponse core response
     * @see Offerwall.toResponse
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        // WebResponse adds nothing to OfferwallResponse, so success means the error field is 0.
        response = WebResponse(coreResponse)
    }

    /**
     * 웹 프로토콜의 응답
     */
    class WebResponse(coreResponse: Response) : Offerwall.OfferwallResponse(coreResponse)
}
