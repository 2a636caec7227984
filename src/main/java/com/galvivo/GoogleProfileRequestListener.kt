/*
 * Builds a Google profile reply for a SocialHive listener: service, request type and error code
 * first, then the first profile's id, email, display name and picture.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class GoogleProfileRequestListener(
    private val apiName: String,
    private val listener: SocialHive.SocialRequestListener
) :
    SocialV4ProviderAdapter.SocialV4GoogleProfileListener {
    override fun onProfile(
        result: ResultAPI,
        profile: ArrayList<SocialV4ProviderAdapter.SocialV4GoogleProfile>?
    ) {
        val googleObj = JSONObject()
        try {
            googleObj.put("service", "googleplus")
            googleObj.put("type", apiName)
            // The error code is set first, but the profile fields below are copied whether or not
            // the result is a success.
            if (result.errorCode == ResultAPI.SUCCESS) {
                googleObj.put("error_code", 0)
            } else {
                googleObj.put("error_code", 2003)
            }

            // Only the first profile is reported
            profile?.let {
                // The loop breaks after one pass, so it acts as a null-safe take-first; an empty
                // list adds no profile keys.
                for (googleProfile in it) {
                    googleObj.put("uid", googleProfile.userId)
                    googleObj.put("email", googleProfile.email)
                    googleObj.put("screen_name", googleProfile.displayName)
                    googleObj.put("picture", googleProfile.profileImageUrl)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, googleObj)
    }
}
