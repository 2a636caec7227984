package com.galvivo.authv4

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.service.R
import com.galvivo.ui.DialogResizer
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Scheme
import com.galvivo.ui.Util
import org.json.JSONObject

class AuthV4GamerIdDialog(activity: Activity, themeResId: Int, private val url: String, private val basePostData: JSONObject?, private var dismissListener: DismissListener) : Dialog(activity, themeResId) {

    private var dialogResizer: DialogResizer? = null
    lateinit var webView: HiveWebView
    /**
     * Stays null until a scheme, error or back-press path sets it; if it is still null when the
     * posted listener call runs, a CommonUnknown result is sent instead.
     */
    var returnResultAPI: ResultAPI? = null
    val TAG: String = AuthV4GamerIdDialog::class.java.simpleName
    /**
     * Filled only from the scheme's "player" parameter; otherwise the empty string is passed to
     * the listener.
     */
    var player = ""

    interface DismissListener {
        fun onDismiss(resultAPI: ResultAPI, player: String)
    }

    override fun dismiss() {
        // The initialization check covers a dismiss that happens before onCreate has created the
        // web view.
        if (::webView.isInitialized && webView.isShown) {
            webView.stopLoading()
        }

        // The posted block runs after super.dismiss, so it reads returnResultAPI and player as
        // they stand at that later time.
        Handler(Looper.getMainLooper()).post {
            if (returnResultAPI == null) {
                dismissListener.onDismiss(ResultAPI(ResultAPI.UNDEFINED, ResultAPI.Code.CommonUnknown, "AuthV4GamerIdGamerIdDialog resultAPI not set"), player)
            } else {
                dismissListener.onDismiss(returnResultAPI!!, player)
            }
        }

        super.dismiss()
    }

    private fun loadUrl() {
        // With body {"a":1}, the bytes of that JSON text are posted as the request body; a null
        // body gives a plain GET.
        when (basePostData) {
            null -> {
                webView.loadUrl(url)
            }
            else -> {
                webView.postUrl(url, basePostData.toString().toByteArray())
            }
        }
    }

    private fun onCreateWebView() {
        webView = findViewById<HiveWebView>(R.id.webView)
        webView.settings.run {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Cached copies are used whenever they exist, even if stale, and the network is used
            // only otherwise.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            defaultTextEncodingName = "UTF-8"
        }
        webView.webChromeClient = object : WebChromeClient() {}
        webView.webViewClient = object : HiveWebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                LoggerImpl.d(TAG,
                    """
                    
                    onReceivedError()
                    errorCode: $errorCode
                    description: $description
                    failingUrl: $failingUrl
                    
                """.trimIndent())

                returnResultAPI = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError)
                this@AuthV4GamerIdDialog.dismiss()
            }

            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
                LoggerImpl.d(TAG, "[AuthV4GamerIdDialog] schemeEvent \n $scheme")
                // Only the hive scheme with host gamerid is consumed; any other pair returns
                // false.
                if (scheme.scheme == "hive" && scheme.host == "gamerid") {
                    val resultData = scheme.parameter

                    // A missing result_code counts as 0, meaning success; a non-numeric value
                    // makes toInt throw.
                    val resultCode = resultData["result_code"]?.toInt() ?: 0 //0:success
                    val resultMsg = resultData["result_msg"] ?: ""
                    player = resultData["player"] ?: ""


                    //0:success
                    returnResultAPI = when (resultCode) {
                        // Success also needs a non-blank player: result_code=0 with player=" "
                        // still yields INVALID_PARAM.
                        0 -> {
                            if (player.isBlank()) {
                                //player data broken
                                LoggerImpl.d(TAG, "[AuthV4GamerIdDialog] schemeEvent() player is empty")
                                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidResponseData)
                            } else {
                                ResultAPI()
                            }
                        }
                        else -> { //result data broken
                            // Any nonzero code, for example 3, maps to the same INVALID_PARAM
                            // result; result_msg is only logged.
                            LoggerImpl.d(TAG, "[AuthV4GamerIdDialog] schemeEvent() InvalidResponseData resultCode: $resultCode, resultMsg: $resultMsg")
                            ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidResponseData)
                        }
                    }

                    this@AuthV4GamerIdDialog.dismiss()
                    return true
                }
                return false
            }

            //android   api level 23   : 앱 버전 상관없이 모두 적용된다
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                LoggerImpl.d(TAG,
                    """
                    
                    onReceivedError()
                    errorCode: ${error?.errorCode}
                    description: ${error?.description}
                 
                """.trimIndent())
                // For the main frame, super passes the error on to the older callback, which has
                // already set the result and dismissed the dialog.
                if (request?.isForMainFrame == true) {
                    return
                }
                // Reached only for non-main-frame requests, so a failing subresource such as an
                // image also ends the dialog with a network error.
                returnResultAPI = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError)
                this@AuthV4GamerIdDialog.dismiss()

            }
        }
    }

    override fun onBackPressed() {
        // A back press is reported as a cancel rather than as an error.
        returnResultAPI = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog)
        this@AuthV4GamerIdDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hive_authv4_gamer_id_dialog)

        // Until this line runs, onPause and onResume do nothing, because of the null-safe calls.
        this@AuthV4GamerIdDialog.dialogResizer = DialogResizer(this)

        Util.setOnSystemUiVisibilityChangeListener(this@AuthV4GamerIdDialog.window?.decorView)

        onCreateWebView()
        // loadUrl needs the web view that onCreateWebView has just assigned, so the order must
        // stay.
        this@AuthV4GamerIdDialog.loadUrl()
    }

    fun onPause() {
        this@AuthV4GamerIdDialog.dialogResizer?.stop()
    }

    fun onResume() {
        this@AuthV4GamerIdDialog.dialogResizer?.start()
    }
}
