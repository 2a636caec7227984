/*
 * Shows a web view inside a full-screen dialog for the social login, logout and customer-inquiry
 * pages, and turns the page's custom-scheme navigations into native actions. A companion factory
 * picks the page URL and records which login flavour is active. The show listener then POSTs a
 * JSON body built from account, cookie, language and option data. SocialWebViewClient parses every
 * intercepted URL's query into a JSONObject and routes it by host and path to a handle…Scheme
 * method. That method either answers the page through a javascript: URL, or stores closeParam and
 * calls dismiss. dismiss posts dismissCallback, which turns closeParam's error_code into a
 * ResultAPI for closeHandler before the window really closes.
 */
package com.galvivo.social

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.daldavel.peppermint.PeppermintConstant
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Product
import com.prilerex.hivecore.put
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive.HiveDialogType
import com.galvivo.SocialHive.ShowHiveDialogDataListener
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.repayment.Repayment
import com.galvivo.social.SocialHiveImpl.AuthLoginWebviewType
import com.galvivo.social.provider.SocialV4ProviderAdapter
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.effect.ColorAnimation
import com.galvivo.userengagement.UserEngagementEvent

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * The window starts hidden because onCreate sets the decor view to GONE. It becomes visible right
 * after show when shouldShow is true, or on the first finished page load when it is false.
 * isDismissing keeps a late page load from revealing a window that is already closing.
 */
class SocialDialog : Dialog {
    /**
     * loginWebViewType is a single value shared by every instance. The most recent factory call
     * therefore decides which login fields loadUrlCICallback adds, and any dismiss sets it back to
     * null.
     */
    companion object {
        //-------------------------------------------------------------------------------------
        // Common
        //-------------------------------------------------------------------------------------
        fun loginHive(
            activity: Activity,
            themeId: Int,
            isClear: Boolean = false,
            listener: ShowHiveDialogDataListener
        ): SocialDialog {
            // The flavour is set before the dialog exists because it is only read later, when the
            // show listener posts the page. It must therefore be set before show.
            val loginUrl = UrlManager.SocialWeb.login
            loginWebViewType = AuthLoginWebviewType.HIVE
            LoggerImpl.i("SOCIAL_URL_TEST", loginUrl)

            // shouldShow is false, so the window stays hidden until the first page finishes
            // loading. isClear is passed on to setTransparentUI, which makes the bars translucent
            // and the web view transparent only when it is true.
            return SocialDialog(activity, loginUrl, false, themeId, isClear, listener)
        }

        fun loginHive(activity: Activity, listener: ShowHiveDialogDataListener): SocialDialog {
            val loginUrl = UrlManager.SocialWeb.login
            loginWebViewType = AuthLoginWebviewType.HIVE
            LoggerImpl.i("SOCIAL_URL_TEST", loginUrl)

            // This overload goes through the constructor that fixes the theme to
            // Theme_Black_NoTitleBar, and isClear keeps its default of false.
            return SocialDialog(activity, loginUrl, false, listener)
        }

        fun loginHive(activity: Activity, themeId: Int, listener: ShowHiveDialogDataListener): SocialDialog {
            val loginUrl = UrlManager.SocialWeb.login
            loginWebViewType = AuthLoginWebviewType.HIVE
            LoggerImpl.i("SOCIAL_URL_TEST", loginUrl)

            // The caller's theme is used here, and isClear stays false.
            return SocialDialog(activity, loginUrl, false, themeId, listener)
        }

        fun loginPGS(activity: Activity, listener: ShowHiveDialogDataListener): SocialDialog {
            val loginUrl = UrlManager.SocialWeb.loginByPGS
            // The PGS flavour makes loadUrlCICallback add the stored PGS player id and access
            // token to the POST body.
            loginWebViewType = AuthLoginWebviewType.PGS
            LoggerImpl.d("SOCIAL_URL_TEST", loginUrl)
            return SocialDialog(activity, loginUrl, false, listener)
        }

        fun logoutHive(activity: Activity, listener: ShowHiveDialogDataListener): SocialDialog {
            // loginWebViewType is left as it is, so the logout page gets only the common POST
            // fields unless a login flavour is still set.
            val logoutUrl = UrlManager.SocialWeb.logout
            LoggerImpl.d("SOCIAL_URL_TEST", logoutUrl)
            return SocialDialog(activity, logoutUrl, false, listener)
        }

        /**
         * Null means no login flavour, so neither is_show_guest nor the PGS fields are added to
         * the POST body.
         */
        private var loginWebViewType : AuthLoginWebviewType? = null

        //-------------------------------------------------------------------------------------
        // Social V4
        //-------------------------------------------------------------------------------------
        val HUB_E_SUCCESS = 0
        /**
         * These codes go into the JSON sent back to the page. HUB_E_SOCIAL_NOTSUP (-101) marks
         * services without a native handler, and HUB_E_SOCIAL_REQUEST_FAIL (2003) marks a missing
         * real-name provider. HUB_E_SUCCESS is compared against provider results.
         */
        val HUB_E_SOCIAL_NOTSUP = -101
        val HUB_E_SOCIAL_REQUEST_FAIL = 2003

        //-------------------------------------------------------------------------------------
        // View ID
        //-------------------------------------------------------------------------------------
        private val CLOSE_BUTTON = 1108829
        private val NATIVE_BAR = 1109826
        private val REQUEST_PERMISSIONS = 583286

    }

    val activity: Activity
    /**
     * When true, the window becomes visible as soon as internalShow runs. When false, it stays
     * hidden until onPageFinished, and a main-frame load error dismisses the dialog instead.
     */
    private val shouldShow: Boolean
    val themeId: Int
    /**
     * Gets the result from dismissCallback. When it is null, the dialog closes without reporting
     * anything.
     */
    private val closeHandler: ShowHiveDialogDataListener?
    private var originOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    /**
     * Set through setAdditionalPostData. Only its showGuestLogin flag is read, and only for HIVE
     * logins.
     */
    private var additionalJsonData: JSONObject? = null
    /**
     * This is the payload handed to closeHandler, often the page's own query object. Null means
     * the dialog was closed by the button, the back key or a handler that stored nothing, and that
     * case is reported as a user cancel.
     */
    private var closeParam: JSONObject? = null
    /**
     * All the lateinit views are bound in onCreate. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var closeButton: ImageView
    private lateinit var closeButtonAnimation: ColorAnimation
    private lateinit var closeButtonText: TextView
    private lateinit var closeButtonTextAnimation: ColorAnimation
    private lateinit var topLayout: RelativeLayout
    private lateinit var bottomLayout: RelativeLayout
    private var isClear: Boolean = false

    /**
     * Every other constructor delegates here. This one leaves url unset, and the show listener
     * reads url, so a dialog built only through it must have url assigned before it is shown.
     */
    constructor(
        activity: Activity,
        shouldShow: Boolean,
        themeId: Int,
        closeHandler: ShowHiveDialogDataListener?
    ) : super(activity, themeId) {
        this.activity = activity
        this.shouldShow = shouldShow
        this.themeId = themeId
        this.closeHandler = closeHandler
    }

    /**
     * Uses the platform black no-title theme.
     */
    constructor(activity: Activity, url: String, shouldShow: Boolean, closeHandler: ShowHiveDialogDataListener?) : this(
        activity,
        shouldShow,
        android.R.style.Theme_Black_NoTitleBar,
        closeHandler
    ) {
        this.url = url
    }

