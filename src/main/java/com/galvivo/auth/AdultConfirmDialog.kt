/*
 * When shown, the dialog POSTs appid, did and uid to the confirmation page, then watches page
 * navigations for the c2shub scheme. A close link stores a result and calls dismiss. dismiss
 * supplies a CANCELED result if none was stored, posts the real dismissal to the main looper and,
 * guarded by reported, calls the listener. did and uid come from the given PlayerInfo when
 * present, otherwise from the stored property and the current account.
 */
package com.galvivo.auth

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.base.Property
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Scheme
import java.net.URLEncoder

/**
 * The adult confirmation page in a full-screen web view. The page ends the confirmation with
 * c2shub://close?result=1 (confirmed) or any other result (not confirmed); closing the dialog in
 * any other way reports CANCELED. The listener is told exactly once.
 */
class AdultConfirmDialog(
    private val activity: Activity,
    private val playerInfo: AuthV4.PlayerInfo?,
    private val listener: Auth.AuthAdultConfirmListener
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar) {

    private val webView = HiveWebView(activity)
    private var result: ResultAPI? = null

    constructor(activity: Activity, listener: Auth.AuthAdultConfirmListener) : this(activity, null, listener)

    init {
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : HiveWebViewClient() {
            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
                // Returning false hands other schemes back to the client's default handling; every
                // c2shub link is consumed, whether its host is close or not.
                if (scheme.scheme != "c2shub") return false
                if (scheme.host == "close") {
                    // Only the exact text "1" confirms; result=0, result=yes or a missing
                    // parameter all become the failure result.
                    result = if (scheme.parameter["result"] == "1") {
                        ResultAPI()
                    } else {
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthNetworkErrorRequestAdultConfirm, "not confirmed")
                    }
                    dismiss()
                }
                return true
            }
        }
        setOnShowListener {
            // Without a PlayerInfo, the stored device id is used, or an empty string if there is
            // none.
            val did = playerInfo?.did ?: Property.INSTANCE.getValue(AuthKeys.DID, "")
            val uid = playerInfo?.playerId?.toString() ?: AuthImpl.getAccount().uid ?: ""
            // Each value is URL-encoded with null treated as empty, e.g. a uid of "12 34" is sent
            // as uid=12+34.
            val postData = "appid=${encode(ConfigurationImpl.appId)}&did=${encode(did)}&uid=${encode(uid)}"
            LoggerImpl.d(Auth.TAG, "[AdultConfirmDialog] open ${UrlManager.AdultConfirm.adultConfirm}")
            webView.postUrl(UrlManager.AdultConfirm.adultConfirm, postData.toByteArray())
        }
    }

    private fun encode(value: String?) = URLEncoder.encode(value ?: "", "UTF-8")

    override fun dismiss() {
        // A close link from the page has already stored a result. Any other path, such as the back
        // key cancelling the dialog, arrives here with null and gets CANCELED.
        val finalResult = result ?: ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthCanceled, "adult confirm closed")
        result = finalResult
        // The framework dismissal is deferred through the main looper and skipped if the dialog is
        // no longer showing, so repeated dismiss calls close it only once.
        Handler(Looper.getMainLooper()).post {
            if (isShowing) super.dismiss()
        }
        // The listener runs synchronously on the calling thread, before the posted dismissal has
        // actually closed the dialog.
        if (!reported) {
            reported = true
            listener.onAuthAdultConfirm(finalResult)
        }
    }

    private var reported = false
}
