/*
 * Adapts PromotionImpl.processPromotionScheme into a function object for dialog scheme handling.
 */
package com.galvivo.promotion

import com.galvivo.ui.Scheme

internal object CustomContentsDialogScheme : (Scheme) -> (Boolean) {
    override fun invoke(scheme: Scheme): Boolean =
        PromotionImpl.processPromotionScheme(scheme)
}
