/*
 * Sends the device and app description for the integration step and applies what the server
 * returns. The init block declares the body fields, and toCoreRequest sets the integration URL and
 * then defers to Provision for signing and encryption. IntegrationResponse takes the device id,
 * maintenance list and mirror settings out of the data object. Parsing the mirror object also
 * calls UrlManager, so handling this reply changes URL state outside the response.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class Integration: Provision() {

    init {
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_advertising_id)
        jsonBody.put(HiveKeys.KEY_android_id)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_download)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.integration
        return super.toCoreRequest()
    }

    /**
     * Only toResponse assigns this lateinit property; reading it earlier throws.
     */
    lateinit var response: IntegrationResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IntegrationResponse(coreResponse)
    }

    class IntegrationResponse(coreResponse: Response): ProvisionResponse(coreResponse) {
        /**
         * Stays empty when the reply fails or has no data; optString also yields an empty string
         * when data lacks a did.
         */
        var did = ""
        var maintenanceInfoJSONArray: JSONArray? = null
        var mirrorDomainJSONObject: JSONObject? = null
        init {
            if (isSuccess) try {
                contentJSONObject.optJSONObject("data")?.also {
                    did = it.optString("did")
                    maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                    // setMirrorUrl is called only when a mirror object is present, so replies
                    // without one make no UrlManager call.
                    mirrorDomainJSONObject = it.optJSONObject("mirror")?.also { jo -> UrlManager.setMirrorUrl(jo) }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // A parse failure makes isSuccess false even though the server sent result_code 0.
                resultCode = -1
                resultMsg = "[Exception] $e"
            }

        }
    }
}
