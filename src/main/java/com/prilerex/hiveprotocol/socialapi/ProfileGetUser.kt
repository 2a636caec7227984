/*
 * Looks up user profiles for a list of uids. The class extends SocialApi but takes its URL from
 * UrlManager.ProfileApi. The request body gets uid_list at construction. The response is judged by
 * result_code rather than error_code: a zero code yields the data array and sets resultCode and
 * the base errorCode.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class ProfileGetUser : SocialApi() {

    init {
        // Every request carries the uid_list key in its JSON body.
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.profileGetUser
        return super.toCoreRequest()
    }

    lateinit var response: ProfileGetUserResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = ProfileGetUserResponse(coreResponse)
    }

    class ProfileGetUserResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

        var dataListJsonArray: JSONArray? = null
        var resultCode: Int = -1

        init {
            // optInt returns 0 when result_code is missing, so such replies also take this branch;
            // {"result_code":3} skips it, leaving resultCode -1, dataListJsonArray null and
            // errorCode untouched.
            if (contentJSONObject.optInt("result_code") == 0) {
                try {
                    // optJSONArray gives null when data is absent or not an array.
                    dataListJsonArray = contentJSONObject.optJSONArray("data")
                    resultCode = contentJSONObject.optInt("result_code")
                    // Copies the zero result code into the base errorCode.
                    super@ProfileGetUserResponse.errorCode = resultCode
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    super@ProfileGetUserResponse.errorCode = -1
                    super@ProfileGetUserResponse.errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
