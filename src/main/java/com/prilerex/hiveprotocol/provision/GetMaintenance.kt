/*
 * Builds the provision request that asks for maintenance information and parses its reply. The
 * init block lists the body fields. toCoreRequest points the request at the maintenance URL before
 * the shared Provision signing and encryption. toResponse then wraps the decrypted reply in
 * GetMaintenanceResponse.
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

class GetMaintenance: Provision() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getMaintenance
        return super.toCoreRequest()
    }

    /**
     * Only toResponse assigns this lateinit property, so reading it before a reply has been
     * handled throws.
     */
    lateinit var response: GetMaintenanceResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetMaintenanceResponse(coreResponse)
    }

    class GetMaintenanceResponse(coreResponse: Response): ProvisionResponse(coreResponse) {
        var maintenanceInfoJSONArray: JSONArray? = null
        var data: JSONObject? = null
        init {
            // isSuccess is the ProvisionResponse check that result_code equals 0, so any other
            // code leaves both data and the maintenance array null; they are also null when the
            // reply has no data object.
            if (isSuccess) try {
                val tmpData = contentJSONObject.optJSONObject("data")
                maintenanceInfoJSONArray = tmpData?.optJSONArray("maintenance")
                data = tmpData
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // Makes isSuccess false for callers after a parse failure, even though the server
                // reported success.
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }

}
