/*
 * Handles the reply to an earlier request. If it holds public_key and signature, it copies them
 * into a GuestGenerateParam and calls SocialHiveImpl.requestGuestGenerate with the caller's
 * listener. Null data, a missing key or a read failure instead report the guest-create network
 * error with null data.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class GuestCreateListener(private val listener: SocialHive.AsyncRequestListener) : SocialHive.AsyncRequestListener {
    override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
        // With null response data the chain stops with the guest-create error.
        if (responseJsonData == null) {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestCreate, ""), null)
            return
        }
        responseJsonData.let {
            val listener = listener

            // As in the guest-auth step, the result code passed in is ignored, and the two keys
            // alone gate the next request.
            if (it.has("public_key") && it.has("signature")) {
                val param = SocialHive.GuestGenerateParam()
                try {
                    val publicKey = it.getString("public_key")
                    param.publicKey = publicKey

                    val signature = it.getString("signature")
                    param.signature = signature

                    // The caller's listener is handed on, so it receives the generate step's
                    // outcome rather than anything produced by this step.
                    SocialHiveImpl.requestGuestGenerate(param, listener)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestCreate, ""), null)
                }
            } else {
                listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestCreate, ""), null)
            }
        }
    }
}
