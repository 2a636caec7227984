/*
 * Base for the promotion requests. Subclasses set the URL and any extra body entries, then call
 * toCoreRequest here, which adds the user object and serializes jsonBody into the request body. On
 * the reply side, PromotionV2Response reads result_code and result_message first, so subclass init
 * blocks can test isSuccess before parsing their own fields.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import org.json.JSONObject

open class PromotionV2 : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        // An existing user object gets putCI and is stored back. With no user key, a new one is
        // created. A user value that is not a JSON object is left as it is.
        if(jsonBody.has(HiveKeys.KEY_user.value)) {
            jsonBody.optJSONObject(HiveKeys.KEY_user.value)?.putCI()?.let { jsonBody.put(HiveKeys.KEY_user, it) }
        }else{
            jsonBody.put(HiveKeys.KEY_user, JSONObject().putCI())
        }
        // The body is serialized after the subclass additions and the user entry are in place.
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }
    /**
     * This does nothing, so each subclass builds its own typed response after calling it.
     */
    override fun toResponse(coreResponse: Response){

    }
    open class PromotionV2Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode: Int = -1
        var resultMessage: String = ""

        /**
         * Subclasses read this in their own init, which runs after the result code below has been
         * set.
         */
        override val isSuccess: Boolean get() {
            return resultCode == 200
        }
        init {
            try {
                // A failed core response leaves resultCode at -1. A reply without result_code
                // throws and is also mapped to -1, with the exception text as the message.
                if (coreResponse.isSuccess) {
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessage = contentJSONObject.optString("result_message")
                }
            }catch (e: Exception){
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMessage = "[Exception] $e"
            }
        }
    }
}
