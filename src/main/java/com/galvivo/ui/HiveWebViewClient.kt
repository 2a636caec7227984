/*
 * Extends WebViewClient to answer image requests from a cache and to send navigations through the
 * whitelist and an overridable scheme hook. Both shouldInterceptRequest overloads pass the URL to
 * hiveResourceHandle, which returns cached image bytes or null so the WebView loads the resource
 * itself. Both shouldOverrideUrlLoading overloads reach hiveSchemeHandle, which disables
 * JavaScript for non-whitelisted URLs and then returns what schemeEvent returns. onPageStarted
 * stores a start time per URL, and onPageFinished turns it into a logged duration.
 */
package com.galvivo.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prilerex.hivecore.Logger
import com.galvivo.ui.cache.HiveResourceLoader

/**
 * 확장 WebViewClient 클래스, 주요기능
 *
 * - 내부 캐시를 이용한 리소스 처리
 * - 스킴이벤트에 대한 Biz logic 처리
 */
open class HiveWebViewClient : WebViewClient() {
    /**
     * Simply Time Check
     */
    private val currentTimeMillis
        get() = System.currentTimeMillis()

    /**
     * Start times are keyed by URL string; a repeated URL overwrites its entry, and entries are
     * never removed.
     */
    private val timeLogMap = LinkedHashMap<String, Long>()

    /**
     * Resource Handler
     *
     * @param url String
     */
    private fun hiveResourceHandle(url: String): WebResourceResponse? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        Logger.d("[HiveWebViewClient] extension: $extension, mimeType: $mimeType")
        var resourceResponse: WebResourceResponse? = null

        //mime-type이 image로 시작하는 경우만 처리함.
        mimeType?.startsWith("image", true)?.let { isMatchedMimeType ->

            //해당 url에 해당하는 리소스를 캐시가되어있다면 다 내려놈
            if(isMatchedMimeType) {
                val resourceData = HiveResourceLoader.loadResourceImmediately(url)
                // A null result from the loader leaves the response null, so the WebView performs
                // the request itself.
                if(resourceData != null) {
                    resourceResponse = WebResourceResponse(mimeType, "utf-8", resourceData.inputStream())
                }
            }
        }
        return resourceResponse
    }

    /**
     * Scheme Events Handler
     *
     * @param view WebView
     * @param uri Uri
     */
    private fun hiveSchemeHandle(view: WebView, uri: Uri) : Boolean =
        run {
            val url = uri.toString()
            // JavaScript is disabled on any WebView, but bridge removal through blacklistDomain
            // happens only when the view is a HiveWebView.
            if(!HiveWebView.isWhitelistDomain(url)) {
                view.settings.javaScriptEnabled = false
                (view as? HiveWebView)?.blacklistDomain()
            }

            //native와 약속된 scheme 이벤트 처리
            Scheme(uri).let { scheme ->
                Logger.d("[HiveWebViewClient] schemeEvent : $scheme")
                // The result becomes the shouldOverrideUrlLoading answer: true stops the WebView
                // from loading the URL, false lets it proceed, and the default schemeEvent returns
                // false.
                schemeEvent(view, scheme)
            }
        }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.d("[HiveWebViewClient] onPageStarted : $url")
        timeLogMap[url] = currentTimeMillis
        HiveResourceLoader.delayed()
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Prints unknown when onPageStarted saw no identical URL string.
        Logger.d("[HiveWebViewClient] onPageFinished : $url (${timeLogMap[url]?.let { currentTimeMillis - it } ?: "unknown"} Millis)")
        super.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView, url: String) {
        Logger.d("[HiveWebViewClient] onLoadResource : $url")
        super.onLoadResource(view, url)
    }

    @SuppressLint("WebViewClientOnReceivedSslError")
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        Logger.d("[HiveWebViewClient] onReceivedSslError errorCode: ${error.primaryError}, failingUrl : ${error.url}")
        // The default implementation cancels the load, so pages with certificate errors are not
        // shown.
        super.onReceivedSslError(view, handler, error)
    }

    /**
     * <pre>
     *     API 21 미만에서 사용됨. (Deprecated in api 21+)
     * </pre>
     * Notify the host application that a request to load the specified URL is about to be sent.
     *
     * @param view WebView
     * @param url String
     */
    @SuppressWarnings()
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        Logger.d("[HiveWebViewClient] shouldInterceptRequest WebResourceRequest(url) : $url")
        // This overload serves API levels below 21; newer levels call the WebResourceRequest
        // overload.
        return hiveResourceHandle(url)
    }

    /**
     * Give the host application a chance to take control when a URL is about to be loaded in the current WebView.
     *
     * @param view WebView
     * @param url String
     * @return Boolean
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading url : $url")
        try {
            // Exceptions from parsing or from schemeEvent are caught, and the method returns
            // false, so the WebView loads the URL normally.
            Uri.parse(url).let { return hiveSchemeHandle(view, it) }
        }catch (e: java.lang.Exception) {
            Logger.w("[HiveWebViewClient] schemeEvent Exception : $e")
        }

        return false
    }

    /**
     * <pre>
     *     API 21 이상에서 사용됨. (added in api 21)
     * </pre>
     * Notify the host application that a request to load the specified URL is about to be sent.
     *
     * @param view WebView
     * @param request WebResourceRequest
     * @return WebResourceResponse
     */
    @SuppressWarnings()
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        Logger.d("[HiveWebViewClient] shouldInterceptRequest WebResourceRequest(WebResourceRequest) : ${request.url}")
        request.url.toString().let {
            return hiveResourceHandle(it)
        }
    }

    /**
     * Give the host application a chance to take control when a URL is about to be loaded in the current WebView.
     *
     * @param view WebView
     * @param request WebResourceRequest
     * @return Boolean
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading WebResourceRequest : ${request.url}")
        // Unlike the string overload, this one does not catch exceptions thrown by schemeEvent.
        return hiveSchemeHandle(view, request.url)
    }

    /**
     * JavaScript bridge로부터 받는 Scheme Event의 분기문.
     *
     * @param view WebView
     * @param scheme Scheme
     *
     * @return Boolean
     */
    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean = false
}
