/*
 * Shows a full-screen, dimmed dialog that hosts a web view, loads a URL (by GET, or by POST when
 * post data is given) and reports back through AuthV4WebViewDialogListener once the dialog closes.
 * The constructor builds the dialog through createWebViewDialog. show() then loads the page and
 * posts the dialog's show call to the main looper. WebViewCallBack watches load timing and errors,
 * and sends custom-scheme navigations to handleHiveScheme or handleSignInAppleScheme. Those
 * handlers store a result in select and dismiss the dialog. AuthV4Dialog.dismiss then hands either
 * select or the recorded error to the listener, so this shared state must be set before dismiss is
 * called.
 */
package com.galvivo.authv4

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.social.HivePicture
import com.galvivo.ui.DialogResizer
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton

import java.io.UnsupportedEncodingException

/**
 * Only the full constructor builds webViewDialog and webView. The one-argument constructor leaves
 * them uninitialized, which is why dismiss and isShowing check isInitialized first.
 */
internal open class AuthV4WebViewDialog {
    /**
     * Result given to onWebViewFinish: the matched URL for the configured scheme and host, the raw
     * hive URI in close cases, or the authorization code from the redirect. It stays null when the
     * dialog closes any other way, such as through the close button or back navigation.
     */
    private var select: String? = null

    constructor(activity: Activity) {
        loadingText = Resource.getString("hive_useragree_dialog_loading")
        this.activity = activity
    }

    constructor(activity: Activity, url: String, postData: String, scheme: String?, host: String?, buttonType: CloseButtonType, onPostWebViewListener: AuthV4WebViewDialogListener) {
        LoggerImpl.dL(AuthV4.TAG, "[AuthV4WebViewDialog] \nurl : $url\npostData : $postData")
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4WebViewDialog] \nurl : $url")

        this.activity = activity
        this.url = url
        // Blank post data becomes "", so loadWebView takes the plain GET path.
        this.postData = if (postData.isNullOrBlank()) "" else postData
        this.scheme = scheme
        this.host = host
        this.closeButtonType = buttonType
        authV4WebViewDialogListener = onPostWebViewListener
        loadingText = Resource.getString("hive_useragree_dialog_loading")

        // createWebViewDialog reads activity and closeButtonType, so both must be assigned before
        // this call.
        webViewDialog = createWebViewDialog(WebViewCallBack())

