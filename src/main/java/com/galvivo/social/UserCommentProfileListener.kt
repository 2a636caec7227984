/*
 * Answers a profile request with JSON built from the result and the stored request data. The
 * output carries error_code, error_msg, type (the subPath) and the request's comment, and the
 * profile list is not read.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class UserCommentProfileListener : SocialHive.ProfileListener {
    private val subPath: String?
    private val jsonData: JSONObject
    private val listener: SocialHive.AsyncRequestListener

    /**
     * jsonData is the caller's request object, and only its comment key is read.
     */
    constructor(subPath: String?, jsonData: JSONObject, listener: SocialHive.AsyncRequestListener) {
        this.subPath = subPath
        this.jsonData = jsonData
        this.listener = listener
    }

    override fun onProfile(
        result: ResultAPI,
        profileList: ArrayList<SocialHive.ProfileHive>?
    ) {
        val json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.getErrorMessage())
            json.put("type", this.subPath)

            //comment
            val comment = this.jsonData.optString("comment")
            // optString falls back to an empty string when comment is missing, so a missing
            // comment does not reach the catch.
            json.put("comment", comment)
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback sets error_code to 1201 and a fixed error_msg, and the original result
            // is still passed on.
            val value = 1201
            json.put("error_code", value)
            json.put("error_msg", "json parse error")
            json.put("type", this.subPath)
        }
        listener.onComplete(result, json)
    }
}
