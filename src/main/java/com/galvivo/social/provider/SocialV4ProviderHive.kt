package com.galvivo.social.provider

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.social.HivePicture
import com.galvivo.socialv4.SocialV4Impl
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Scheme
import com.galvivo.ui.common.HiveUi
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.view.HiveCustomViewBanner

import java.net.URLDecoder

import org.json.JSONObject

/**
 * The type Social mode hive.
 */
object SocialV4ProviderHive : SocialV4ProviderAdapter(SocialV4.ProviderType.HIVE) {

    /**
     * Registration only happens once the object has been referenced, as with the other providers.
     */
    init {
        providerMap[providerType] = this
    }

    /**
     * Uses the provider type's name as the service name.
     */
    override val serviceName: String
        get() = providerType.name

    /**
     * The listener hears back in one of three cases: when sign-in is missing, when the post data
     * fails to build, or when the opened view closes.
     */
    override fun showCommunity(viewType: SocialV4.ViewType, listener: ShowCommunityListener) {
        val playerInfo = AuthV4Impl.playerInfo
        // Without playerInfo, no view opens and the listener gets CANCELED with SocialNeedSignIn.
        if (playerInfo == null) {
            LoggerImpl.d("[SocialV4ProviderHive] PlayerInfo is null. Need signIn")
            listener.onShowCommunity(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialNeedSignIn))
            return
        }
        val activity = HiveActivity.getRecentActivity()
        // A configured hiveCommunityUrl wins unless it is blank, in which case
        // UrlManager.CommunityWeb.view is used.
        val url = Configuration.hiveCommunityUrl.takeIf { it.isNotBlank() }
            ?: UrlManager.CommunityWeb.view

        // The post body, including the player token, is built only for URLs containing this
        // substring; every other URL gets an empty post string.
        val postString = if (url.contains("publisher.example")) {
            val did = Property.INSTANCE.getValue("authv4.did")
            val postData = JSONObject().putCI().apply {
                try {
                    put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    put(HiveKeys.KEY_did, did)
                    // Sends a fixed SDK version string rather than one read from configuration.
                    put(HiveKeys.KEY_sdk_version, "4.16.0.5")
                    put(HiveKeys.KEY_os_version, Android.OSVersion)
                    put(HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
                    put(HiveKeys.KEY_os, Platform.platform)
                    put(HiveKeys.KEY_device_model, Android.deviceModel)
                    put(HiveKeys.KEY_country, Android.country)
                    put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                    put(HiveKeys.KEY_player_id, playerInfo.playerId)
                    put(HiveKeys.KEY_player_token, playerInfo.playerToken)
                } catch (e: Exception) {
                    LoggerImpl.d(SocialV4Impl.TAG, "showCommunity() Invalid post data. " + e.message)
                    listener.onShowCommunity(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialInvalidParam))
                    return
                }
            }.toString()

            postData
        } else ""

        val client = SocialV4WebViewClient()
        val chromeClient = SocialV4ChromeClient()
        // Reports back to the caller once the community view is closed
        val closedListener = object : com.galvivo.ui.common.model.OnClosedListener {
            // Closing either view type reports a default-constructed ResultAPI to the caller.
            override fun onClosed() {
                listener.onShowCommunity(ResultAPI())
            }
        }

        // Any other ViewType falls into the empty else branch, so nothing opens and the listener
        // is never called.
        when (viewType) {
            SocialV4.ViewType.FullScreen -> {
                HiveUi(
                    activity,
                    HiveFullscreenViewData(
                        url = url,
                        postData = postString,
                        webViewClient = client,
                        chromeClient = chromeClient
                    )
                )
                    .addOnClosedListener(closedListener)
                    .show()
            }
            SocialV4.ViewType.Frame -> {
                HiveUi(
                    activity,
                    HiveCustomViewBannerData(
                        appearance = HiveCustomViewBanner.ViewAppearance("#2A84D8", "#000000", "#61676d"),
                        url = url,
                        postData = postString,
                        webViewClient = client,
                        chromeClient = chromeClient
                    )
                )
                    .addOnClosedListener(closedListener)
                    .show()
            }
            else -> {}
        }
    }

    override fun disconnect() {
        // nothing
    }

    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        // Returns 0 immediately and never invokes the listener.
        return 0
    }

    override fun isConnected(): Boolean {
        //지금은 연결 없이 사용 가능.
        return true
    }

    private class SocialV4WebViewClient : HiveWebViewClient() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d("[SocialV4WebViewClient] schemeEvent: $scheme")

            return when {
                // Only the sharesns host of the hivesocial scheme is handled here, and returning
                // true marks it as consumed. Every other scheme is passed to HiveWebViewClient.
                scheme.scheme == "hivesocial" && scheme.host == "sharesns" -> {
                    //"hivesocial://sharesns?title=<message>&url=<encodedUrl>"
                    LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle \"sharesns\"")
                    // A missing title becomes "".
                    val title = (scheme.parameter["title"] as String?) ?: ""
                    var shareUrl = ""
                    (scheme.parameter["url"] as String?)?.also {
                        try {
                            shareUrl = URLDecoder.decode(it, Charsets.UTF_8.name())
                        } catch (e: Exception) {
                            LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle \"sharesns\"\n exception: ${e.message}")
                        }
                    } ?: LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle url is null")
                    // The share UI opens even when shareUrl is empty.
                    SocialV4Impl.showShare(title, shareUrl)
                    true
                }
                else -> super.schemeEvent(view, scheme)
            }
        }
    }

    class SocialV4ChromeClient : WebChromeClient() {
        /**
         * 웹뷰 파일 첨부 이벤트
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            // Returning true tells the WebView that the app owns this request, so filePathCallback
            // must be answered exactly once. fileChooserParams is ignored.
            LoggerImpl.i("[SocialV4ChromeClient] Call SocialV4ChromeClient.onShowFileChooser()")

            HivePicture.getPictureFromChooser(object : HivePicture.ChooserResultListener {
                override fun onChooserResult(result: ResultAPI, uri: Uri?) {
                    LoggerImpl.i("[SocialV4ChromeClient] HivePicture.onChooserResult()\nResultAPI: $result Uri: $uri")
                    if (result.isSuccess && uri != null) {
                        // The chosen image is passed as a single-element array, while null signals
                        // cancellation so the WebView can accept later chooser requests.
                        filePathCallback?.onReceiveValue(arrayOf(uri))
                    } else {
                        // Result fail or cancel
                        filePathCallback?.onReceiveValue(null)
                    }
                }
            })
            return true
        }
    }
}
