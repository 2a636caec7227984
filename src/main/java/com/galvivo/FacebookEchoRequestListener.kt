/*
 * Parses the raw response string into JSON and forwards it with the original result.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class FacebookEchoRequestListener(private val listener: SocialHive.SocialRequestListener) :
    SocialV4ProviderAdapter.SocialV4RequestListener {
    override fun onComplete(result: ResultAPI, responseData: String) {
        var js = JSONObject()
        try {
            js = JSONObject(responseData)
        } catch (e: Exception) {
            // Unparseable data leaves js empty, so the listener is still called, with an empty
            // object.
            e.printStackTrace()
        }
        listener.onComplete(result, js)
    }
}
