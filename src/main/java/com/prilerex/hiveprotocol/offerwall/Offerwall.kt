/*
 * Holds the request and response handling shared by offerwall calls. Subclasses set their URL and
 * then delegate here: putCI is applied, the JSON body becomes the raw request bytes, and
 * ProtocolRequest finishes the request. OfferwallResponse reads the server's error code and
 * message from the reply's JSON content.
 */
package com.prilerex.hiveprotocol.offerwall

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * 오퍼월 - 기반 프로토콜
 *
 * @see ProtocolRequest
 */
open class Offerwall : ProtocolRequest() {
    /**
     * core request 빌드
     *
     * @return core request객체
     * @see ProtocolRequest.toCoreRequest
     */
    override fun toCoreRequest(): Request {
        // putCI runs before serialization so that whatever it adds to jsonBody is part of the
        // bytes sent.
        jsonBody.putCI()

        // body에 json데이터를 UTF-8 string으로 변환해서 전달
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    /**
     * core response 빌드
     *
     * @param coreResponse core response
     * @see ProtocolRequest.toResponse
     */
    override fun toResponse(coreResponse: Response) {
        // nothing
    }

    /** 기본 응답 */
    open class OfferwallResponse(coreResponse: Response) :
        ProtocolResponse(coreResponse) {
        /** 결과값 */
        var error: Int = -1
        /** 에러 메세지 */
        var errormsg: String? = null

        /** 성공여부 */
        override val isSuccess: Boolean
            get() = (this.error == 0)

        /**
         * This runs after ProtocolResponse's own init and after error and errormsg take their
         * defaults. If the core response failed, error stays -1, and isSuccess is true only for 0.
         * A missing or non-integer "error" makes getInt throw, and the catch resets error to -1
         * with an exception message.
         */
        init {
            try {
                if (coreResponse.isSuccess) {
                    this.error = this.contentJSONObject.getInt("error")
                    // optString gives an empty string when errormsg is absent.
                    this.errormsg = this.contentJSONObject.optString("errormsg")
                }

            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                this.error = -1
                this.errormsg = "[Exception] ${e.message}"
            }
        }
    }
}
