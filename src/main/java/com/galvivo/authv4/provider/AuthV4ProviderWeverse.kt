/*
 * Signs a user in through a web login page shown in a WebView, then confirms the returned access
 * token against a user-info endpoint before marking the provider logged in. login either reuses a
 * stored token or opens a HiveUiActivity whose page calls back through a JavaScript bridge; the
 * activity's onDestroy then hands any stored token to verifyAccessToken, which runs the request
 * off the main thread and posts every result back through toMainThread. The shared isLoginProgress
 * flag blocks overlapping logins and is cleared on each path that ends a login. Friends and
 * profile lookups always report not supported.
 */
package com.galvivo.authv4.provider

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.widget.ImageView
import android.widget.LinearLayout

import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.HiveWebView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

internal object AuthV4ProviderWeverse : AuthV4ProviderAdapter(AuthV4.ProviderType.WEVERSE) {
    private const val KEY_clientId = "@clientId"
    private const val KEY_isTest = "@isTest"

    /**
     * Read once on first access; an absent key gives an empty string, and that same first read
     * copies the value into myProviderInfo.providerAppId, so that field stays unset until
     * something reads CLIENT_ID.
     */
    private val CLIENT_ID: String by lazy {
        providerJsonObject.optString(KEY_clientId,"").apply {
            myProviderInfo.providerAppId = this
        }
    }

    /**
     * Only the exact string "true" selects the test endpoints; any other value, or a missing key,
     * means false.
     */
    private val isTest: Boolean by lazy {
        providerJsonObject.optString(KEY_isTest,"false") == "true"
    }

    // black and white
    @Suppress("unused")
    private fun convertBlackNWhite(bitmap: Bitmap): Bitmap {
        // Pixels are written in place, so an immutable input is first copied to a mutable
        // ARGB_8888 bitmap, while a mutable input is itself changed and returned.
        val grayScaleBitmap = if (bitmap.isMutable) bitmap else
            bitmap.copy(Bitmap.Config.ARGB_8888, true)

        for (x in 0 until bitmap.width) {
            for (y in 0 until bitmap.height) {
                val pixelColor = grayScaleBitmap.getPixel(x, y)
                val alpha: Int = Color.alpha(pixelColor)
                // The weighted sum of the channels gives a brightness from 0 to 255; for example,
                // pure red (255, 0, 0) gives about 76.
                @Suppress("SpellCheckingInspection")
                val gray =
                    (.2999 * Color.red(pixelColor) + .587 * Color.green(pixelColor) + .114 * Color.blue(
                        pixelColor
                    )).toInt()
                // Each pixel becomes two-tone: dark pixels (gray below 128) turn white and light
                // ones turn black; alpha 0 becomes 200, and any alpha of 55 or more ends at 255.
                grayScaleBitmap.setPixel(
                    x,
                    y,
                    Color.argb(
                        // alpha raised by 200, capped at 255
                        if (alpha + 200 > 255) {
                            255
                        } else {
                            alpha + 200
                        },
                        if (gray < 128) {
                            255
                        } else {
                            0
                        },
                        if (gray < 128) {
                            255
                        } else {
                            0
                        },
                        if (gray < 128) {
                            255
                        } else {
                            0
                        }
                    )
                )
            }
        }

        return grayScaleBitmap
    }

    // weverse user login url
    private val weverseLoginUrl: String get() = if(isTest) "https://account-stage.weversedev.io/login/webview" else "https://account.weverse.io/login/webview"

    // weverse open api url (get user info)
    private val weverseOpenApiUrl: String get() = if(isTest) "https://accountapis.weversedev.io/openapi/v1/user/me" else "https://accountapi.weverse.io/openapi/v1/user/me"

    /**
     * Set before a login starts and cleared when it ends with any result; while it is set, login
     * answers IN_PROGRESS instead of starting another flow.
     */
    private var isLoginProgress = false

