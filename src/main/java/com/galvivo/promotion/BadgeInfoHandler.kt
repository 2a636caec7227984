/*
 * Decides which promotion badges to show from an Init reply and its web view entries, then
 * delivers them to an optional PromotionBadgeInfoListener. A failed request result yields a
 * network error and a failed response yields a server response error. Both failures report null
 * and call the listener directly on the invoking thread. On success, an entry is kept only if it
 * has a badge, its web view type is known, its time window is open and its content was last
 * requested before the badge started. The list is then posted to the main thread.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.promotion.PromotionNetwork.WebViewInfo

internal class BadgeInfoHandler(
    private val apiName: String,
    private val listener: Promotion.PromotionBadgeInfoListener?) :
    Function3< Init, Int, ArrayList< WebViewInfo >, Unit > {

    override fun invoke(result: Init, token: Int, webViewInfoList: ArrayList< WebViewInfo >) {
        val promotionBadgeInfoReceivedAPI: ResultAPI
        val badgeList = ArrayList< Promotion.PromotionBadge >()
        // The request-level result is checked before the response itself, so a transport failure
        // is never reported as a server error.
        if (result.response.result.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::getBadgeInfo] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.response.result.toString())
            if (null != listener) {
                listener.onReceiveInfo(ResultAPI(
                    ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError), null)
            }
            return
        }
        if (result.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::getBadgeInfo] response failed")
            promotionBadgeInfoReceivedAPI = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError,
                result.response.toString())
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, promotionBadgeInfoReceivedAPI.toString())
            if (null != listener) {
                listener.onReceiveInfo(promotionBadgeInfoReceivedAPI, null)
            }
            return
        }

        LoggerImpl.i(Promotion.TAG, "[Promotion::getBadgeInfo] success")
        try {
            for (webViewInfo in webViewInfoList) {
                // Entries without a badge are skipped, and the else branch below skips any
                // typeWebView other than the four listed strings.
                val preBadge = webViewInfo.badge ?: continue
                val typeWebView = webViewInfo.typeWebView
                val target: Promotion.PromotionBadgeTarget =
                    when (typeWebView) {
                        "news" -> {
                            Promotion.PromotionBadgeTarget.NEWS
                        }
                        "notice" -> {
                            Promotion.PromotionBadgeTarget.NOTICE
                        }
                        "custom_view" -> {
                            Promotion.PromotionBadgeTarget.CUSTOMVIEW
                        }
                        "custom_board" -> {
                            Promotion.PromotionBadgeTarget.CUSTOMBOARD
                        }
                        else -> {
                            continue
                        }
                    }
                val contentKey = webViewInfo.contentKey
                // Times are compared in seconds. The window runs from startDate up to startDate
                // plus expire, so a startDate of 1000 with an expire of 3600 is open while 1000 <=
                // now < 4600.
                val nowTime = System.currentTimeMillis() / 1000
                val startAt = preBadge.startDate.toLong()
                val expireAt = preBadge.expire.toLong() + startAt
                LoggerImpl.d(Promotion.TAG, "[Promotion::getBadgeInfo] onHttpRequest() : ")
                LoggerImpl.d(Promotion.TAG, " :: now....is = $nowTime")
                LoggerImpl.d(Promotion.TAG, " :: startDate = $startAt")
                LoggerImpl.d(Promotion.TAG, " :: expire at = " + expireAt + " , (" + preBadge.expire + ")")
                LoggerImpl.d(Promotion.TAG, " :: showed at = " + PromotionBadgeManager.getTimeContentsRequested(target, contentKey))

                //실제 뱃지 표시 계산
                if (startAt <= nowTime && nowTime < expireAt &&
                    PromotionBadgeManager.getTimeContentsRequested(target, contentKey)
                    < startAt
                ) {
                    // A badge is added only inside that window and when
                    // PromotionBadgeManager.getTimeContentsRequested for this target and key is
                    // earlier than startAt. For example, 900 against a startAt of 1000 adds the
                    // badge, but 1200 does not.
                    badgeList.add(
                        Promotion.PromotionBadge(target, contentKey, preBadge.typeBadge)
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception ends the loop. Badges collected before it are still delivered below
            // with a default ResultAPI.
            e.printStackTrace()
        }
        promotionBadgeInfoReceivedAPI = ResultAPI()

        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, promotionBadgeInfoReceivedAPI.toString())
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (null != listener) {
                listener.onReceiveInfo(promotionBadgeInfoReceivedAPI, badgeList)
            }
        }
    }
}
