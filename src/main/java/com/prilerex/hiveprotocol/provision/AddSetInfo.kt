package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AddSetInfo : Provision() {
    /**
     * Same pattern as AddDownload, but this body carries player, server, SDK and download fields
     * instead of OS and device-model details.
     */
    init {
        put(jsonBody, KEY_appid)
        put(jsonBody, KEY_country)
        put(jsonBody, KEY_language)
        put(jsonBody, KEY_game_language)
        put(jsonBody, KEY_did)
        put(jsonBody, KEY_hive_country)
        put(jsonBody, KEY_player_id)
        put(jsonBody, KEY_server_id)
        put(jsonBody, KEY_sdk_version)
        put(jsonBody, KEY_agreement)
        put(jsonBody, KEY_device)
        put(jsonBody, KEY_download)
        put(jsonBody, KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.addSetInfo
        return super.toCoreRequest()
    }

    class AddSetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        /**
         * Reading response before this assignment throws, because the property is lateinit.
         */
        response = AddSetInfoResponse(coreResponse)
    }

    lateinit var response : AddSetInfoResponse
        private set


}
