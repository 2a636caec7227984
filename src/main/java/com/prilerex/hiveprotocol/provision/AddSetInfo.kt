/*
 * Builds the provision set-info request, which carries the player and server ids, the SDK version,
 * and the agreement, device and download entries. The keys are put into jsonBody in init, before
 * toCoreRequest sets the set-info URL and defers to Provision. The reply becomes an
 * AddSetInfoResponse that parses nothing beyond ProvisionResponse.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AddSetInfo : Provision() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_sdk_version)
        jsonBody.put(KEY_agreement)
        jsonBody.put(KEY_device)
        jsonBody.put(KEY_download)
        jsonBody.put(KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.addSetInfo
        return super.toCoreRequest()
    }

    class AddSetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddSetInfoResponse(coreResponse)
    }

    /**
     * Assigned in toResponse after the base parse; reading it before a reply arrives throws.
     */
    lateinit var response : AddSetInfoResponse
        private set


}
