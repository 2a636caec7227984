package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

import java.util.ArrayList

internal object InitializeOfferwallState : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(apiInit: Init, code: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        // 요청 실패
        if (apiInit.response.isFailure) {
            LoggerImpl.w(Promotion.TAG,"[initialize] request failed")
            return
        }

        LoggerImpl.i(Promotion.TAG,"[initialize] success")

        // 오퍼월 ON/OFF 값 세팅
        if (webViewInfoList.firstOrNull()?.typeWebView == Promotion.PromotionWebviewType.OFFERWALL.value) {
            // Only the first entry is checked, so an offerwall entry at any later index leaves the
            // stored state unchanged, and so does an empty list. The state is persisted as a
            // string, then written out.
            Property.INSTANCE.setValue(PromotionKeys.OFFERWALL_STATE, webViewInfoList[0].state.toString())
            Property.INSTANCE.writeProperties()
        }
    }
}
