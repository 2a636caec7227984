/*
 * Forwards the response string as parsed JSON to the SocialHive listener together with the
 * unchanged result.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class FacebookJsonRequestListener(private val listener: SocialHive.SocialRequestListener) :
    SocialV4ProviderAdapter.SocialV4RequestListener {
    override fun onComplete(result: ResultAPI, responseData: String) {
        var js = JSONObject()
        try {
            js = JSONObject(responseData)
        } catch (e: Exception) {
            // A parse failure is only logged; the listener then gets an empty object.
            e.printStackTrace()
        }
        listener.onComplete(result, js)
    }
}
