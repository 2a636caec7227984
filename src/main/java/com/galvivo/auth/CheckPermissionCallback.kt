/*
 * Continues initialize after the permission step as a chain of listeners, where each server
 * request or UI step hands its answer to the next. The whitelist domain request runs first. The
 * agreement request follows, and AuthImpl.processAgreement turns its answer into a decision code
 * that AgreementDecision acts on. AgreementDecision registers one AfterAgreementListener with
 * AuthImpl before any agreement UI can open, so closing that UI leads to onAgreementUIFinish. Only
 * the pgs login code reaches initListener; the promotion code turns to
 * requestPromotionDownloadInfo instead.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.GetAgreement
import com.galvivo.Auth
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.PermissionImpl

/**
 * The initialize chain after the permission check: the whitelist domains, then the agreement
 * (request, decision, UI), then initListener, which settles the login type.
 */
internal class CheckPermissionCallback(
    private val initListener: AuthImpl.AuthInitListener
) : CheckPermission.OnAuthCheckPermissionListener {

    override fun onAuthCheckPermissionListener() {
        LoggerImpl.d(Auth.TAG, "[Auth] onAuthCheckPermissionListener")
        // Only marked as checked when the permission view data was requested or the view is turned
        // on in configuration.
        if (PermissionImpl.hasCalledRequestPermissionViewData() || ConfigurationImpl.hivePermissionViewOn)
            CheckPermission.checked()

        // The agreement request is started inside the whitelist callback, so it never begins
        // before that request has answered.
        AuthImpl.requestGetWhitelistDomain {
            AuthImpl.requestGetAgreement(object : AuthImpl.GetAgreementListener {
                override fun onFinish(resultCode: Int, responseGetAgreementData: GetAgreement.GetAgreementResponse) {
                    // The agreement request's resultCode is not looked at here; only the response
                    // goes on to processAgreement.
                    AuthImpl.processAgreement(responseGetAgreementData, AgreementDecision())
                }
            })
        }
    }

    private inner class AgreementDecision : AuthImpl.ProcessAgreementListener {
        override fun onFinish(resultCode: Int, responseGetAgreementData: GetAgreement.GetAgreementResponse, needToSave: Boolean) {
            val afterAgreement = object : AuthImpl.AfterAgreementListener {
                override fun onFinish(resultCode: Int, isAgreementSuccess: Boolean) {
                    AuthImpl.onAgreementUIFinish(isAgreementSuccess, object : AuthImpl.AgreementUIFinishListener {
                        override fun onFinish(resultCode: Int) {
                            // Result codes other than these two match no branch, so initListener
                            // is not called for them.
                            when (resultCode) {
                                AuthImpl.ON_AGREEMENT_UI_FINISH_REQUEST_PROMOTION_DOWNLOAD_INFO -> AuthImpl.requestPromotionDownloadInfo()
                                // initListener always receives 0 here, whatever code the agreement
                                // UI finished with.
                                AuthImpl.ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC -> initListener.onFinish(0)
                            }
                        }
                    })
                }
            }
            // The agreement UIs report through this listener once they close.
            AuthImpl.setInternalAfterAgreementListener(afterAgreement)
            // needAgreementShowing gets only the response and reaches afterAgreement through the
            // registered listener; the other two branches are handed afterAgreement directly.
            when (resultCode) {
                AuthImpl.PROCESS_AGREEMENT_SHOW_AGREEMENT -> AuthImpl.needAgreementShowing(responseGetAgreementData)
                AuthImpl.PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT -> AuthImpl.ignoreAgreementShowing(responseGetAgreementData, needToSave, afterAgreement)
                else -> AuthImpl.withoutLocalAgreeShow(afterAgreement)
            }
        }
    }
}
