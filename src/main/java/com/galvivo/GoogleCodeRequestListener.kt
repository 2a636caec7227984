/*
 * Wraps a Google code response in JSON tagged with service googleplus, request type and an error
 * code, then forwards it to the SocialHive listener.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class GoogleCodeRequestListener(private val apiName: String, private val listener: SocialHive.SocialRequestListener) :
    SocialV4ProviderAdapter.SocialV4RequestListener {
    override fun onComplete(result: ResultAPI, responseData: String) {
        var js = JSONObject()
        try {
            // An empty string skips parsing, so the tags are added to a new empty object instead
            // of the parse throwing.
            if (responseData.isNotEmpty()) {
                js = JSONObject(responseData)
            }
            js.put("service", "googleplus")
            js.put("type", apiName)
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
