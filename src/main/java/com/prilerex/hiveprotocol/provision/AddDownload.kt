/*
 * Builds the provision add-download request. The init block puts the app, device, locale and
 * referrer keys into jsonBody at construction, so they are present before toCoreRequest sets the
 * add-download URL and hands off to Provision. The reply is wrapped in AddDownloadResponse, which
 * adds nothing to ProvisionResponse.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AddDownload : Provision() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_app_version)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_os_version)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_referrer)
        jsonBody.put(KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.addDownload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddDownloadResponse(coreResponse)
    }

    /**
     * Valid only after toResponse has run; reading it earlier throws.
     */
    lateinit var response: AddDownloadResponse
        private set


    class AddDownloadResponse(coreResponse: Response) : ProvisionResponse(coreResponse)
}
