/*
 * Function object passing a scheme to PromotionImpl.processPromotionScheme, returning its Boolean.
 */
package com.galvivo.promotion

import com.galvivo.ui.Scheme

internal object ShowPromotionNestedSchemeHandler : (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean {
        return PromotionImpl.processPromotionScheme(scheme)
    }

}
