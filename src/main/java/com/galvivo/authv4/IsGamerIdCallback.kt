/*
 * Converts an IsGamerId response into a ResultAPI, a found flag, a signature and a url. The flag
 * is true only on success with both strings non-blank.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.IsGamerId
import com.galvivo.ResultAPI

internal class IsGamerIdCallback(private val callback: (ResultAPI, Boolean, String, String) -> Unit) :
    (IsGamerId) -> Unit {
    override fun invoke(p1: IsGamerId) {
        var api = with(AuthV4Network) { p1.response.toResultAPI() }
        var isExistGamerId = false
        if (p1.response.result.isSuccess && p1.response.isSuccess
        ) {
            // A blank signature or url turns a success into AuthV4InvalidResponseData, but both
            // strings are still passed on.
            if (p1.response.signature.isBlank() || p1.response.url.isBlank())
            {
                api = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
            } else {
                isExistGamerId = true
            }
        }
        callback.invoke(api,isExistGamerId,p1.response.signature,p1.response.url)
    }
}
