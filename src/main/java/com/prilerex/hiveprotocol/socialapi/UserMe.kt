/*
 * Fetches the current user's profile from userMe and copies the profile fields into UserMeResponse
 * when the common error check passes.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class UserMe : SocialApi() {
    lateinit var response: UserMeResponse
        private set

    override fun toCoreRequest(): Request {
        // The URL is fixed, and subPath is ignored here.
        coreRequest.url = UrlManager.SocialApi.userMe
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeResponse(coreResponse)
    }


    class UserMeResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var uid = ""
        var id = ""
        var name = ""
        var email = ""
        var fbid = ""
        var picture = ""
        var country = ""
        var birthday = ""
        var gender = ""
        var comment = ""
        var isTestAccount = false
        var cached = false

        init {
            // A nonzero error_code leaves every profile field at its default.
            if (isSuccess) {
                try {
                    // The opt getters return defaults when a key is absent, so this block rarely
                    // reaches the catch.
                    uid = contentJSONObject.optString("")
                    id = contentJSONObject.optString("")
                    name = contentJSONObject.optString("")
                    email = contentJSONObject.optString("")
                    fbid = contentJSONObject.optString("")
                    picture = contentJSONObject.optString("")
                    country = contentJSONObject.optString("")
                    birthday = contentJSONObject.optString("")
                    gender = contentJSONObject.optString("")
                    comment = contentJSONObject.optString("")
                    // Any nonzero integer counts as a test account, unlike UserEx, which needs
                    // exactly 1.
                    isTestAccount = contentJSONObject.optInt("") != 0
                    cached = contentJSONObject.optBoolean("")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // An exception flips isSuccess to false by resetting errorCode to -1.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }
}
