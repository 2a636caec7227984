/*
 * Parses the raw response into a JSON object and passes it on, keeping the ResultAPI as received.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class FacebookPlainJsonRequestListener(private val listener: SocialHive.SocialRequestListener) :
    SocialV4ProviderAdapter.SocialV4RequestListener {
    override fun onComplete(result: ResultAPI, responseData: String) {
        var js = JSONObject()
        try {
            js = JSONObject(responseData)
        } catch (e: Exception) {
            // If the string is not valid JSON, the initial empty object is delivered.
            e.printStackTrace()
        }
        listener.onComplete(result, js)
    }
}
