/*
 * Base for every IapV1 request. Its init lists the app and device keys that all subclasses share,
 * and each subclass adds its own keys afterwards. Subclasses set the URL and then call
 * toCoreRequest here, which serialises the body before passing the request on. IapV1Response reads
 * the server's integer result and uses it to decide success.
 */
package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

internal open class IapV1 : ProtocolRequest() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_osversion)
        jsonBody.put(HiveKeys.KEY_device)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
    }

    open class IapV1Response constructor(coreResponse: Response) :
        ProtocolResponse(coreResponse) {

        /**
         * This stays -1 when the transport failed or parsing threw, so isSuccess is false in both
         * cases.
         */
        var iapV1Result: Int = -1
        var iapV1Errormsg: String? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws when result is missing or not a number, and the catch below
                    // then records a failure.
                    iapV1Result = contentJSONObject.getInt("result")
                    iapV1Errormsg = contentJSONObject.optString("errormsg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV1Result = -1
                // The message holds the exception's toString, so it includes the exception type.
                iapV1Errormsg = "[Exception] $e"
            }
        }

        /**
         * This replaces transport success with the server verdict. For example, a result of 0
         * succeeds and a result of -2 fails.
         */
        override val isSuccess: Boolean get() {
            return iapV1Result >= 0
        }
    }

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    // Each concrete request builds its own response object.
    override fun toResponse(coreResponse: Response) {
    }
}
