/*
 * Reports a Facebook post outcome to a SocialHive listener as JSON carrying service, request type
 * and an error code chosen from the result.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class FacebookPostRequestListener(
    private val apiName: String,
    private val listener: SocialHive.SocialRequestListener
) :
    SocialV4ProviderAdapter.PostFacebookListener {
    override fun onPostFacebook(result: ResultAPI) {
        val jObj = JSONObject()
        try {
            jObj.put("service", "facebook")
            jObj.put("type", apiName)
            // Three outcomes: success gives 0; cancellation gives 2004 with a fixed message and
            // result false; anything else gives 2003 with the result's own message.
            if (result.errorCode == ResultAPI.SUCCESS) {
                jObj.put("error_code", 0)
            } else if (result.errorCode == ResultAPI.CANCELED) {
                jObj.put("error_code", 2004)
                jObj.put("error_msg", "user cancelled")
                jObj.put("result", false)
            } else {
                jObj.put("error_code", 2003)
                jObj.put("error_msg", result.getErrorMessage())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }
}