    /**
     * This is the only overload that carries isClear.
     */
    constructor(
        activity: Activity,
        url: String,
        shouldShow: Boolean,
        themeId: Int,
        isClear: Boolean,
        closeHandler: ShowHiveDialogDataListener?
    ) : this(activity, shouldShow, themeId, closeHandler) {
        this.url = url
        this.isClear = isClear
    }

    constructor(
        activity: Activity,
        url: String,
        shouldShow: Boolean,
        themeId: Int,
        closeHandler: ShowHiveDialogDataListener?
    ) : this(activity, shouldShow, themeId, closeHandler) {
        this.url = url
    }

    constructor(
        activity: Activity,
        url: String,
        additionalInfo: String,
        shouldShow: Boolean,
        closeHandler: ShowHiveDialogDataListener?
    ) : this(activity, url, shouldShow, closeHandler) {
        // additionalInfo is kept as chatbot data only when url equals the customer-center inquiry
        // URL; for any other page it is dropped.
        if (url == UrlManager.CustomerCenter.inquiry) {
            this.chatbotJsonString = additionalInfo
        }
    }

    constructor(
        activity: Activity,
        url: String,
        additionalInfo: String,
        shouldShow: Boolean,
        themeId: Int,
        closeHandler: ShowHiveDialogDataListener?
    ) : this(activity, url, shouldShow, themeId, closeHandler) {
        if (url == UrlManager.CustomerCenter.inquiry) {
            this.chatbotJsonString = additionalInfo
        }
    }

    constructor(
        activity: Activity,
        type: HiveDialogType,
        shouldShow: Boolean,
        closeHandler: ShowHiveDialogDataListener?
    ) : this(activity, shouldShow, android.R.style.Theme_Black_NoTitleBar, closeHandler) {
        this.type = type
        // Only MYINQUIRY maps to a page. Every other type gives an empty url, which is still
        // posted when the dialog shows. The stored type also makes loadUrlCICallback add the
        // INQUIRIES anchor.
        url = when (type) {
            HiveDialogType.MYINQUIRY -> {
                UrlManager.CustomerCenter.inquiry
            }
            else -> ""
        }
    }

    private lateinit var spinner: ProgressBar
    private lateinit var url: String
    private lateinit var webView: HiveWebView
    private var type: HiveDialogType? = null
    /**
     * Null means no chatbot entry is posted. An empty string is sent as an empty param, and any
     * other text must parse as a JSON object.
     */
    private var chatbotJsonString: String? = null
    /**
     * Set by dismiss and never cleared. From then on, showWebView no longer makes the window
     * visible.
     */
    private var isDismissing = false

    /**
     * The listener reads url when the window is shown, not now. Init blocks run before the
     * secondary constructor bodies assign url, so reading it here directly would throw.
     */
    init {
        setOnShowListener {
            loadUrlCI(url)
        }
    }

    /**
     * Returns true only when the package has a launch intent and at least one activity resolves
     * that intent with MATCH_DEFAULT_ONLY. A package without a launcher entry gives false at once.
     */
    private fun checkApplicationInstalled(packageName: String): Boolean {
        val packageManager = activity.packageManager
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName) ?: return false

        val list = packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    /**
     * Both "googleplus" and "googlepgs" map to GOOGLE. Any name not listed returns null, and the
     * callers then return without answering the page.
     */
    private fun getSocialV4ProviderType(serviceName: String): SocialV4.ProviderType? {
        return when (serviceName) {
            "googleplus", "googlepgs" -> SocialV4.ProviderType.GOOGLE
            "huawei" -> SocialV4.ProviderType.HUAWEI
            "xiaomi" -> SocialV4.ProviderType.XIAOMI
            "qq" -> SocialV4.ProviderType.QQ
            "oppo" -> SocialV4.ProviderType.OPPO
            "vivo" -> SocialV4.ProviderType.VIVO
            "facebook" -> SocialV4.ProviderType.FACEBOOK
            else -> null
        }
    }

    /**
     * Opens this app's details screen in the system settings. The general settings screen is used
     * only if the parsed URI prints as blank.
     */
    private fun handleCallAppSetting() {
        val packageName = activity.packageName

        val uri = Uri.parse("package:$packageName")

        val intent = if (uri.toString().isBlank()) {
            Intent(Settings.ACTION_SETTINGS)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        }

        // NEW_TASK starts the settings screen as its own task. The trailing lambda passed to
        // startActivityCatching is empty, so nothing else runs on that path.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivityCatching(intent) { }
    }

    /**
     * closeParam is left untouched. Unless an earlier scheme stored a payload, this close is
     * reported as a user cancel.
     */
    private fun handleCloseScheme(jsonParam: JSONObject) {
        LoggerImpl.d("handleCloseScheme params=$jsonParam")

        dismiss()
    }

