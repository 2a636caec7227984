/*
 * Collects a profile response into a single JSON object for the wrapped AsyncRequestListener. The
 * object gets error_code, error_msg and type from subPath, then
 * SocialHiveImpl.getJSONFromProfileHive is asked to build on it under "friend". A null return
 * leaves the three-key object in place.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class FriendProfileListener3 : SocialHive.ProfileListener {
    private val subPath: String?
    private val listener: SocialHive.AsyncRequestListener

    constructor(subPath: String?, listener: SocialHive.AsyncRequestListener) {
        this.subPath = subPath
        this.listener = listener
    }

    override fun onProfile(
        result: ResultAPI,
        profileList: ArrayList<SocialHive.ProfileHive>?
    ) {
        var json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.getErrorMessage())
            json.put("type", this.subPath)

            //Parse profile
            json = SocialHiveImpl.getJSONFromProfileHive("friend", json, profileList) ?: json
        } catch (e: Exception) {
            e.printStackTrace()
            // On an exception the object gets error_code 1201 and a fixed error_msg; the result
            // object handed to the listener is not changed.
            val value = 1201
            json.put("error_code", value)
            json.put("error_msg", "json parse error")
            json.put("type", this.subPath)
        }
        listener.onComplete(result, json)
    }
}
