package com.galvivo.iapv4

import android.net.Uri
import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

internal class MarketSelectionSchemeHandler(private val handler: Handler, private val listener: IAPV4.IAPV4MarketInfoListener) : ((String?) ->Unit) {
    override fun invoke(url: String?) {
        // The payment screen is marked closed first, whatever the url holds.
        IAPV4Impl.isShowPayment = false
        if (url != null) {
            try {
                val uri = Uri.parse(url)
                // Only c2s://marketSelectResult is handled; any other url is ignored
                if ("c2s" == uri.scheme && "marketSelectResult" == uri.host) {
                    // A missing result parameter gives null, which matches no name and falls into
                    // the cancel branch.
                    val queryParameterName = uri.getQueryParameter("result")
                    LoggerImpl.d("[HiveIAP] HiveIAPActivity queryParameterName : $queryParameterName")
                    var resultAPI: ResultAPI = ResultAPI(
                        ResultAPI.SUCCESS,
                        ResultAPI.Code.Success,
                        "[HiveIAP] showPayment scheme success: $queryParameterName"
                    )
                    var marketType: IAPV4.IAPV4Type? = null
                    // For example, result=onestore yields ONESTORE and keeps the success result.
                    // result=Google fails, because the comparison is case-sensitive.
                    if ("apple" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.APPLE_APPSTORE
                    } else if ("google" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.GOOGLE_PLAYSTORE
                    } else if ("lebi" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.HIVE_LEBI
                    } else if ("onestore" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.ONESTORE
                    } else if ("amazon" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.AMAZON_APPSTORE
                    } else if ("samsung" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE
                    } else if ("huawei" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.HUAWEI_APPGALLERY
                    } else if ("oppo" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.OPPO_APPMARKET
                    } else if ("vivo" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.VIVO_APPSTORE
                    } else if ("xiaomi" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.XIAOMI_APPSTORE
                    } else if ("huawei_china" == queryParameterName) {
                        marketType = IAPV4.IAPV4Type.HUAWEI_APPGALLERY_CHINA
                    } else {
                        resultAPI = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4CancelMarketSelect,
                            "[HiveIAP] showPayment scheme fail: $queryParameterName"
                        )
                    }
                    val markets = ArrayList<IAPV4.IAPV4Type>()
                    // marketType is non-null exactly when resultAPI stayed successful, so markets
                    // ends up with one entry or none.
                    if (resultAPI.isSuccess && marketType != null) {
                        markets.add(marketType)
                        // The enum's value is kept in memory and written to the property as text.
                        IAPV4Impl.selectedMarket = markets[0]!!.value
                        val property = Property
                        property.INSTANCE.setValue(
                            "iapv4.selected_market",
                            "${IAPV4Impl.selectedMarket}"
                        )
                        property.INSTANCE.writeProperties()
                    }
                    // The listener runs on the Handler's thread. Failures pass null rather than an
                    // empty list.
                    handler.post {
                        if (resultAPI.isSuccess) {
                            listener.onIAPV4MarketInfo(resultAPI, markets)
                        } else {
                            listener.onIAPV4MarketInfo(resultAPI, null)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                // Any exception while parsing or saving is reported as a cancelled selection.
                LoggerImpl.w("[HiveIAP] HiveIAPActivity url scheme error: $e")
                handler.post {
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4CancelMarketSelect,
                            "[HiveIAP] showPayment scheme fail: $e"
                        ), null
                    )
                }

            }
        } else {
            // A null url is reported as a cancelled selection.
            handler.post {
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4CancelMarketSelect,
                        "[HiveIAP] showPayment scheme is null"
                    ),
                    null
                )
            }
        }
    }
}
