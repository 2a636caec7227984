/*
 * Moves data.url to a top-level url key and drops data before forwarding the response JSON.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class FacebookUrlRequestListener(private val listener: SocialHive.SocialRequestListener) :
    SocialV4ProviderAdapter.SocialV4RequestListener {
    override fun onComplete(result: ResultAPI, responseData: String) {
        var jObj = JSONObject()
        try {
            jObj = JSONObject(responseData)
            // If data is absent, the chained call throws and is caught, and the parsed object is
            // sent without url and with nothing removed.
            jObj.put("url", jObj.optJSONObject("data").optString("url"))
            jObj.remove("data")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }
}
