/*
 * Maps a Banner reply to a ResultAPI and passes the already-built banner list to an optional
 * PromotionBannerInfoListener. The request result is checked before the response. A failed request
 * gives a network error and a failed response gives a server response error, both with null
 * banners. Otherwise the listener gets a default ResultAPI and the list. Every branch, failures
 * included, posts the listener call to the main thread.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.prilerex.hiveprotocol.promotionv2.Banner
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class BannerInfoHandler(
    private val apiName: String,
    private val listener: Promotion.PromotionBannerInfoListener?) :
    Function2< Banner, ArrayList< Promotion.PromotionBanner >, Unit > {

    override fun invoke(resultData: Banner, bannerArrayList: ArrayList< Promotion.PromotionBanner >) {
        val resultAPI: ResultAPI
        if (resultData.response.result.isFailure) {
            resultAPI = ResultAPI(ResultAPI.NETWORK,
                    ResultAPI.Code.PromotionNetworkError)
            LoggerImpl.w(Promotion.TAG, "[Promotion::banner] request failed : " +
                    resultData.response.result)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                if (null != listener) {
                    listener.onReceiveInfo(resultAPI, null)
                }
            }
        } else if (resultData.response.isFailure) {
            resultAPI = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError)
            LoggerImpl.w(Promotion.TAG, "[Promotion::banner] response failed : " +
                    resultData.response.toString())
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                if (null != listener) {
                    listener.onReceiveInfo(resultAPI, null)
                }
            }
        } else {
            resultAPI = ResultAPI()
            LoggerImpl.i(Promotion.TAG, "[Promotion::banner] success")
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                if (null != listener) {
                    listener.onReceiveInfo(resultAPI, bannerArrayList)
                }
            }
        }

        // post only queues the listener call, so this single log line covers all three branches
        // and does not wait for the listener to run.
        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, resultAPI.toString())
    }
}
