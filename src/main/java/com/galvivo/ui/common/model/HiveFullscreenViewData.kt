package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.ui.HiveWebViewClient

/**
 * Configuration data for a fullscreen banner.
 *
 * Contains all the information needed to display a web content banner that covers
 * the entire screen.
 */
data class HiveFullscreenViewData(
    override val url: String,
    override val postData: String,
    override val webViewClient: HiveWebViewClient?,
    override val chromeClient: WebChromeClient?
) : HiveViewData()
