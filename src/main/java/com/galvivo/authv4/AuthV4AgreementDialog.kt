package com.galvivo.authv4

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Toast

import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme

import java.util.ArrayList

internal class AuthV4AgreementDialog(
    activity: Activity,
    private val agreementList: ArrayList<AuthV4Impl.Agreement>,
    agreementDialogListener: AuthV4AgreementDialogListener?
) : AuthV4WebViewDialog(activity) {
    companion object {
        /**
         * Lives in the companion, so every instance shares it; init resets it so a new dialog
         * starts with the first back press only warning.
         */
        private var backKeyFlag = false
    }

    interface AuthV4AgreementDialogListener {
        /**
         * strHwIds receives whatever the page last posted through the hiveInterface bridge, or an
         * empty string if nothing was posted.
         */
        fun onAgreementFinish(agreementList: ArrayList<AuthV4Impl.Agreement>, strHwIds: String)
        fun onAgreementDeny(resultAPI: ResultAPI)
    }

    /**
     * Index of the next agreement nextAgreement will return, post-incremented on each hit, so
     * after init it is 1 when the list is not empty.
     */
    private var agreementCount = 0
    /**
     * Load-state flags read by LocalDataRunnable: a page start sets the timeout flag, error
     * callbacks set the error flag, and a finished non-blank page clears both.
     */
    private var webViewErrorFlag = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val backKeyHandler: BackKeyHandler = BackKeyHandler()
    /**
     * True while the open agreement is REQUIRE; when set, closeAgreement and dismiss treat closing
     * as leaving rather than moving to the next agreement.
     */
    var destroyParentActivity = true
    private var webViewTimeoutFlag = true
    private val agreement_version = -1
    val agreedList = ArrayList<AuthV4Impl.Agreement>()
    var jsMessage = ""
    private var backKeyText = "Back press again to exit."
    private var currentAgreement: AuthV4Impl.Agreement?

    class BackKeyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                backKeyFlag = false
            }
            super.handleMessage(msg)
        }
    }

    init {
        backKeyFlag = false
        backKeyText = Resource.getString("hive_useragree_dialog_backkey") ?: "Back press again to exit."
        // Only fetches the first agreement; nothing is displayed until show is called.
        currentAgreement = nextAgreement()
        url = ""
        postData = if (!postData.isNullOrEmpty()) postData else ""
        // Together with host, this defines the completion link (scheme c2s, host activeuser) that
        // schemeEvent intercepts to mark the current agreement done.
        scheme = "c2s"
        host = "activeuser"
        closeButtonType = CloseButtonType.TYPE_NONE
        authV4WebViewDialogListener = object :
            AuthV4WebViewDialogListener {
            override fun onWebViewFinish(scheme: String?) {
                if (agreementDialogListener != null) {
                    // With exit events enabled, a finish while a REQUIRE agreement is open is
                    // reported as a deny with a DoExit code; in every other case the agreed list
                    // is delivered.
                    if (ConfigurationImpl.exitEventEnabled) {
                        if (destroyParentActivity) {
                            agreementDialogListener.onAgreementDeny(
                                ResultAPI(
                                    ResultAPI.Code.AuthV4AgreementFail_DoExit,
                                    ""
                                )
                            )
                        } else {
                            agreementDialogListener.onAgreementFinish(agreedList, jsMessage)
                        }
                    } else {
                        agreementDialogListener.onAgreementFinish(agreedList, jsMessage)
                    }
                }
            }

            override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                val msg = "[AgreementDialog] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
                if (agreementDialogListener != null) {
                    if (ConfigurationImpl.exitEventEnabled) {
                        if (destroyParentActivity) {
                            agreementDialogListener.onAgreementDeny(
                                ResultAPI(
                                    ResultAPI.Code.AuthV4AgreementFailWithWebviewError_DoExit,
                                    ""
                                )
                            )
                        } else {
                            agreementDialogListener.onAgreementFinish(agreedList, jsMessage)
                        }
                    } else {
                        agreementDialogListener.onAgreementFinish(agreedList, jsMessage)
                    }
                }
            }
        }
        webViewDialog = createWebViewDialog(AgreementWebViewCallback())
        webViewDialog.setCancelable(false)

        // Pages call hiveInterface.postMessage; each call overwrites jsMessage, so only the latest
        // message reaches the listener.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun postMessage(message: String) {
                LoggerImpl.dL(AuthV4.TAG,"JS Interface : $message")
                LoggerImpl.dR(AuthV4.TAG,"JS Interface")
                jsMessage = message
            }
        }, "hiveInterface")
    }

    private fun closeAgreement() {
        if (destroyParentActivity) {
            dismiss()
        } else {
            // Records the agreement being closed before advancing, so skipped or hidden agreements
            // that reach here with a non-null current one are counted as agreed.
            if (currentAgreement != null) {
                agreedList.add(currentAgreement!!)
            }

            currentAgreement = nextAgreement()
            if (currentAgreement != null) {
                destroyParentActivity =
                    (currentAgreement!!.VIEWMODE == AuthV4Impl.Agreement.ViewMode.REQUIRE)
                // An agreement with a null url becomes an empty string, which show then treats as
                // blank and skips.
                url = (if (currentAgreement!!.url == null) "" else currentAgreement!!.url) as String
                show()
            } else {
                dismiss()
            }
        }
    }

    private inner class AgreementWebViewCallback : HiveWebViewClient() {
        var localDataRunnable: LocalDataRunnable = LocalDataRunnable()

        inner class LocalDataRunnable : Runnable {
            override fun run() {
                // Does nothing if the page finished in the meantime and cleared both flags, so a
                // stale timeout or a late error post turns into a no-op.
                if (webViewTimeoutFlag || webViewErrorFlag) {
                    progressBar?.visibility = View.GONE

                    destroyParentActivity = false
                    // Clearing the current agreement keeps closeAgreement from adding the failed
                    // one to agreedList; it just moves on to the next.
                    currentAgreement = null
                    closeAgreement()
                }
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.dL(Auth.TAG,"[AuthV4AgreementDialog] \nonPageFinished url : $url")
            LoggerImpl.dR(Auth.TAG,"[AuthV4AgreementDialog] \nonPageFinished")
            webViewTimeoutFlag = false
            webViewErrorFlag = false
            progressBar?.visibility = View.GONE
            super.onPageFinished(view, url)
            // A blank page is treated as a failed load: the error flag is set and the skip runs at
            // once instead of waiting.
            if (TextUtils.equals(url, "about:blank")) {
                LoggerImpl.d(AuthV4.TAG,"[AuthV4AgreementDialog] url is blank. try local view.\n")
                webViewErrorFlag = true
                mainHandler.postDelayed(localDataRunnable, 0)
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.dL(Auth.TAG,"[AuthV4AgreementDialog] \nonPageStarted url : $url")
            LoggerImpl.dR(Auth.TAG,"[AuthV4AgreementDialog] \nonPageStarted")
            progressBar?.visibility = View.VISIBLE
            webViewTimeoutFlag = true
            // Cancels the previous page's pending timeout so each page gets its own 10000 ms
            // window before LocalDataRunnable skips it.
            mainHandler.removeCallbacks(localDataRunnable)
            mainHandler.postDelayed(localDataRunnable, 10000)
            super.onPageStarted(view, url, favicon)
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.dL(Auth.TAG,"[AuthV4AgreementDialog] \nschemeEvent url : $scheme")
            LoggerImpl.dR(Auth.TAG,"[AuthV4AgreementDialog] \nschemeEvent")
                try {
                    // Only an exact match on both scheme and host completes the agreement;
                    // returning true consumes the link so the WebView does not load it.
                    if (this@AuthV4AgreementDialog.scheme == scheme.scheme && this@AuthV4AgreementDialog.host == scheme.host) {
                        destroyParentActivity = false
                        currentAgreement?.scheme = scheme.url
                        currentAgreement?.parameter = scheme.parameter
                        closeAgreement()
                        return true
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            return super.schemeEvent(view, scheme)
        }

        @TargetApi(23)
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            LoggerImpl.dL(Auth.TAG,"[AuthV4AgreementDialog] \nonReceivedError url : ${request.url}")
            if (request.isForMainFrame) {
                LoggerImpl.w(AuthV4.TAG,"[AuthV4AgreementDialog] onReceivedError MainFrame ErrorCode : ${error.errorCode}")
                LoggerImpl.w(AuthV4.TAG,"[AuthV4AgreementDialog] onReceivedError MainFrame Description : ${error.description}")
                webViewErrorFlag = true
                // Main-frame failures skip the agreement after 2000 ms; subresource errors are
                // left to the base client.
                mainHandler.postDelayed(localDataRunnable, 2000)
            } else {
                super.onReceivedError(view, request, error)
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.wL(AuthV4.TAG,"[AuthV4AgreementDialog] (Deprecated) onReceivedError url : $failingUrl")
            LoggerImpl.w(AuthV4.TAG,"[AuthV4AgreementDialog] (Deprecated) onReceivedError errorCode : $errorCode")
            LoggerImpl.w(AuthV4.TAG,"[AuthV4AgreementDialog] (Deprecated) onReceivedError description : $description")
            webViewErrorFlag = true
            mainHandler.postDelayed(localDataRunnable, 2000)
        }

        @TargetApi(23)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            if (request.isForMainFrame) {
                LoggerImpl.dL(AuthV4.TAG,"[AuthV4AgreementDialog] onReceivedHttpError url : ${request.url}")
                LoggerImpl.d(AuthV4.TAG,"[AuthV4AgreementDialog] onReceivedHttpError errorResponse : ${errorResponse.statusCode}")
                webViewErrorFlag = true
                mainHandler.postDelayed(localDataRunnable, 2000)
            } else {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            LoggerImpl.w(AuthV4.TAG,"[AuthV4AgreementDialog] onReceivedSslError ErrorCode : ${error.primaryError}")
            LoggerImpl.w(AuthV4.TAG,"[AuthV4AgreementDialog] onReceivedSslError Description : $error")
            // The base client is called first, then the page is scheduled to be skipped as a
            // failed load after 2000 ms.
            super.onReceivedSslError(view, handler, error)
            webViewErrorFlag = true
            mainHandler.postDelayed(localDataRunnable, 2000)
        }
    }

    private fun nextAgreement(): AuthV4Impl.Agreement? {
        LoggerImpl.d(AuthV4.TAG,"[AuthV4AgreementDialog] nextAgreement: $agreementCount")
        var agreement: AuthV4Impl.Agreement?
        try {
            agreement = if (agreementList.size > agreementCount) {
                // Example: with three agreements, successive calls return indices 0, 1 and 2, then
                // null once agreementCount reaches 3.
                agreementList[agreementCount++]
            } else {
                null
            }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG,"nextAgreement exception: $e")
            agreement = null
        }
        LoggerImpl.d(AuthV4.TAG,"\n$agreement")
        return agreement
    }

    override fun dismiss() {
        // Drops every pending skip runnable so none can fire into an already closed dialog.
        mainHandler.removeCallbacksAndMessages(null)
        progressBar?.visibility = View.GONE
        if (webView.isShown) {
            webView.stopLoading()
        }
        if (destroyParentActivity) {
            webViewDialog.dismiss()
            // Android.finish() runs only when exit events are disabled; otherwise the exit is
            // reported to the listener as a deny.
            if (!ConfigurationImpl.exitEventEnabled) {
                Android.finish()
            }
        } else {
            webViewDialog.dismiss()
        }
    }

    override fun internalBackPressed(): Boolean {
        // Each press notifies the page through backKeyPressed() before the native double-press
        // check.
        webView.loadUrl("javascript:backKeyPressed();")
        if (!backKeyFlag) {
            Toast.makeText(HiveActivity.getRecentActivity(), backKeyText, Toast.LENGTH_SHORT).show()
            backKeyFlag = true
            // Message 0 clears the shared flag after 2000 ms, so a second press only dismisses if
            // it comes within that window.
            backKeyHandler.sendEmptyMessageDelayed(0, 2000)
            return true
        }
        dismiss()
        return true
    }

    override fun show() {
        // The loop body runs once: it either returns after handling the current agreement or
        // breaks after the null case.
        while (true) {
            currentAgreement?.run {
                // Inside run this url is the agreement's own url, not the dialog's; it is copied
                // to the dialog only when the agreement is shown.
                var url = url
                if (currentAgreement == null
                    || !currentAgreement!!.show
                    || (url?.isBlank() != false)
                ) {
                    // A hidden or URL-less agreement is closed without being displayed, which
                    // still adds it to agreedList. Example: for A, B (show false), C, completing A
                    // leads to B, then C, and agreedList ends as A, B, C.
                    destroyParentActivity = false
                    closeAgreement()
                } else {
                    destroyParentActivity =
                        currentAgreement!!.VIEWMODE == AuthV4Impl.Agreement.ViewMode.REQUIRE
                    this@AuthV4AgreementDialog.url = url as String
                    super.show()
                }
                return
            }
            // With no current agreement, closeAgreement advances without recording; if the list is
            // used up, it only dismisses the dialog, since destroyParentActivity is false.
            destroyParentActivity = false
            closeAgreement()
            break
        }
    }
}
