/*
 * Handles the result of a session fetch before the chatbot inquiry is shown. A failure is logged
 * and passed to the listener on the main looper. A success with a non-blank hive session first
 * stores both sessions and persists them. Every other non-failure result goes straight to
 * internalShowChatbotInquiry, with additionalInfo passed through.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

class ShowChatbotInquiryCallback(
    private val apiName: String,
    private val additionalInfo: String,
    private val listener: AuthV4.AuthV4ShowChatbotInquiryListener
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
                listener.onAuthV4ShowChatbotInquiry(resultApi)
            }
        }
        else if (resultApi.isSuccess && hiveSession.isNotBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
            // The member session is stored even when it is blank; only the hive session is
            // checked.
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
            // Both values are set before one write, so they are persisted together.
            Property.INSTANCE.writeProperties()
            AuthV4Impl.internalShowChatbotInquiry(apiName, additionalInfo, listener)
        }
        else {
            // This covers a success with a blank hive session and any result that is neither
            // failure nor success. The stored sessions are left unchanged.
            AuthV4Impl.internalShowChatbotInquiry(apiName, additionalInfo, listener)
        }
    }
}