    private fun handleGetPictureScheme(param: JSONObject) {
        LoggerImpl.d("handleGetPictureScheme [$param]")

        // Missing query keys fall back to the gallery as source, 500 for the longest side, JPEG
        // and quality 100. A type other than "gallery" or "camera" does nothing, and the page gets
        // no callback.
        val type = param.optString("type", "gallery")
        val maxSize = param.optInt("maxLongSize", 500)
        val outputFileType = param.optString("outputFileType", "JPEG")
        val quality = param.optInt("quality", 100)

        when (type) {
            "gallery" -> {
                HivePicture.getPictureFromGallery(
                    maxSize,
                    outputFileType,
                    quality,
                    object : HivePicture.HivePictureResultListener {
                        override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                            val isData = !(base64encodeString.isNullOrBlank())
                            if (result.isSuccess && isData) {
                                // The base64 text is placed inside single quotes in a javascript:
                                // URL, so getPictureCallback receives it as a string. A failed or
                                // empty result is only logged, and the page gets no reply.
                                loadUrl("javascript:window['native'].getPictureCallback('$base64encodeString')")
                            } else {
                                LoggerImpl.d("SocialDialog Fail handleGetPictureScheme \n result: $result isData: $isData")
                            }
                        }
                    }
                )
            }
            "camera" -> {
                HivePicture.getPictureFromCamera(
                    maxSize,
                    outputFileType,
                    quality,
                    object : HivePicture.HivePictureResultListener {
                        override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                            val isData = !(base64encodeString.isNullOrBlank())
                            if (result.isSuccess && isData) {
                                // This is the same reply path as the gallery branch, but for a
                                // picture taken with the camera.
                                loadUrl("javascript:window['native'].getPictureCallback('$base64encodeString')")
                            } else {
                                LoggerImpl.d("SocialDialog Fail handleGetPictureScheme \n result: $result isData: $isData")
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Stores the whole query as closeParam. It then either follows redirect_uri on the social web
     * server, or, when there is none, syncs cookies and closes so that dismissCallback reports
     * closeParam.
     */
    private fun handleGuestAcquireUidScheme(param: JSONObject) {
        LoggerImpl.d("handleGuestAcquireUidScheme [$param]")
        closeParam = param

        // Remote debugging of web contents is turned on only for a debuggable app build running
        // KitKat or later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
            && (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true)
        }

        var isRedirectUriExist = false
        // With a null fallback, optString returns null only when the key is absent. A present
        // empty value still redirects, to the server URL followed by a slash. For example,
        // redirect_uri=a/b loads "<server>/a/b".
        val redirectUri = param.optString("redirect_uri", null)
        if (redirectUri != null) {
            val socialWebServer = UrlManager.SocialWeb.server
            val url = "$socialWebServer/$redirectUri"
            LoggerImpl.d("SOCIAL_URL_TEST", url)
            loadUrl(url)
            isRedirectUriExist = true
        }

        if (!isRedirectUriExist) {
            CookieSyncManager.getInstance().sync()
            dismiss()
        }
    }

    /**
     * A bind counts as successful only when uid, did and sessionkey are all present. The new
     * values then go into Property, AuthImpl points at the new uid and session, and the guest
     * entries are cleared. Without all three keys the dialog just closes, handing back the query.
     */
    private fun handleGuestBindScheme(param: JSONObject) {
        LoggerImpl.d("handleGuestBindScheme [$param]")
        closeParam = param

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
            && (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true)
        }

        // Query values are strings, so the code is compared as text. A missing key is treated as
        // "0".
        val errorCode = param.optString("error_code", "0")

        // isSuccess?
        if (param.has("uid") && param.has("did") && param.has("sessionkey")) {
            val uid = param.optString("uid")
            val did = param.optString("did")
            val sessionkey = param.optString("sessionkey")
            val peppermint = param.optString("peppermint")

            Property.INSTANCE.setValue(SocialKeys.UID, uid)
            Property.INSTANCE.setValue(SocialKeys.UID_SESSION_TOKEN, sessionkey)
            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, peppermint)
            Property.INSTANCE.setValue(SocialKeys.DID, did)

            AuthImpl.setPeppermintCurrentUid(uid)
            AuthImpl.setPeppermintCurrentSession(sessionkey)
            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST_UID, "")
            Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, "")

            val savedDid = Property.INSTANCE.getValue(AuthKeys.DID)
            // onC2SModuleLogin comes first in the && expression, so it always runs. The repayment
            // screen appears only if it returns true and error_code is 2300. In that case the
            // dialog closes from the repayment completion callback; otherwise it closes at once.
            if (AuthImpl.onC2SModuleLogin(uid, savedDid, sessionkey) && errorCode == "2300"/*RepaymentError*/) {
                Repayment(HiveActivity.getRecentActivity()).show {
                    CookieSyncManager.getInstance().sync()
                    dismiss()

                }

            } else {
                CookieSyncManager.getInstance().sync()
                dismiss()
            }
        } else {
            dismiss()
        }
    }

    private fun checkServerToast(params: JSONObject) {
        // A missing servertoast key gives null, and showToast ignores null or blank text, so
        // nothing is shown.
        val msg = params.optString("servertoast", null)
        showToast(msg)
    }

    private fun handleGuestRequestLoginScheme(param: JSONObject) {
        LoggerImpl.d("handleGuestRequestLoginScheme [$param]")
        // closeParam is the same object as param, so the page's keys and the added
        // needGuestLogin=true both reach the listener.
        closeParam = param
        closeParam?.put("needGuestLogin", true)
        dismiss()
    }

