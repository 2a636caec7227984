/*
 * Turns a Facebook code response string into a JSON object tagged with service, request type and a
 * numeric error code, then hands it to the SocialHive listener.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class FacebookCodeRequestListener(
    private val apiName: String,
    private val listener: SocialHive.SocialRequestListener
) :
    SocialV4ProviderAdapter.SocialV4RequestListener {
    override fun onComplete(result: ResultAPI, responseData: String) {
        var js = JSONObject()
        try {
            js = JSONObject(responseData)
            js.put("service", "facebook")
            js.put("type", apiName)
            // Any non-success result, including cancellation, maps to 2101; success maps to 0.
            if (result.errorCode == ResultAPI.SUCCESS) {
                js.put("error_code", 0)
            } else {
                js.put("error_code", 2101)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, js)
    }
}
