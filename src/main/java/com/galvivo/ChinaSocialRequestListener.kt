/*
 * Forwards a scheme result's JSON unchanged to a SocialHive request listener, paired with a
 * freshly built ResultAPI.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONObject

internal class ChinaSocialRequestListener(private val listener: SocialHive.SocialRequestListener) :
    SocialV4ProviderAdapter.SocialSchemeListener {
    override fun onResult(jsonObject: JSONObject) {
        listener.onComplete(ResultAPI(), jsonObject)
    }
}
