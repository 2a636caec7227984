/*
 * Converts a Facebook profile lookup into a flat JSON reply for a SocialHive listener, copying
 * uid, email, username and picture URL from the first profile on success. Failures carry 2003 and
 * the result's message.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONException
import org.json.JSONObject

internal class FacebookProfileRequestListener(
    private val apiName: String,
    private val listener: SocialHive.SocialRequestListener
) :
    SocialV4ProviderAdapter.SocialV4FacebookProfileListener {
    override fun onProfile(
        resultAPI: ResultAPI,
        profileList: ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile>?
    ) {
        val resultJS = JSONObject()
        try {
            resultJS.put("service", "facebook")
            resultJS.put("type", apiName)
            if (resultAPI.isSuccess) {
                resultJS.put("error_code", 0)
                resultJS.put("error_msg", resultAPI.getErrorMessage())

                // Only index 0 is read, so further profiles are ignored, and a null or empty list
                // leaves the profile keys out.
                profileList?.let {
                    if (it.isNotEmpty()) {
                        resultJS.put("uid", profileList[0].uid)
                        resultJS.put("email", profileList[0].email)
                        resultJS.put("username", profileList[0].username)
                        resultJS.put("profileImageUrl", profileList[0].profileImageUrl)
                    }
                }
            } else {
                resultJS.put("error_code", 2003)  // Error
                resultJS.put("error_msg", resultAPI.getErrorMessage())
            }
        } catch (e: JSONException) {
            // Only JSONException is caught here; the listener call below still runs after it.
            e.printStackTrace()
        }
        listener.onComplete(resultAPI, resultJS)
    }
}
