/*
 * Handles the result of a session fetch before the user's own inquiries are shown. Only a success
 * with both the hive and member sessions non-blank stores the sessions, persists them and calls
 * internalShowMyInquiry. Any other result is logged and passed to the listener on the main looper.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

class ShowMyInquiryCallback(
    private val apiName: String,
    private val listener: AuthV4.AuthV4ShowMyInquiryListener
): Function4<ResultAPI, GetSession, String, String, Unit> {

    override fun invoke(
        resultApi: ResultAPI,
        getSession: GetSession,
        hiveSession: String,
        memberSession: String
    ) {
        if (resultApi.isSuccess
            && hiveSession.isNotBlank()
            && memberSession.isNotBlank()
        ) {
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
            Property.INSTANCE.writeProperties()
            AuthV4Impl.internalShowMyInquiry(apiName, listener)
        }
        else {
            // This includes a success with a blank session, which the listener receives as-is, so
            // the inquiry page is not shown.
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, resultApi.toString())
                listener.onAuthV4ShowMyInquiry(resultApi)
            }
        }
    }
}