        // Immersive mode, which hides the navigation bar, is applied only for the two IdP views.
        if (url == UrlManager.AuthV4.viewIdp || url == UrlManager.AuthV4.viewSelectIdp) {
            var uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat on, so older releases get
            // only the hide-navigation flag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            webViewDialog.window?.decorView?.systemUiVisibility = uiOptions

            // 시스템 바가 뜰 때마다 숨김.
            webViewDialog.window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
                if(visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                    // Reapplies the same flags captured in uiOptions above.
                    webViewDialog.window?.decorView?.systemUiVisibility = uiOptions
                }
            }
        }
    }

    /**
     * Created in createWebViewDialog, then started and stopped by onResume and onPause. It stays
     * null until a dialog is built.
     */
    var dialogResizer: DialogResizer? = null
    internal lateinit var webViewDialog: AuthV4Dialog

    open fun createWebViewDialog(webViewClient: HiveWebViewClient): AuthV4Dialog {
        // The translucent no-title fullscreen theme lets the window background drawable set below
        // act as the backdrop.
        val dialog = AuthV4Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)

        val semiTransBlack = ColorDrawable(Color.BLACK)
        // An alpha of 204 out of 255 gives black at about 80% opacity.
        semiTransBlack.alpha = 204
        dialog.window?.setBackgroundDrawable(semiTransBlack)

        dialog.setContentView(Resource.getLayoutId(activity, "hive_authv4_dialog"))
        dialogResizer = DialogResizer(dialog)

        // View ids are looked up by name at runtime through Resource, so these names must match
        // the hive_authv4_dialog layout.
        webView = dialog.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        progressBar = dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview_spinner")) as ProgressBar
        val closeButton: HiveAnimationButton = dialog.findViewById(Resource.getViewId(activity, "hive_authv4_close_button"))
        // TYPE_THEME and TYPE_SIGN_IN_APPLE leave the close button exactly as the layout defines
        // it.
        when (closeButtonType) {
            CloseButtonType.TYPE_NONE -> closeButton.visibility = View.GONE
            CloseButtonType.TYPE_NORMAL -> {
                closeButton.setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)
                closeButton.offAnimationResourcesId = R.drawable.authv4_social_close_btn_up_to_down_dark
                closeButton.onAnimationResourcesId = R.drawable.authv4_social_close_btn_down_to_up_dark
            }
            CloseButtonType.TYPE_THEME -> {

            }
            CloseButtonType.TYPE_SIGN_IN_APPLE -> {

            }
        }

        progressBar?.visibility = View.GONE
        // Tapping close runs AuthV4Dialog.dismiss, so the listener is still notified with whatever
        // select holds at that moment.
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dialog.dismiss()
            }
        })

        // webView must be assigned above, because setWebViewSettings dereferences it right away.
        setWebViewSettings(webViewClient)
        return dialog
    }

    internal lateinit var webView: HiveWebView

    internal var progressBar: ProgressBar? = null

    /**
     * A value of 0 means no error was seen. Any other value makes dismiss call onReceivedError
     * instead of onWebViewFinish.
     */
    internal var webViewErrorCode = 0
    internal var webViewDescription: String? = null
    internal var webViewFailingUrl: String? = null

    internal var url = ""
    internal var postData: String? = null
    internal var scheme: String? = null
    internal var host: String? = null

    enum class CloseButtonType {
        TYPE_NONE,
        TYPE_NORMAL,
        TYPE_THEME,
        TYPE_SIGN_IN_APPLE,
    }

    internal var closeButtonType = CloseButtonType.TYPE_NORMAL

    /**
     * Both constructors replace this default with the localized loading string.
     */
    internal var loadingText: String? = "Loading..."
    /**
     * Compared with the URI host in schemeEvent and handleSignInAppleScheme to detect the sign-in
     * redirect.
     */
    internal val SIGN_IN_APPLE_REDIRECT_URI = "www.auth-redirect.example"

    internal var authV4WebViewDialogListener: AuthV4WebViewDialogListener? = null
    internal var activity: Activity

    /**
     * For each dialog, only one of these is called, once, from AuthV4Dialog.dismiss.
     */
    interface AuthV4WebViewDialogListener {
        fun onWebViewFinish(scheme: String?)
        fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?)
    }

    /**
     * A null color keeps the web view's current background, and a null chromeClient leaves the
     * existing chrome client in place. JavaScript and DOM storage are on because pages call back
     * through window['native'] and scheme URLs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setWebViewSettings(webViewClient: HiveWebViewClient, chromeClient: WebChromeClient? = null, color: Int? = Color.TRANSPARENT) {
        color?.let { webView.setBackgroundColor(color) }
        with(webView.settings) {
            builtInZoomControls = true
            useWideViewPort = true
            defaultTextEncodingName = "UTF-8"
            domStorageEnabled = true
        }

        webView.setPadding(0, 0, 0, 0)
        webView.setWebViewClient(webViewClient)
        chromeClient?.let { webView.webChromeClient = it }

        webView.settings.javaScriptEnabled = true

        // LOAD_NO_CACHE makes every load, including mirror retries, go to the network.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    open fun dismiss() {
        // The one-argument constructor never creates webViewDialog, so this guard keeps dismiss
        // from throwing on an uninitialized lateinit.
        if(::webViewDialog.isInitialized) {
            webViewDialog.dismiss()
        }
    }

    fun onResume() {
        dialogResizer?.start()
    }

    fun onPause() {
        dialogResizer?.stop()
    }

    /**
     * Returns null for a null uri or a missing key. Below Jelly Bean, '+' in a non-blank value is
     * turned into a space here, so "a+b" reads as "a b".
     */
    internal fun getQueryParameter(uri: Uri?, key: String): String? {
        var result: String? = null
        uri?.let {
            result = it.getQueryParameter(key)?.run {
                if (isNotBlank() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    replace('+', ' ')
                } else {
                    this
                }
            }
        }
        return result
    }

    /**
     * Dispatches on the URI host and always returns true, so the caller treats the navigation as
     * handled. dL logs the full URI, while dR logs only its length.
     */
    internal fun handleHiveScheme(uri: Uri): Boolean {
        LoggerImpl.dL(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleHiveScheme: $uri\n")
        LoggerImpl.dR(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleHiveScheme: ${uri.toString().length}\n")
        // close starts false. Only the login branch sets redirect, and close takes priority over
        // redirect at the end.
        var close = false
        var redirect: String? = null
        when (uri.host) {
            "close" -> {
                close = true
            }
            "login" -> {
                var uid: String? = null
                var session: String? = null
                var member: String? = null
                var profileName: String? = null
                var profileImg: String? = null
                // close is preset to true so the dialog still closes if parsing throws before the
                // "close" parameter is read.
                close = true
                try {
                    // A missing "close" parameter yields true. The values "false" and "0" yield
                    // false.
                    close = uri.getBooleanQueryParameter("close", true)
                    session = getQueryParameter(uri, "sessionkey")
                    uid = getQueryParameter(uri, "uid")
                    getQueryParameter(uri, "did")
                    member = getQueryParameter(uri, "member")
                    redirect = getQueryParameter(uri, "redirect")
                    profileName = getQueryParameter(uri, "profile_name")
                    profileImg = getQueryParameter(uri, "profile_img")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Session values are persisted only when member is non-blank. All five are then
                // written together and flushed once by writeProperties.
                if (!member.isNullOrBlank()) {
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_UID, uid)
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, session)
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, member)
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_PROFILE_NAME, profileName)
                    Property.INSTANCE.setValue(AuthV4Keys.HIVE_PROFILE_IMG, profileImg)
                    Property.INSTANCE.writeProperties()
                }
            }
            "getpicture" -> {
                // After the lookup below, type holds exactly the query value. Only "camera" and
                // "gallery" start a picture request. Any other value leaves close false and
                // redirect null, so the dialog stays open.
                var type: String? = "gallery"
                var maxLongSize = 500
                var outputFileType = "JPEG"
                var quality = 100
                try {
                    type = getQueryParameter(uri, "type")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Each parameter is parsed in its own try. A bad value such as maxLongSize=abc
                // throws NumberFormatException, keeps the default of 500, and the other parameters
                // still parse.
                try {
                    maxLongSize = (getQueryParameter(uri, "maxLongSize") ?: "500").toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    getQueryParameter(uri, "outputFileType")?.let {
                        outputFileType = it
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    quality = (getQueryParameter(uri, "quality") ?: "100").toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if(type == "camera") {
                    HivePicture.getPictureFromCamera(maxLongSize, outputFileType, quality, object : HivePicture.HivePictureResultListener {
                        override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                            // Hands the result back to the page through
                            // window['native'].getPictureCallback: the base64 string on success,
                            // or an empty string on failure or when the string is null.
                            webView.loadUrl("javascript:window['native'].getPictureCallback('${(if (result.isSuccess) base64encodeString else null) ?: ""}')")
                        }
                    })
                } else if(type == "gallery") {
                    HivePicture.getPictureFromGallery(maxLongSize, outputFileType, quality, object : HivePicture.HivePictureResultListener {
                        override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                            webView.loadUrl("javascript:window['native'].getPictureCallback('${(if (result.isSuccess) base64encodeString else null) ?: ""}')")
                        }
                    })
                }
            }
            "openbrowser" -> {
                // Opening the browser keeps the dialog open by default. Any failure, such as a
                // null URL or no activity to handle the intent, forces close to true.
                var url: String? = null
                try {
                    close = uri.getBooleanQueryParameter("close", false)
                    url = getQueryParameter(uri, "url")
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                    close = true
                }
            }
            "logout" -> {
                // Returns before the shared close and redirect handling. The disconnect callback
                // decides on its own, using local copies of close and redirect that shadow the
                // outer ones.
                AuthV4Impl.disconnect(AuthV4.ProviderType.HIVE, object : AuthV4.AuthV4DisconnectListener {
                    override fun onAuthV4Disconnect(result: ResultAPI) {
                        var close = true
                        var redirect: String? = null
                        try {
                            close = uri.getBooleanQueryParameter("close", true)
                            redirect = getQueryParameter(uri, "redirect")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (close) {
                            select = uri.toString()
                            webViewDialog.dismiss()
                        } else if (!redirect.isNullOrBlank()) {
                            webView.loadUrl(redirect)
                        }
                    }
                })
                return true
            }
            else -> {
                // Any host not listed above closes the dialog and passes its URI back through
                // select.
                close = true
            }
        }
        if (close) {
            select = uri.toString()
            webViewDialog.dismiss()
        } else if (!redirect.isNullOrBlank()) {
            LoggerImpl.dL("[AuthV4WebViewDialog] redirect : $redirect")
            LoggerImpl.dR("[AuthV4WebViewDialog] redirect")
            webView.loadUrl(redirect)
        }
        return true
    }

    /**
     * Acts only when the host equals SIGN_IN_APPLE_REDIRECT_URI. select then becomes the "code"
     * value, which is null when that parameter is missing. The method returns true whether or not
     * the host matched.
     */
    internal fun handleSignInAppleScheme(uri: Uri): Boolean {
        LoggerImpl.iL(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleSignInAppleScheme: $uri\n")
        LoggerImpl.iR(AuthV4.TAG, "[AuthV4WebViewDialog] \nhandleSignInAppleScheme: ${uri.toString().length}\n")

        if (SIGN_IN_APPLE_REDIRECT_URI == uri.host) {
            var authorizationCode: String? = ""
            try {
                authorizationCode = getQueryParameter(uri, "code")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                getQueryParameter(uri, "error")
                getQueryParameter(uri, "state")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            select = authorizationCode
            dismiss()
        }
        return true
    }

    /**
     * Steps back through web history first. It returns false only when there is no history, which
     * lets Dialog.onBackPressed close the dialog and, through dismiss, notify the listener.
     */
    internal open fun internalBackPressed(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        progressBar?.visibility = View.GONE
        if (webView.isShown) {
            webView.stopLoading()
        }
        return false
    }

    /**
     * Always false until webViewDialog exists. Otherwise it reflects the real dialog state.
     */
    open var isShowing: Boolean = false
        get() = if(::webViewDialog.isInitialized)
            webViewDialog.isShowing
        else
            false
        internal set

    inner class AuthV4Dialog : Dialog {
        constructor(context: Context) : super(context) {
            Util.setOnSystemUiVisibilityChangeListener(window?.decorView)
        }

        constructor(context: Context, themeResId: Int) : super(context, themeResId) {
            Util.setOnSystemUiVisibilityChangeListener(window?.decorView)
        }

        /**
         * Every close path comes through here, whether from a scheme handler, an error, the close
         * button or back navigation. This is the single place where the listener is notified.
         */
        override fun dismiss() {
            progressBar?.visibility = View.GONE
            if(::webView.isInitialized && webView.isShown) {
                webView.stopLoading()
            }

            // Posted to the main looper, so the listener runs after super.dismiss() when called on
            // the main thread. The listener is cleared after its first delivery, so a second
            // dismiss, for example after an error, notifies no one.
            Handler(Looper.getMainLooper()).post {
                authV4WebViewDialogListener?.let {
                    LoggerImpl.d(AuthV4.TAG, "[AuthV4WebViewDialog] Code check :::: $webViewErrorCode\n")
                    if (0 == webViewErrorCode) {
                        it.onWebViewFinish(select)
                    } else {
                        it.onReceivedError(webViewErrorCode, webViewDescription, webViewFailingUrl)
                    }
                    authV4WebViewDialogListener = null
                }
            }
            super.dismiss()
        }

        override fun onBackPressed() {
            if (!internalBackPressed()) {
                super.onBackPressed()
            }
        }
    }

    inner class WebViewCallBack : HiveWebViewClient() {
        /**
         * Stays true until the page finishes, fails or times out. The timeout handler acts only
         * while it is still true.
         */
        var webViewTimeoutFlag = true

        private val timeoutHandler: Handler = object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {

                if (msg.what == 0 && webViewTimeoutFlag) {
                    webViewTimeoutFlag = false
                    progressBar?.visibility = View.GONE

                    // Switches url to a mirror when UrlManager provides one and reloads. The flag
                    // is never set back to true, so only the first timeout in this callback can
                    // trigger a mirror switch.
                    val mirrorUrl = UrlManager.getMirrorUrl(this@AuthV4WebViewDialog.url)
                    mirrorUrl?.let {
                        this@AuthV4WebViewDialog.url = it
                        LoggerImpl.eL("\n[AuthV4WebView] Mirror Url: $it")
                        LoggerImpl.eR("\n[AuthV4WebView] Mirror Url enable")

                        // The toast is shown only when Configuration.useLog is on.
                        if(Configuration.useLog) {
                            Android.runOnMainThread {
                                Toast.makeText(Configuration.context, "[AuthV4WebView] Mirror Url: $it", Toast.LENGTH_LONG).show()
                            }
                        }
                        loadWebView()
                    }
                }

                super.handleMessage(msg)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nonPageFinished: $url\n")

            // Clearing the flag turns any pending timeout message into a no-op.
            webViewTimeoutFlag = false
            progressBar?.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nonPageStarted: $url\n")

            // Every page start posts a delayed message. httpConnectTimeout is in seconds, so a
            // value of 10 means a delay of 10000 ms.
            progressBar?.visibility = View.VISIBLE
            // 타임아웃 체크 시작
            timeoutHandler.sendEmptyMessageDelayed(0, ConfigurationImpl.httpConnectTimeout * 1000L)

            super.onPageStarted(view, url, favicon)
        }

        /**
         * Records the error and dismisses, so the listener receives onReceivedError instead of
         * onWebViewFinish.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4WebViewDialog] \nonReceivedError(Old?): $errorCode$description\n")

            webViewErrorCode = errorCode
            webViewDescription = description
            webViewFailingUrl = failingUrl
            webViewTimeoutFlag = false
            progressBar?.visibility = View.GONE
            webViewDialog.dismiss()
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        /**
         * Checked in order: the configured scheme and host, then hive or c2shub, then https to the
         * redirect host. Anything else, or an exception on the way, falls through to
         * super.schemeEvent.
         */
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.i(AuthV4.TAG, "[AuthV4WebViewDialog] \nschemeEvent: $scheme\n")

            try {
                if (this@AuthV4WebViewDialog.scheme == scheme.scheme && this@AuthV4WebViewDialog.host == scheme.host) {
                    select = scheme.url
                    webViewDialog.dismiss()
                    return true
                } else if ("hive" == scheme.scheme || "c2shub" == scheme.scheme) {
                    val uri: Uri = Uri.parse(scheme.url)
                    return handleHiveScheme(uri)
                } else if ("https" == scheme.scheme && SIGN_IN_APPLE_REDIRECT_URI == scheme.host) {
                    val uri: Uri = Uri.parse(scheme.url)
                    return handleSignInAppleScheme(uri)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return super.schemeEvent(view, scheme)
        }
    }

    /**
     * Requires the full constructor. Loading starts before the dialog is shown, and show is posted
     * to the main looper.
     */
    open fun show() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4WebViewDialog] show")
        loadWebView()
        if (!webViewDialog.isShowing) {
            Handler(Looper.getMainLooper()).post {
                webViewDialog.show()
            }
        }
    }

    /**
     * Called by show and again by the timeout handler after url switches to a mirror. Non-blank
     * post data is sent as UTF-8 bytes through postUrlCI.
     */
    private fun loadWebView() {
        if (postData.isNullOrBlank()) {
            webView.loadUrl(url)
        } else {
            try {
                webView.postUrlCI(url, postData?.toByteArray(Charsets.UTF_8))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }
}
