package com.galvivo.promotion

import com.galvivo.ui.Scheme

/**
 * Promotion에서 사용되는 내부 딥링크를 처리
 */
internal object SchemeProcessor: (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean {
        // Delegates to PromotionImpl and returns its result unchanged.
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
