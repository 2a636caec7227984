/*
 * Adds no behaviour to HivePopupDialog; its Builder only swaps this class in at create.
 */
package com.galvivo.ui.dialog

import android.content.Context

/**
 * The default-type HivePopupDialog that the feature layers build (check name, Lebi store, engagement
 * error).
 */
class HiveDefaultPopupDialog private constructor(context: Context) : HivePopupDialog(context) {

    class Builder(context: Context) : HivePopupDialog.Builder(context) {
        /**
         * bind runs on the new instance, as in the base Builder.
         */
        override fun create(): HiveDefaultPopupDialog = HiveDefaultPopupDialog(context).also { it.bind(params) }
    }
}