    /**
     * Tries to open "<appid>://" with ACTION_VIEW. If no activity handles it, the downloadurl
     * value is opened instead, and a toast appears only when that also fails. A missing appid does
     * nothing, and a missing downloadurl after the first failure is silent.
     */
    private fun handleLaunchAppScheme(jsonParam: JSONObject) {
        LoggerImpl.d("handleLaunchAppScheme params=$jsonParam")

        val appId = jsonParam.optString("appid", null)

        if (appId != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("$appId://")
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val downloadURL = jsonParam.optString("downloadurl", null)

                if (downloadURL != null) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(downloadURL)
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        showToast("Application does not exist.")
                    }
                }
            }
        }
    }

    /**
     * Returns true when it has started an outside activity, which tells the web view client the
     * navigation is consumed. False lets the web view load the URL itself.
     */
    private fun handleLinkDownload(url: String, path: String, jsonParam: JSONObject): Boolean {
        checkApplicationInstalled("")

        var linkdown = url.indexOf("link/download?url=")

        if (linkdown != -1) {
            val downloadURL = url.substring(linkdown + 18)

            linkdown = downloadURL.indexOf("m.publisher.example/r?c=")
            val r = if (linkdown != -1) true else false
            linkdown = downloadURL.indexOf("m.platform.example/link/s")
            val s = if (linkdown != -1) true else false
            linkdown = downloadURL.indexOf("m.publisher.example/b?")
            val b = if (linkdown != -1) true else false

            // The target is opened outside only when it contains none of the three host patterns.
            // A target that matches any of them falls through to the store and .apk check below,
            // which tests the full original url.
            if (!r && !s && !b) {
                LoggerImpl.d("handleLinkDownload shouldOverrideUrlLoading downloadURL=$downloadURL")

                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(downloadURL)
                    activity.startActivity(intent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    showToast("URL does not exist.")
                }
            }
        }

        val downloadURL = url
        val play = downloadURL.indexOf("play.google.com/store/apps")
        val apk = downloadURL.indexOf(".apk")
        // A URL that contains the Play store apps path or ".apk" anywhere, including in its query,
        // is handed to an outside viewer.
        if (play != -1 || apk != -1) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(downloadURL)
                activity.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
                showToast("GooglePlay does not exist.")
            }
        }

        return false
    }

    /**
     * Stores the login query as closeParam and shows any servertoast. It then writes uid,
     * sessionkey and peppermint into Property and AuthImpl and clears the guest entries. Missing
     * keys are stored as "", since optString without a fallback returns an empty string. After
     * that it runs repayment and reposts the page, follows redirect_uri, runs the real-name check,
     * or closes.
     */
    @SuppressLint("NewApi")
    private fun handleLoginScheme(jsonOptionParam: JSONObject) {
        LoggerImpl.d("handleLoginScheme [$jsonOptionParam]")

        closeParam = jsonOptionParam
        checkServerToast(jsonOptionParam)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
            && (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true)
        }

        val errorCode = jsonOptionParam.optString("error_code", "0")
        val uid = jsonOptionParam.optString("uid")
        val sessionToken = jsonOptionParam.optString("sessionkey")
        val peppermint = jsonOptionParam.optString("peppermint")

        Property.INSTANCE.setValue(SocialKeys.UID, uid)
        Property.INSTANCE.setValue(SocialKeys.UID_SESSION_TOKEN, sessionToken)
        Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, peppermint)
        Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST_UID, "")
        Property.INSTANCE.setValue(SocialKeys.PEPPERMINT_GUEST, "")

        AuthImpl.setPeppermintCurrentUid(uid)
        AuthImpl.setPeppermintCurrentSession(sessionToken)

        LoggerImpl.dL("SocialDialog handleLoginScheme, uid : $uid")
        LoggerImpl.dL("SocialDialog handleLoginScheme, sessionToken : $sessionToken")
        LoggerImpl.dL("SocialDialog handleLoginScheme, peppermint : $peppermint")

        // DID is read when the function is called. Because the call comes first in the && below,
        // it always runs, even when error_code is not 2300.
        fun isSuccessLogin(): Boolean {
            return AuthImpl.onC2SModuleLogin(
                uid,
                Property.INSTANCE.getValue(AuthKeys.DID),
                sessionToken
            )
        }

        // After repayment the original page url is posted again with the full POST body, so the
        // dialog stays open. closeParam keeps the login query for whenever the dialog closes
        // later.
        if(isSuccessLogin() && errorCode == "2300"/*RepaymentError*/){
            Repayment(HiveActivity.getRecentActivity()).show {
                loadUrlCI(url) }
        }else{
            // Here an empty redirect_uri counts as absent. In handleGuestAcquireUidScheme, by
            // contrast, only a missing key does.
            val redirectUri = jsonOptionParam.optString("redirect_uri").let { uri ->
                if (uri.isEmpty()) null
                else uri
            }

            var isRedirectUriExist = false
            redirectUri?.let {
                val url = "${UrlManager.SocialWeb.server}/$it"
                LoggerImpl.d("SOCIAL_URL_TEST", url)
                loadUrl(url)
                isRedirectUriExist = true
            }

            if (!isRedirectUriExist) {
                // For "huawei", "oppo" and "vivo", checkRealName is set to 0 before the check, and
                // a successful check overwrites it with 1. closeParam is the same object as
                // jsonOptionParam, so the provider also sees the 0. Any other provider, or none,
                // syncs cookies and closes.
                val socialV4Provider = SocialV4ProviderAdapter.getAddedChinaProvider()
                val providerName = socialV4Provider?.serviceName ?: ""
                if (providerName == "huawei" || providerName == "oppo" || providerName == "vivo") {
                    closeParam?.put("checkRealName", 0)
                    handleSocialRequestCheckRealNameScheme(jsonOptionParam)
                } else {
                    CookieSyncManager.getInstance().sync()
                    dismiss()
                }
            }
        }
    }

    /**
     * Clears uid, session token, peppermint and the PGS player id in Property. It then calls
     * disconnect on every registered provider and closes with the logout query as closeParam.
     */
    private fun handleLogoutScheme(param: JSONObject) {
        LoggerImpl.d("handleLogoutScheme [$param]")

        closeParam = param
        Property.INSTANCE.setValue(SocialKeys.UID, "")
        Property.INSTANCE.setValue(SocialKeys.UID_SESSION_TOKEN, "")
        Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, "")
        Property.INSTANCE.setValue(PeppermintConstant.PEPPERMINT_DATA_PGS_PLAYERID, "")

        val socialPlugin = SocialV4ProviderAdapter.providerMap
        for (v in socialPlugin.values) {
            v.disconnect()
        }

        dismiss()
    }

    private fun handleOpenBrowserScheme(jsonParam: JSONObject) {
        LoggerImpl.d("handleOpenBrowserScheme params=$jsonParam")

        // The url value goes to any app that handles ACTION_VIEW. Only a missing handler is turned
        // into a toast.
        val openUrl = jsonParam.optString("url", null)

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(openUrl)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast("Browser does not exist.")
        }
    }

    private fun handleSendSMSScheme(jsonParam: JSONObject) {
        LoggerImpl.d("handleSendSMSScheme params=$jsonParam")

        // Opens the SMS composer with no recipient ("sms:") and the body prefilled through the
        // sms_body extra. The body is "" when the key is absent.
        val body = jsonParam.optString("body")

        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("sms:")
            intent.putExtra("sms_body", body)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast("Application does not exist.")
        }
    }

    /**
     * Only "facebook" and "googleplus" reach a provider. If that provider instance is missing, the
     * page gets no answer. Every other service gets an immediate reply with error_code -101.
     */
    private fun handleSocialIsAuthorizedScheme(param: JSONObject) {
        LoggerImpl.d("handleSocialIsAuthorizedScheme [$param]")
        val service = param.optString("service")

        // Social V4 (google & fb)
        if (service == "facebook" || service == "googleplus") {
            val type = getSocialV4ProviderType(service) ?: return
            val provider = SocialV4ProviderAdapter.getInstance(type)
            provider?.handleSocialIsAuthorizedScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                override fun onResult(jsonObject: JSONObject) {
                    // The JSON text is placed in the script as an object literal inside eval, so
                    // the page's callback receives an object rather than a string.
                    val url = "javascript:window['native'].socialIsAuthorizedResult(eval($jsonObject))"
                    loadUrl(url)
                }
            })

        } else {
            val result = JSONObject()

            try {
                result.put("service", service)
                result.put("type", "social/is_authorized")
                result.put("error_code", HUB_E_SOCIAL_NOTSUP)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val url = "javascript:window['native'].socialIsAuthorizedResult(eval($result))"
            loadUrl(url)
        }
    }

    private fun handleSocialLogoutScheme(param: JSONObject) {
        LoggerImpl.d("handleSocialLogoutScheme [$param]")

        var url : String
        val service = param.optString("service")
        // optString never returns null here, so this check reduces to the four names. A listed
        // service whose provider type or instance is missing returns without any reply.
        if (service != null && (service == "googleplus"
                    || service == "huawei"
                    || service == "qq"
                    || service == "facebook")) {
            val type = getSocialV4ProviderType(service) ?: return
            val provider = SocialV4ProviderAdapter.getInstance(type) ?: return

            provider.handleSocialLogoutScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                override fun onResult(jsonObject: JSONObject) {
                    url = "javascript:window['native'].socialLogoutResultCallback(eval($jsonObject))"
                    loadUrl(url)
                }
            })
        } else {
            // Not supported at the moment.
            val result = JSONObject()

            try {
                result.put("service", service)
                result.put("type", "social/logout")
                result.put("error_code", HUB_E_SOCIAL_NOTSUP)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            url = "javascript:window['native'].socialLogoutResultCallback(eval($result))"
            loadUrl(url)
        }
    }

    /**
     * Runs the real-name check of the provider registered through getAddedChinaProvider and closes
     * the dialog with the outcome in closeParam. With no provider, it replaces closeParam with
     * error_code 2003, a message and type "auth", then closes.
     */
    internal fun handleSocialRequestCheckRealNameScheme(optionJsonData: JSONObject) {
        LoggerImpl.d("handleSocialRequestCheckRealNameScheme [$optionJsonData]")

        val provider = SocialV4ProviderAdapter.getAddedChinaProvider()
        if (provider == null) {
            LoggerImpl.d("handleSocialRequestCheckRealNameScheme, provider is null")
            var resultParam = JSONObject()
            try {
                resultParam.put("error_code", HUB_E_SOCIAL_REQUEST_FAIL)
                resultParam.put("error_msg", "ChinaMarket Check RealName Failed.(socialPlugin error)")
                resultParam.put("type", "auth")
            }catch (e : Exception){
                LoggerImpl.w("handleSocialRequestCheckRealNameScheme, exception(provider is null): ${e.message}")
            }
            closeParam = resultParam
            dismiss()
        } else {
            provider.handleSocialRequestCheckRealName(optionJsonData, object : SocialV4ProviderAdapter.SocialSchemeListener{
                override fun onResult(jsonData: JSONObject) {
                    // An empty result closes the dialog without changing closeParam.
                    if (jsonData.length() == 0) {
                        LoggerImpl.d("handleSocialRequestCheckRealNameScheme, result data is empty")
                        dismiss()
                        return
                    }

                    LoggerImpl.d("handleSocialRequestCheckRealNameScheme, result data is exist")
                    try {
                        // getInt throws if error_code is missing or not numeric. The catch below
                        // then closes the dialog with closeParam unchanged.
                        val errorCode = jsonData.getInt("error_code")
                        // A closeParam created here has no error_code. dismissCallback therefore
                        // reads -1 and reports SocialHIVESocialDialogClosed, with checkRealName 1
                        // in the data.
                        if (errorCode == HUB_E_SUCCESS) {
                            LoggerImpl.d("handleSocialRequestCheckRealNameScheme, success")
                            if(closeParam == null) {
                                closeParam = JSONObject()
                            }
                            closeParam?.put("checkRealName", 1)
                            dismiss()
                        } else {
                            LoggerImpl.d("handleSocialRequestCheckRealNameScheme, failed")
                            // For "vivo" only, status values 4 and 5 end the check. They close the
                            // dialog with vivoStatusCode stored instead of retrying.
                            if(provider.serviceName == "vivo"){
                                val vivoRealNameStatus = jsonData.optInt("VivoRealNameStatus")
                                if(vivoRealNameStatus == 0x4 || vivoRealNameStatus == 0x5){
                                    LoggerImpl.d("handleSocialRequestCheckRealNameScheme, failed special case with vivo")
                                    if(closeParam == null) {
                                        closeParam = JSONObject()
                                    }

                                    closeParam?.put("vivoStatusCode", vivoRealNameStatus)
                                    dismiss()
                                    return
                                }
                            }

                            // Retry the real name check from a HiveUiActivity
                            HiveUiActivity.launch(activity, object : com.galvivo.ui.OnActivityLifecycle() {
                                // The helper activity finishes at once and the check runs again
                                // from its onCreate. This repeats after each failure until the
                                // check succeeds, returns empty data, throws, or vivo returns
                                // status 4 or 5.
                                override fun onCreate(uiActivity: Activity, savedInstanceState: Bundle?) {
                                    uiActivity.finish()
                                    handleSocialRequestCheckRealNameScheme(optionJsonData)
                                }
                            })
                        }
                    } catch (e: Exception) {
                        LoggerImpl.w("handleSocialRequestCheckRealNameScheme, exception: ${e.message}")
                        dismiss()
                    }
                }
            })
        }
    }

    private fun handleSocialRequestFriendsScheme(param: JSONObject) {
        LoggerImpl.d("handleSocialRequestFriendsScheme [$param]")

        // Only "facebook" and "googleplus" reach a provider, through putSocialFriendList. Any
        // other service gets the not-supported reply at once, and a missing provider instance gets
        // no reply.
        val service = param.optString("service")

        // Social V4 (google & fb)
        if (service == "facebook" || service == "googleplus") {
            val type = getSocialV4ProviderType(service) ?: return
            val provider = SocialV4ProviderAdapter.getInstance(type)
            provider?.handleSocialRequestFriendsScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                override fun onResult(jsonObject: JSONObject) {
                    val url = "javascript:window['native'].putSocialFriendList(eval($jsonObject))"
                    loadUrl(url)
                }
            })

        } else {
            val result = JSONObject()

            try {
                result.put("service", service)
                result.put("type", "social/request_friends")
                result.put("error_code", HUB_E_SOCIAL_NOTSUP)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val url = "javascript:window['native'].putSocialFriendList(eval($result))"
            loadUrl(url)
        }
    }

    private fun handleSocialRequestUserProfileScheme(param: JSONObject) {
        LoggerImpl.d("handleSocialRequestUserProfileScheme [$param]")
        // This follows the same routing as the friends request, but the answer goes to
        // putSocialUserData.
        val service = param.optString("service")

        // Social V4 (google & fb)
        if (service == "facebook" || service == "googleplus") {
            val type = getSocialV4ProviderType(service) ?: return
            val provider = SocialV4ProviderAdapter.getInstance(type)
            provider?.handleSocialRequestUserProfileScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                override fun onResult(jsonObject: JSONObject) {
                    val url = "javascript:window['native'].putSocialUserData(eval($jsonObject))"
                    loadUrl(url)
                }
            })

        } else {
            val result = JSONObject()

            try {
                result.put("service", service)
                result.put("type", "social/request_user_profile")
                result.put("error_code", HUB_E_SOCIAL_NOTSUP)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val url = "javascript:window['native'].putSocialUserData(eval($result))"
            loadUrl(url)
        }
    }

    private fun handleSocialRequestUserTokenScheme(param: JSONObject) {
        LoggerImpl.d("handleSocialRequestUserTokenScheme [$param]")

        val service = param.optString("service")

        // Seven services are accepted. Anything else, including an empty service, gets
        // HUB_E_SOCIAL_NOTSUP through putSocialUserToken. A listed service whose provider type or
        // instance is missing returns without replying.
        if (service == null || !(
                    service == "huawei"
                    || service == "xiaomi"
                    || service == "qq"
                    || service == "oppo"
                    || service == "vivo"
                    || service == "facebook"
                    || service == "googlepgs")) {
            val result = JSONObject()

            try {
                result.put("service", service)
                result.put("type", "social/request_user_token")
                result.put("error_code", HUB_E_SOCIAL_NOTSUP)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val url = "javascript:window['native'].putSocialUserToken(eval($result))"
            loadUrl(url)
            return
        }

        val type = getSocialV4ProviderType(service) ?: return
        val provider = SocialV4ProviderAdapter.getInstance(type) ?: return

        // For Social C2S
        if (service == "xiaomi" || service == "oppo" || service == "vivo") {
            // For "xiaomi", "oppo" and "vivo", a successful result (error_code present and 0) gets
            // the stored DID (default ""), the app id and the app version before it is sent.
            // Failed results pass through unchanged.
            provider.handleSocialRequestUserTokenScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                override fun onResult(jsonData: JSONObject) {
                    if (jsonData.has("error_code") && jsonData.optInt("error_code") == HUB_E_SUCCESS) {
                        // The parts you need to add to the result value received from the provider.
                        try {
                            jsonData.put("did", Property.INSTANCE.getValue(AuthKeys.DID, ""))
                            jsonData.put("appid", Configuration.appId)
                            jsonData.put("peppermint_version", Android.appVersion)

                        } catch (e: Exception) {
                            LoggerImpl.w("handleSocialRequestUserTokenScheme exception: ${e.message}")
                        }
                    }

                    val url = "javascript:window['native'].putSocialUserToken(eval($jsonData))"
                    loadUrl(url)
                }
            })
        } else {
            provider.handleSocialRequestUserTokenScheme(object : SocialV4ProviderAdapter.SocialSchemeListener {
                override fun onResult(jsonObject: JSONObject) {
                    val url = "javascript:window['native'].putSocialUserToken(eval($jsonObject))"
                    loadUrl(url)
                }
            })
        }
    }

    /**
     * Calls Dialog.dismiss directly, skipping the override that posts the result callback. Only
     * dismissCallback uses it, after closeHandler has been told.
     */
    private fun internalDismiss() {
        super.dismiss()
    }

    private fun internalShow() {
        // Adds the window. With shouldShow true, the decor view becomes visible at once; otherwise
        // onPageFinished reveals it.
        super.show()

        if (shouldShow) {
            showWebView()
        }
    }

    /**
     * Posting to the web view's queue moves the load onto the UI thread. That lets provider and
     * picture callbacks call this from any thread. A javascript: URL runs in the current page.
     */
    private fun loadUrl(url: String) {
        LoggerImpl.d("loadUrl [$url]")

        webView.post { loadUrlCallback(url) }
    }

    private fun loadUrlCallback(url: String) {
        webView.loadUrl(url)
    }

    private fun loadUrlCI(url: String) {
        LoggerImpl.d("loadUrl [$url]")

        // The POST body is built inside the posted task, so the shared flags and
        // additionalJsonData are read when the task runs, not when loadUrlCI is called.
        webView.post { loadUrlCICallback(url) }
    }

    private fun loadUrlCICallback(url: String) {
        // The body holds vid, vid_type, the default cookies, the game language, the optional
        // login, PGS, cloud, anchor and chatbot fields, and finally whatever
        // UserEngagementEvent.appendQueryParameters adds.
        val postData = JSONObject()

        postData.put(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
        postData.put(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)

        val param = HiveGraph.getDefaultData()
        postData.put(HiveKeys.KEY_cookies, JSONObject(param))
        postData.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

        // For HIVE logins, is_show_guest is always sent. It is false unless additionalJsonData
        // holds showGuestLogin true, and other flavours omit the key.
        loginWebViewType?.let { type ->
            if (type == AuthLoginWebviewType.HIVE) {
                postData.put("is_show_guest", false)
                additionalJsonData?.let { jsonData ->
                    if (jsonData.has("showGuestLogin")) {
                        if (jsonData.optBoolean("showGuestLogin")) {
                            postData.put("is_show_guest", true)
                        }
                    }
                }
            }
        }

        loginWebViewType?.let { type ->
            if (type == AuthLoginWebviewType.PGS) {
                LoggerImpl.i("loadUrl, set pgs info (C2S AoP)")
                // Only the PGS flavour adds the stored PGS player id and token.
                postData.put("playerid", Property.INSTANCE.getValue(SocialKeys.PGS_PLAYERID))
                postData.put("token", Property.INSTANCE.getValue(SocialKeys.PGS_ACCESS_TOKEN))
            }
        }

        // When this key is added, its value is always true.
        if (Product.isFacebookCloudBuild()) {
            LoggerImpl.i("loadUrl, set isFacebookCloudGaming value")
            postData.put("is_facebook_cloud_gaming", Product.isFacebookCloudBuild())
        }

        // Set anchor
        type?.let {
            if (it == HiveDialogType.MYINQUIRY) {

                postData.put(HiveKeys.KEY_anchor, "INQUIRIES")
            }
        }

        // An empty string is sent as an empty param. A non-empty string that fails to parse makes
        // the bare return leave loadUrlCICallback itself, because let is inline, so nothing is
        // posted.
        chatbotJsonString?.let {
            val chatbotData = JSONObject()

            chatbotData.put(HiveKeys.KEY_action, "click_chatbot")

            if (it.isEmpty()) {
                chatbotData.put(HiveKeys.KEY_param, it)

            } else {
                try {
                    chatbotData.put(HiveKeys.KEY_param, JSONObject(it))
                } catch (e: JSONException) {
                    LoggerImpl.d("loadUrl, chatbot info is not a JSON object")
                    return
                }
            }

            // chatbot is stored as the JSON text of chatbotData, not as a nested object.
            postData.put(HiveKeys.KEY_chatbot, chatbotData.toString())
        }

        UserEngagementEvent.appendQueryParameters(postData)

        // Kotlin's toByteArray without arguments encodes as UTF-8.
        val data = postData.toString().toByteArray()

        webView.postUrlCI(url, data)
    }

    /**
     * The hit area runs from the text's left and top edges to the button's right and bottom edges.
     * Down darkens both views. Move darkens or restores them depending on whether the finger is
     * inside. Up restores them and, if released inside, dismisses after longClickDuration (150 ms
     * from onCreate). Other actions return false.
     */
    private fun onCloseButtonTouch(event: MotionEvent, longClickDuration: Long): Boolean {
        val closeButtonTextLeftOffset = closeButtonText.left
        val closeButtonTextTopOffset = closeButtonText.top
        val closeButtonRightOffset = closeButton.right
        val closeButtonBottomOffset = closeButton.bottom
        val closeButtonRect = Rect(closeButtonTextLeftOffset, closeButtonTextTopOffset, closeButtonRightOffset, closeButtonBottomOffset)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                closeButtonTextAnimation.startChangeAnimation()
                closeButtonAnimation.startChangeAnimation()
            }
            MotionEvent.ACTION_UP -> {
                closeButtonTextAnimation.startReverseAnimation()
                closeButtonAnimation.startReverseAnimation()
                // Event x and y count from the text's left edge, so they are added to the rect's
                // left and top. For example, with text left 900, top 20 and button right 1000,
                // bottom 80, a release at x=50, y=10 tests (950, 30), which is inside.
                if (closeButtonRect.contains(closeButtonRect.left + event.x.toInt(), closeButtonRect.top + event.y.toInt())) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        dismiss()
                    }, longClickDuration)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (closeButtonRect.contains(closeButtonRect.left + event.x.toInt(), closeButtonRect.top + event.y.toInt())) {
                    closeButtonTextAnimation.startChangeAnimation()
                    closeButtonAnimation.startChangeAnimation()
                } else {
                    closeButtonTextAnimation.startReverseAnimation()
                    closeButtonAnimation.startReverseAnimation()
                }
            }
            else -> return false
        }

        return true
    }

    /**
     * Divides a design size by a factor chosen from the screen width in dp. On N and later in
     * multi-window mode it uses the window size, otherwise the real display size. With asFont the
     * result is used as a text size; otherwise it is floored, then converted from dp to pixels.
     * For example, landscape 1600x720 px at density 2 gives widthDp 800, factor 1.25, and 68
     * becomes 54 dp, or 108 px.
     */
    private fun setTopBarSize(size: Int, asFont: Boolean): Int {
        val dm = activity.resources.displayMetrics
        val realPt = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && activity.isInMultiWindowMode) {
            Android.getDisplaySize(activity)
        } else {
            Android.getRealDisplaySize(activity)
        }

        val rootWidth = realPt.x.toFloat()
        val rootHeight = realPt.y.toFloat()

        val density = dm.density

        val widthDp = rootWidth / density
        val heightDp = rootHeight / density

        // Orientation comes from the display size, not from the configuration. Equal sides count
        // as portrait.
        val isLandscape = widthDp > heightDp

        val sizeFactor: Float

        if (isLandscape) {
            // Narrower screens get larger divisors, so the bar shrinks on them. Below the last
            // step every size is halved.
            sizeFactor = when {
                widthDp >= 1024 -> 1.0F
                widthDp >= 768 -> 1.25F
                widthDp >= 736 -> 1.30434783F
                widthDp >= 640 -> 1.5F
                widthDp >= 568 -> 1.69014084F
                else -> 2.0F
            }
        } else {
            sizeFactor = when {
                widthDp >= 640 -> 1.0F
                widthDp >= 600 -> 1.06666667F
                widthDp >= 480 -> 1.33333333F
                widthDp >= 414 -> 1.5458937F
                widthDp >= 360 -> 1.77777778F
                else -> 2.0F
            }
        }

        var sized = size / sizeFactor

        if (!asFont) {
            sized = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                floor(sized.toDouble()).toFloat(),
                dm
            )
        }

        // In the font case, for example, 28 / 1.25 = 22.4 rounds to 22.
        return sized.roundToInt()
    }

    private fun setTransparentUI() {
        if (isClear) {
            LoggerImpl.i("SocialDialog, set alpha (login page)")

            topLayout.setBackgroundColor(Color.BLACK)
            // An alpha of 204 out of 255 leaves each bar about 80% opaque black.
            topLayout.background.alpha = 204

            // A transparent web view background lets whatever is behind it show through the page.
            webView.setBackgroundColor(Color.TRANSPARENT)

            bottomLayout.setBackgroundColor(Color.BLACK)
            bottomLayout.background.alpha = 204

        } else {
            LoggerImpl.i("SocialDialog, set alpha (login page) isClear false")
        }

    }

    private fun showToast(msg: String?) {
        // Null or blank messages are ignored. The toast is posted to the activity's UI thread, so
        // callers on any thread can use this.
        if (msg != null && !msg.isBlank()) {
            activity.runOnUiThread { showToastCallback(msg) }
        }
    }

    private fun showToastCallback(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    private fun showWebView() {
        // Revealing the decor view is the moment the page appears. isDismissing keeps a late
        // onPageFinished from showing a window that is already closing.
        if (!isDismissing) {
            window?.decorView?.visibility = View.VISIBLE
        }
    }

    private fun updateNativeTopBar() {
        // The design sizes are: bar height 68, button 16 wide and 26 tall with right margin 20,
        // text right margin 10, and font 28. Each goes through setTopBarSize. onCreate calls this,
        // and DummyView calls it again on every configuration change.
        val topLayoutParams: ViewGroup.LayoutParams = topLayout.layoutParams
        topLayoutParams.height = setTopBarSize(68, false)

        val closeButtonParams = closeButton.layoutParams as RelativeLayout.LayoutParams
        closeButtonParams.width = setTopBarSize(16, false)
        closeButtonParams.height = setTopBarSize(26, false)
        closeButtonParams.rightMargin = setTopBarSize(20, false)

        val tv = closeButtonText.layoutParams as RelativeLayout.LayoutParams
        tv.rightMargin = setTopBarSize(10, false)

        closeButtonText.textSize = setTopBarSize(28, true).toFloat()

        topLayout.invalidate()
    }

    /**
     * Does not close the window directly. It marks the dialog as closing, clears the shared login
     * flavour, stops loading and posts dismissCallback. Each call posts its own dismissCallback.
     */
    override fun dismiss() {
        isDismissing = true
        loginWebViewType = null
        webView.stopLoading()

        LoggerImpl.d("runCloseCallback")
        Handler(Looper.getMainLooper()).post { dismissCallback() }
    }

    /**
     * Chooses the ResultAPI passed to closeHandler from closeParam's error_code. optInt defaults
     * to -1 when the key is absent or not numeric. A null closeParam is reported as CANCELED with
     * "User Cancel" and null data. The window closes only after the listener has returned.
     */
    private fun dismissCallback() {
        // Waiting to terminate our dialog (in case the webView ends up closing with a direct API call)
        closeHandler?.let { cb ->
            // Dismiss by API
            this.closeParam?.let { param ->
                val errorCode = param.optInt("error_code", -1)
                // optInt also converts numeric strings. A query value error_code=0 is therefore
                // stored as "0", read as 0, and reported as SUCCESS along with closeParam.
                if (errorCode == 0) {
                    cb.onShowHiveDialogWithData(
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, ""),
                        this.closeParam
                    )
                } else {
                    // The RefundUser code counts as success. 1801 becomes USER_OUT with
                    // AuthInvalidUser, and any other value becomes CANCELED with
                    // SocialHIVESocialDialogClosed.
                    if (errorCode == ResultAPI.Code.RefundUser.value) {
                        cb.onShowHiveDialogWithData(
                            ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.RefundUser, ""),
                            this.closeParam
                        )
                    } else if (errorCode == 1801) {
                        cb.onShowHiveDialogWithData(
                            ResultAPI(
                                ResultAPI.USER_OUT,
                                ResultAPI.Code.AuthInvalidUser,
                                ""
                            ), this.closeParam
                        )
                    } else {
                        cb.onShowHiveDialogWithData(
                            ResultAPI(
                                ResultAPI.CANCELED,
                                ResultAPI.Code.SocialHIVESocialDialogClosed,
                                ""
                            ), this.closeParam
                        )
                    }
                }

                // Dismiss by button (Closed by WebView code)
            } ?: run {
                cb.onShowHiveDialogWithData(
                    ResultAPI(
                        ResultAPI.CANCELED,
                        ResultAPI.Code.SocialHIVESocialDialogClosed,
                        "User Cancel"
                    ), null
                )
            }
        }

        internalDismiss()
    }

    /**
     * Inflates the social_dialog layout by resource name, binds the views and sizes the top bar.
     * It also adds a DummyView, saves the requested orientation, wires the close touch animation,
     * sets up the web view and hides the decor view until showWebView.
     */
    @SuppressLint("NewApi", "InlinedApi", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(Resource.getLayoutId(context, "social_dialog"))

        topLayout = findViewById(Resource.getViewId(context, "social_DialogTopBar"))
        bottomLayout = findViewById(Resource.getViewId(context, "social_DialogBottomWebview"))
        spinner = findViewById(Resource.getViewId(context, "social_HiveSpinner"))
        webView = findViewById(Resource.getViewId(context, "social_HiveWebview"))
        closeButton = findViewById(Resource.getViewId(context, "social_BackToGameArrow"))
        closeButtonText = findViewById(Resource.getViewId(context, "social_BackToGame"))

        updateNativeTopBar()

        // DummyView draws nothing. It is added only so the dialog gets onConfigurationChanged and
        // can resize the bar.
        val contentView = DummyView(context)
        addContentView(contentView, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT))

        // Saved so that onPageStarted can restore it after a chatbot page forced portrait.
        originOrientation = activity.requestedOrientation

        val CHANGE_COLOR_TIME = 150L

        // 117 of 255 is the alpha of the pressed colours, about 46% opacity.
        val notActivatedTextColor = Color.argb(117, 255, 255, 255)
        val notActivatedButtonColor = Color.argb(117, 0, 0, 0)

        closeButtonTextAnimation = ColorAnimation(closeButtonText, Color.WHITE, notActivatedTextColor, CHANGE_COLOR_TIME)
        closeButtonAnimation = ColorAnimation(closeButton, Color.TRANSPARENT, notActivatedButtonColor, CHANGE_COLOR_TIME)

        closeButtonText.setOnTouchListener { _, event -> onCloseButtonTouch(event, CHANGE_COLOR_TIME) }
        // Button events are shifted by the distance between the button's and the text's left
        // edges. Both listeners then pass x measured from the text, which is what
        // onCloseButtonTouch expects.
        closeButton.setOnTouchListener { _, event ->
            event.setLocation(event.x + (closeButton.left - closeButtonText.left), event.y)
            onCloseButtonTouch(event, CHANGE_COLOR_TIME)
        }

        // SocialWebViewClient decides through schemeEvent which navigations become native actions.
        webView.webViewClient = SocialWebViewClient()
        webView.webChromeClient = object : WebChromeClient() {}
        webView.setVerticalScrollbarOverlay(true)

        val webSettings = webView.settings
        // JavaScript must stay enabled, because every reply to the page is a javascript: URL.
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true

        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.saveFormData = false
        webSettings.setAppCacheEnabled(true)
        // LOAD_NO_CACHE sends every page load to the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        val window = window
        if (window != null) {
            window.attributes.windowAnimations = android.R.style.Animation_Dialog
            // The decor view stays GONE until showWebView. With shouldShow false, a page that
            // never finishes keeps the dialog invisible.
            window.decorView.visibility = View.GONE
            // ADJUST_RESIZE shrinks the window for the soft keyboard, so input fields in the page
            // stay visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        //For transparency
        LoggerImpl.i("SocialDialog setTransparentUI() call")
        setTransparentUI()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back goes through the web view history when it can. Only on the first page does it close
        // the dialog, and the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBackOrForward(-1)) {
                webView.goBackOrForward(-1)
            } else {
                dismiss()
            }

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("NewApi", "InlinedApi")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        LoggerImpl.d("onWindowFocusChanged $hasFocus")
    }

    /**
     * Runs updateNativeTopBar on every configuration change this view receives, so rotation and
     * multi-window resizes rescale the bar.
     */
    inner class DummyView(context: Context) : View(context) {
        public override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
            super.onConfigurationChanged(newConfig)

            LoggerImpl.d("DummyView onConfigurationChanged")

            updateNativeTopBar()
        }
    }

    /**
     * Must be called before show to affect the first POST, because loadUrlCICallback reads it when
     * the page is posted.
     */
    fun setAdditionalPostData(jsonData: JSONObject) {
        additionalJsonData = jsonData
    }

    override fun show() {
        // Posted to the main looper, so show returns before the window is added. The show listener
        // then posts the first page load.
        Handler(Looper.getMainLooper()).post { internalShow() }
    }

    inner class SocialWebViewClient : HiveWebViewClient() {
        private fun getUrlWithoutParameters(url: String): String {
            val uri = Uri.parse(url)
            return Uri.Builder()
                .scheme(uri.scheme)
                .authority(uri.authority)
                .path(uri.path)
                .build()
                .toString()
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.d("SocialWebviewClient onPageFinished url=$url")

            // Runs after every page, not just the first. When the window is already visible,
            // showWebView changes nothing.
            spinner.visibility = View.GONE

            if (!shouldShow) {
                showWebView()
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d("SocialWebviewClient onPageStarted url=$url")

            spinner.visibility = View.VISIBLE

            // Always use portrait during chatbot session.
            if (getUrlWithoutParameters(url).contains(UrlManager.Chatbot.chat)) {
                // Portrait is forced while a chatbot page loads. On any other page the saved
                // orientation is restored, but only if the activity currently requests portrait,
                // so other requested orientations are left alone.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                // Recover screen orientation.
            } else {
                if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    activity.requestedOrientation = originOrientation
                }
            }
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            LoggerImpl.d("SocialWebviewClient onReceivedError error($errorCode):$description")

            // Shows the error description. A dialog that was waiting for its first page to appear
            // (shouldShow false) then closes with the current closeParam.
            showToast("Error : $description")

            if (!shouldShow) {
                dismiss()
            }
        }

        /**
         * Returns true when the navigation was handled natively and false to let the web view load
         * it.
         */
        override fun schemeEvent(view: WebView, schemeObj: Scheme): Boolean {
            try {
                LoggerImpl.d("SocialWebViewClient shouldOverrideUrlLoading url=${schemeObj.url}")

                val hiveURI = Uri.parse(schemeObj.url)
                val hiveURIScheme = hiveURI.scheme
                val paramStr = hiveURI.encodedQuery

                LoggerImpl.d("HIVE_URI", "Scheme=$hiveURIScheme")
                LoggerImpl.d("HIVE_URI", "Query=$paramStr")

                val jsonParam = JSONObject()
                if (paramStr != null && !paramStr.isBlank()) {
                    val params = paramStr.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (param in params) {
                        val pa = param.split("=".toRegex(), 2).toTypedArray()
                        if (pa.size == 2) {
                            jsonParam.put(Uri.decode(pa[0]), Uri.decode(pa[1]))
                        }
                    }
                }

                if (hiveURIScheme != null) {
                    if (hiveURIScheme == "c2shub") {
                        val host = hiveURI.host
                        val path = hiveURI.path ?: ""

                        LoggerImpl.d("HIVE_URI", "host=$host")
                        LoggerImpl.d("HIVE_URI", "Path=$path")

                        when (host) {
                            "launchapp" -> handleLaunchAppScheme(jsonParam)
                            "sendsms" -> handleSendSMSScheme(jsonParam)
                            // ---------------------------------------------------
                            "login" -> handleLoginScheme(jsonParam)
                            "logout" -> handleLogoutScheme(jsonParam)
                            "guest" -> when (path) {
                                "/candidate_uid" -> handleGuestAcquireUidScheme(jsonParam)
                                "/bind" -> handleGuestBindScheme(jsonParam)
                                "/request_login" -> handleGuestRequestLoginScheme(jsonParam)
                            }
                            // ---------------------------------------------------
                            "close" -> handleCloseScheme(jsonParam)
                            "openbrowser" -> handleOpenBrowserScheme(jsonParam)
                            "callappsettings" -> handleCallAppSetting()
                            "getpicture" -> handleGetPictureScheme(jsonParam)
                            "social" -> {
                                when (path) {
                                    "/is_authorized" -> handleSocialIsAuthorizedScheme(jsonParam)
                                    "/logout" -> handleSocialLogoutScheme(jsonParam)
                                    "/request_friends" -> handleSocialRequestFriendsScheme(jsonParam)
                                    "/request_user_profile" -> handleSocialRequestUserProfileScheme(jsonParam)
                                    "/request_user_token" -> handleSocialRequestUserTokenScheme(jsonParam)
                                }
                            }
                            // ---------------------------------------------------
                        }

                        // c2shub URLs are always consumed, even when the host or path matches no
                        // handler.
                        return true
                    } else if (hiveURIScheme == "http" || hiveURIScheme == "https") {
                        val host = hiveURI.host
                        val path = hiveURI.path ?: ""

                        LoggerImpl.d("HIVE_URI", "host=$host")
                        LoggerImpl.d("HIVE_URI", "Path=$path")

                        // For http and https, a false result from handleLinkDownload lets the page
                        // load normally.
                        return handleLinkDownload(schemeObj.url, path, jsonParam)
                    } else if (hiveURIScheme == "about") {
                        // about: URLs, such as a blank page, are left to the web view.
                        return false
                    }
                }

                // Any other scheme, or a URL without one, is offered to outside apps. The
                // navigation is consumed even when no app handles it.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = hiveURI
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()

                    showToast("Application does not exist.")
                }

            } catch (e: Exception) {
                // An exception while parsing or inside a handler running on this call lets the web
                // view try to load the URL itself.
                return false
            }

            return true
        }

        @SuppressLint("NewApi")
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Errors on subresources are ignored. Main-frame errors go through the older overload,
            // so both platform paths share one toast-and-close behaviour.
            if (!request.isForMainFrame) return
            val errorCode: Int = error.errorCode
            val description = error.description.toString()
            val failingUrl = request.url.toString()
            onReceivedError(view, errorCode, description, failingUrl)
        }
    }
}
