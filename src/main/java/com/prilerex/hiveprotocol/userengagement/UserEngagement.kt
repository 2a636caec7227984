/*
 * Base for user-engagement calls: toCoreRequest calls putCI on jsonBody, encodes it as a UTF-8
 * body and hands over to ProtocolRequest. UserEngagementResponse reads the server's code and msg
 * from the reply JSON.
 */
package com.prilerex.hiveprotocol.userengagement

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class UserEngagement : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        // Runs before toString, so whatever putCI adds is part of the encoded body.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(charset = Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response){

    }

    open class UserEngagementResponse(coreResponse: Response): ProtocolResponse(coreResponse) {
        // 501 stands until a server code has been read
        var code:Int = 501
        var msg:String = ""

        /**
         * A failed transport leaves code at 501 and msg empty; a reply missing "code" makes getInt
         * throw, and the catch sets 501 with the exception text.
         */
        init {
            try {
                if(coreResponse.isSuccess) {
                    code = contentJSONObject.getInt("code")
                    msg = contentJSONObject.optString("msg")
                }
            }catch (e: Exception){
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                code = 501
                msg = "[Exception] $e"
            }
        }

        // The server reports success with code 100
        override val isSuccess: Boolean get() {
            // Any other code, 501 included, counts as failure.
            return (code == 100)
        }
    }
}
