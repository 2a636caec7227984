package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AddDownload : Provision() {
    /**
     * The field list is fixed here at construction, before toCoreRequest assigns the URL and
     * defers to Provision.
     */
    init {
        put(jsonBody, KEY_appid)
        put(jsonBody, KEY_app_version)
        put(jsonBody, KEY_country)
        put(jsonBody, KEY_language)
        put(jsonBody, KEY_game_language)
        put(jsonBody, KEY_did)
        put(jsonBody, KEY_os)
        put(jsonBody, KEY_os_api_level)
        put(jsonBody, KEY_os_version)
        put(jsonBody, KEY_device_model)
        put(jsonBody, KEY_hive_country)
        put(jsonBody, KEY_referrer)
        put(jsonBody, KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.addDownload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // response holds a value only after toResponse has run.
        response = AddDownloadResponse(coreResponse)
    }

    lateinit var response: AddDownloadResponse
        private set


    /**
     * Adds no parsing of its own; success and result fields come from ProvisionResponse.
     */
    class AddDownloadResponse(coreResponse: Response) : ProvisionResponse(coreResponse)
}
