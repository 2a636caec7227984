/*
 * Asks the time-zone service for a country code. toCoreRequest sets the URL and TimeZone
 * serializes the body, and the response pulls country_code out of the nested timezone object.
 */
package com.prilerex.hiveprotocol.timezone

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GetCountryCodeByIp : TimeZone() {

    class GetCountryCodeByIpResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {

        var hiveCountry: String = ""

        init {
            // The ProvisionResponse init has already run, so this check reflects result_code 0. A
            // missing timezone object or key leaves hiveCountry empty, and an exception turns the
            // whole response into a failure.
            if (isSuccess) {
                try {
                    hiveCountry = contentJSONObject.optJSONObject("timezone")?.optString("country_code") ?: ""
                }
                catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessge = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: GetCountryCodeByIpResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.TimeZone.getCountryCodeByIp
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetCountryCodeByIpResponse(coreResponse)
    }
}
