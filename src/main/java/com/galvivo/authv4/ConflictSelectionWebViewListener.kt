/*
 * Turns the outcome of the conflict-selection web view into a sign-in result. A load error ends
 * sign-in as a network failure. A null or blank scheme, or an action of "cancel", logs out the
 * conflicting provider, and a logout listener then reports the cancel. An action of "success"
 * hands the chosen player id to selectConflict. Any other action, or any exception on these paths,
 * ends sign-in as an invalid selection.
 */
package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class ConflictSelectionWebViewListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val activity: Activity
): AuthV4WebViewDialog.AuthV4WebViewDialogListener {

    override fun onReceivedError(
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // The full text, including the failing URL, becomes the result message; the second message
        // leaves the URL out.
        val dl = "[selectLogin] webView Error : errorCode : $errorCode" + " decsription : $description" + " failingURL : $failingUrl"
        LoggerImpl.dL(AuthV4.TAG, dl)
        val dr = "[selectLogin] webView Error : errorCode : $errorCode decsription : $description"
        LoggerImpl.dR(AuthV4.TAG, dr)
        val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, dl)
        LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
        AuthV4Impl.onSignInFinish(result, null, apiName, listener)
        // Finishing the activity ends the lifecycle that owns the dialog.
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        LoggerImpl.d(AuthV4.TAG, "selectLogin scheme: $select")
        // A null or blank scheme counts as an error exit, not a choice, so the conflicting
        // provider is logged out and ConflictLogoutErrorListener reports the cancel.
        if (select.isNullOrBlank()) {
            val cp = AuthV4ProviderAdapter.getInstance(conflictProviderType)
            if (cp == null) {
                val message = "[selectLogin] this provider type is invalid. : $conflictProviderType"
                LoggerImpl.w(AuthV4.TAG, message)
                AuthV4Impl.onSignInFinish(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4InvalidProviderType,
                        message
                    ),
                    null, apiName, listener
                )
                // Returning here skips the activity.finish() call at the end of this method.
                return
            } else {
                cp.logout(ConflictLogoutErrorListener(conflictProviderType, apiName, listener))
            }
        } else {
            try {
                // For example, a scheme whose query is action=success&playerid=42 calls
                // selectConflict(42).
                val uri = Uri.parse(select)
                when (val actionString = uri.getQueryParameter("action")) {
                    "success" -> {
                        val pid = uri.getQueryParameter("playerid")
                        if (pid == null) {
                            // This exception, and the NumberFormatException that toLong throws for
                            // a non-numeric id, are caught below as a parse error.
                            throw Exception("select player id is empty.")
                        }
                        // The in-progress flag is cleared before control passes to selectConflict.
                        AuthV4Impl.isInProgressSign = false
                        AuthV4Impl.selectConflict(pid.toLong(), listener)
                    }
                    "cancel" -> {
                        val cp = AuthV4ProviderAdapter.getInstance(conflictProviderType)
                        if (cp == null) {
                            val message = "[selectLogin] this provider type is invalid. : $conflictProviderType"
                            LoggerImpl.w(AuthV4.TAG, message)
                            AuthV4Impl.onSignInFinish(
                                ResultAPI(
                                    ResultAPI.INVALID_PARAM,
                                    ResultAPI.Code.AuthV4InvalidProviderType,
                                    message
                                ),
                                null, apiName, listener
                            )
                            // As in the blank case, returning skips activity.finish().
                            return
                        } else {
                            cp.logout(ConflictLogoutSchemeListener(conflictProviderType, apiName, listener))
                        }
                    }
                    else -> {
                        // A missing action parameter (null) also ends up here.
                        val message = "[selectLogin] webView scheme (action) parse error: $actionString"
                        LoggerImpl.w(AuthV4.TAG, message)
                        AuthV4Impl.onSignInFinish(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.AuthV4InvalidSigninSelection,
                                message
                            ),
                            null, apiName, listener
                        )
                    }
                }
            } catch (ex: Exception) {
                // The message holds the raw scheme string, not the exception.
                val message = "[selectLogin] webView scheme parse error: $select"
                LoggerImpl.w(AuthV4.TAG, message)
                AuthV4Impl.onSignInFinish(
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidSigninSelection, message),
                    null, apiName, listener
                )
            }
        }
        // This is reached on every path except the two invalid-provider returns.
        activity.finish()
    }
}
