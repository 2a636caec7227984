/*
 * Extends WebView so that every page load passes a domain whitelist check and carries a theme
 * value. loadUrl and postUrl first test the URL with isWhitelistDomain. When checking is on and
 * the URL fails, they call blacklistDomain, which turns JavaScript off and removes every bridge
 * registered through addJavascriptInterface. They then add the theme value, as a query parameter
 * for http/https GETs or as a field in JSON POST bodies. postUrlCI and loadUrlCI build a JSON body
 * with putCI and send it through postUrl, so the same steps apply.
 */
package com.galvivo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.putCI
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.text.Charsets.UTF_8

/**
 * WebView 상속 및 내부 처리 클래스
 */
open class HiveWebView : WebView {
    /**
     * All three constructors apply the same settings and then the scale step, so a settings change
     * must be made in each of them.
     */
    constructor(context: Context) : super(context) {
        //Web View 안드로이드 초기 세팅
        this.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // With useWideViewPort the page's viewport meta tag is honoured, and overview mode zooms
        // out so the page width fits the screen.
        this.settings.loadWithOverviewMode = true
        this.settings.useWideViewPort = true
        this.settings.domStorageEnabled = true
        this.settings.defaultTextEncodingName = UTF_8.name()
        // Fixing textZoom at 100 percent keeps page text from following the system font size
        // setting.
        this.settings.textZoom = 100
        setInitialScaleWhenDifferentDensity()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when none exists.
        this.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        this.settings.loadWithOverviewMode = true
        this.settings.useWideViewPort = true
        this.settings.domStorageEnabled = true
        this.settings.defaultTextEncodingName = UTF_8.name()
        this.settings.textZoom = 100
        setInitialScaleWhenDifferentDensity()
    }


    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        this.settings.loadWithOverviewMode = true
        this.settings.useWideViewPort = true
        this.settings.domStorageEnabled = true
        this.settings.defaultTextEncodingName = UTF_8.name()
        this.settings.textZoom = 100
        setInitialScaleWhenDifferentDensity()
    }

    /**
     * 다양한 밀도의 화면에 대해 웹뷰 scale fit 처리
     */
    private fun setInitialScaleWhenDifferentDensity(){
        try {
            val webviewScale = (this.context.resources.displayMetrics.density)
            // The initial scale is a percentage: densityDpi 480 gives 480 / 160 * 100 = 300, and
            // 320 dpi gives 200.
            val scale = (this.context.resources.displayMetrics.densityDpi / 160.0f * 100).toInt()

            //입력받은 밀도와 디바이스 밀도가 다를경우
            if (abs(webviewScale - this.scale) > 0.0001f)
                // The scale is applied only when density differs from the view's current scale by
                // more than 0.0001; otherwise the WebView keeps its default initial scale.
                this.setInitialScale(scale)

        }catch (e : Throwable){
            // Any Throwable is caught and logged, so a failure here never stops construction.
            Logger.w("[HiveWebView] Failed setWebViewScale.\n" +
                    "message: ${e.message}")
        }
    }

    /**
     * Per-view switches that loadUrl and postUrl read on every call, so a change takes effect on
     * the next load.
     */
    inner class RequestOptions{
        /**
         * When true, a URL that fails isWhitelistDomain triggers blacklistDomain before it loads.
         */
        var checkWhiteListDomain: Boolean = true //화이트리스트 체크여부
        var supportHiveTheme: Boolean = true     //Hive 테마 지원여부

        constructor(checkWhiteListDomain: Boolean = true, supportHiveTheme: Boolean = true) {
            this.checkWhiteListDomain = checkWhiteListDomain
            this.supportHiveTheme = supportHiveTheme
        }
    }

    var requestOptions = RequestOptions()

    /**
     * Holds the names that blacklistDomain removes; names are never taken out of the set, so each
     * later blacklist passes them again.
     */
    private val jsInterfaceNames = mutableSetOf<String>()

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    @Suppress("deprecation")
    override fun addJavascriptInterface(obj: Any, name: String) {
        // The name is recorded before registering; bridges added by any other route are not
        // tracked and survive blacklistDomain.
        jsInterfaceNames.add(name)

        super.addJavascriptInterface(obj, name)
    }

    /**
     * 1. javaScript interface 삭제
     * 2. javaScript settings 삭제
     *
     */
    open fun blacklistDomain() {
        Logger.w("[HiveWebView - blacklistDomain")
        // Nothing in this class turns JavaScript back on, so after one failed check later loads in
        // this view run without it unless a caller re-enables it.
        this.settings.javaScriptEnabled = false
        jsInterfaceNames.forEach {
            super.removeJavascriptInterface(it)
        }
    }

    /**
     * CI 정보를 담은 post data로 url 로드
     *
     */
    open fun loadUrlCI(url: String) {
        // With null input, postUrlCI builds a body holding only the putCI fields, so this issues a
        // POST unless building that body throws.
        postUrlCI(url, null)
    }

    override fun loadUrl(url: String) {
        Logger.d("[HiveWebView - GET] $url")
        //화이트리스트 도메인이 아닐시, JavaScript 비활성화 처리
        when {
            // The check uses the URL as given, before the theme parameter is added; with checking
            // off, no whitelist lookup happens.
            requestOptions.checkWhiteListDomain && !isWhitelistDomain(url) -> { blacklistDomain() }
        }

        //URL에 Hive 테마 적용
        @Suppress("NAME_SHADOWING") var url = url
        if(requestOptions.supportHiveTheme) {
            // Schemes other than http and https, or a missing scheme, leave the URL unchanged.
            url = Uri.parse(url).run {
                when(scheme) {
                    "http", "https" -> {
                        buildUpon().apply {
                            this.appendQueryParameter(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
                        }.build().toString()
                    }
                    else -> { url }
                }
            }
        }

        super.loadUrl(url)
    }

    override fun postUrl(url: String, postData: ByteArray) {
        Logger.d("[HiveWebView - POST] url=$url\ndata=${postData.toString(UTF_8)}")
        //화이트리스트 도메인이 아닐시, JavaScript 비활성화 처리
        when {
            requestOptions.checkWhiteListDomain && !isWhitelistDomain(url) -> { blacklistDomain() }
        }

        @Suppress("NAME_SHADOWING") var postData = postData
        if(requestOptions.supportHiveTheme) {
            //post data Hive 테마 파라미터 추가
            try {
                // The body must parse as a JSON object; a form-encoded or empty body throws here
                // and is sent unchanged.
                val postJson = JSONObject(postData.toString(UTF_8))
                postJson.put(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
                // put replaces any value the body already had for the theme key.
                postData = postJson.toString().toByteArray(UTF_8)
            }catch (e: Exception){
                Logger.d("[HiveWebView - POST] postData is not json-string")
            }
        }

        super.postUrl(url, postData)
    }

    open fun postUrlCI(url: String, postData: ByteArray?) {
        @Suppress("NAME_SHADOWING") var postData = postData
        try {
            // A non-null body must be a JSON object and gets the putCI fields; with null input, a
            // new empty object gets them instead.
            var postJson = if(postData != null) JSONObject(postData.toString(UTF_8)).putCI() else null
            if(postJson == null) {
                postJson = JSONObject().putCI()
            }

            postData = postJson.toString().toByteArray(UTF_8)

        }catch (e: Exception) {
            // On failure postData keeps its original value: a bad non-null body is posted as is,
            // and a null one falls through to a plain GET.
            Logger.w(e.toString())
        }

        if(postData != null) {
            // postUrl then runs the whitelist check and adds the theme field.
            postUrl(url, postData)
        } else {
            loadUrl(url)
        }
    }

    companion object {
        /**
         * <b>주요목적</b>
         * <pre>
         *     1. 입력받은 url의 <b>scheme과 domain</b> 정보를 이용하여, config에 저장된 화이트리스트 전체와 비교한다.
         *     2. http/https가 아닌 scheme은 <b>true</b>를 반환한다.
         *     3. 화이트리스트의 도메인과 같거나 그 서브 도메인이면 <b>true</b>를 반환한다.
         *     4. 화이트리스트가 비어있을 시, <b>false</b>를 반환한다.
         * </pre>
         *
         * @param inputUrl String - 비교할 url (String)
         * @return Boolean - 화이트리스트 도메인 여부 (true, false)
         */
        fun isWhitelistDomain(inputUrl: String): Boolean {
            // Any exception, including whitelist text that is not a JSON array, is caught below,
            // and the URL then counts as not whitelisted.
            try {
                val inputUrl = Uri.parse(inputUrl)
                Logger.d("[HiveWebView - isWhitelistDomain] input protocol / domain : ${inputUrl.scheme} / ${inputUrl.host}")

                // Only http and https are checked; any other scheme, or a URL with no scheme,
                // returns true at once.
                when (inputUrl.scheme) {
                    "http", "https" -> {
                        val whiteListDomains = com.prilerex.hivecore.Configuration.whiteListDomains
                        when {
                            !whiteListDomains.isNullOrBlank() -> {
                                Logger.d("[HiveWebView - isWhitelistDomain] saved whiteList is not empty.")

                                JSONArray(whiteListDomains).apply {
                                    if(length() > 0) {
                                        for (i in 0 until length()) {
                                            // Array entries that are not JSON objects are skipped.
                                            this.optJSONObject(i)?.apply {
                                                try {
                                                    val whitelistProtocol = this.optString("protocol")
                                                    val whitelistDomain = this.optString("domain")

                                                    val isSameProtocol = when {
                                                        // A blank protocol, or the literal string null that
                                                        // optString returns for a JSON null, matches any
                                                        // scheme.
                                                        whitelistProtocol.isNullOrBlank() || whitelistProtocol == "null" -> true
                                                        else -> whitelistProtocol == inputUrl.scheme
                                                    }

                                                    val isSameDomain = when {
                                                        whitelistDomain.isNullOrBlank() || whitelistDomain == "null" -> false
                                                        // An exact host match is case-sensitive; the suffix
                                                        // test ignores case and needs a leading dot. With
                                                        // domain example.com, a.example.com matches but
                                                        // badexample.com does not.
                                                        inputUrl.host == whitelistDomain -> true
                                                        else -> inputUrl.host?.endsWith(".$whitelistDomain", true) ?: false
                                                    }

                                                    if (isSameProtocol && isSameDomain) {
                                                        // The first matching entry ends the search; an entry
                                                        // that throws is logged and skipped.
                                                        return true
                                                    }
                                                } catch (e: Exception) {
                                                    Logger.w("[HiveWebView - isWhitelistDomain] whiteDomainJson Exception: $e")
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else -> {
                                Logger.w("[HiveWebView - isWhitelistDomain] whiteList is empty.")
                                return false
                            }
                        }
                    }
                    else -> {
                        //http, https 이외의 scheme은 검사하지 않음
                        return true
                    }
                }
            } catch (e: Exception) {
                Logger.w("[HiveWebView - isWhitelistDomain] Exception: $e")
            }

            Logger.w("[HiveWebView - isWhitelistDomain] inputDomain was invalid: $inputUrl")
            // This is reached when no entry matched or an exception was thrown; the log shows the
            // original string parameter.
            return false
        }
    }
}
