package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI

/**
 * callback when view promotion
 *
 * internal use
 */
internal class PromotionViewNativeSchemeListener : Promotion.PromotionViewListener {
    /**
     * Intentionally reports nothing and leaves the event queue held until another listener resumes
     * it.
     */
    override fun onPromotionView(
        result: ResultAPI,
        type: Promotion.PromotionViewResultType
    ) {
        /* Promotion Event로 보내지 않음 */
        // 이벤트큐를 핸들하지 않고 holding 상태로 기다림
    }
}
