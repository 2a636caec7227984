package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Cpi

internal object DownloadInfoResultHandler : (Cpi) -> Unit {

    override fun invoke(downloadInfo: Cpi) {
        // 요청 성공
        if (downloadInfo.response.isSuccess) {
            // Download Info 데이터 삭제
            PromotionImpl.removeDeferredDeeplinkInfo()
            // Download Info 버전 저장
            PromotionImpl.saveDownloadInfoVersion()
        }
    }
}
