package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * Device-registration style request carrying device identifiers (advertising id, android id,
 * vendor id) and emulator and hacking flags; no did is sent, unlike the other active-user calls.
 */
class GetDid : ActiveUser() {

    lateinit var response: GetDidResponse
        private set

    init {
        getJsonBody().put(HiveKeys.KEY_advertising_id)
        getJsonBody().put(HiveKeys.KEY_android_id)
        getJsonBody().put(HiveKeys.KEY_api)
        getJsonBody().put(HiveKeys.KEY_appid)
        getJsonBody().put(HiveKeys.KEY_appversion)
        getJsonBody().put(HiveKeys.KEY_country)
        getJsonBody().put(HiveKeys.KEY_device)
        getJsonBody().put(HiveKeys.KEY_emulator)
        getJsonBody().put(HiveKeys.KEY_game_language)
        getJsonBody().put(HiveKeys.KEY_hacking)
        getJsonBody().put(HiveKeys.KEY_hive_country)
        getJsonBody().put(HiveKeys.KEY_language)
        getJsonBody().put(HiveKeys.KEY_mdn)
        getJsonBody().put(HiveKeys.KEY_os_api_level)
        getJsonBody().put(HiveKeys.KEY_osversion)
        getJsonBody().put(HiveKeys.KEY_platform)
        getJsonBody().put(HiveKeys.KEY_server_id)
        getJsonBody().put(HiveKeys.KEY_timezone)
        getJsonBody().put(HiveKeys.KEY_vendor_id)
        getJsonBody().put(HiveKeys.KEY_zone)
    }

    override fun toCoreRequest(): Request {
        getCoreRequest().setUrl(UrlManager.ActiveUser.getGetDid())
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetDidResponse(coreResponse)
    }

    /**
     * Adds no fields; callers read results through the ActiveUserResponse base.
     */
    class GetDidResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)
}
