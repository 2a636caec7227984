package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.common.view.HiveCustomViewBanner

/**
 * Configuration data for a custom view banner.
 *
 * Contains all the information needed to display a web content banner with
 * custom styling and appearance settings.
 */
data class HiveCustomViewBannerData(
    val appearance: HiveCustomViewBanner.ViewAppearance,
    override val url: String,
    override val postData: String,
    override val webViewClient: HiveWebViewClient?,
    override val chromeClient: WebChromeClient?
) : HiveViewData()
