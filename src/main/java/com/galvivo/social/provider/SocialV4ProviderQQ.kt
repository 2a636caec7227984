/*
 * Serves as the QQ social provider and answers scheme requests with a JSON reply passed to a
 * SocialSchemeListener. The object puts itself into providerMap under its provider type when it is
 * first initialized. Logout and token requests each build an object with service, type and
 * error_code fields, plus either result or token data. Connection state, connect and disconnect
 * calls all go to SocialQQImpl.
 */
package com.galvivo.social.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.SocialDialog
import com.galvivo.social.SocialQQImpl
import org.json.JSONObject

object SocialV4ProviderQQ : SocialV4ProviderAdapter(SocialV4.ProviderType.QQ) {
    init {
        // Kotlin creates the object only when it is first accessed, so the QQ entry is missing
        // from providerMap until then.
        providerMap[providerType] = this
    }

    override val serviceName: String
        get() = "qq"

    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("service", serviceName)
            jsonObject.put("type", "social/logout")
            jsonObject.put("error_code", HUB_E_SUCCESS)

            // result is 1 when a session existed and a disconnect was started, and 0 otherwise.
            // error_code is success in both cases, and the reply is sent before the asynchronous
            // disconnect finishes.
            if (isConnected()) {
                disconnect()
                jsonObject.put("result", 1)
            } else {
                jsonObject.put("result", 0)
            }
        } catch (e: Exception) {
            // If a put fails, the listener still gets whatever fields were added before the
            // exception.
            LoggerImpl.w("handleSocialLogoutScheme e:" + e.message)
        }

        listener.onResult(jsonObject)
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        // The reply is built only inside connect's completion callback, so the listener is called
        // as often as SocialQQImpl reports completion.
        SocialQQImpl.connect(object : SocialQQImpl.SocialQQListener {
            override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("service", serviceName)
                    jsonObject.put("type", "social/request_user_token")

                    if (result.isSuccess) {
                        // On success with null data, the reply has a success code but no token or
                        // openId fields. optString returns an empty string instead of throwing
                        // when a key is missing.
                        if (responseJsonData != null) {
                            jsonObject.put("token", responseJsonData.optString("token"))
                            jsonObject.put("openId", responseJsonData.optString("openId"))
                        }

                        jsonObject.put("error_code", SocialDialog.HUB_E_SUCCESS)
                    } else {
                        jsonObject.put("error_code", HUB_E_INVALID)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("handleSocialRequestUserTokenScheme e:" + e.message)
                }

                listener.onResult(jsonObject)
            }
        })
    }

    override fun isConnected(): Boolean {
        return SocialQQImpl.isConnected()
    }

    public override fun disconnect() {
        // The outcome is only logged, so callers of disconnect get no completion signal.
        SocialQQImpl.disconnect(object : SocialQQImpl.SocialQQListener {
            override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
                LoggerImpl.i("disconnect result:" + result)
            }
        })
    }
}