    /**
     * Runs on a Default-dispatcher coroutine, so it returns at once; the blocking Network.sync
     * call happens off the caller's thread, and the listener is always reached through
     * toMainThread.
     */
    private fun verifyAccessToken(accessToken:String, listener: ProviderLoginListener) {
        LoggerImpl.i("[Provider Weverse] verifyAccessToken")
        LoggerImpl.iL("    clientId: $CLIENT_ID\n    accessToken: ***")
        CoroutineScope(Dispatchers.Default).launch {
            val headerHt = LinkedHashMap<String, String>()
            headerHt["X-BENX-CI"] = CLIENT_ID
            headerHt["Authorization"] = "Bearer $accessToken"
            val url = weverseOpenApiUrl
            val httpMethod = Request.MethodType.GET
            val headerMap: MutableMap<String, String> = headerHt
            val contentType = Request.ContentType.JSON
            val signup = Network.sync(
                Request(
                    url,
                    httpMethod,
                    headerMap,
                    contentType
                )
            )
            LoggerImpl.d("[Provider Weverse] verifyAccessToken response: $signup")
            val resultApi: ResultAPI
            // A missing or non-JSON body becomes an empty object, so the opt reads below fall back
            // to their defaults instead of throwing.
            val contentData = signup.content?.let { try { JSONObject(String(it, Charsets.UTF_8)) } catch (_:Throwable) { null } } ?: JSONObject()
            if(signup.httpStatusCode == 200) {
                val resUserKey = contentData.optString("userKey")
                val resIsValidated = contentData.optBoolean("isValidated", false)
                LoggerImpl.d("[Provider Weverse] verifyAccessToken userKey: $resUserKey / isValidated: $resIsValidated")
                // Both checks are needed: a 200 response with isValidated false or a blank userKey
                // is still a failed login and leaves the stored token and login state unchanged.
                if( resIsValidated && resUserKey.isNotBlank() ) {
                    myProviderInfo.providerUserId = resUserKey
                    userToken = accessToken
                    isLogIn = true
                    resultApi = ResultAPI()
                } else {
                    resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.AuthV4WeverseResponseFailLogin,
                        "Weverse Login error - userKey not found")
                }
                isLoginProgress = false
                AuthV4ProviderAdapter.toMainThread(resultApi, listener)
            } else {
                // Any non-200 status lands here and is reported as a network error carrying the
                // status plus the body's code and message, which default to 0 and empty when
                // absent.
                val code = contentData.optInt("code")
                val message = contentData.optString("message")
                val errorMsg = "[Provider Weverse] verifyAccessToken verify failed(${signup.httpStatusCode}) $code / $message"
                LoggerImpl.w(errorMsg)
                isLoginProgress = false
                resultApi = ResultAPI(ResultAPI.NETWORK,
                    ResultAPI.Code.AuthV4WeverseNetworkError,
                    errorMsg)
                AuthV4ProviderAdapter.toMainThread(resultApi, listener)
            }
        }
    }

    /**
     * True when a client id is configured; login refuses to start without one.
     */
    override fun isProvisionalKey(): Boolean {
        return CLIENT_ID.isNotBlank()
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i("[Provider Weverse] Weverse Login")

        if (isProvisionalKey() == false) {
            AuthV4ProviderAdapter.toMainThread(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"), listener)
            return
        }

        if(isLoginProgress) {
            LoggerImpl.w("[Provider Weverse] login in progress")
            AuthV4ProviderAdapter.toMainThread(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4WeverseInProgressLoginLogout, "[Provider Weverse] login in progress"), listener)
            return
        }

        // login flow

        // step1. check user token
        userToken?.let {
            // A stored token is reused only while isLogIn is also set; logout clears both, so
            // after a logout the web login opens again.
            if (isLogIn && it.isNotBlank()) {
                // step3. verify access token
                LoggerImpl.d("[Provider Weverse] login userToken exist.")
                isLoginProgress = true
                verifyAccessToken(it, listener = listener)
                return
            }
        }

        // step2. try weverse login

        isLoginProgress = true

        // The extra asks the UI activity for a clear background; the lifecycle object passed here
        // builds the whole screen and receives the page's result.
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : com.galvivo.ui.OnActivityLifecycle() {

            // These fields are written by the JavaScript callback and read in onDestroy; the
            // access token is kept only for code 200.
            var inStorageCode: Int? = null

            var inStorageMessage: String? = null

            var inStorageAccessToken: String? = null

            var inStorageRefreshToken: String? = null

            @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                // close image view
                val closeKey = ImageView(activity).apply {
                    val bitmap = BitmapFactory.decodeResource(activity.resources, android.R.drawable.ic_menu_close_clear_cancel)
                    setImageBitmap(convertBlackNWhite(bitmap))
                    setPadding(20,20,20,20)
                    setOnClickListener { activity.finish() }
                }

                // close key layout
                val closeLayout = LinearLayout(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    gravity = Gravity.END
                    setBackgroundColor(Color.WHITE)
                    addView(closeKey)
                }

                // create webview
                val webView = HiveWebView(activity).apply {
                    // Whitelist checking and Hive theming are turned off for this WebView,
                    // JavaScript and DOM storage are enabled, and the bridge object is exposed to
                    // the page under the name weverseWebkit.
                    requestOptions.checkWhiteListDomain = false
                    requestOptions.supportHiveTheme = false
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    addJavascriptInterface(JavaScriptExtension(activity), "weverseWebkit")
                    webChromeClient = WebChromeClient()
                    setWebViewClient(com.galvivo.ui.HiveWebViewClient())
                    // The client id is passed to the login page as a query parameter.
                    loadUrl("$weverseLoginUrl?client_id=$CLIENT_ID")
                }

                // set content view
                activity.setContentView(LinearLayout(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    orientation = LinearLayout.VERTICAL
                    addView(closeLayout)
                    addView(webView)
                })
            }

            override fun onDestroy(activity: Activity) {
                val tmpToken = inStorageAccessToken
                // Verification starts only when isCalledFinish is set and a non-blank token was
                // stored; otherwise, including a close-button tap before any success, the result
                // is CANCELED with whatever code and message the page sent, which may be null.
                if(isCalledFinish && !tmpToken.isNullOrBlank()) {
                    // step3. verify access token

                    verifyAccessToken(tmpToken, listener = listener)
                } else {
                    isLoginProgress = false
                    AuthV4ProviderAdapter.toMainThread(ResultAPI(
                        ResultAPI.CANCELED,
                        ResultAPI.Code.AuthV4WeverseLoginCancel,
                        "Weverse Login canceled due to other error. - $inStorageCode / $inStorageMessage"
                    ), listener)
                }
            }

            // Methods marked JavascriptInterface are callable from page script, and the WebView
            // invokes them on a background thread, not the UI thread.
            inner class JavaScriptExtension(val activity: Activity) {
                // callback function
                @Suppress("unused")
                @JavascriptInterface
                fun weverseAccountResult(
                    code: Int,
                    message: String,
                    accessToken: String,
                    refreshToken: String
                ) {
                    LoggerImpl.i("[Provider Weverse] weverseAccountResult :     \n" + "code: $code,     \n" + "message: $message,     \n" + "accessToken: ***,     \n" + "refreshToken: ***")
                    inStorageCode = code
                    inStorageMessage = message
                    // Only code 200 closes the screen; other codes are stored while the page stays
                    // open, so a later close reports them in the cancel message.
                    if(code == 200) {
                        activity.finish()
                    }
                    inStorageAccessToken = if(code == 200) {
                        // success
                        accessToken
                    } else { // fail
                        null
                    }
                    inStorageRefreshToken = refreshToken
                }
            }
        })
    }

    /**
     * Only local state is cleared (token, user id, login flag), with no network call, and the
     * result is always success.
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i("[Provider Weverse] Weverse Logout")
        userToken = null
        // only client info reset
        myProviderInfo.providerUserId = ""
        isLogIn = false
        AuthV4ProviderAdapter.toMainThread(ResultAPI(), listener)
    }

    override fun logout(
        logoutListener: ProviderLogoutListener,
        bRemoveProviderAlso: Boolean
    ) {
        // bRemoveProviderAlso has no effect, so both overloads behave the same.
        logout(logoutListener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[Provider Weverse] getFriends() - not supported.")
        // The result is posted to the main thread with a null friend list.
        AuthV4ProviderAdapter.mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4WeverseNotSupported,
                "[Provider Weverse] getFriends() - not supported."), null)
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w("[Provider Weverse] getProfile() - not supported.")
        // A null listener is allowed; the posted call is then skipped.
        AuthV4ProviderAdapter.mainThreadHandler.post {
            listener?.onProviderGetProfileListener(ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4WeverseNotSupported,
                "[Provider Weverse] getProfile() - not supported."))
        }
    }
}
