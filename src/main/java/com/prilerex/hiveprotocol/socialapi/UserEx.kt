/*
 * Requests a user record, from userV2 or from a caller-chosen path, with the cookies key in the
 * body. It parses the record's profile fields once the common error check passes.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class UserEx : SocialApi() {
    lateinit var response: UserExResponse
        private set

    init {
        // Runs at construction, before any toCoreRequest call serializes jsonBody.
        jsonBody.put(HiveKeys.KEY_cookies)
    }

    override fun toCoreRequest(): Request {
        // Same rule as UndefinedRequest: a non-blank subPath overrides userV2 with the prefix plus
        // subPath.
        coreRequest.url = if (subPath.isBlank()) UrlManager.SocialApi.userV2 else UrlManager.SocialApi.undefinedRequest + subPath
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserExResponse(coreResponse)
    }

    class UserExResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var type = ""
        var uid = ""
        var id = ""
        var name = ""
        var country = ""
        var picture = ""
        var comment = ""
        var cached = false
        var isTestAccount = false

        init {
            // Fields are read only when error_code was 0; otherwise they keep their empty or false
            // defaults.
            if (isSuccess) {
                try {
                    type = contentJSONObject.optString("type")
                    uid = contentJSONObject.optString("uid")
                    id = contentJSONObject.optString("id")
                    name = contentJSONObject.optString("name")
                    country = contentJSONObject.optString("country")
                    picture = contentJSONObject.optString("picture")
                    comment = contentJSONObject.optString("comment")
                    // The opt getters return their defaults instead of throwing when a key is
                    // absent.
                    cached = contentJSONObject.optBoolean("cached")
                    // Only the value 1 counts as a test account, so 2 or a missing key gives
                    // false.
                    isTestAccount = contentJSONObject.optInt("is_test_account") == 1
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Any exception here turns the already successful response into a failure with
                    // errorCode -1.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }
}
