/*
 * Sends the agreement request to UrlManager.ActiveUser.getAgreement and parses the reply into
 * GetAgreementResponse. The init block lists the body keys, toCoreRequest points coreRequest at
 * the endpoint, and toResponse lets the ActiveUser base handle the reply before it builds the
 * typed response. Parsing also writes shared state: the server Date header sets HiveTime.baseTime.
 * A successful reply also copies appindex, hive_country, timezone, company and company index into
 * Configuration, so code reading those values sees them only after this response is built.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.HiveTime
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class GetAgreement : ActiveUser() {

    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: GetAgreementResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    /**
     * The URL goes on coreRequest before the base class builds and returns the request.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getAgreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetAgreementResponse(coreResponse)
    }

    class GetAgreementResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {

        /**
         * The -1 and empty defaults remain when the call fails or the reply carries no agreement
         * object.
         */
        var agreement_show: Int = -1
        var agreement_version: Int = -1
        var agreement_url = ""
        var agreement_review_url = ""
        var agreement_scheme = ""

        var agreement_ex_show = -1
        var agreement_ex_url = ""

        var appindex = -1

        var hive_country: String? = ""

        var company = ""

        var companyIndex = 0

        var timezone: JSONObject? = null

        var typeSms = false
        var typeTerms = true

        init {

            // Use the server's Date header as the base time
            try {
                // This runs before the isSuccess check, so the base time updates even on failed
                // replies. A missing header skips it, and an unparseable one is only logged as a
                // warning.
                coreResponse.header["Date"]?.let {
                    SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US).parse(it)?.let {
                        HiveTime.baseTime = Timestamp(it.time)
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }

            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("agreement")?.let {
                        agreement_show = it.optInt("show")
                        agreement_version = it.optInt("version")
                        agreement_url = it.optString("url")
                        agreement_review_url = it.optString("review_url")
                        agreement_scheme = it.optString("scheme")
                        // org.json optBoolean returns false for a missing key, so an agreement
                        // object without is_show_terms turns typeTerms from its true default to
                        // false.
                        typeTerms = it.optBoolean("is_show_terms")
                        typeSms = it.optBoolean("is_show_sms")
                    }

                    contentJSONObject.optJSONObject("agreement_ex")?.let {
                        // A present object gives 1 and an absent one gives 0; -1 stays only when
                        // the reply was not a success.
                        agreement_ex_show = 1
                        agreement_ex_url = it.optString("url")
                    } ?: run {
                        agreement_ex_show = 0
                    }

                    // optInt yields 0 for a missing key, and that 0 is still written to
                    // Configuration. The same holds for hive_country (empty string), company and
                    // company_index below, while timezone is copied only when its object is
                    // present.
                    appindex = contentJSONObject.optInt("appindex")
                    Configuration.appindex = appindex

                    contentJSONObject.optString("hive_country").let {
                        hive_country = it
                        Configuration.hiveCountry = it
                    }

                    contentJSONObject.optJSONObject("timezone")?.let {
                        timezone = it
                        Configuration.timezone = timezone!!
                    }

                    company = contentJSONObject.optString("company")
                    Configuration.company = company

                    companyIndex = contentJSONObject.optInt("company_index")
                    Configuration.companyIndex = companyIndex

                } catch (e: Exception) {
                    // Fields set before the exception keep their values; errno -1 and the error
                    // text mark the response as failed.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
