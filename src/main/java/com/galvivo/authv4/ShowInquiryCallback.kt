/*
 * Handles the result of a session fetch before the inquiry page is shown. A failure is logged and
 * passed to the listener on the main looper. A success with a non-blank hive session stores both
 * sessions and persists them. Every other non-failure result, including a blank hive session, goes
 * straight to internalShowInquiry without storing anything.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

class ShowInquiryCallback(
    private val apiName: String,
    private val listener: AuthV4.AuthV4ShowInquiryListener
): Function4<ResultAPI, GetSession, String, String, Unit> {

    override fun invoke(
        resultApi: ResultAPI,
        getSession: GetSession,
        hiveSession: String,
        memberSession: String
    ) {
        if (resultApi.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, resultApi.toString())
                listener.onAuthV4ShowInquiry(resultApi)
            }
        }
        else if (resultApi.isSuccess && hiveSession.isNotBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
            // The member session is stored even if blank, because only the hive session is checked
            // above.
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
            Property.INSTANCE.writeProperties()
            AuthV4Impl.internalShowInquiry(apiName, listener)
        }
        else {
            // The inquiry is still shown here, using whatever sessions were stored before.
            AuthV4Impl.internalShowInquiry(apiName, listener)
        }
    }
}
