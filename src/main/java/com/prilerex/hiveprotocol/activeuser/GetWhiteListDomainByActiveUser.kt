/*
 * Fetches the allowed-domain list from UrlManager.ActiveUser.getWhiteListDomainByActiveUser,
 * sending app, OS, SDK and device-country keys instead of the did and agreement keys the other
 * ActiveUser calls use. On success the data.white_list array is kept on the response, and its
 * string form is stored in Configuration.whiteListDomains for other code to read.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class GetWhiteListDomainByActiveUser : ActiveUser() {

    lateinit var response: GetWhiteListDomainByActiveUserResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getWhiteListDomainByActiveUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetWhiteListDomainByActiveUserResponse(coreResponse)
    }

    class GetWhiteListDomainByActiveUserResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {

        var whiteListJSONArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // With data absent nothing changes; with data present but lacking white_list,
                    // the field becomes null and Configuration keeps its previous value.
                    contentJSONObject.optJSONObject("data")?.let { data ->
                        whiteListJSONArray = data.optJSONArray("white_list")?.also {
                            Configuration.whiteListDomains = it.toString()
                        }
                    }

                    // Both values come from the top-level "error" key and replace what the base
                    // class set. For example, a value of 5 gives errno 5 and error "5", and a
                    // missing key gives 0 and an empty string.
                    errno = contentJSONObject.optInt("error")
                    contentJSONObject.optString("error")?.let { error = it }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
