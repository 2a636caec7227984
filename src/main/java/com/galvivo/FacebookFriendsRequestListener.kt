/*
 * Builds a Facebook friends reply for a SocialHive listener from a profile list. Service, request
 * type and error code are set, and on success the friends' uids go into a JSON array. The listener
 * is called once at the end, even if building the JSON throws.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONArray
import org.json.JSONObject

internal class FacebookFriendsRequestListener(
    private val apiName: String,
    private val listener: SocialHive.SocialRequestListener
) :
    SocialV4ProviderAdapter.SocialV4FacebookProfileListener {
    override fun onProfile(
        result: ResultAPI,
        profileList: ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile>?
    ) {
        val jObj = JSONObject()
        try {
            jObj.put("service", "facebook")
            jObj.put("type", apiName)
            if (result.code == ResultAPI.Code.Success) {
                jObj.put("error_code", 0)

                // On success, a null or empty list adds no friends key, while the non-cancel
                // failure path below sets friends explicitly to JSON null.
                profileList?.let {
                    if (it.isNotEmpty()) {
                        val jsonArray = JSONArray()
                        for (profile in it) {
                            jsonArray.put(profile.uid)
                        }
                        jObj.put("friends", jsonArray)
                    }
                }
            } else {
                // Cancellation is reported as 2004 without touching friends; other failures give
                // 2003.
                if (result.errorCode == ResultAPI.CANCELED) {
                    jObj.put("error_code", 2004)
                    jObj.put("error_msg", result.getErrorMessage())
                } else {
                    jObj.put("error_code", 2003)
                    jObj.put("error_msg", result.getErrorMessage())
                    jObj.put("friends", JSONObject.NULL)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }
}
