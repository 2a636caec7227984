/*
 * Fetches the list of allowed domains and stores it in Configuration as a side effect of parsing.
 * The request fields are declared in init. toCoreRequest sets the whitelist URL before the
 * Provision base signs and encrypts the body. toResponse then builds GetWhitelistDomainResponse
 * from the core response.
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

class GetWhitelistDomain: Provision() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getWhitelistDomain
        return super.toCoreRequest()
    }

    /**
     * Lateinit and assigned only in toResponse, so it must not be read before a reply has been
     * handled.
     */
    lateinit var response: GetWhitelistDomainResponse
        private set
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetWhitelistDomainResponse(coreResponse)
    }

    class GetWhitelistDomainResponse(coreResponse: Response): ProvisionResponse(coreResponse) {
        var whiteListJSONArray: JSONArray? = null
        init {
            if (isSuccess) try {
                // Configuration.whiteListDomains is overwritten with the array's JSON text only
                // when data.white_list exists; a reply without it makes no assignment, so the
                // stored value stays as it was.
                whiteListJSONArray = contentJSONObject.optJSONObject("data")?.optJSONArray("white_list")?.also{
                    Configuration.whiteListDomains = it.toString()
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
