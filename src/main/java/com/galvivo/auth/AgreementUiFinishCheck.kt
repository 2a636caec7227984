/*
 * Unless the stored agreement-log property already says completed, requests the active user's
 * agreement. On success it marks both the privacy and log properties completed, persists them and
 * asks the listener to request promotion download info. Every path then tells the listener to run
 * the PGS login step, so on success the listener gets two calls, in that order.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.Agreement
import com.galvivo.auth.AuthImpl.AgreementUIFinishListener
import com.galvivo.auth.AuthNetwork.ActiveUser
import com.galvivo.base.Property


internal class AgreementUiFinishCheck(
    private val listener: AgreementUIFinishListener?
): Function0<Unit> {
    override fun invoke() {
        if (Property.INSTANCE.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY) != AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED) {
            ActiveUser.agreement().request { agreement: Agreement ->

                if (agreement.response.isSuccess) {
                    Property.INSTANCE.setValue(
                        AuthKeys.AGREEMENT_PRIVACY_STATE,
                        AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED
                    )
                    Property.INSTANCE.setValue(
                        AuthKeys.AGREEMENT_LOG_PROPERTY,
                        AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED
                    )
                    Property.INSTANCE.writeProperties()
                    listener?.onFinish(AuthImpl.ON_AGREEMENT_UI_FINISH_REQUEST_PROMOTION_DOWNLOAD_INFO)
                }
                // This runs whether or not the request succeeded, so a failed agreement request
                // still moves on to login.
                listener?.onFinish(AuthImpl.ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC)
            }
        } else {
            listener?.onFinish(AuthImpl.ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC)
        }
    }
}
