/*
 * Sends the provision blocked-country request with the app id, timestamp and timezone offset. When
 * the base class reports success, GetBlockedCountryResponse keeps the whole "data" object and also
 * pulls out its "maintenance" array for direct use. Callers read both from response after
 * toResponse has run.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class GetBlockedCountry : Provision() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_timestamp)
        jsonBody.put(KEY_timezone_offset)
        jsonBody.put(KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getBlockedCountry
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetBlockedCountryResponse(coreResponse)
    }

    /**
     * Set in toResponse; reading it earlier throws.
     */
    lateinit var response : GetBlockedCountryResponse
        private set

    class GetBlockedCountryResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var data : JSONObject? = null
        var maintenanceInfoJSONArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // A missing "data" leaves both fields null. A data object without
                    // "maintenance" is still kept, but the array stays null.
                    contentJSONObject.optJSONObject("data")?.let {
                        maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                        data = it
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Sets resultCode to -1, and the exception text becomes the result message.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
