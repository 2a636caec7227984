/*
 * Runs the metadata init exchange and copies the server's metadata into Configuration. The request
 * goes to the metadata URL through the Provision encryption path, marked as JSON content. The
 * reply's data object feeds several global settings: the full metadata, the country, the timezone,
 * the whitelist and the android_on_pc flag. These settings are written while the response is being
 * constructed.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class MetadataInitInteraction: Provision() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.metadataInitInteraction
        // Unlike the other provision calls, this one sets the JSON content type before the base
        // class finishes the request.
        coreRequest.contentType = Request.ContentType.JSON
        return super.toCoreRequest()
    }

    lateinit var response: MetadataInitInteractionResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MetadataInitInteractionResponse(coreResponse)
    }

    class MetadataInitInteractionResponse(coreResponse: Response): ProvisionResponse(coreResponse) {
        var maintenanceInfoJSONArray: JSONArray? = null
        var dataJSONObject: JSONObject? = null
        init {
            if (isSuccess) try {
                contentJSONObject.optJSONObject("data")?.also{
                    dataJSONObject = it
                    Configuration.metaData = it
                    maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                    // hiveCountry is always overwritten, and becomes an empty string when the key
                    // is absent. Timezone and white_list replace their Configuration values only
                    // when present.
                    Configuration.hiveCountry = it.optString("hive_country")
                    it.optJSONObject("timezone")?.let { tz -> Configuration.timezone = tz }
                    it.optJSONArray("white_list")?.let { list -> Configuration.whiteListDomains = list.toString() }
                    // An absent or unrecognised value, such as "True" or "0", stores false.
                    Configuration.androidOnPc = convertProvisionFlagResponse(it.optString("android_on_pc"))
                }
            } catch (e: Exception) {
                // Configuration assignments made before the exception stay in place; only
                // resultCode and resultMsg record the failure.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
