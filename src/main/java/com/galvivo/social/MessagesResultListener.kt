/*
 * Reshapes a messages response for the wrapped AsyncRequestListener. The output carries
 * error_code, error_msg and type (the subPath), plus the response's messages array whenever the
 * response is non-null.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class MessagesResultListener : SocialHive.AsyncRequestListener {
    private val subPath: String?
    private val listener: SocialHive.AsyncRequestListener

    constructor(subPath: String?, listener: SocialHive.AsyncRequestListener) {
        this.subPath = subPath
        this.listener = listener
    }

    override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
        val json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.getErrorMessage())
            json.put("type", this.subPath)

            //messages
            if (responseJsonData != null) {
                // getJSONArray throws when the key is missing or is not an array, so a non-null
                // response without messages drops into the catch and the output has no messages
                // key.
                val messages = responseJsonData.getJSONArray("messages")
                json.put("messages", messages)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback overwrites error_code with 1201 and error_msg, while the listener is
            // still handed the original result.
            val value = 1201
            json.put("error_code", value)
            json.put("error_msg", "json parse error")
            json.put("type", this.subPath)
        }
        listener.onComplete(result, json)
    }
}
