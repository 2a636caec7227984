/*
 * Turns an AuthIdpToken protocol response into a ResultAPI plus an IDP user id and token, and
 * hands all three to the wrapped callback. Both strings stay empty unless the result and the
 * response both report success and data is present.
 */
package com.galvivo.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hiveprotocol.authv4.AuthIdpToken
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class AuthIdpTokenCallback(private val callback: (ResultAPI, String, String) -> Unit) : (AuthIdpToken) -> Unit
{
    override fun invoke(p1: AuthIdpToken)
    {
        val api = with(AuthV4Network) { p1.response.toResultAPI() }
        var idp_user_id = ""
        var idp_token = ""
        if (p1.response.result.isSuccess && p1.response.isSuccess && p1.response.data != null)
        {
            val data = p1.response.data
            // The data is read into a local so the compiler can treat it as non-null.
            if (data != null)
            {
                try
                {
                    LoggerImpl.i(AuthV4.TAG, "[AuthV4Network] getAuthIdpToken, get userId and token")
                    idp_user_id = data.getString(HiveKeys.KEY_idp_user_id.value)
                    idp_token = data.getString(HiveKeys.KEY_idp_token.value)
                }
                catch (e:Exception)
                {
                    // a user id read before the failure is still passed on
                    idp_token = ""
                    LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getAuthIdpToken response Exception: $e")
                }
            }
        }
        // A parse failure does not change the api value, so the caller can get a successful result
        // with an empty token.
        callback.invoke(api,idp_user_id,idp_token)
    }
}
