/*
 * Completes an invitation dialog by writing into a JSON object supplied by the caller, so any keys
 * the caller put in beforehand travel with the reply. Service, type, error code and message are
 * added, plus a receivers array of invited user ids on success.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter
import org.json.JSONArray
import org.json.JSONObject

internal class FacebookInvitationRequestListener(
    private val jObj: JSONObject,
    private val apiName: String,
    private val listener: SocialHive.SocialRequestListener
) :
    SocialV4ProviderAdapter.ShowInvitationDialogListener {
    override fun onShowInvitationDialog(result: ResultAPI, invitedUserList: List<String>?) {
        try {
            jObj.put("service", "facebook")
            jObj.put("type", apiName)
            if (result.isSuccess) {
                jObj.put("error_code", 0)
                jObj.put("error_msg", result.getErrorMessage())

                // The receivers key appears only when the list is non-null and has at least one
                // entry.
                invitedUserList?.let {
                    if (it.isNotEmpty()) {
                        val jsonArray = JSONArray()
                        for (u in it) {
                            jsonArray.put(u)
                        }
                        jObj.put("receivers", jsonArray)
                    }
                }
            } else {
                // Only the dedicated cancel code yields 2004; every other failure yields 2003.
                if (result.code == ResultAPI.Code.SocialFacebookCancelShowInvitation) {
                    jObj.put("error_code", 2004)
                    jObj.put("error_msg", result.getErrorMessage())
                } else {
                    jObj.put("error_code", 2003)
                    jObj.put("error_msg", result.getErrorMessage())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }
}
