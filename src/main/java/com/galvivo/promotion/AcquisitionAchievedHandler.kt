/*
 * Handles the acquisition-achieved response. On failure it logs a warning and returns. On success
 * it records in the shared Property store that the install value was sent, then writes the
 * properties out.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

import java.util.ArrayList

/**
 * PromotionImpl.setAcquisitionAchieved 요청 응답 콜백
 */
internal object AcquisitionAchievedHandler: (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: Init, code: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        if (init.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[apiInit] request failed")
            return
        }

        LoggerImpl.i(Promotion.TAG,"[apiInit] response success")
        // 설치 값 전달 완료.
        val property = Property.INSTANCE
        // The key itself is stored as the flag's value.
        property.setValue(PromotionKeys.IS_COMPANION_SENDED, PromotionKeys.IS_COMPANION_SENDED)
        property.writeProperties()
    }
}
