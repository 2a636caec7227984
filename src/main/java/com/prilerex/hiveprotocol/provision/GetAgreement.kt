/*
 * Fetches agreement data and pushes parts of it into process-wide state. GetAgreementResponse
 * first resets HiveTime.baseTime from the HTTP Date header. Then, when the base class reports
 * success, it reads the "data" object for the agreements, terms review URL, maintenance list,
 * timezone and company details. company, companyIndex and appindex are also copied into
 * Configuration, so every later reader there sees the values from this reply.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.HiveTime
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class GetAgreement : Provision() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_is_exist_mdn)
        jsonBody.put(KEY_mdn)
        jsonBody.put(KEY_agreement)
        jsonBody.put(KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getAgreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetAgreementResponse(coreResponse)
    }

    lateinit var response : GetAgreementResponse
        private set

    class GetAgreementResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var agreementJSONArray: JSONArray? = null
        var maintenanceInfoJSONArray: JSONArray? = null
        var company: String = ""
        var hiveCountry: String = ""
        var timezone: JSONObject? = null
        var reviewUrl: String = ""
        /**
         * Stays -1 only when no "data" object is parsed; once one is, a missing appindex becomes 0
         * through optInt.
         */
        var appindex: Int = -1
        var companyIndex: Int = 0
        init {
            try {
                // A header value that is not a String makes this cast throw. That error and any
                // parse error are only logged, and the body is still parsed afterwards.
                val responseDate = coreResponse.header["Date"] as String?
                responseDate?.let {
                    // This is the HTTP date pattern; Locale.US makes day and month names parse in
                    // English whatever the device locale is.
                    val format = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
                    val date = format.parse(it)
                    if (date != null) {
                        // The server's clock, not the device's, becomes the base time.
                        HiveTime.baseTime = Timestamp(date.time)
                    }
                }
            } catch(e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }

            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.let {
                        hiveCountry = it.optString("hive_country")
                        timezone = it.optJSONObject("timezone")
                        it.optJSONArray("agreement")?.let { array ->
                            agreementJSONArray = array
                            if (array.length() > 0) {
                                // Scans every entry and skips any that are not objects. If several
                                // "terms" entries have a non-blank review_url, the last one wins:
                                // URLs A then B leave B.
                                repeat(array.length()) { i ->
                                    if (array.optJSONObject(i) != null) {
                                        val type = array.optJSONObject(i).optString("type")
                                        val url = array.optJSONObject(i).optString("review_url")
                                        if (type == "terms" && !url.isNullOrBlank()) {
                                            reviewUrl = url
                                        }
                                    }
                                }
                            }
                        }
                        maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                        company = it.optString("company")
                        // Configuration is written only when "data" exists; otherwise it keeps its
                        // earlier values.
                        Configuration.company = company
                        companyIndex = it.optInt("company_index")
                        Configuration.companyIndex = companyIndex
                        appindex = it.optInt("appindex")
                        Configuration.appindex = appindex
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // The exception text goes into resultMsg, and any fields already read keep
                    // their values.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
