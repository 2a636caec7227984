/*
 * Describes a web view to show: its URL, its post data, and optional web and chrome clients.
 */
package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.ui.HiveWebViewClient

/**
 * What HiveUi needs to show a web view: the page, its post data and the clients to attach.
 */
abstract class HiveViewData {
    abstract val url: String
    abstract val postData: String
    abstract val webViewClient: HiveWebViewClient?
    abstract val chromeClient: WebChromeClient?
}
