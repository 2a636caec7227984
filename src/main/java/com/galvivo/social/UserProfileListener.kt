/*
 * Turns a profile response into one JSON object for an AsyncRequestListener. The object starts
 * with error_code, error_msg and type (the subPath), and is then replaced by what
 * SocialHiveImpl.getJSONFromProfileHive builds under the label "user". If that call returns null,
 * the three-key object is kept.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class UserProfileListener : SocialHive.ProfileListener {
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
            json = SocialHiveImpl.getJSONFromProfileHive("user", json, profileList) ?: json
        } catch (e: Exception) {
            e.printStackTrace()
            // If anything in the try throws, error_code is overwritten with 1201 and error_msg
            // with a fixed text, but the listener still receives the original result object.
            val value = 1201
            json.put("error_code", value)
            json.put("error_msg", "json parse error")
            json.put("type", this.subPath)
        }
        listener.onComplete(result, json)
    }
}
