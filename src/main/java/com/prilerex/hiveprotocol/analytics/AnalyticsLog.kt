/*
 * Analytics request that sends one log entry. The constructor fills the JSON body with app, device
 * and log fields. toCoreRequest points the request at the analytics log URL, and the parent then
 * gzips the body. toResponse wraps the reply in AnalyticsLogResponse.
 */
package com.prilerex.hiveprotocol.analytics

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AnalyticsLog : Analytics() {

    class AnalyticsLogResponse(coreResponse: Response) : AnalyticsResponse(coreResponse)

    /**
     * Only toResponse sets this, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: AnalyticsLogResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appId)
        jsonBody.put(HiveKeys.KEY_appVer)
        jsonBody.put(HiveKeys.KEY_channel)
        jsonBody.put(HiveKeys.KEY_company)
        jsonBody.put(HiveKeys.KEY_companyIndex)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_cpu)
        jsonBody.put(HiveKeys.KEY_device_language)
        jsonBody.put(HiveKeys.KEY_game)
        jsonBody.put(HiveKeys.KEY_gameLanguage)
        jsonBody.put(HiveKeys.KEY_logBody)
        jsonBody.put(HiveKeys.KEY_market)
        jsonBody.put(HiveKeys.KEY_model)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_osVer)
        jsonBody.put(HiveKeys.KEY_sdkVer)
    }

    override fun toCoreRequest(): Request {
        // The URL is set before super runs because the parent chain finishes building and returns
        // the core request.
        coreRequest.url = UrlManager.Analytics.analyticsLog
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AnalyticsLogResponse(coreResponse)
    }
}
