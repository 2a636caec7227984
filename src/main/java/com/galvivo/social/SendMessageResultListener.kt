/*
 * Reshapes a send-message response for the wrapped AsyncRequestListener. The output starts with
 * error_code, error_msg and type (the subPath), followed by up to four optional fields copied from
 * the response when it is non-null.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class SendMessageResultListener : SocialHive.SendMessageListenerEx {
    private val subPath: String?
    private val listener: SocialHive.AsyncRequestListener

    constructor(subPath: String?, listener: SocialHive.AsyncRequestListener) {
        this.subPath = subPath
        this.listener = listener
    }

    override fun onSendMessage(result: ResultAPI, responseJson: JSONObject?) {
        val json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.getErrorMessage())
            json.put("type", this.subPath)

            //create params
            if (responseJson != null) {
                // Each field is copied only if its key exists, so absent keys stay absent rather
                // than becoming defaults. uid and fbid are read as strings, while push_result and
                // invite_result are read as booleans; for example, a push_result of the string
                // "true" becomes true.
                if (responseJson.has("uid")) {
                    json.put("uid", responseJson.optString("uid"))
                }
                if (responseJson.has("fbid")) {
                    json.put("fbid", responseJson.optString("fbid"))
                }
                if (responseJson.has("push_result")) {
                    json.put("push_result", responseJson.optBoolean("push_result"))
                }
                if (responseJson.has("invite_result")) {
                    json.put("invite_result", responseJson.optBoolean("invite_result"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On any exception error_code becomes 1201 and error_msg a fixed text, and any keys
            // already copied remain. The listener still gets the original result.
            val value = 1201
            json.put("error_code", value)
            json.put("error_msg", "json parse error")
            json.put("type", this.subPath)
        }
        listener.onComplete(result, json)
    }
}
