/*
 * Builds WebViewInfo objects from the JSON array in an Init response, then passes the response,
 * its count and that list to the wrapped callback.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Init
import java.util.ArrayList

private typealias callbackInit = (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit

internal class InitCallback(private val callback: callbackInit) : Function1<Init, Unit> {

    override fun invoke(it: Init) {
        val webViewInfoArrayList = ArrayList<PromotionNetwork.WebViewInfo>()
        // The response success flag is not checked here. A null array leaves the list empty, and
        // entries that are not JSON objects are skipped.
        it.response.webViewInfoJsonArray?.let { webViewInfoJsonArray ->
            val nJson = webViewInfoJsonArray.length()
            if (nJson > 0) {
                var index = 0
                do {
                    val webViewInfoJson = webViewInfoJsonArray.optJSONObject(index++)
                    webViewInfoJson?.let {
                        webViewInfoArrayList.add(PromotionNetwork.WebViewInfo(it))
                    }
                } while (index < nJson)
            }
        }
        this.callback.invoke(it, it.response.count, webViewInfoArrayList)
    }
}
