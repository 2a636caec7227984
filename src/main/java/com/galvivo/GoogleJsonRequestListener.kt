/*
 * Forwards a Google response as JSON, parsing it only when the string is non-empty.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class GoogleJsonRequestListener(private val listener: SocialHive.SocialRequestListener) :
    SocialV4ProviderAdapter.SocialV4RequestListener {
    override fun onComplete(result: ResultAPI, responseData: String) {
        var js = JSONObject()
        try {
            // Empty input is not an error here: the listener simply receives an empty object.
            if (responseData.isNotEmpty()) {
                js = JSONObject(responseData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, js)
    }
}
